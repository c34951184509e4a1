/*
 * The ksoap2 HTTP transport that SOAP_Transport (plain HTTP) and TLS_SOAP_Transport (HTTPS) extend.
 * It forces no TLS itself: the ServiceConnection that each subclass opens in getServiceConnection
 * decides the protocol.
 */
package sellalix.ru.wms4client.SOAP;

import org.ksoap2.transport.HttpTransportSE;

class TLS_HttpTransportSE extends HttpTransportSE {

    TLS_HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }
}

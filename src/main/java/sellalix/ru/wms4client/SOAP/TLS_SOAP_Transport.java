/*
 * The same Basic-authenticated transport as SOAP_Transport, but it opens a
 * TLS_ServiceConnectionSE; TLS_SOAP creates one of these for every call.
 */
package sellalix.ru.wms4client.SOAP;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.transport.ServiceConnection;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;

class TLS_SOAP_Transport extends TLS_HttpTransportSE {

    /**
     * These static fields are shared by all instances and overwritten by each constructor, so the
     * latest credentials and timeout apply to every connection opened afterwards.
     */
    private static String username, password;
    public static int timeout;

    TLS_SOAP_Transport(String url, String user, String pass, int intTimeout) {
        super(url, timeout);
        username = user;
        password = pass;
        timeout = intTimeout;
        setXmlVersionTag(AppData.mResources.getString(R.string.soap_string_xmlversiontag));
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // ksoap2 calls this when a request is sent. The timeout in seconds becomes milliseconds,
        // so 15 gives 15000.
        TLS_ServiceConnectionSE connectionSE = new TLS_ServiceConnectionSE(url, timeout * 1000);
        addBasicAuthentication(connectionSE);
        return connectionSE;
    }

    // Adds username and password to service connection.
    // Uses base64 encoding
    private void addBasicAuthentication(ServiceConnection connection) throws IOException {
        // If either user or password is missing, no headers are set. Otherwise Authorization
        // carries Basic plus the Base64 of user:password, and Connection: close prevents
        // keep-alive.
        if (username != null && password != null) {
            StringBuffer format = new StringBuffer(username);
            format.append(':').append(password);
            byte[] encodedBytes = format.toString().getBytes();
            format.setLength(0);
            format.append("Basic ");
            Base64.encode(encodedBytes, 0, encodedBytes.length, format);
            connection.setRequestProperty("Authorization", format.toString());
            connection.setRequestProperty("Connection", "close");
        }
    }
}

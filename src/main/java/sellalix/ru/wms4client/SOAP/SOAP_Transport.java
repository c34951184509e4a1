/*
 * A ksoap2 HTTP transport that opens a plain ServiceConnectionSE and adds Basic authentication
 * headers to each connection.
 */
package sellalix.ru.wms4client.SOAP;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;

class SOAP_Transport extends TLS_HttpTransportSE {

    /**
     * These fields are static, so each construction overwrites the credentials and timeout that
     * every instance reads.
     */
    private static String username, password;
    public static int timeout;

    SOAP_Transport(String url, String user, String pass, int intTimeout) {
        super(url, timeout);
        username = user;
        password = pass;
        timeout = intTimeout;
        setXmlVersionTag(AppData.mResources.getString(R.string.soap_string_xmlversiontag));
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // The timeout is kept in seconds and converted to milliseconds here; for example, 30
        // becomes 30000.
        ServiceConnectionSE connectionSE = new ServiceConnectionSE(url, timeout * 1000);
        addBasicAuthentication(connectionSE);
        return connectionSE;
    }

    // Adds username and password to service connection.
    // Uses base64 encoding
    private void addBasicAuthentication(ServiceConnection connection) throws IOException {
        // Headers are added only when both user and password are set. The value is Basic followed
        // by the Base64 of user:password, and Connection: close prevents keep-alive.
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

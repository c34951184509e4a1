/*
 * The HTTPS ServiceConnection that TLS_SOAP_Transport opens for each call. When
 * AppData.disableSertSSL is set, the server's certificate and host name are not checked, as
 * Advanced.createWSDLClient does for OkHttp; otherwise the platform's checks apply.
 */
package sellalix.ru.wms4client.SOAP;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.transport.ServiceConnectionSE;

import sellalix.ru.wms4client.AppData;

class TLS_ServiceConnectionSE extends ServiceConnectionSE {

    TLS_ServiceConnectionSE(String url, int timeout) throws IOException {
        super(url, timeout);
        if (AppData.disableSertSSL) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            // Every certificate chain is trusted and every host name accepted.
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
                https.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            https.setHostnameVerifier((hostname, session) -> true);
        }
    }
}

/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * Sends a SOAP 1.1 request by HTTP POST through the connection that getServiceConnection() opens
 * and reads the reply into the envelope. A status other than 200 fails: with an XML body
 * it is read as an envelope, so its fault is thrown as SoapFault; otherwise, or when that body is no
 * envelope with a fault, HttpResponseException("HTTP request failed, HTTP status: N") is thrown.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
    protected String url;
    protected int timeout;
    /** Set by callers that want the request and reply text kept; this stand-in keeps neither. */
    public boolean debug;

    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Text written before the envelope, such as an XML declaration. */
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url, timeout);
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = xmlVersionTag + envelope.write();
        byte[] requestData = request.getBytes(StandardCharsets.UTF_8);

        ServiceConnection connection = getServiceConnection();
        try {
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(requestData.length);
            connection.connect();
            try (OutputStream out = connection.openOutputStream()) {
                out.write(requestData);
            }

            int status = connection.getResponseCode();
            boolean success = status == 200;
            String contentType = connection.getResponseProperty("Content-Type");
            boolean xml = contentType != null && contentType.contains("xml");
            if (!success && !xml) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
            }

            byte[] reply = readAll(success ? connection.openInputStream() : connection.getErrorStream());
            if (reply.length > 0) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new ByteArrayInputStream(reply), null);
                try {
                    envelope.parse(parser);
                } catch (XmlPullParserException e) {
                    if (success) {
                        throw e;
                    }
                }
            }
            if (!success) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}

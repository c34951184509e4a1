/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * The HTTP connection that HttpTransportSE.call sends a request through; getServiceConnection()
 * supplies it, so a transport can open its own kind of connection.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String method) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    void connect() throws IOException;

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    String getResponseProperty(String key) throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    void disconnect() throws IOException;
}

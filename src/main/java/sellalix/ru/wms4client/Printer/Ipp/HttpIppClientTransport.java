/*
 * Sends IPP requests over HTTP for SaveFileOnPrint. sendData posts the encoded request packet
 * followed by the document bytes as one application/ipp body, blocks until the printer answers,
 * and returns the printer's reply packet. The request's document stream is read to its end and
 * closed here. A reply other than HTTP 200 is thrown as an IOException.
 */
package sellalix.ru.wms4client.Printer.Ipp;

import androidx.annotation.NonNull;

import com.hp.jipp.encoding.IppInputStream;
import com.hp.jipp.encoding.IppOutputStream;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.trans.IppClientTransport;
import com.hp.jipp.trans.IppPacketData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class HttpIppClientTransport implements IppClientTransport {

    @NonNull
    @Override
    public IppPacketData sendData(@NonNull URI uri, @NonNull IppPacketData request) throws IOException {
        // The whole body is built first so that it goes out with a Content-Length; some printers
        // do not accept chunked IPP requests.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        IppOutputStream ippOutput = new IppOutputStream(body);
        ippOutput.write(request.getPacket());
        ippOutput.flush();
        InputStream data = request.getData();
        if (data != null) {
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = data.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            } finally {
                data.close();
            }
        }
        byte[] bytes = body.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "application/ipp");
            OutputStream output = connection.getOutputStream();
            output.write(bytes);
            output.close();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " " + connection.getResponseMessage() + " from " + uri);
            }
            InputStream input = connection.getInputStream();
            try {
                IppPacket response = new IppInputStream(input).readPacket();
                return new IppPacketData(response);
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Decodes a base64 PDF payload into a temporary file under the profile's pdf folder, then sends
 * that file to a network printer over the chosen protocol. With "AppSocket" it opens a raw socket
 * on port 9100 and wraps the bytes in PJL commands that name the job, ask for duplex and one
 * staple, and switch the printer to PDF. With "IPP" it posts a Print-Job request to port 631
 * through HttpIppClientTransport. Failures are reported to the user through SOAP.AddMessage, while
 * some stream errors only go to the log.
 */
package sellalix.ru.wms4client.Printer.Ipp;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.trans.IppPacketData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SOAP.SOAP;

public class SaveFileOnPrint {
    /**
     * Data must be base64 text. IPaddress is used both for the IPP URI and for the raw socket
     * host. Protocol picks the send path: "AppSocket", "IPP", or an empty string, which only posts
     * a message; any other value prints nothing.
     */
    public void printAndSaveFile(Context context, String Data, String printerName, String quantity, String IPaddress, String Protocol) {
        HttpIppClientTransport transport = new HttpIppClientTransport();
        // The IPP endpoint is always plain HTTP on port 631 at path /ipp/print, whatever the
        // protocol chosen.
        URI uri = URI.create("http://" + IPaddress + ":631/ipp/print");
        // The packet carries only the default operation attributes, and the document bytes travel
        // beside it as the data stream; the same packet object is sent again on the retry below.
        IppPacket printJob = IppPacket.printJob(uri)
                .putOperationAttributes()
                .build();
        //Получим строку base64
        // Base64.DEFAULT tolerates line breaks in the input.
        byte[] pdfData = Base64.decode(Data, Base64.DEFAULT);

        FileOutputStream output = null;
        File cashDir = context.getExternalFilesDir(null);
        // The folder is the external files dir, then the profileDirectory string, then the profile
        // name, then "/pdf"; mkdirs also creates missing parent folders.
        cashDir = new File(cashDir.getAbsolutePath() + context.getString(R.string.profileDirectory) + "/" + AppData.profile_name + "/pdf");
        if (!cashDir.exists()) {
            cashDir.mkdirs();
        }
        File file = null;
        //Создадим файл PDF
        try {
            String extStorBasePath = context.getExternalFilesDir
                    (null).getAbsolutePath();
            String extStorPath = extStorBasePath
                    + context.getString(R.string.profileDirectory) + "/" + AppData.profile_name + "/pdf";

            // createTempFile gives a unique name that starts with "wms" and ends with ".pdf", so
            // repeated prints do not overwrite each other.
            file = File.createTempFile("wms",".pdf", new File(extStorPath));
            output = new FileOutputStream(file);
        } catch (FileNotFoundException fnfe) {
            SOAP.AddMessage(context.getString(R.string.print_pdf_error2));
            return;
        } catch (IOException ioe) {
            SOAP.AddMessage(context.getString(R.string.print_pdf_error3));
            return;
        }


        // Записываем декодированные данные в файл
        BufferedOutputStream desinationWriter = new
                BufferedOutputStream(output);
        // Closing in finally flushes the buffer and closes the underlying FileOutputStream, so the
        // last buffered bytes reach the file before it is read back for printing.
        try {
            desinationWriter.write(pdfData);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                desinationWriter.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        //Print file
        if (cashDir.exists()) {
            String PathPrintingFile = file + "";
            // The send happens only if the temp file now exists as a regular file; otherwise the
            // user gets print_pdf_error5.
            if (new File(PathPrintingFile).isFile()){
                String PathFile = file + "";
                //get file and send to print
                switch (Protocol) {

                    case "AppSocket":
                        Socket socket = null;

                        try {
                            // Port 9100 is the raw printing port; if the connection fails, the
                            // message is posted and break leaves the switch, so nothing is sent.
                            socket = new Socket(IPaddress, 9100);

                        } catch (Exception e) {
                            SOAP.AddMessage(context.getString(R.string.print_pdf_error4) +
                                    "status =" +
                                    "errortext" +
                                    "Error =" + e.getMessage());
                            Log.d("9100", e.getMessage());
                            break;
                        }

                        try {

                            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                            // Имя задания печати - имя файла
                            String jobName = file.getName();
                            byte[] filedata;
                            // Files.readAllBytes needs API 26; older devices size an array from
                            // file.length() and fill it with readFully, which throws if the file
                            // ends early.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                filedata = Files.readAllBytes(file.toPath());
                            } else {
                                // Преобразуем размер
                                int fileSize = (int) file.length();
                                // Массив байтов - размер равен размеру файла
                                filedata = new byte[fileSize];
                                // создаем инпут стрим - на вход берется сам файл
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                // Чтение примитивных типов данных - вкладываем в bis (конструктор типа)
                                DataInputStream dis = new DataInputStream(bis);
                                // Читаем из буфера dis массив байт filedata[]
                                dis.readFully(filedata);
                                // Закрыть объекты
                                dis.close();
                                bis.close();
                            }

                            // ESC followed by %-12345X is the PJL universal exit sequence; it
                            // opens the PJL header here and, repeated after the data, ends the job
                            // and returns the printer to its default state.
                            outputStream.write(27); // esc
                            outputStream.write("%-12345X@PJL\n".getBytes());

                            // The job name is the temp file name, such as wms123.pdf.
                            outputStream.write(("@PJL SET JOBNAME=" + jobName + "\n").getBytes());
                            String duplex = "@PJL SET DUPLEX=ON\n";
                            outputStream.write(duplex.getBytes());
                            String staple = "@PJL SET STAPLEOPTION=ONE\n";
                            outputStream.write(staple.getBytes());
                            // ENTER LANGUAGE=PDF makes the printer read all following bytes as PDF
                            // until the closing exit sequence.
                            outputStream.write("@PJL ENTER LANGUAGE=PDF\n".getBytes());
                            outputStream.write(filedata);
                            outputStream.write(27); // esc
                            outputStream.write("%-12345X".getBytes());

                            // Flush pushes every buffered byte onto the socket before the stream
                            // is closed.
                            outputStream.flush();
                            // closing connection
                            outputStream.close();
                        } catch (Exception e) {
                            Log.d("9100", e.getMessage());
                        }
                        break;
                    case "IPP":
                        try {
                            // sendData posts the packet and streams the file content as the
                            // document, blocking the calling thread until the printer answers.
                            IppPacketData response = transport.sendData(uri, new IppPacketData(printJob, new FileInputStream(PathFile)));

                            // The temp file is deleted only on "successful-ok"; for any other
                            // status it stays in the pdf folder.
                            if (response.getPacket().getStatus().getName().equals("successful-ok")) {
                                file.delete();
                            }
                            // For any status whose name contains "server-error", the same job is
                            // sent once more after a five-second sleep on the calling thread.
                            if (response.getPacket().getStatus().getName().contains("server-error")) {
                                try {
                                    TimeUnit.MILLISECONDS.sleep(5000);
                                    transport.sendData(uri, new IppPacketData(printJob, new FileInputStream(PathFile)));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("ipp", response.getPacket().getStatus().toString());
                        } catch (Exception e) {

                            SOAP.AddMessage(context.getString(R.string.print_pdf_error4) +
                                    "status =" +
                                    "text" +
                                    "Error =" + e.getMessage());
                        }
                        break;
                    // An empty Protocol only posts a message, and no file is sent.
                    case "":
                        SOAP.AddMessage("Пустой параметр - Protocol");
                        break;
                    default:
                        break;
                }

            } else {
                Log.d("ipp", "нет файла");
                SOAP.AddMessage(context.getString(R.string.print_pdf_error5));
            }

        } else {
            Log.d("ipp", "папки нет");
        }
    }
}

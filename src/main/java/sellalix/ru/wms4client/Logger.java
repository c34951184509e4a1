/*
 * Appends text entries to log files in the current profile's logs folder under external files
 * storage. The saveEvent overloads build a message from an event, an error message and/or a
 * barcode label and value. They pass it to writeLogFile, which prefixes a timestamp and appends to
 * a file named for the current day. saveEventWithoutTime writes the raw message to a single
 * log.txt in the same folder. AppData.mExternalFilesDir, mResources and profile_name must be set
 * before any call.
 */
package sellalix.ru.wms4client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    public static void saveEvent(String event, String errorMessage) {
        // For example, ("Scan", "Timeout") gives "Scan. Timeout".
        String message = event + ". " + errorMessage;
        writeLogFile(message);
    }

    public static void saveEvent(String message) {
        writeLogFile(message);
    }

    private static void writeLogFile(String message) {

        // запись в файл
        File logDir = new File(AppData.mExternalFilesDir.getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory) + "/" + AppData.profile_name + "/logs");
        // If the folder cannot be created, the message is dropped without any report.
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) return;
        }

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The file name carries only the date, so each day's entries go to a separate file.
        String filename = "LOG " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt";
        File file = new File(logDir, filename);

        try {
            if (!file.exists()) {
                if (!file.createNewFile()) return;
            }

            // The file is opened in append mode, and a newline goes before each entry, so a new
            // file starts with an empty line.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
                bw.newLine();
                bw.write(date + " : " + message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveEvent(String event, String errorMessage, String barcodeLabel, String barcode) {
        // For example, ("Scan", "Bad code", "EAN", "123") gives "Scan. Bad code\t(EAN: 123)".
        String message = event + ". " + errorMessage + "\t(" + barcodeLabel + ": " + barcode + ")";
        writeLogFile(message);
    }

    public static void saveEvent(String event, String barcodeLabel, String barcode) {
        String message = event + "\t(" + barcodeLabel + ": " + barcode + ")";
        writeLogFile(message);
    }

    public static void saveEventWithoutTime(String message) {
        // запись в файл
        File logDir = new File(AppData.mExternalFilesDir.getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory) + "/" + AppData.profile_name + "/logs");
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) return;
        }

        // One fixed file with no date in its name and no timestamp on each entry.
        String filename = "log.txt";
        File file = new File(logDir, filename);

        try {
            if (!file.exists()) {
                if (!file.createNewFile()) return;
            }

            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
                bw.newLine();
                bw.write(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

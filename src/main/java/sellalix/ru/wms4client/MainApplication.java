/*
 * Initialises AppData with the application before any other component runs. It then installs a
 * default handler for uncaught exceptions on all threads. That handler appends a timestamped stack
 * trace to crash.txt in the crash folder under external files storage.
 */
package sellalix.ru.wms4client;

import android.app.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first because other classes, Logger among them, read AppData's static
        // fields.
        AppData.getInstance(this).init(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {

                    File fPath = MainApplication.this.getExternalFilesDir(null);
                    File dir = new File(fPath.getAbsolutePath() + getString(R.string.crashDirectory));
                    if (!dir.exists()) {
                        // If the folder cannot be created, the crash is not recorded.
                        if (!dir.mkdirs()) return;
                    }

                    File file = new File(dir, "crash.txt");
                    Writer writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);

                    String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                    BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
                    bw.newLine();
                    // Each entry is a "dd.MM.yyyy HH:mm:ss - " prefix followed by the captured
                    // trace text.
                    bw.write(date + " - " + writer.toString());
                    bw.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(t, e);
            }
        });
    }
}

/*
 * Deletes old log files of the current profile on a new background thread, so clean() returns at
 * once. It reads a date from each file name in the profile's logs folder and removes the file when
 * that date is older than AppData.logKeepDayCount days.
 */
package sellalix.ru.wms4client.Settings;

import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;

public class OldLogFilesCleaner {
    public void clean(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder is the external files directory, then the profileDirectory string
                // resource, then the profile name, then "/logs".
                File folder = new File(AppData.mExternalFilesDir.getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory) + "/" + AppData.profile_name+"/logs");
                if(folder.exists()){
                    String fileName;
                    File[] logs = folder.listFiles();
                    for(int i=0; i < logs.length; i++){
                        // Names of 8 characters or fewer are skipped, because after trimming 4
                        // characters from each end nothing would be left to parse.
                        if(logs[i].getName().length() > 8) {
                            // drop the 4-char prefix and the 4-char extension to get the date part
                            fileName = logs[i].getName().substring(4);
                            fileName = fileName.substring(0, fileName.length()-4);
                            Calendar fileDate = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                // The remaining text must match yyyy-MM-dd. If parsing fails,
                                // fileDate keeps the current time, so the file is kept whenever
                                // logKeepDayCount is positive.
                                fileDate.setTime(dateFormat.parse(fileName));
                            } catch (ParseException e) {
                                Log.d("LOGCleaner", "Data parce exception");
                            }
                            Calendar now = Calendar.getInstance(Locale.getDefault());
                            // With logKeepDayCount 7, the cutoff is the current moment minus 7
                            // days. A file dated 8 days ago is deleted and one dated 6 days ago is
                            // kept. A file dated exactly 7 days ago parses to midnight, which is
                            // before the cutoff, so it is also deleted.
                            now.add(Calendar.DAY_OF_MONTH, -AppData.logKeepDayCount);
                            if(now.after(fileDate)){
                                logs[i].delete();
                            }
                        }
                    }
                }
            }
        }).start();
    }
}

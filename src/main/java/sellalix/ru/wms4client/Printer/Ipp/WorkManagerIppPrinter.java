/*
 * Defines a WorkManager worker that does no printing: it logs the thread name, sleeps ten seconds
 * on the worker thread, logs again and reports success.
 */
package sellalix.ru.wms4client.Printer.Ipp;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class WorkManagerIppPrinter extends Worker {
    public static final String TAG = "working";

    public WorkManagerIppPrinter(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork: start " + Thread.currentThread().getName());
        // An interrupt during the sleep is only printed, and the work still ends in success.
        try {
            TimeUnit.SECONDS.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doWork: end " + Thread.currentThread().getName());
        return Result.success();
    }
}

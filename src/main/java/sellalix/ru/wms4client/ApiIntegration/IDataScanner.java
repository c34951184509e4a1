/*
 * Receives scans only while resumed. scannerResume registers a new IDataScanReceiver for the
 * scan-result action, and scannerPause unregisters and discards it. Init, stop and startScan are
 * empty.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class IDataScanner implements ScanInterface {

    private Context mContext;
    private OnScanResult onScanResult;
    private IDataScanReceiver iDataScanReceiver;
    private boolean registered = false;

    public IDataScanner(Context context, OnScanResult onScanResult) {
        mContext = context;
        this.onScanResult = onScanResult;
    }

    @Override
    public void startScan() {

    }

    @Override
    public void scannerInit() {

    }

    @Override
    public void scannerStop() {

    }

    @Override
    public void scannerResume() {

        // Each call creates a new receiver and overwrites the field, so resume and pause should
        // alternate. Pause unregisters only the instance the field currently holds.
        registerReceiver();
    }

    @Override
    public void scannerPause() {

        unregisterReceiver();
    }
    private void registerReceiver () {

        IntentFilter filter = new IntentFilter();
        // Same action string that IDataScanReceiver checks in onReceive.
        filter.addAction("com.kte.scan.result");
        iDataScanReceiver = new IDataScanReceiver(onScanResult);
        // API 33 and later require the exported flag for broadcasts sent by another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(iDataScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(iDataScanReceiver, filter);
        }

        registered = true;
    }
    private void unregisterReceiver()
    {
        // An IllegalArgumentException from a receiver the context does not know is only logged.
        if (iDataScanReceiver != null && registered){

            try{
                mContext.unregisterReceiver(iDataScanReceiver);
            }catch (IllegalArgumentException e)
            {
                Log.d("iData", "Failed to unregisterReceiver");
            }
        }
        // Reset unconditionally, so a repeated pause does no work.
        registered = false;
        iDataScanReceiver = null;
    }
}

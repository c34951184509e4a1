/*
 * Sets the ScanManager's output mode and reads from it the broadcast action and extra names it
 * will use. While resumed, it registers a MeferiScanReceiver built from those names. scannerInit
 * must run before scannerResume so that the filter and receiver use the names the device reported.
 * If reading fails, the defaults held in the fields are used instead.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.meferi.sdk.ScanManager;

public class MeferiScanner implements ScanInterface {

    private Context mContext;
    private OnScanResult onScanResult;
    private MeferiScanReceiver meferiScanReceiver;
    private boolean registered = false;
    ScanManager mScannerManager;
    /**
     * Defaults that scannerInit overwrites when ScanManager reports its own names.
     */
    private String ACTION_SEND_RESULT = "android.intent.action.MEF_ACTION";
    private String EXTRA_SCAN_BARCODE = "android.intent.action.MEF_DATA1";
    private String EXTRAL_DECODE_TIME = "time";
    private String EXTRA_BARCODE_TYPE = "type";
    private int SCAN_RESULT_OUTPUT_MODE = 2;

    public MeferiScanner(Context context, OnScanResult onScanResult) {
        mContext = context;
        this.onScanResult = onScanResult;
    }


    @Override
    public void startScan() {

    }

    @Override
    public void scannerInit() {
        mScannerManager = new ScanManager();
        try {
            // If this call throws, no names are read. If a later getter throws, the names already
            // read keep their new values.
            mScannerManager.setScanResultOutputMode(SCAN_RESULT_OUTPUT_MODE);
            ACTION_SEND_RESULT = mScannerManager.getParameterString(2);
            EXTRA_SCAN_BARCODE = mScannerManager.getParameterString(3);
            EXTRAL_DECODE_TIME = mScannerManager.getParameterString(4);
            EXTRA_BARCODE_TYPE = mScannerManager.getParameterString(5);
        }catch (NullPointerException e){
            Log.d("Meferi Scanner", "Failed to get scanner parameter");
        }
        catch(java.lang.RuntimeException e)
        {
            Log.d("Meferi Scanner", "Failed to get scanner parameter");
        }
        catch (RemoteException e)
        {
            Log.d("Meferi Scanner", "Failed to get scanner parameter");
        }

    }

    @Override
    public void scannerResume() {
        // The receiver and filter take the names current at this moment.
        meferiScanReceiver = new MeferiScanReceiver(ACTION_SEND_RESULT, EXTRA_SCAN_BARCODE, EXTRA_BARCODE_TYPE, onScanResult);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SEND_RESULT);

        // API 33 and later require the exported flag for broadcasts from another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(meferiScanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(meferiScanReceiver, filter);
        }
        registered = true;
    }

    @Override
    public void scannerPause() {
        // Unregisters only a receiver that this object registered. An IllegalArgumentException
        // from the context is logged.
        if (meferiScanReceiver != null && registered)
        {
            try{
                mContext.unregisterReceiver(meferiScanReceiver);
            }catch (IllegalArgumentException e)
            {
                Log.d("Meferi", "Failed to unregisterReceiver");
            }
        }
        // Cleared even when nothing was registered, so a repeated pause is harmless.
        registered = false;
        meferiScanReceiver = null;
    }

    @Override
    public void scannerStop() {

    }


}

/*
 * Connects a ScanManager from the device SDK to the app through a broadcast receiver. scannerInit
 * must run first: it creates the manager and the reusable DecodeResult and sets the result type.
 * scannerResume then registers a fresh PointMobileScanResultReceiver that shares those objects,
 * and scannerPause unregisters it. startScan and scannerStop do nothing, so scanning is started
 * from the device side.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import device.common.DecodeResult;
import device.sdk.ScanManager;

public class PointMobileScanner implements ScanInterface {

    private ScanManager mScanner;
    private DecodeResult mDecodeResult;
    private boolean registered = false;

    /**
     * The field is static, so every instance of this class shares one receiver reference. The most
     * recent scannerInit or scannerResume on any instance overwrites it.
     */
    private static PointMobileScanResultReceiver mPointMobileScanResultReceiver;

    Context mContext;
    private OnScanResult onScanResult;

    public PointMobileScanner(Context context, OnScanResult onScanResult) {
        this.mContext =context;
        this.onScanResult = onScanResult;
    }

    @Override
    public void startScan() {

    }

    @Override
    public void scannerInit() {
        // The manager and result objects created here are shared by reference with every receiver
        // built later, until scannerInit runs again.
        mScanner = new ScanManager();
        mDecodeResult = new DecodeResult();
        mPointMobileScanResultReceiver = new PointMobileScanResultReceiver(mScanner, mDecodeResult, onScanResult);
        mScanner.aDecodeSetResultType(0);
    }

    @Override
    public void scannerResume() {
        // A new receiver is built on each resume. If scannerInit has not run, it holds a null
        // manager, and its onReceive then ignores broadcasts.
        mPointMobileScanResultReceiver = new PointMobileScanResultReceiver(mScanner, mDecodeResult, onScanResult);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("device.common.USERMSG");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mPointMobileScanResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mPointMobileScanResultReceiver, intentFilter);
        }
        registered = true;

    }

    @Override
    public void scannerPause() {
        // Unregisters only when a receiver exists and is marked registered. The
        // IllegalArgumentException that Android throws for an unregistered receiver is logged, and
        // the state is reset either way.
        if (mPointMobileScanResultReceiver != null && registered) {
            try {
                this.mContext.unregisterReceiver(mPointMobileScanResultReceiver);
            } catch (IllegalArgumentException ex) {
                Log.d("PointMobile", "Failed to unregisterReceiver");
            }
        }
        registered = false;
        mPointMobileScanResultReceiver = null;
    }

    @Override
    public void scannerStop() {

    }
}

/*
 * Handles the "device.common.USERMSG" broadcast by fetching the decode result from the ScanManager
 * into the shared DecodeResult object, then passing that object's text to the callback.
 * PointMobileScanner creates it and supplies the manager and result objects.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import device.common.DecodeResult;
import device.sdk.ScanManager;

public class PointMobileScanResultReceiver extends BroadcastReceiver {
    private ScanManager mScanner;
    private DecodeResult mDecodeResult;
    private OnScanResult onScanResult;

    public PointMobileScanResultReceiver(ScanManager mScanner, DecodeResult mDecodeResult, OnScanResult onScanResult) {
        this.mScanner = mScanner;
        this.mDecodeResult = mDecodeResult;
        this.onScanResult = onScanResult;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A null manager means scannerInit never ran; the broadcast is then ignored instead of
        // failing.
        if (mScanner != null) {
            try {
                if ("device.common.USERMSG".equals(action)) {
                    // One DecodeResult instance is reused for every broadcast. Its toString text,
                    // read after aDecodeGetResult, is what reaches the callback.
                    mScanner.aDecodeGetResult(mDecodeResult.recycle());
                    onScanResult.onScan(mDecodeResult.toString());
                }

            } catch (Exception e) {
                // Any exception is caught and logged, including one thrown by the callback, so a
                // failed read never escapes onReceive.
                Log.d("PointMobile Scanner", "Failed to scan " + e.getMessage());
            }
        }
    }
}

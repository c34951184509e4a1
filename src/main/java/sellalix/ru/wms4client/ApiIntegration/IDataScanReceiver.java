/*
 * Receives scan-result broadcasts and hands the barcode text from the "code" extra to
 * onScanResult.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IDataScanReceiver extends BroadcastReceiver {
    private OnScanResult onScanResult;
    String BROADCAST_ACTION = "com.kte.scan.result";
    String BROADCAST_CODE = "code";
    String BROADCAST_TYPE = "type";
    String BROADCAST_CODE_SRC = "code_src";

    public IDataScanReceiver(OnScanResult onScan) {
        onScanResult = onScan;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so an intent with a null action is ignored along with
        // any other action.
        if (intent != null && BROADCAST_ACTION.equals(intent.getAction())) {
            String barcode = intent.getStringExtra(BROADCAST_CODE);
            String type = intent.getStringExtra(BROADCAST_TYPE);
            // Only the barcode goes to the callback. It is null when the "code" extra is missing.
            onScanResult.onScan(barcode);
        }
    }
}

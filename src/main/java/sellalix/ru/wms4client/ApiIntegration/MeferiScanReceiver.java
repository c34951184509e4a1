/*
 * Written for this project (the first commit names it, MeferiScanner registers it): passes the
 * barcode of the Meferi scanner service's result broadcast to the scanner's OnScanResult.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeferiScanReceiver extends BroadcastReceiver {
    private String action;
    private String barcodeExtra;
    private OnScanResult onScanResult;

    public MeferiScanReceiver(String action, String barcodeExtra, String typeExtra, OnScanResult onScanResult) {
        this.action = action;
        this.barcodeExtra = barcodeExtra;
        this.onScanResult = onScanResult;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && action != null && action.equals(intent.getAction())) {
            onScanResult.onScan(intent.getStringExtra(barcodeExtra));
        }
    }
}

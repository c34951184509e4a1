package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeferiScanReceiver extends BroadcastReceiver {
    private String action;
    private String barcodeExtra;
    private String typeExtra;
    private OnScanResult onScanResult;

    public MeferiScanReceiver(String action, String barcodeExtra, String typeExtra, OnScanResult onScanResult) {
        this.action = action;
        this.barcodeExtra = barcodeExtra;
        this.typeExtra = typeExtra;
        this.onScanResult = onScanResult;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && action != null && action.equals(intent.getAction())) {
            onScanResult.onScan(intent.getStringExtra(barcodeExtra));
        }
    }
}

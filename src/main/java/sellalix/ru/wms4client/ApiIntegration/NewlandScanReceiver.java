/*
 * Reads the barcode and its numeric type from each intent it receives, looks the type up in the
 * map supplied by its creator, and passes the barcode to onScanResult.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class NewlandScanReceiver extends BroadcastReceiver {

    private OnScanResult onScanResult;

    private HashMap<Integer, String> barcodeTypes;
    public NewlandScanReceiver(HashMap<Integer, String> barcodeTypes, OnScanResult onScanResult) {
        this.barcodeTypes = barcodeTypes;
        this.onScanResult = onScanResult;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked, so every intent that reaches this receiver is treated as a
        // scan.
        if (intent != null) {
            String barcode = intent.getStringExtra("SCAN_BARCODE1");
            // Defaults to -1 when the extra is absent. A code missing from the map gives a null
            // type, and only the barcode is forwarded.
            int bartype = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            // barcodeTypes must be non-null, since get is called on it for every intent.
            String type = barcodeTypes.get(bartype);
            onScanResult.onScan(barcode);
        }
    }
}

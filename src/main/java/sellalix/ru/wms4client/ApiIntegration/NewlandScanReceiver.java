package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class NewlandScanReceiver extends BroadcastReceiver {

    private OnScanResult onScanResult;

    private HashMap<Integer, String> hashMap;
    public NewlandScanReceiver(HashMap<Integer, String> hashMap, OnScanResult onScanResult) {
        this.hashMap = hashMap;
        this.onScanResult = onScanResult;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String barcode = intent.getStringExtra("SCAN_BARCODE1");
            int bartype = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            String type = hashMap.get(bartype);
            onScanResult.onScan(barcode);
        }
    }
}

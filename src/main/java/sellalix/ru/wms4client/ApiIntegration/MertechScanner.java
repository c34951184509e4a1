/*
 * Delegates to the static XcBarcodeScanner API: scannerResume calls init with a callback that
 * forwards decoded data, and scannerPause calls deInit. Init, stop and startScan are empty.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;

import com.xcheng.scanner.ScannerSymResult;
import com.xcheng.scanner.XcBarcodeScanner;

public class MertechScanner implements ScanInterface {

    private Context mContext;
    private OnScanResult onScanResult;
    public MertechScanner(Context context, OnScanResult onScanResult) {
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
    public void scannerResume() {
        XcBarcodeScanner.init(mContext, new ScannerSymResult() {
            @Override
            public void onResult(String type, String data) {
                // The symbology type is dropped, and only the data string reaches onScanResult.
                onScanResult.onScan(data);
            }
        });
    }

    @Override
    public void scannerPause() {
        XcBarcodeScanner.deInit(mContext);
    }

    @Override
    public void scannerStop() {

    }

}

/*
 * On each resume, builds a Barcode and a BarcodeManager, turns the scanner on and registers a
 * listener that forwards decoded codes to onScanResult. scannerPause removes that listener,
 * dismisses the manager and turns the scanner off. Init, stop and startScan are empty.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.util.Log;

import com.m3.sdk.scannerlib.Barcode;
import com.m3.sdk.scannerlib.BarcodeListener;
import com.m3.sdk.scannerlib.BarcodeManager;

public class M3Scanner implements ScanInterface {

    private Context mContext;
    private Barcode mBarcode=null;
    private BarcodeListener mListener=null;
    private BarcodeManager mManager=null;
    private Barcode.Symbology mSymbology=null;
    private OnScanResult onScanResult;


    public M3Scanner(Context context, OnScanResult onScanResult) {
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
        try{
            // New objects are created on every resume and replace the previous ones, so
            // scannerPause must run in between for the old listener to be removed.
            mBarcode = new Barcode(mContext);
            mManager = new BarcodeManager(mContext);

            mBarcode.setScanner(true);
            mSymbology = mBarcode.getSymbologyInstance();
            mListener = new BarcodeListener(){

                @Override
                public void onBarcode(String code, String type) {
                    // Only the two-argument callback forwards data, and the symbology type is not
                    // passed on.
                    onScanResult.onScan(code);
                }

                @Override
                public void onBarcode(String code) {
                }

                @Override
                public void onGetSymbology(int version, int index) {

                }
            };
            mManager.addListener(mListener);
        }
        catch(java.lang.RuntimeException e)
        {
            Log.d("M3 Scanner", "Failed to init scanner");
        }
    }

    @Override
    public void scannerPause() {

        if(mManager!=null){
            mManager.removeListener(mListener);
            mManager.dismiss();
        }

        if(mBarcode!=null){
            mBarcode.setScanner(false);
        }
    }

    @Override
    public void scannerStop() {

    }

}

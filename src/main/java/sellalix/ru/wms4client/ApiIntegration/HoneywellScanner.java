/*
 * Wraps an AidcManager BarcodeReader as a ScanInterface. scannerInit creates the manager
 * asynchronously, and its callback creates the reader, claims it, sets decoding properties and
 * registers this object as the barcode listener. scannerResume claims the reader again,
 * scannerPause releases the claim, and scannerStop closes both reader and manager. Decoded
 * barcodes arrive in onBarcodeEvent and go to onScanResult unless AppData.barcodeScan is set.
 * Failure and trigger events are ignored.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.BarcodeReaderInfo;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.List;

import sellalix.ru.wms4client.AppData;

public class HoneywellScanner extends Activity implements ScanInterface, BarcodeReader.BarcodeListener,
        BarcodeReader.TriggerListener {

    private Context mContext;
    private OnScanResult onScanResult;
    private AidcManager manager;
    private BarcodeReader barcodeReader;
    private AidcManager mBarcodeManager=null;
    private BarcodeReader mScanner=null;
    private List<BarcodeReaderInfo> mDeviceList=null;

    public HoneywellScanner(Context context, OnScanResult onScanResult) {
        mContext = context;
        this.onScanResult = onScanResult;
    }

    @Override
    public void startScan() {

    }

    @Override
    public void scannerInit() {
        // create returns at once, and manager and barcodeReader stay null until onCreated runs.
        // Resume, pause and stop called before then find a null reader and skip the reader steps.
        AidcManager.create(mContext, new AidcManager.CreatedCallback() {
            @Override
            public void onCreated(AidcManager aidcManager) {
                manager = aidcManager;
                barcodeReader = manager.createBarcodeReader();

                try {
                    // claim bar code reader acquire for exclusive use
                    if(barcodeReader != null) {

                        Log.d("honeywellscanner: ","barcodereader not claimed in OnCreate()");
                        // Takes the reader for this app. If claim or any setProperty throws, the
                        // remaining properties are skipped and a toast is shown, but the listener
                        // is still added below.
                        barcodeReader.claim();
                        barcodeReader.setProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
                        barcodeReader.setProperty("DEC_EAN13_ENABLED", true);
                        barcodeReader.setProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);
                        barcodeReader.setProperty("DEC_GS1_128_ENABLED", true);
                        barcodeReader.setProperty("DEC_RSS_14_ENABLED", true);
                        barcodeReader.setProperty("DEC_RSS_EXPANDED_ENABLED", true);
                        barcodeReader.setProperty("DEC_RSS_LIMITED_ENABLED", true);
                        barcodeReader.setProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
                        barcodeReader.setProperty("DEC_UPCA_TRANSLATE_TO_EAN13", true);
                        barcodeReader.setProperty("DEC_COMBINE_COUPON_CODES", true);

                        barcodeReader.setProperty("DPR_SCAN_TO_INTENT", true);
                    }

                } catch (ScannerUnavailableException | UnsupportedPropertyException e) {
                    Toast.makeText(mContext, "Failed to claim scanner", Toast.LENGTH_SHORT).show();
                }
                // Outside the try, so the listener is attached even when claiming or configuring
                // failed.
                if (barcodeReader != null) {
                    barcodeReader.addBarcodeListener(HoneywellScanner.this);
                }
            }
        });
    }

    @Override
    public void scannerPause() {

        if (barcodeReader != null) {

            // release gives up the claim but keeps the object, so scannerResume can claim the same
            // reader again.
            barcodeReader.release();
        }
    }
    @Override
    public void scannerStop() {
        if (barcodeReader != null) {

            // close BarcodeReader to clean up resources.
            barcodeReader.close();
            // Cleared so that later pause, resume and stop calls skip the closed reader. Only
            // scannerInit creates a new one.
            barcodeReader = null;
        }

        if (manager != null) {
            // close AidcManager to disconnect from the scanner service.
            // once closed, the object can no longer be used.
            manager.close();
        }
    }

    @Override
    public void scannerResume() {
        // Null until onCreated has run, or after scannerStop. In either case resume does nothing.
        if (barcodeReader != null) {
            try {
                barcodeReader.claim();
                Log.d("noneywellscanner: ","scanner claimed");
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Scanner unavailable", Toast.LENGTH_SHORT ).show();
            }
        }
    }
    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {
        // While AppData.barcodeScan is true the event is dropped and the software trigger is left
        // unchanged.
        if(!AppData.barcodeScan)
        {


            try {
                // The trigger is turned off before delivery. Its exceptions are only printed, and
                // the barcode is still forwarded.
                barcodeReader.softwareTrigger( false);
            } catch (ScannerNotClaimedException e) {
                e.printStackTrace();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
            }
            String barcode = barcodeReadEvent.getBarcodeData();
            onScanResult.onScan(barcode);
        }
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {

    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {

    }
}

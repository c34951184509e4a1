/*
 * Connects a Zebra device scanner through EMDK. scannerResume asks EMDK for a manager; setup then
 * continues asynchronously in onOpened, which gets the BarcodeManager and the default scanner,
 * attaches this object as data and status listener, and enables the scanner. Each time the scanner
 * reports IDLE, onStatus applies the configuration and calls read, so a new read is started after
 * every scan. onData passes the last decoded string to the callback. scannerPause releases the
 * manager and the scanner, and onClosed releases the manager if EMDK closes on its own.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.util.Log;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.util.ArrayList;

public class ZebraScanner implements EMDKManager.EMDKListener, Scanner.StatusListener, Scanner.DataListener, ScanInterface {

    // Variable to hold the   EMDK manager
    private EMDKManager emdkManager = null;
    // Variable to hold the   Barcode manager
    private BarcodeManager barcodeManager = null;
    // Variable to hold the   Scanner device
    private Scanner scanner = null;

    private OnScanResult onScanResult;
    private Context mContext;

    public ZebraScanner(Context context, OnScanResult onScanResult) {
        this.mContext = context;
        this.onScanResult = onScanResult;
    }

    @Override
    public void startScan() {

    }

    @Override
    public void scannerInit() {

    }

    @Override
    public void scannerStop() {

    }

    /**
     * Runs as the EMDK callback after scannerResume. The scanner is fetched only when none is
     * held, and scannerPause clears it, so each resume after a pause sets up a new scanner.
     */
    public void onOpened(EMDKManager emdkManager) {
        this.emdkManager = emdkManager;
        try {
            barcodeManager = (BarcodeManager) this.emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
            if (barcodeManager != null) {
                if (scanner == null) {
                    scanner = this.barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
                    if (scanner != null) {
                        scanner.addDataListener(this);
                        scanner.addStatusListener(this);
                        // The HARD trigger type makes reads respond to the hardware trigger.
                        scanner.triggerType = Scanner.TriggerType.HARD;
                        try {
                            scanner.enable();
                        } catch (ScannerException e) {
                            writeLog(e.getMessage());
                            // If enable fails, the scanner is released and set to null, so a later
                            // onOpened tries again.
                            deInitScanner();
                        }
                    } else {
                        writeLog("Failed to   initialize the scanner device.");
                    }
                }
            } else {
                // With no barcode feature, the manager obtained just above is released at once
                // through scannerPause.
                this.scannerPause();
                writeLog("Barcode scanning is not supported.");
            }
        } catch (RuntimeException e) {
            writeLog("Failed to init barcodeManager");
        }
    }

    @Override
    public void onClosed() {
        // Only the manager is released here; the scanner reference is kept until scannerPause
        // calls deInitScanner.
        if (this.emdkManager != null) {
            this.emdkManager.release();
            this.emdkManager = null;
        }
        writeLog("EMDK closed unexpectedly! Please close and restart the application.");
    }

    public void onData(ScanDataCollection scanDataCollection) {
        // Only successful collections are forwarded.
        if ((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();
            String barcode = "";
            // Each item overwrites the previous one, so only the last barcode in the collection is
            // kept. An empty list leaves "" and the callback still receives it.
            for (ScanDataCollection.ScanData data : scanData) {
                barcode = data.getData();
                data.getLabelType();
            }
            onScanResult.onScan(barcode);// pass the last barcode to the callback
        }
    }

    public void onStatus(StatusData statusData) {
        StatusData.ScannerStates state = statusData.getState();
        String statusStr = "";
        switch (state) {
            // IDLE is reached after enable and after each finished read. Applying the
            // configuration and calling read here starts the next read, which keeps the scanner
            // armed for the next trigger pull.
            case IDLE:
                statusStr = statusData.getFriendlyName() + " is   enabled and idle...";
                setConfig();
                try {
                    scanner.read(); // reinitialize scan, after successful scan
                } catch (ScannerException e) {
                    writeLog(e.getMessage());
                }
                break;
            case WAITING:
                statusStr = "Scanner is waiting for trigger press...";
                break;
            case SCANNING:
                statusStr = "Scanning...";
                break;
            case ERROR:
                statusStr = "An error has occurred.";
                break;
            default:
                break;
        }
        writeLog(statusStr);
    }

    /**
     * release errors are logged, and the reference is set to null either way so setup can start
     * over.
     */
    private void deInitScanner() {
        if (scanner != null) {
            try {
                scanner.release();
            } catch (Exception e) {
                writeLog(e.getMessage());
            }
            scanner = null;
        }
    }

    private void writeLog(String msg) {
        Log.d("Zebra Scanner", msg);
    }

    /**
     * The config is read, changed only where the device supports the parameter, and written back.
     * Exceptions are logged and do not stop the read that follows in onStatus.
     */
    private void setConfig() {
        if (scanner != null) {
            try {
                ScannerConfig config = scanner.getConfig();
                // Enable haptic feedback on decode where supported
                if (config.isParamSupported("config.scanParams.decodeHapticFeedback"))
                    config.scanParams.decodeHapticFeedback = true;
                scanner.setConfig(config);
            } catch (ScannerException e) {
                writeLog(e.getMessage());
            }
        }
    }

    @Override
    public void scannerResume() {
        try {
            EMDKResults results = EMDKManager.getEMDKManager(mContext, ZebraScanner.this);// The EMDKManager object will be created and returned in the callback
            // A SUCCESS status only means the request was accepted; the manager arrives later
            // through onOpened.
            if (results == null || results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
                writeLog("EMDKManager object request failed!");
            } else {
                writeLog("EMDKManager object initialization is   in   progress.......");
            }
        } catch (RuntimeException e) {
            writeLog("Failed to init scanner");
        }

    }

    @Override
    public void scannerPause() {
        // The manager is released first, then the scanner. Both are set to null so the next
        // scannerResume starts from scratch.
        if (emdkManager != null) {
            this.emdkManager.release();
            this.emdkManager = null;
        }
        deInitScanner();
    }
}

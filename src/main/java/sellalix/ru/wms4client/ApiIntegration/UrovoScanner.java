/*
 * Sets up a device ScanManager on each resume so that decoded barcodes arrive as an
 * "android.intent.ACTION_DECODE_DATA" broadcast carrying a "barcode_string" extra. It then
 * registers a ReceiverForUrovoScanner to forward them to the callback. scannerPause stops
 * decoding, closes the scanner and unregisters the receiver; startScan, scannerInit and
 * scannerStop do nothing. The helper methods read and change the manager's trigger and output
 * modes and record the last chosen value in static fields.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.os.Build;
import android.util.Log;

public class UrovoScanner implements ScanInterface {
    private static final String TAG = "ScanManagerDemo";
    private static final boolean DEBUG = true;

    // data tag
    private static final String DECODE_OUTPUT_MODE = "decode_output_mode";
    private static final String DECODE_DATA_TAG = "barcode";
    private static final String DECODE_CAPTURE_IMAGE_KEY = "bitmapBytes";
    private static final String DECODE_CAPTURE_IMAGE_SHOW = "scan_capture_image";
    private static final String DECODE_TRIGGER_MODE = "decode_trigger_mode";
    private static final String DECODE_TRIGGER_MODE_HOST = "HOST";
    private static final String DECODE_TRIGGER_MODE_CONTINUOUS = "CONTINUOUS";
    private static final String DECODE_TRIGGER_MODE_PAUSE = "PAUSE";
    private static final String DECODE_ENABLE = "decode_enable";
    private static final String BARCODE_TYPE_TAG = "barcodeType";
    private static final String BARCODE_LENGTH_TAG = "length";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";//Barcode information
    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result";//Image bitmap obtained
    private static final String ACTION_DECODE_IMAGE_REQUEST = "action.scanner_capture_image";

    /**
     * Option status
     */
    private static int DECODE_OUTPUT_MODE_CURRENT = 1;
    /**
     * These status fields are static, so all instances share them. They are written by setTrigger
     * and setScanOutputMode.
     */
    private static String DECODE_TRIGGER_MODE_CURRENT = DECODE_TRIGGER_MODE_HOST;

    /**
     * Output mode values
     */
    private static final int DECODE_OUTPUT_MODE_INTENT = 0;
    private static final int DECODE_OUTPUT_MODE_FOCUS = 1;

    private Context mContext;
    private ScanManager mScanManager = null;

    private ReceiverForUrovoScanner receiverForUrovoScanner = null;
    private boolean registered = false;
    private OnScanResult onScanResult;

    public UrovoScanner(Context context, OnScanResult onScanResult) {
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
    public void scannerResume() {
        // A new ScanManager is created on every resume; scannerPause closes the scanner but keeps
        // the reference.
        mScanManager = new ScanManager();
        mScanManager.enableAllSymbologies(true);
        // The current trigger mode is passed in, so setTrigger sees no difference and leaves the
        // mode unchanged.
        setTrigger(getTriggerMode());
        // This requests the intent mode (0) through the checked setter. The direct switch a few
        // lines below then leaves the manager in mode 1 without updating
        // DECODE_OUTPUT_MODE_CURRENT.
        setScanOutputMode(DECODE_OUTPUT_MODE_INTENT);
        mScanManager.openScanner();
        mScanManager.switchOutputMode(DECODE_OUTPUT_MODE_FOCUS);
        // setParameterInts pairs each id in the first array with the value at the same index in
        // the second. Here one id is set to 0.
        int[] idbuf = new int[]{70000};
        int[] value_type = new int[]{0};
        mScanManager.setParameterInts(idbuf, value_type);
        // intent action and data extra name used for decoded barcodes
        idbuf = new int[]{200000, 200002};
        // The strings pair by position with the ids above. They match the action and extra names
        // that ReceiverForUrovoScanner checks, and that match is what lets decoded data reach the
        // callback.
        String[] value_str = new String[]{ACTION_DECODE, BARCODE_STRING_TAG};
        mScanManager.setParameterString(idbuf, value_str);
        // The receiver is registered last, after the scanner is open and configured.
        registerReceiverUrovo(true);

    }

    @Override
    public void scannerPause() {
        // The null check covers a pause before any resume. The receiver is unregistered whether or
        // not a manager exists.
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mScanManager.closeScanner();
        }
        unregisterReceiver();
    }

    @Override
    public void scannerStop() {

    }


    /**
     * Unregisters only when a receiver exists and is marked registered. The
     * IllegalArgumentException that Android throws for an unregistered receiver is logged, and the
     * state is reset either way.
     */
    private void unregisterReceiver() {
        if (receiverForUrovoScanner != null && registered) {
            try {
                this.mContext.unregisterReceiver(receiverForUrovoScanner);
            } catch (IllegalArgumentException ex) {
                Log.d("Urovo", "Failed to unregisterReceiver");
            }
        }
        registered = false;
        receiverForUrovoScanner = null;
    }


    /**
     * Registers only when the flag is true and a ScanManager exists, so calling it before
     * scannerResume creates the manager does nothing.
     */
    private void registerReceiverUrovo(Boolean bootCompleted) {
        if (bootCompleted && mScanManager != null) {

            IntentFilter filter = new IntentFilter();

            filter.addAction(ACTION_DECODE);// for barcode information

            receiverForUrovoScanner = new ReceiverForUrovoScanner(onScanResult);
            // On API 33 and above, RECEIVER_EXPORTED lets the broadcast from another app reach the
            // receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(receiverForUrovoScanner, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(receiverForUrovoScanner, filter);
            }
            registered = true;
        }
    }

    /**
     * Set the TriggerMode
     */
    private void setTrigger(Triggering mode) {
        // The manager is called only when the requested mode differs from the current one. HOST
        // and CONTINUOUS are recorded in DECODE_TRIGGER_MODE_CURRENT; any other mode is applied
        // but not recorded.
        if (mode != getTriggerMode()) {
            mScanManager.setTriggerMode(mode);
            if (mode == Triggering.HOST) {
                DECODE_TRIGGER_MODE_CURRENT = DECODE_TRIGGER_MODE_HOST;
            } else if (mode == Triggering.CONTINUOUS) {
                DECODE_TRIGGER_MODE_CURRENT = DECODE_TRIGGER_MODE_CONTINUOUS;
            }

        }
    }

    /**
     * Get the TriggerMode
     */
    private Triggering getTriggerMode() {
        return mScanManager.getTriggerMode();
    }

    /**
     * Get the scanner output mode.
     */
    private int getScanOutputMode() {
        return mScanManager.getOutputMode();
    }

    /**
     * Set the output mode
     */
    private void setScanOutputMode(int mode) {
        int oldMode = getScanOutputMode();
        // Only 0 (intent) and 1 (focus) are accepted. For example, asking for 1 when the mode is
        // already 1, or asking for 5, only logs. Asking for 0 while the mode is 1 switches the
        // mode and records 0.
        if (mode == oldMode || (mode != DECODE_OUTPUT_MODE_FOCUS && mode != DECODE_OUTPUT_MODE_INTENT)) {
            Log.d("UrovoScanner", "setScanOutputMode , ignore update Output mode:" + mode);
        } else {
            mScanManager.switchOutputMode(mode);
            if (mode == DECODE_OUTPUT_MODE_FOCUS) {
                DECODE_OUTPUT_MODE_CURRENT = DECODE_OUTPUT_MODE_FOCUS;
            } else if (mode == DECODE_OUTPUT_MODE_INTENT) {
                DECODE_OUTPUT_MODE_CURRENT = DECODE_OUTPUT_MODE_INTENT;
            }
        }
    }

}

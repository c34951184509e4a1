/*
 * Drives a scanner entirely through broadcast intents. startScan sends a trigger broadcast and
 * scannerInit sends a configuration broadcast; decoded results come back through a
 * NewlandScanReceiver registered for "nlscan.action.SCANNER_RESULT", which is built with a
 * code-to-name table and the OnScanResult callback. scannerResume and scannerPause register and
 * unregister that receiver, so results reach the callback only between those two calls. The
 * receiver field and the registered flag together decide whether an unregister is needed;
 * scannerStop does nothing.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class NewlandScanner implements ScanInterface {

    /**
     * A new instance is created on each registerReceiver call and set back to null by
     * unregisterReceiver, so it is non-null only between scannerResume and scannerPause.
     */
    private NewlandScanReceiver newlandScanReceiver;
    /**
     * Set after registration succeeds. Together with the null check, it makes unregisterReceiver
     * skip the platform call when scannerPause runs twice or runs before any scannerResume.
     */
    private boolean registered = false;
    private Context mContext;
    private OnScanResult onScanResult;

    public NewlandScanner(Context context, OnScanResult onScanResult) {
        this.mContext = context;
        this.onScanResult = onScanResult;
    }

    @Override
    public void startScan() {
        // sendBroadcast returns at once and nothing waits here. The decoded data arrives later at
        // the registered receiver, so it reaches the callback only if scannerResume has already
        // run.
        Intent intent = new Intent("nlscan.action.SCANNER_TRIG");
        intent.putExtra("SCAN_TIMEOUT", 3);
        intent.putExtra("SCAN_TYPE ", 1);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void scannerInit() {
        // The configuration goes out as a broadcast; no reply is awaited or checked, so a failure
        // on the receiving side is not seen here.
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        intent.putExtra("EXTRA_SCAN_MODE", 3);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void scannerResume() {
        // Registration happens on each resume and is undone on each pause, so the pair should
        // follow the host's own lifecycle.
        registerReceiver();


    }

    @Override
    public void scannerPause() {
        unregisterReceiver();
    }

    @Override
    public void scannerStop() {

    }


    /**
     * Builds a fresh table from integer symbology codes to names on every call and hands it to a
     * new receiver, then registers that receiver. The receiver presumably uses the table to name
     * results, though only its constructor appears here.
     */
    private void registerReceiver() {
        HashMap<Integer, String> barcodeTypes = new HashMap<>();
        barcodeTypes.put(0, "ZASETUP");
        barcodeTypes.put(1, "SETUP128");
        barcodeTypes.put(2, "CODE128");
        barcodeTypes.put(3, "UCCEAN128");
        barcodeTypes.put(4, "AIM128");
        barcodeTypes.put(5, "GS1_128");
        barcodeTypes.put(6, "ISBT128");
        barcodeTypes.put(7, "EAN8");
        barcodeTypes.put(8, "EAN13");
        barcodeTypes.put(9, "UPCE");
        barcodeTypes.put(10, "UPCA");
        barcodeTypes.put(11, "ISBN");
        barcodeTypes.put(12, "ISSN");
        barcodeTypes.put(13, "CODE39");
        barcodeTypes.put(14, "CODE93");
        barcodeTypes.put(15, "93I");
        barcodeTypes.put(16, "CODABAR");
        barcodeTypes.put(17, "ITF");
        barcodeTypes.put(18, "ITF6");
        barcodeTypes.put(19, "ITF14");
        barcodeTypes.put(20, "DPLEITCODE");
        barcodeTypes.put(21, "DPIDENTCODE");
        barcodeTypes.put(22, "CHNPOST25");
        barcodeTypes.put(23, "STANDARD25");
        barcodeTypes.put(23, "IATA25");
        barcodeTypes.put(24, "MATRIX25");
        barcodeTypes.put(25, "INDUSTRIAL25");
        barcodeTypes.put(26, "COOP25");
        barcodeTypes.put(27, "CODE11");
        barcodeTypes.put(28, "MSIPLESSEY");
        barcodeTypes.put(29, "PLESSEY");
        barcodeTypes.put(30, "RSS14");
        barcodeTypes.put(31, "RSSLIMITED");
        barcodeTypes.put(31, "");
        barcodeTypes.put(32, "RSSEXPANDED");
        barcodeTypes.put(33, "TELEPEN");
        barcodeTypes.put(34, "CHANNELCODE");
        barcodeTypes.put(35, "CODE32");
        barcodeTypes.put(36, "CODEZ");
        barcodeTypes.put(37, "CODABLOCKF");
        barcodeTypes.put(38, "CODABLOCKA");
        barcodeTypes.put(39, "CODE49");
        barcodeTypes.put(40, "CODE16K");
        barcodeTypes.put(41, "HIBC128");
        barcodeTypes.put(42, "HIBC39");
        barcodeTypes.put(43, "RSSFAMILY");
        barcodeTypes.put(44, "TriopticCODE39");
        barcodeTypes.put(45, "UPC_E1");
        barcodeTypes.put(256, "PDF417");
        barcodeTypes.put(257, "MICROPDF");
        barcodeTypes.put(258, "QRCODE");
        barcodeTypes.put(259, "MICROQR");
        barcodeTypes.put(260, "AZTEC");
        barcodeTypes.put(261, "DATAMATRIX");
        barcodeTypes.put(262, "MAXICODE");
        barcodeTypes.put(263, "CSCODE");
        barcodeTypes.put(264, "GRIDMATRIX");
        barcodeTypes.put(265, "EARMARK");
        barcodeTypes.put(266, "VERICODE");
        barcodeTypes.put(267, "CCA");
        barcodeTypes.put(268, "CCB");
        barcodeTypes.put(269, "CCC");
        barcodeTypes.put(270, "COMPOSITE");
        barcodeTypes.put(271, "HIBCAZT");
        barcodeTypes.put(272, "HIBCDM");
        barcodeTypes.put(273, "HIBCMICROPDF");
        barcodeTypes.put(274, "HIBCQR");
        barcodeTypes.put(275, "DOTCODE");
        barcodeTypes.put(512, "POSTNET");
        barcodeTypes.put(513, "ONECODE");
        barcodeTypes.put(514, "RM4SCC");
        barcodeTypes.put(515, "PLANET");
        barcodeTypes.put(516, "KIX");
        barcodeTypes.put(517, "APCUSTOM");
        barcodeTypes.put(518, "APREDIRECT");
        barcodeTypes.put(519, "APREPLYPAID");
        barcodeTypes.put(520, "APROUTING");
        barcodeTypes.put(768, "NUMOCRB");
        barcodeTypes.put(769, "PASSPORT");
        barcodeTypes.put(770, "TD1");
        barcodeTypes.put(2048, "PRIVATE");
        barcodeTypes.put(2049, "ZZCODE");
        barcodeTypes.put(65535, "UNKNOWN");


        // The filter matches only the result action, so other scanner broadcasts do not reach this
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nlscan.action.SCANNER_RESULT");
        newlandScanReceiver = new NewlandScanReceiver(barcodeTypes, onScanResult);
        // On API 33 (TIRAMISU) and above, the overload with a flag is used and RECEIVER_EXPORTED
        // lets broadcasts from other apps reach the receiver. Older versions use the overload
        // without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(newlandScanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(newlandScanReceiver, intentFilter);
        }
        registered = true;

    }

    /**
     * Can be called repeatedly. The platform call is made only when a receiver exists and is
     * marked registered.
     */
    private void unregisterReceiver() {
        if (newlandScanReceiver != null && registered) {
            try {
                this.mContext.unregisterReceiver(newlandScanReceiver);
            } catch (IllegalArgumentException ex) {
                Log.d("Newland", "Failed to unregisterReceiver");
            }
        }
        // The state is reset even when unregistering failed, so the next scannerResume always
        // starts from a clean state.
        registered = false;
        newlandScanReceiver = null;
    }


}

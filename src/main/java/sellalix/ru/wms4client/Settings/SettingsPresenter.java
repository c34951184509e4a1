/*
 * Drives barcode scanning for the settings screens and passes each scanned code to whichever
 * fragment is attached. There are two sources. A broadcast receiver is registered for the
 * configured action when intent scanning is on. A vendor SDK scanner, chosen by device brand, is
 * used when intent scanning is off and SDK use is on. SDK results are stored in the static
 * scanMessage and posted to the static scanHandler, which calls setScanMessage on the thread that
 * built the presenter. Resume, pause and key-triggered scans do nothing until initSdkScanner has
 * created a scanner, and stopScanner releases it.
 */
package sellalix.ru.wms4client.Settings;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

import sellalix.ru.wms4client.ApiIntegration.CipherlabScanner;
import sellalix.ru.wms4client.ApiIntegration.HoneywellScanner;
import sellalix.ru.wms4client.ApiIntegration.HyattaScanner;
import sellalix.ru.wms4client.ApiIntegration.IDataScanner;
import sellalix.ru.wms4client.ApiIntegration.M3Scanner;
import sellalix.ru.wms4client.ApiIntegration.MeferiScanner;
import sellalix.ru.wms4client.ApiIntegration.MertechScanner;
import sellalix.ru.wms4client.ApiIntegration.NewlandScanner;
import sellalix.ru.wms4client.ApiIntegration.OnScanResult;
import sellalix.ru.wms4client.ApiIntegration.PointMobileScanner;
import sellalix.ru.wms4client.ApiIntegration.ScanInterface;
import sellalix.ru.wms4client.ApiIntegration.UrovoScanner;
import sellalix.ru.wms4client.ApiIntegration.ZebraScanner;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.ScanSettingsReceiver;
import sellalix.ru.wms4client.Logger;

public class SettingsPresenter implements SettingsContract.Presenter {
    /**
     * Only one code is held, so a newer scan overwrites one the handler has not yet delivered.
     */
    public static String scanMessage;
    /**
     * Each presenter construction replaces this handler, and SDK callbacks post to the handler
     * created last.
     */
    public static Handler scanHandler;
    private ScanSettingsReceiver mScanReceiver;
    private ScanInterface scanInterface;
    SettingsContract.View activity;
    SettingsContract.View fragment;

    public SettingsPresenter(SettingsContract.View activity) {
        this.activity = activity;
        // The handler is bound to the constructing thread, so deliveries run there rather than on
        // the scanner's callback thread.
        scanHandler = new IncomingHandler(this);
    }

    @Override
    public void attachFragment(SettingsContract.View fragment) {
        this.fragment = fragment;
    }

    @Override
    public void detachFragment() {
        fragment = null;
    }

    @Override
    public void stopScanner() {
        // The null check and reset make repeated calls harmless; afterwards resume, pause and
        // key-triggered scans do nothing until initSdkScanner runs again.
        if(scanInterface != null) {
            scanInterface.scannerStop();
            scanInterface = null;
        }
    }

    private static class IncomingHandler extends Handler {

        /**
         * The reference is weak so the static handler does not keep the presenter, and through it
         * the activity, alive.
         */
        private final WeakReference<SettingsPresenter> mTarget;

        IncomingHandler(SettingsPresenter target) {
            mTarget = new WeakReference<>(target);
        }


        @Override
        public void handleMessage(Message msg)
        {
            SettingsPresenter target = mTarget.get();
            // The message contents are ignored; every message simply means that scanMessage should
            // be delivered now.
            // The presenter may be gone with its activity; its scan is then dropped.
            if (target != null) target.setScanMessage();
        }
    }

    @Override
    public void setScanMessage() {
        // A scan that arrives while no fragment is attached is dropped, for example after
        // detachFragment has set the field to null.
        if(fragment != null) {
            if(AppData.logSaveBarcode) Logger.saveEvent("Штрихкод. Обработка сканирования");

            fragment.setScanMessage(scanMessage);
        }
    }

    @Override
    public void registerScanReceiver() {
        // Unregistering first keeps at most one receiver registered, so repeated calls do not
        // stack receivers.
        unregisterScanReceiver();
        // A receiver is registered only when intent scanning is on and both the action and the
        // extra are non-empty; the extra is checked here but not passed on.
        if (AppData.barcodeScan && !AppData.barcodeScanAction.equals("") && !AppData.barcodeScanExtra.equals("")) {
            mScanReceiver = new ScanSettingsReceiver();
            IntentFilter filter = new IntentFilter(AppData.barcodeScanAction);
            ((Context) activity).registerReceiver(mScanReceiver, filter);
        }
    }

    @Override
    public void unregisterScanReceiver() {
        if (mScanReceiver != null) {
            try {
                ((Context) activity).unregisterReceiver(mScanReceiver);
            } catch (IllegalArgumentException ex) {
                // Unregistering a receiver the context does not know throws
                // IllegalArgumentException; the exception is only logged, and the field is still
                // cleared below.
                Log.d("IntentScanner", "Failed to unregisterReceiver");
            }
            mScanReceiver = null;
        }
    }

    @Override
    public void sdkScannerResume() {
        // Resume is limited to SDK mode, while pause below runs whenever a scanner exists.
        if (!AppData.barcodeScan && AppData.barcodeUseSDKScanner) {
            if (scanInterface != null) {
                scanInterface.scannerResume();
            }
        }
    }

    @Override
    public void sdkScannerPause() {
        if (scanInterface != null) {
            scanInterface.scannerPause();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The method always returns false, so the activity's default key handling also runs, even
        // after a scan has been triggered.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // KeyEvent.KEYCODE_UNKNOWN returns early without a brand check.
            if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) return false;
            // On devices whose brand matches this value, key codes 240, 241 and 242 start an SDK
            // scan; every other key is left untouched.
            if (Build.BRAND.toLowerCase().equals("newland")) {
                switch (event.getKeyCode()) {
                    case 240:
                        dispatchNewlandScanKey();
                        break;
                    case 241:
                        dispatchNewlandScanKey();
                        break;
                    case 242:
                        dispatchNewlandScanKey();
                        break;
                }
            }
        }
        return false;
    }

    private void dispatchNewlandScanKey() {
        Log.d("newland", "физ кнопки - 240,241,242");
        if (scanInterface != null) {
            scanInterface.startScan();
        }
    }

    @Override
    public void initSdkScanner() {
        if (!AppData.barcodeScan && AppData.barcodeUseSDKScanner) {
            // This callback is shared by every scanner type, and null or empty codes are discarded
            // before logging.
            OnScanResult onScanResult = new OnScanResult() {
                @Override
                public void onScan(String barcode) {
                    if(barcode != null && !barcode.isEmpty()) {
                        StringBuilder msg = new StringBuilder();
                        msg.append(barcode);

                        if(AppData.logSaveBarcode) Logger.saveEvent("Штрихкод. Отсканирован", msg.toString());

                        scanMessage = msg.toString();
                        // Posting to the handler moves the fragment update off the scanner's
                        // callback thread; handleMessage ignores the message number.
                        scanHandler.sendEmptyMessage(1);
                    }
                }
            };

            // The brand is lower-cased before matching. An unmatched brand leaves scanInterface
            // unchanged, so it may stay null and then no scanner starts.
            switch (Build.BRAND.toLowerCase()) {

                case "pointmobile":
                    scanInterface = new PointMobileScanner((Context) activity, onScanResult);
                    break;

                case "zebra":
                    scanInterface = new ZebraScanner((Context) activity, onScanResult);
                    break;

                case "hyatta":
                    scanInterface = new HyattaScanner((Context) activity, onScanResult);
                    break;

                case "cipherlab":
                    scanInterface = new CipherlabScanner((Context) activity, onScanResult);
                    break;

                case "newland":
                    scanInterface = new NewlandScanner((Context) activity, onScanResult);
                    break;

                case "honeywell":
                    scanInterface = new HoneywellScanner((Context) activity, onScanResult);
                    break;

                case "m3":
                    scanInterface = new M3Scanner((Context) activity, onScanResult);
                    break;

                case "ubx":
                case "urovo":
                    scanInterface = new UrovoScanner((Context) activity, onScanResult);
                    break;
                case "movfast":
                    scanInterface = new MertechScanner((Context) activity, onScanResult);
                    break;
                case "mertech":
                    scanInterface = new MertechScanner((Context) activity, onScanResult);
                    break;
                case "meferi":
                    scanInterface = new MeferiScanner((Context) activity, onScanResult);
                    break;
                case "smartpda":
                    scanInterface = new IDataScanner((Context) activity, onScanResult);
                    break;
            }
        }
        // Initialization runs whenever intent scanning is off, even when SDK use is off; in that
        // case it initializes a scanner kept from an earlier call, if there is one.
        if (!AppData.barcodeScan) {
            if (scanInterface != null) {
                scanInterface.scannerInit();
            }
        }
    }
}

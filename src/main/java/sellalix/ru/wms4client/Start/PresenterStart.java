/*
 * Drives the start screen: a QR code, a scanned code or a settings file is parsed, and the view
 * then either shows the returned error text or opens the work activity. An empty status string
 * means success. checkUpdate asks the server for current settings on a worker thread and passes
 * the version, hash and update flag to AppUpdateUtils. When the device brand is supported, a
 * brand-specific scanner wrapper is created at construction and the view's lifecycle is forwarded
 * to it. The view object is cast to Context throughout, so it must be one.
 */
package sellalix.ru.wms4client.Start;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import org.ksoap2.serialization.SoapObject;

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
import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.SOAP.SOAP;
import sellalix.ru.wms4client.SOAP.SOAP_Parser;
import sellalix.ru.wms4client.SdkEnableChecker;
import sellalix.ru.wms4client.Settings.SettingsFileUtils;

public class PresenterStart implements ContractStart.Presenter {

    /**
     * Held for the whole presenter lifetime and cast to Context for parsing and scanner setup.
     */
    private ContractStart.View mView;
    private ContractStart.Repository mRepository;
    /**
     * Stays null when the SDK check fails or the brand string matches no case, so the lifecycle
     * methods check it before use.
     */
    private ScanInterface scanInterface;

    /**
     * The scanner is set up here so it exists before the view calls registerScanReceiver.
     */
    public PresenterStart(ContractStart.View mView) {
        this.mView = mView;
        this.mRepository = new RepositoryStart();
        initSdkScanner();

    }

    @Override
    public void parseQRCode(String qr) {
        // CodeParser returns an empty string on success and error text otherwise.
        String resultStatus = CodeParser.parseQRCode((Context) mView, qr);
        if (!resultStatus.equals("")) {
            mView.showError(resultStatus);
        } else {
            mView.openWorkActivity(false);
        }
    }

    @Override
    public void parseSettingsFile(Uri uri) {
        String resultStatus = SettingsFileUtils.readSettingsFile((Context) mView, uri);
        if (resultStatus.equals("")) {
            mView.openWorkActivity(false);
        } else {
            mView.showError(resultStatus);
        }
    }

    @Override
    public void checkUpdate(Context context, boolean update) {

        // SOAP calls block on the network, and Android forbids network access on the main thread.
        // Results reach only AppData and AppUpdateUtils, not the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppData.logSaveSystem) {
                    Logger.saveEvent("Подключение", "Запрос загрузки нового дистрибутива APK");
                }

                SoapObject table = SOAP.GetCurrentSettings();
                Log.d("downloadAPK", "Запрос обновления");
                if (table != null) {
                    // A reply from GetCurrentSettings marks the server as supporting the newer
                    // methods; a null reply sets the flag the other way.
                    AppData.isOldMethods=false;
                    SOAP_Parser soap_parser = new SOAP_Parser();
                    ContentValues contentValues = soap_parser.getValuesForm(table);
                    // All three keys must be present, or no update is attempted.
                    if (contentValues.containsKey("ClientVersion") && contentValues.containsKey("Hash") && contentValues.containsKey("Update")) {
                        String newestApkVersion = contentValues.getAsString("ClientVersion");
                        String hash = contentValues.getAsString("Hash");
                        // Only the exact value "Да" turns the update on; any other value,
                        // including a different case, means no download.
                        boolean updateRequired = contentValues.getAsString("Update").equals("Да");
                        AppUpdateUtils appUpdateUtils=new AppUpdateUtils();
                        appUpdateUtils.processUpdate(context,newestApkVersion,updateRequired,hash);
                    } else {
                        Log.d("downloadAPK", "Некорректный ответ");
                    }
                } else {
                    Log.d("downloadAPK", "GetCurrentSettings response==null");
                    AppData.isOldMethods=true;
                }
            }
        }).start();


    }

    /**
     * Always returns false, so each key event is also passed on to normal handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                // Key code 0 is treated as no real key and ignored.
                if (event.getKeyCode() == 0) {
                    return false;
                }
                String brand = Build.BRAND.toLowerCase();
                // Only one brand string is handled; its three hardware keys, 240 to 242, each
                // start a scan.
                switch (brand) {
                    case "newland":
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
                        break;
                }
                break;
            case KeyEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Starts a scan through the wrapper created in initSdkScanner.
     */
    private void dispatchNewlandScanKey() {
        Log.d("newland", "физ кнопки - 240,241,242");
        scanInterface.startScan();
    }


    /**
     * Stops the scanner and drops the reference, so later lifecycle calls skip it.
     */
    @Override
    public void onDestroy() {
        if (scanInterface != null) {
            scanInterface.scannerStop();
            scanInterface = null;
        }
    }

    @Override
    public void registerScanReceiver() {
        if (scanInterface != null) {
            scanInterface.scannerResume();
        }
    }

    @Override
    public void unregisterScanReceiver() {
        if (scanInterface != null) {
            scanInterface.scannerPause();
        }
    }

    /**
     * Chooses a scanner wrapper from the lowercased device brand, but only when SdkEnableChecker
     * allows that brand.
     */
    @Override
    public void initSdkScanner() {
        if (SdkEnableChecker.getInstance().isSdkEnable(Build.BRAND.toLowerCase())) {
            // The callback applies the same parsing and view outcome as parseQRCode to each
            // scanned code.
            OnScanResult onScanResult = new OnScanResult() {
                @Override
                public void onScan(String code) {
                    // Null or empty scans are ignored so that no error is shown for them.
                    if (!(code == null || code.isEmpty())) {
                        String resultStatus = CodeParser.parseQRCode((Context) mView, code);
                        if (!resultStatus.equals("")) {
                            mView.showError(resultStatus);
                        } else {
                            mView.openWorkActivity(false);
                        }
                    }
                }
            };
            // Some brand strings share one wrapper class, for example the two that both create
            // UrovoScanner.
            switch (Build.BRAND.toLowerCase()) {
                case "honeywell":
                    scanInterface = new HoneywellScanner((Context) mView, onScanResult);
                    break;
                case "newland":
                    scanInterface = new NewlandScanner((Context) mView, onScanResult);
                    break;
                case "urovo":
                    scanInterface = new UrovoScanner((Context) mView, onScanResult);
                    break;
                case "ubx":
                    scanInterface = new UrovoScanner((Context) mView, onScanResult);
                    break;
                case "hyatta":
                    scanInterface = new HyattaScanner((Context) mView, onScanResult);
                    break;
                case "movfast":
                    scanInterface = new MertechScanner((Context) mView, onScanResult);
                    break;
                case "mertech":
                    scanInterface = new MertechScanner((Context) mView, onScanResult);
                    break;
                case "cipherlab":
                    scanInterface = new CipherlabScanner((Context) mView, onScanResult);
                    break;
                case "m3":
                    scanInterface = new M3Scanner((Context) mView, onScanResult);
                    break;
                case "meferi":
                    scanInterface = new MeferiScanner((Context) mView, onScanResult);
                    break;
                case "smartpda":
                    scanInterface = new IDataScanner((Context) mView, onScanResult);
                    break;
                case "zebra":
                    scanInterface = new ZebraScanner((Context) mView, onScanResult);
                    break;
                case "pointmobile":
                    scanInterface = new PointMobileScanner((Context) mView, onScanResult);
                    break;
            }
        }
        // Initialisation runs only when a wrapper was created.
        if (scanInterface != null) {
            scanInterface.scannerInit();
        }

    }
}

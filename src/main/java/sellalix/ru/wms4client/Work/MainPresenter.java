/*
 * Runs the main work screen: it builds the layout, menus and dialogs, hooks up a hardware scanner
 * and the network and scan broadcast receivers, and turns key presses, button taps, menu picks,
 * scans and picked dates into server events. Each event is found by matching name, target and key
 * against the list in AppData.soapEvents, stored in AppData.soapEvent and handed to
 * ExchangeHandler.startExchange, with mCallHandler receiving the follow-up messages. Most state is
 * shared through static AppData fields. AppData.isServiceCall blocks new calls while one is
 * running, and sendStatus and sendExchangeTaskRequest switch the background status and task
 * threads on and off. Lifecycle order matters: onCreate runs init and then setContent, onResume
 * registers the receivers and starts the threads, and onPause undoes that.
 */
package sellalix.ru.wms4client.Work;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.Advanced;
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
import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.Barcode.ScanReceiver;
import sellalix.ru.wms4client.BatteryProperty;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.DeviceProperties;
import sellalix.ru.wms4client.FocusViewNow;
import sellalix.ru.wms4client.License.LegacyLicenseActivationManager;
import sellalix.ru.wms4client.LogFilesCleanerAlarm;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.Network.ExchangeTaskThread;
import sellalix.ru.wms4client.Network.NetReceiver;
import sellalix.ru.wms4client.Network.StatusThread;
import sellalix.ru.wms4client.Network.WaitingDialog;
import sellalix.ru.wms4client.Printer.BTDeviceActivity;
import sellalix.ru.wms4client.Printer.BTPrintTask;
import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SOAP.ExchangeHandler;
import sellalix.ru.wms4client.SendMessage.SendMessageActivity;
import sellalix.ru.wms4client.Serializer;
import sellalix.ru.wms4client.Settings.SettingsContainerActivity;
import sellalix.ru.wms4client.TextParser;

/**
 * Presenter for the work screen; the view passed in must also be a Context, in practice the
 * hosting Activity, because getContext and many dialogs cast it.
 */
public class MainPresenter implements MainContract.Presenter {
    /**
     * The same object as mContext, held under its contract type.
     */
    private MainContract.View mView;
    /**
     * Cached once in the constructor from getContext, so it is the view itself and is cast to
     * Activity wherever an Activity is needed.
     */
    private Context mContext;

    /**
     * Found in setContent; null until that has run, so getBaseLinearLayout returns null before it.
     */
    private LinearLayout mBaseLinearLayout;
    private LinearLayout mBottomLinearLayout;

    /**
     * Manual soft-keyboard toggle, wired in setContent.
     */
    ImageView button_keyboard;

    /**
     * Shown while a reconnect is attempted; its negative button abandons the pending event (see
     * init).
     */
    private WaitingDialog mReconnectDialog;
    /**
     * Shown while a server call runs; showWaitingDialog also marks the call as running in
     * AppData.isServiceCall.
     */
    private WaitingDialog mWaitingDialog;
    /**
     * Operation menu; setMenuButtonOperation rebuilds its items, and the ids it assigns are the
     * ones the click listener in setContent switches on.
     */
    private PopupMenu mPopupMenuOperation;
    /**
     * Action menu; this class adds no items to it, it is exposed through getmPopupMenuAction, and
     * its click listener treats each item title as the ItemTarget of an OnClick event.
     */
    private PopupMenu mPopupMenuAction;
    /**
     * Created in init; most asynchronous steps, such as the first request, form loading and
     * barcode processing, are started by posting messages to it.
     */
    private CallHandler mCallHandler;

    /**
     * Created in init; cleared when the settings screen returns RESULT_OK.
     */
    private Serializer mSerializer;

    private ImageView mImageViewOnline;
    /**
     * Created with new in onCreate and used only for runOnUiThread in createConnectCloud and
     * showErrorAlertOnUiThread.
     */
    MainActivity mainActivity;
    /**
     * Listens for CONNECTIVITY_ACTION; registered in onResume and unregistered in onPause, so the
     * two calls must stay paired.
     */
    private IntentFilter mNetIntentFilter;
    private NetReceiver mNetReceiver;
    /**
     * Non-null only while a broadcast scan receiver is registered; unregisterScanReceiver nulls it
     * so a second unregister call does nothing.
     */
    public ScanReceiver mScanReceiver;
    /**
     * Device scanner SDK wrapper chosen by brand in initSdkScanner; stays null for brands without
     * a match and is not used when broadcast scanning (AppData.barcodeScan) is on.
     */
    private ScanInterface scanInterface;

    /**
     * WebView used for the cloud license check; destroyed in stopCloud.
     */
    private WebView webConnect;
    /**
     * Set by createFolderForSounds to the sounds folder under the app's external files directory.
     */
    File sdPath;

    /**
     * Custom D-pad focus tracker created in setContent; dispatchKeyEvent reads it, so setContent
     * has to run before key handling starts.
     */
    public FocusViewNow focusViewNow;

    /**
     * Keeps the view and resolves the context at once; no other setup happens here, onCreate does
     * the rest.
     */
    public MainPresenter(MainContract.View view) {
        mView = view;
        mContext = getContext();
    }

    @Override
    public Context getContext() {
        // Works only because the view object is also the Activity; any other implementation fails
        // this cast with ClassCastException.
        return (Context) mView;
    }

    @Override
    public void onCreate() {
        // Sets the global flag first, then installs the crash logger before any other setup can
        // fail.
        AppData.activeTSD = true;
        // Replaces the process-wide handler: each uncaught exception is appended with a timestamp
        // to crash.txt and then passed on to AppData.systemExceptionHandler, so the platform's
        // normal crash handling still follows the log write.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, final Throwable exception) {
                final File sdPath = mContext.getExternalFilesDir(null);
                final File path = new File(sdPath.getAbsolutePath() + mContext.getString(R.string.crashDirectory));

                // If the crash directory is missing and cannot be created, the handler returns
                // right away, so in that case nothing is written and the saved system handler is
                // not called either.
                if(!path.exists()) {
                    if(!path.mkdirs()) {
                        return;
                    }
                }

                try {
                    final File file = new File(path, "crash.txt");
                    final StringWriter sw = new StringWriter();
                    final PrintWriter pw = new PrintWriter(sw);
                    exception.printStackTrace(pw);

                    // Timestamp pattern is day.month.year then hours:minutes:seconds in the
                    // default locale, prefixed to the stack trace text.
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    final String date = simpleDateFormat.format(new Date());

                    // FileWriter is opened in append mode, so earlier crashes stay in the file and
                    // each new entry starts on a fresh line.
                    final BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                    writer.newLine();
                    writer.write(date + " - " + sw.toString());
                    writer.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(t, exception);
            }
        });

        mainActivity = new MainActivity();
        // The connectivity filter and receiver are only prepared here; registering them is left to
        // onResume.
        mNetIntentFilter = new IntentFilter();
        mNetIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetReceiver = new NetReceiver(this);

        // The sounds folder is created once per install: the flag is cleared both in memory and in
        // stored preferences so later launches skip it.
        if (AppData.createFolderSound) {
            createFolderForSounds();
            AppData.createFolderSound = false;
            AppData.editPref("createFolderSound", false);
        }

        // init(TRUE) also starts the first server request (message 1) unless a call is already
        // running.
        init(Boolean.TRUE);

        // Layout, menus and focus tracking are built after init, so mCallHandler already exists
        // when the menu listeners are attached.
        setContent();
    }

    @Override
    public void openSettings(){
        // Clears the guard shared by the alert dialogs so one can show again later, then opens
        // settings and finishes this screen.
        mAlertDialogIsShown = false;
        final Intent intent = new Intent(mContext, SettingsContainerActivity.class);
        ((Activity) mContext).startActivityForResult(intent, AppConstants.REQUEST_CODE_OPEN_SETTINGS);
        ((Activity) mContext).finish();
    }

    @Override
    public void onResume() {
        // The SDK scanner is resumed only when scanning does not come through broadcasts.
        if (!AppData.barcodeScan && scanInterface != null) {
            scanInterface.scannerResume();
        }

        // Registers the connectivity receiver and asks it to check the connection right away, so
        // AppData.isConnected is refreshed before any event lookup that reads it.
        mContext.registerReceiver(mNetReceiver, mNetIntentFilter);
        mNetReceiver.checkConnection();
        // Safe to call on every resume because registerScanReceiver unregisters any earlier
        // receiver first.
        registerScanReceiver();

        // When a reconnect is pending, the menu is rebuilt, the SOAP client is recreated with the
        // arguments shown, the current form and operation are cleared, and the first request is
        // sent unless a call is already running.
        if (AppData.reconnectRequired) {
            setMenuButtonOperation();
            Advanced.createClient(10, 10, 10);
            AppData.formID = "";
            AppData.operationName = "";
            if(!AppData.isServiceCall) {
                showWaitingDialog();
                mCallHandler.sendEmptyMessage(1);
            }
        }

        // ----------------------------------------------------------------
        AppData.sendStatus = true;
        // Both background senders are re-enabled on resume; onPause and showMessage switch them
        // off.
        AppData.sendExchangeTaskRequest = true;

        // statusDelay comes from the profile as text; "30" gives 30 and keeps status sending on,
        // while null, "" or "0" fall back to 10 and switch status sending off.
        if (AppData.profile.statusDelay != null && !AppData.profile.statusDelay.isEmpty() && !AppData.profile.statusDelay.equals("0")) {
            AppData.statusDelay = Advanced.stringToInt(AppData.profile.statusDelay);
        } else {
            AppData.statusDelay = 10;
            AppData.sendStatus = false;
        }

        // The status and exchange-task threads are created only while isFirstCallStatusTsd is
        // false; each resume that passes this check creates and starts new thread objects, both
        // reporting to the current CallHandler.
        if (!AppData.isFirstCallStatusTsd) {
            AppData.statusThread = new StatusThread(this, getCallHandler());
            AppData.statusThread.start();
            AppData.exchangeTaskThread = new ExchangeTaskThread(this, getCallHandler());
            AppData.exchangeTaskThread.start();
        }

        // With both user and password supplied by an external intent and an Операция value in the
        // form, external-intent handling is requested through the handler; execExternalIntent
        // reads the same AppData intent fields.
        if (AppData.intentUser != null && AppData.intentPass != null) {
            if (AppData.UI_ValuesForm.containsKey("Операция")) {
                mCallHandler.sendEmptyMessage(AppConstants.HANDLE_EXTERNAL_INTENT);
            }
        }
    }

    @Override
    public void onPause() {
        // Posts the status-out message before tearing down receivers and switching off the
        // background senders.
        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_STATUS_OUT);
        // Assumes onResume registered this receiver; unregistering one that is not registered
        // throws IllegalArgumentException.
        mContext.unregisterReceiver(mNetReceiver);
        unregisterScanReceiver();

        AppData.sendStatus = false;
        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_EXCHANGE_TASK_UPDATE_STOP);
        AppData.sendExchangeTaskRequest = false;

        // Mirrors onResume: only the SDK scanner is paused; broadcast scanning was already stopped
        // by unregisterScanReceiver.
        if (!AppData.barcodeScan && scanInterface != null) {
            scanInterface.scannerPause();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the WebView first, then stops and drops the SDK scanner so later lifecycle
        // calls skip it.
        stopCloud();
        if (!AppData.barcodeScan && scanInterface != null) {
            scanInterface.scannerStop();
            scanInterface = null;
        }
    }

    @Override
    public ImageView getImageViewOnline() {
        return mImageViewOnline;
    }

    /**
     * Отправка уведомления внутри приложения
     * */
    @Override
    public void showNotification(String text){
        // Long toast shown in the app's own context.
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(String message) {
        // Background status and task requests are suspended while the message is open and turned
        // back on only in the cancel listener, that is, when the user backs out of or taps outside
        // the dialog.
        AppData.sendExchangeTaskRequest = false;
        AppData.sendStatus = false;

        Advanced.playSound(mContext, R.raw.message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getString(R.string.activity_work_message_title));
        alertDialog.setMessage(message);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppData.sendStatus = true;
                AppData.sendExchangeTaskRequest = true;
            }
        });

        // Showing a dialog on a finishing Activity fails with a bad window token, so the dialog is
        // skipped then, and the senders stay switched off.
        if (!((Activity)mContext).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Программная обработка аппаратных кнопок:
     * кнопка обрабатывается, если на сервере для нее задан обработчик.
     * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Central key router. Returning true consumes the key. Steps in order: repeated clicks are
        // dropped, keys pass through while a call runs, and on key-down the scan keys, modifier
        // combinations, Back, custom D-pad focus and single form-level keys are checked.
        Log.d("HOT_KEYS_TEST", "dispatchKeyEvent");
        // Keys arriving in a multi-click burst are consumed without any handling.
        if (Advanced.isMultiClick()) {
            return true;
        }
        Log.d("HOT_KEYS_TEST", "dispatchKeyEvent !isMultiClick");
        // While a server call is running, keys go to the default handling instead of raising new
        // events.
        if (AppData.isServiceCall) {
            return false;
        }
        Log.d("HOT_KEYS_TEST", "dispatchKeyEvent !isServiceCall");
        // Only key-down events do work; key-up events fall through to the timer at the end and
        // return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                return false;
            }

            Log.d("HOT_KEYS_TEST", "dispatchKeyEvent !KEYCODE_UNKNOWN");

            // On one device brand, the three key codes listed start a scan through the SDK
            // scanner; handling then continues with the checks below.
            if ((Build.BRAND.toLowerCase()).equals("newland")) {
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

            Log.d("HOT_KEYS_TEST", "dispatchKeyEvent !newland");

            // Each key character is passed to dispatchKeyCombination only once until the timer
            // clears pressButtonList; pressing the same key again within three seconds skips the
            // combination check but still reaches the single-key check below.
            String keyChar = Advanced.getKeyChar(event.getKeyCode());
            if (!pressButtonList.contains(keyChar)) {// клавиша обрабатывается один раз, пока список не очищен
                pressButtonList.add(keyChar);
                Log.d("HOT_KEYS_TEST", "dispatchKeyEvent pressButtonList.add");
                dispatchKeyCombination(event, keyChar);
            }
            Log.d("HOT_KEYS_TEST", "dispatchKeyEvent contains");
            Log.d("press", "$pressButtonList" + pressButtonList + "size = " + pressButtonList.size());

            // Back goes to the form-level OnKeyPress handler when no input field holds focus,
            // otherwise to Event_Edit for the focused field; ignoreBackPress is raised first for
            // code elsewhere that reads it.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!AppData.isServiceCall) {
                    AppData.ignoreBackPress = true;

                    if (!AppData.UI_Focus_Installed) {

                        String uiEventId = UUID.randomUUID().toString();
                        if (AppData.logSaveEvents) {
                            Logger.saveEvent("Событие. Нажата клавиша Back", "Идентификатор события", uiEventId);
                        }

                        return Event_Form(KeyEvent.KEYCODE_BACK, uiEventId);
                    }

                    return Event_Edit(AppData.UI_Focus, KeyEvent.KEYCODE_BACK, event, false);
                }
            }

            Log.d("HOT_KEYS_TEST", "dispatchKeyEvent !KEYCODE_BACK");

            // While custom focus is on and more than one view can take it, D-pad up and down move
            // focus between those views; landing on a table view switches custom focus off, so
            // arrow keys are not intercepted here afterwards.
            if (!focusViewNow.getDisableCustomFocus()) {
                if (focusViewNow.getFocusableViewsSize() > 1) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View viewToFocus = focusViewNow.getNextToFocus();
                        if (viewToFocus != null) {
                            viewToFocus.requestFocus();
                            if (focusViewNow.isTableView(viewToFocus)) {
                                focusViewNow.setDisableCustomFocus(Boolean.TRUE);
                            }
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        View viewToFocus = focusViewNow.getPreviousToFocus();
                        if (viewToFocus != null) {
                            viewToFocus.requestFocus();
                            if (focusViewNow.isTableView(viewToFocus)) {
                                focusViewNow.setDisableCustomFocus(Boolean.TRUE);
                            }
                            return true;
                        }
                    }
                }
            }

            Log.d("HOT_KEYS_TEST", "dispatchKeyEvent !KEYCODE_DPAD_UP");

            Log.d("HOT_KEYS_TEST", "dispatchKeyEvent pressButtonList.size() " + pressButtonList.size());

            // A plain key raises a form-level event only while it is the sole entry in
            // pressButtonList: pressing F1 then F2 within three seconds sends F1 (list size 1) but
            // not F2 (size 2), and pressing F1 twice sends it both times because the list still
            // holds one entry.
            if ((event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP) && (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) && (event.getKeyCode() != KeyEvent.KEYCODE_BACK) && (pressButtonList.size() == 1)) {

                Log.d("HOT_KEYS_TEST", "dispatchKeyEvent single");

                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажата клавиша " + event.getKeyCode(), "Идентификатор события", uiEventId);
                }

                return Event_Form(event.getKeyCode(), uiEventId);
            }

        }

        // Every pass that reaches this point, key-up events included, schedules a new Timer that
        // empties pressButtonList after 3000 ms on the timer's own thread; the early returns above
        // skip scheduling.
        class MyTimerTask extends TimerTask {
            public void run() {
                pressButtonList.clear();
                Log.d("press", "отчистили лист");
            }
        }
        new Timer().schedule(new MyTimerTask(), 3000);

        return false;
    }

    /**
     * @return может вернуть значение true, если обработчик на сервере для комбинации есть.
     * */
    private boolean dispatchKeyCombination(KeyEvent event, String keyChar) {
        // Returns true only when a modifier is held and a hot-button event with exactly that
        // modifier set exists; the event is then dispatched with a fresh event id.
        Log.d("HOT_KEYS_TEST", "dispatchKeyCombination");
        if (event.isAltPressed() || event.isCtrlPressed() || event.isShiftPressed()) {
            SoapObject soap = getHotButtonEvent(keyChar,
                    event.isAltPressed(),
                    event.isCtrlPressed(),
                    event.isShiftPressed());

            // The name is for logging only and takes the first of Alt, Shift or Ctrl, so
            // Ctrl+Shift+S is logged as Shift+S although the lookup above used all three flags.
            String modifierName = "";
            if (event.isAltPressed()) {
                modifierName = "Alt";
            } else if (event.isShiftPressed()) {
                modifierName = "Shift";
            } else if (event.isCtrlPressed()) {
                modifierName = "Ctrl";
            }

            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                Log.d("HOT_KEYS_TEST", "Нажата комбинация " + modifierName + "+" + keyChar);
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажата комбинация " + modifierName + "+" + keyChar,
                            "Идентификатор события",
                            uiEventId);
                }
                Event_Exection(soap, uiEventId);
                return true;
            }
        }

        return false;
    }

    /**
     * Starts an SDK scan for the hardware scan keys; does nothing when no SDK scanner matched the
     * device.
     */
    private void dispatchNewlandScanKey() {
        Log.d("newland", "физ кнопки - 240,241,242");
        if (scanInterface != null) {
            scanInterface.startScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings came back with RESULT_OK, so the current form layout is cleared for a rebuild.
        if (requestCode == AppConstants.REQUEST_CODE_OPEN_SETTINGS && resultCode == Activity.RESULT_OK) {
            mSerializer.clearBaseLinearLayout();
        }

        // Camera scan result from ZXing: a null content (for example a cancelled scan) is logged
        // and ignored; otherwise the cleaned barcode is placed in AppData.barcode, since the
        // handler message carries no payload.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                AppData.barcode = result.getContents();
                if (AppData.logSaveBarcode) {
                    Logger.saveEvent("Штрихкод. Отсканирован", AppData.barcode);
                }

                if (AppData.barcode != null) {
                    AppData.barcode = TextParser.correctBarcode(AppData.barcode);

                    if (AppData.logSaveBarcode) {
                        Logger.saveEvent("Штрихкод. Экранирование спецсимволов", AppData.barcode);
                    }

                    if (AppData.logSaveBarcode) {
                        Logger.saveEvent("Штрихкод. Обработка сканирования");
                    }

                    mCallHandler.sendEmptyMessage(AppConstants.HANDLE_BARCODESCAN);
                }
            }
        }

        // Result of the in-app QR scanner, used only when a QR scan was requested; the request
        // flag is consumed here so a stray result is not processed twice.
        if (requestCode == AppConstants.LAUNCH_SCAN_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String qrcodeData = data.getStringExtra("scanResult");
                if (AppData.scanQRCode && qrcodeData != null) {
                    AppData.scanQRCode = false;
                    AppData.barcode = qrcodeData;

                    if (AppData.logSaveBarcode) {
                        Logger.saveEvent("Штрихкод. Отсканирован", AppData.barcode);
                    }

                    if (AppData.barcode != null) {
                        AppData.barcode = TextParser.correctBarcode(AppData.barcode);
                        // Collapses the literal text backslash-backslash-x1d into backslash-x1d,
                        // so a\\x1db becomes a\x1db; this runs after correctBarcode and before the
                        // scan is processed.
                        AppData.barcode = AppData.barcode.replace("\\\\x1d", "\\x1d");

                        if (AppData.logSaveBarcode) {
                            Logger.saveEvent("Штрихкод. Экранирование спецсимволов", AppData.barcode);
                        }

                        if (AppData.logSaveBarcode) {
                            Logger.saveEvent("Штрихкод. Обработка сканирования");
                        }

                        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_BARCODESCAN);
                    }
                }
            }
        }

        // Printer chosen: the name is announced, then a background thread opens an RFCOMM socket
        // to the device's first advertised service UUID, because connect blocks.
        if (requestCode == AppConstants.REQUEST_CODE_BT_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppData.btDevice != null) {
                    showMessage(mContext.getString(R.string.activity_work_message_printerSelected) + AppData.btDevice.getName());
                }

                new Thread(() -> {
                    try {
                        // Without a device or its service UUIDs there is nothing to connect to yet.
                        if (AppData.btDevice == null || AppData.btDevice.getUuids() == null || AppData.btDevice.getUuids().length == 0) return;
                        UUID uuid = AppData.btDevice.getUuids()[0].getUuid();
                        AppData.btsocket = AppData.btDevice.createRfcommSocketToServiceRecord(uuid);
                        AppData.btsocket.connect();
                    } catch (IOException e) {
                        try {
                            if (AppData.btsocket != null) {
                                AppData.btsocket.close();
                            }
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        AppData.btsocket = null;
                    }
                }).start();
            } else {
                showMessage(mContext.getString(R.string.activity_work_message_printerNotSelected));
            }
        }

        // Date picker result goes into the field that holds focus: the date is written as
        // day.month.year, saved to the form values, then OnClick and OnKeyPress-with-Enter are
        // looked up separately, so both can fire, each with its own event id.
        if (requestCode == AppConstants.REQUEST_DATE_PICKING) {
            if (AppData.datePick != null) {
                EditText editText = AppData.UI_Focus;
                int elementId = editText.getId();

                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                String date = format.format(AppData.datePick);

                editText.setText(date);
                String elementName = AppData.UI_Elements.getAsString(Integer.toString(elementId));
                SaveValue(elementName, date);

                String keyCode = Advanced.getKeyChar(KeyEvent.KEYCODE_ENTER);

                // The Enter sound is tied to the soundOnError setting, as in Event_Button and
                // Event_Edit.
                if (AppData.soundOnError) {
                    Advanced.PlaySoundEnter(mContext);
                }

                SoapObject soap = getEvent("OnClick", elementName, "");
                if (soap != null) {
                    String uiEventId = UUID.randomUUID().toString();
                    if (AppData.logSaveEvents) {
                        Logger.saveEvent("Событие. Выбрана дата " + date, "Идентификатор события", uiEventId);
                    }
                    Event_Exection(soap, uiEventId);
                }

                soap = getEvent("OnKeyPress", elementName, keyCode);
                if (soap != null) {
                    String uiEventId = UUID.randomUUID().toString();
                    if (AppData.logSaveEvents) {
                        Logger.saveEvent("Событие. Выбрана дата " + date, "Идентификатор события", uiEventId);
                    }
                    Event_Exection(soap, uiEventId);
                }
            }
        }
    }

    @Override
    public void showError(String text) {
        // The sound plays even for an empty text, but the dialog is shown only when the text is
        // non-empty.
        Advanced.playSound(mContext, R.raw.message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getString(R.string.activity_work_message_title));
        alertDialog.setMessage(text);
        if (!text.equals("")) {
            alertDialog.show();
        }
    }

    // ****************************************************************************************
    //  Основная разметка для отрисовки интерфейса
    //
    @Override
    public LinearLayout getBaseLinearLayout() {
        return mBaseLinearLayout;
    }

    @Override
    public LinearLayout getBottomLinearLayout() {
        return mBottomLinearLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied camera permission brings up a dialog that either repeats the request or ends
        // the process; if nothing was denied, including an empty grantResults array from an
        // interrupted request, the camera handler is told to take a new picture.
        if (requestCode == AppConstants.PERMISSION_REQUEST_CAMERA) {
            boolean hasDeniedPermissions = false;
            for (int res : grantResults) {
                if (res == PackageManager.PERMISSION_DENIED) {
                    hasDeniedPermissions = true;
                    break;
                }
            }

            if (hasDeniedPermissions) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(mContext.getString(R.string.activity_work_message_title));
                alertDialog.setMessage(mContext.getString(R.string.activity_work_message_getPermission));

                alertDialog.setPositiveButton(mContext.getString(R.string.activity_work_button_retryRequest), (dialog, which) -> {
                    dialog.cancel();
                    requestPermissionsCamera();
                });

                alertDialog.setNegativeButton(mContext.getString(R.string.activity_work_button_close), (dialog, which) -> System.exit(0));

                alertDialog.show();
            } else {
                AppData.cameraHandler.sendEmptyMessage(AppConstants.REQUEST_CODE_NEW_PICTURE);
            }
        }
    }

    @Override
    public void requestPermissionsCamera() {
        // The result arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CAMERA.
        ActivityCompat.requestPermissions((Activity)mContext, new String[]{Manifest.permission.CAMERA}, AppConstants.PERMISSION_REQUEST_CAMERA);
    }

    @Override
    public void init(Boolean run) {

        // Marks the first run as done in memory and in stored preferences.
        AppData.firstRun = false;
        AppData.editPref("firstRun", false);

        // Each dialog is cancelled right after creation so it starts hidden; init rebuilds both
        // dialogs on every call.
        mWaitingDialog = new WaitingDialog(mContext);
        mWaitingDialog.cancel();
        mWaitingDialog.setCancelable(true);

        mReconnectDialog = new WaitingDialog(mContext);
        mReconnectDialog.cancel();
        // Abandoning a reconnect drops the pending event, records an interruption fault for
        // showConnectionAlertDialog, stops retrying, interrupts the event dispatcher thread if
        // present and frees isServiceCall so new events are accepted.
        mReconnectDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.reconnect_dialog_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppData.soapEvent = null;
                AppData.soapFaultString = mContext.getString(R.string.Connection_interrupted);
                showConnectionAlertDialog();
                AppData.tryReconnect = false;
                if (AppData.soapEventDispatcher != null) {
                    AppData.soapEventDispatcher.interrupt();
                }
                AppData.isServiceCall = false;
            }
        });
        // Android calls dismiss listeners after cancel too, so this runs whenever the waiting
        // dialog closes, including through cancelWaitingDialog. Without the GRM license mode it
        // resets the pending event and call state; with it, it only offers the license dialog when
        // no license was obtained.
        mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!AppData.profileLicense.isLicenseUseGRM()) {
                    dialog.dismiss();
                    AppData.soapEvent = null;
                    AppData.soapFaultString = mContext.getString(R.string.Connection_interrupted);
                    AppData.tryReconnect = false;
                    AppData.isServiceCall = false;
                } else {
                    if (!AppData.licenseObtained) {
                        showLicConnectionAlertDialog();
                    }
                }
            }
        });

        //Перепроверяем лицензию при каждом запуске
        AppData.setLicenseObtained(LegacyLicenseActivationManager.checkKey(AppData.licenseKey, AppData.deviceID));

        // A new CallHandler and Serializer are made on each init, so messages posted afterwards go
        // to the new handler.
        mCallHandler = new CallHandler(this);
        mSerializer = new Serializer(this);

        // The scanner is set up after mCallHandler exists because scan callbacks post to it.
        initSdkScanner();

        // Passing false skips the first request and the waiting dialog.
        if (run) {
            if (!AppData.isServiceCall) {
                showWaitingDialog();
                mCallHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void initSdkScanner() {
        // The brand-specific SDK scanner is used only when broadcast scanning is off and the SDK
        // option is on.
        if (!AppData.barcodeScan && AppData.barcodeUseSDKScanner) {
            OnScanResult onScanResult = new OnScanResult() {
                @Override
                public void onScan(String result) {
                    // Empty or null scans are ignored. A result containing "profile" anywhere is
                    // treated as a configuration QR code and reopens MainActivity; any other
                    // result is cleaned and processed, unless a call is running, in which case the
                    // device alarms and vibrates and the scan goes no further.
                    if (result != null && !result.isEmpty()) {
                        result = TextParser.StandardCharsetsCode(result);
                        if (AppData.logSaveBarcode) {
                            Logger.saveEvent("Штрихкод. Отсканирован", result);
                        }
                        int profileIndex = result.indexOf("profile");
                        // AppData.barcode takes the raw result before the branch, so it is
                        // overwritten even when the scan is then refused during a running call.
                        AppData.barcode = result;
                        if(profileIndex == -1) {
                            AppData.barcode = TextParser.correctBarcode(result);
                            if (AppData.logSaveBarcode) {
                                Logger.saveEvent("Штрихкод. Экранирование спецсимволов", AppData.barcode);
                            }
                            if(AppData.isServiceCall) {
                                Advanced.Alarm(mContext);
                                Advanced.Vibrate(mContext);
                            } else {
                                mCallHandler.sendEmptyMessage(AppConstants.HANDLE_BARCODESCAN);
                                AppData.flagTouched = true;
                            }
                        }
                        else {
                            CodeParser.parseQRCode(mContext, result);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra(mContext.getString(R.string.activity_start_key_openSettings), false);
                            mContext.startActivity(intent);
                        }
                    }
                }
            };

            // Matches the lowercased Build.BRAND; some brands share one wrapper class, and an
            // unmatched brand leaves scanInterface unchanged, null on the first call.
            switch (Build.BRAND.toLowerCase()) {
                case "zebra":
                    scanInterface = new ZebraScanner(mContext, onScanResult);
                    break;

                case "cipherlab":
                    scanInterface = new CipherlabScanner(mContext, onScanResult);
                    break;

                case "honeywell":
                    scanInterface = new HoneywellScanner(mContext, onScanResult);
                    break;

                case "urovo":
                case "ubx":
                    scanInterface = new UrovoScanner(mContext, onScanResult);
                    break;

                case "hyatta":
                    scanInterface = new HyattaScanner(mContext, onScanResult);
                    break;

                case "newland":
                    scanInterface = new NewlandScanner(mContext, onScanResult);
                    break;

                case "mertech":
                    scanInterface = new MertechScanner(mContext, onScanResult);
                    break;

                case "movfast":
                    scanInterface = new MertechScanner(mContext, onScanResult);
                    break;

                case "meferi":
                    scanInterface = new MeferiScanner(mContext, onScanResult);
                    break;

                case "m3":
                    scanInterface = new M3Scanner(mContext, onScanResult);
                    break;

                case "smartpda":
                    scanInterface = new IDataScanner(mContext, onScanResult);
                    break;
                case "pointmobile":
                    scanInterface = new PointMobileScanner(mContext, onScanResult);
                    break;
            }
        }

        // The scanner is initialized whenever one exists and broadcast scanning is off, including
        // one kept from an earlier call.
        if (!AppData.barcodeScan && scanInterface != null) {
            scanInterface.scannerInit();
        }
    }

    @Override
    public void setContent() {
        // Inflates the work layout and caches its views; the view fields and focusViewNow are
        // usable only after this runs.
        Activity activity = (Activity)mContext;
        activity .setContentView(R.layout.activity_main);
        mBaseLinearLayout = activity .findViewById(R.id.baseLinearLayout);
        mBottomLinearLayout = activity.findViewById(R.id.bottomLayout);
        mImageViewOnline = activity.findViewById(R.id.imageViewOnline);
        webConnect = activity.findViewById(R.id.webConnect);
        Button button_menu = activity .findViewById(R.id.button_menu);
        button_keyboard = activity.findViewById(R.id.button_keyboard);

        // The keyboard button toggles the soft keyboard and is kept out of normal focus; its focus
        // listener switches between two background colors if it ever gains focus.
        button_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        button_keyboard.setFocusable(false);

        focusViewNow = new FocusViewNow(mContext);
        button_keyboard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    button_keyboard.setBackgroundColor(Color.parseColor("#FF8C00"));
                }
                else {
                    button_keyboard.setBackgroundColor(Color.parseColor("#F0FFF0"));
                }
            }
        });

        Button button_operation = activity .findViewById(R.id.button_operation);
        // Item ids set in setMenuButtonOperation select the action: 0 refresh, 1 settings, 2
        // printer, 3 exit, 4 reprint, 5 send message, 9 any profile in the profile submenu; the
        // disabled user header (6) and the submenu (8) have no case.
        mPopupMenuOperation = new PopupMenu(mContext, button_operation);
        setMenuButtonOperation();
        mPopupMenuOperation.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0: // обновление
                        // Refresh offline only notifies and vibrates. Online with no running call
                        // it shows the waiting dialog and sends message 1 at start or when a
                        // reconnect is pending, otherwise asks for the forms; with a call running
                        // it acts only in GRM license mode.
                        if (!AppData.isConnected) {
                            showNotification(activity .getString(R.string.No_connection_simple));
                            Advanced.Vibrate(getContext());
                        }
                        else {
                            if(!AppData.isServiceCall) {
                                showWaitingDialog();

                                if (AppData.isStart || AppData.reconnectRequired) {
                                    mCallHandler.sendEmptyMessage(1);
                                } else {
                                    mCallHandler.sendEmptyMessage(AppConstants.HANDLE_GET_FORMS);
                                }
                            }
                            else {
                                if (AppData.profileLicense.isLicenseUseGRM()) {
                                    if (!AppData.licenseObtained) {
                                        showLicConnectionAlertDialog();
                                    }
                                    else {
                                        mCallHandler.sendEmptyMessage(1);
                                    }
                                }
                            }
                        }
                    break;
                case 1:
                    openSettingsCheck();
                    break;
                case 2: // bt
                    // isExit is cleared before opening the printer picker, as before the message
                    // screen; the chosen printer is handled in onActivityResult.
                    AppData.isExit = false;
                    Intent bluetoothActivity = new Intent(mContext, BTDeviceActivity.class);
                    ((Activity) mContext).startActivityForResult(bluetoothActivity, AppConstants.REQUEST_CODE_BT_DEVICE);
                    break;
                case 3: // выход
                    closeApp();
                    break;
                case 4: // повторная печать
                    // Reprints the last label through BTPrintTask; requires lastLabel to be
                    // non-null, and an empty label does nothing.
                    if (!AppData.lastLabel.isEmpty()) {
                        final Map BTparams = new HashMap<>();
                        BTparams.put(AppConstants.URL_LABEL, AppData.lastLabel);
                        new BTPrintTask(this).execute(new Map[]{BTparams});
                    }
                    break;
                case 5: // сообщение
                    AppData.isExit = false;
                    Intent sendMessageActivityIntent = new Intent(mContext, SendMessageActivity.class);
                    ((Activity) mContext).startActivityForResult(sendMessageActivityIntent, AppConstants.REQUEST_CODE_SEND_MESSAGE);
                    break;
                case 9:
                    // Profile items carry the profile name as their title, which is the lookup
                    // key; an unknown name leaves everything as it was.
                    String profileName = item.getTitle().toString();
                    Profile profile = AppData.dbHelper.getProfile(profileName);
                    if (profile != null) {
                        AppData.profile = profile;
                        AppData.profileLicense = AppData.dbHelper.getProfileLicense(profileName);
                        AppData.profile_name = profileName;
                        AppData.editPref("profile_name", AppData.profile_name);

                        AppData.dbHelper.readFromDBtoSP();
                        AppData.profile.buildUrl();

                        // Switching profiles resets the session as a fresh start: new client, no
                        // form, operation or user, reconnect enabled, and the log-cleaning alarm
                        // set or cancelled to match the new profile's setting.
                        AppData.reconnectRequired = true;
                        Advanced.createClient(10, 10, 10);
                        AppData.formID = "";
                        AppData.operationName = "";
                        AppData.isStart = true;
                        AppData.userID = "";
                        AppData.tryReconnect = true;
                        AppData.isFromSettings = true;

                        LogFilesCleanerAlarm logFilesCleanerAlarm = new LogFilesCleanerAlarm();
                        if (AppData.logKeepPeriod) {
                            logFilesCleanerAlarm.setAlarm(mContext);
                        } else {
                            logFilesCleanerAlarm.cancelAlarm(mContext);
                        }

                        // The first request for the new profile is sent only when online and no
                        // call is running.
                        if (!AppData.isConnected) {
                            showNotification(activity .getString(R.string.No_connection_simple));
                            Advanced.Vibrate(getContext());
                        } else {
                            if (!AppData.isServiceCall) {
                                showWaitingDialog();
                                mCallHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                    break;
            }
            // Returns false for every item, including handled ones.
            return false;
        });
        button_operation.setOnClickListener(view -> mPopupMenuOperation.show());

        mPopupMenuAction = new PopupMenu(mContext, button_menu);
        // Action items are matched to server events by title, with the title used as ItemTarget;
        // the click counts as handled only when such an event exists.
        mPopupMenuAction.setOnMenuItemClickListener(menuItem -> {
            CharSequence item = menuItem.getTitle();
            SoapObject soap = getEvent("OnClick", item.toString(), "");
            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажат пункт меню действий  " + item, "Идентификатор события", uiEventId);
                }
                Event_Exection(soap, uiEventId);
                return true;
            }
            return false;
        });
        button_menu.setOnClickListener(view -> mPopupMenuAction.show());
    }

    @Override
    public void showKeyboard() {
        // toggleSoftInput with SHOW_FORCED opens the keyboard when hidden and closes it when
        // shown.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null){
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public PopupMenu getmPopupMenuAction(){return mPopupMenuAction;}


    @Override
    public void setMenuButtonOperation() {
        // The menu is emptied first so repeated calls, for example after a reconnect, do not
        // duplicate items.
        mPopupMenuOperation.getMenu().clear();

        // The current-user header appears only when the form has a non-empty ТекущийПользователь
        // and a user id is set; it is added disabled so it cannot be clicked.
        if (AppData.UI_ValuesForm.containsKey("ТекущийПользователь")) {
            if (!AppData.UI_ValuesForm.getAsString("ТекущийПользователь").isEmpty() && !AppData.userID.isEmpty()) {
                String currentUser = "\uD83D\uDC64 "+ AppData.UI_ValuesForm.getAsString("ТекущийПользователь");
                SpannableString userTitle = new SpannableString(currentUser);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                // Black color and bold style cover the whole header text.
                userTitle.setSpan(foregroundColorSpan, 0, userTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                userTitle.setSpan(boldSpan, 0, userTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mPopupMenuOperation.getMenu().add(Menu.NONE, 6, Menu.NONE, userTitle).setEnabled(false);
            }
        }

        // Order values group the items: refresh and the user header use order Menu.NONE (0), most
        // others Menu.FIRST (1), and exit Menu.NONE + 2, so exit is listed last.
        mPopupMenuOperation.getMenu().add(Menu.NONE, 0, Menu.NONE, mContext.getString(R.string.activity_work_menu_update));
        mPopupMenuOperation.getMenu().add(Menu.NONE, 1, Menu.FIRST, mContext.getString(R.string.activity_work_menu_settings));
        mPopupMenuOperation.getMenu().add(Menu.NONE, 2, Menu.FIRST, mContext.getString(R.string.activity_work_menu_printer));

        // The profile submenu appears only with more than one profile; each entry gets id 9 and
        // its profile name as title, which the click listener uses to load it.
        if (AppData.profile_list != null && AppData.profile_list.size() > 1) {
            SubMenu editVersionSubMenu = mPopupMenuOperation.getMenu().addSubMenu(Menu.NONE, 8, Menu.FIRST, mContext.getString(R.string.activity_work_menu_select));
            for (String profile: AppData.profile_list) {
                editVersionSubMenu.add(2, 9, Menu.NONE, profile);
            }
        }

        mPopupMenuOperation.getMenu().add(Menu.NONE, 4, Menu.FIRST, R.string.Reprint).setIcon(R.drawable.ic_print);

        // пункт "Отправить сообщение" доступен с версии конфигурации 5010211
        String configVersion = AppData.configurationVersion;
        // The send-message item needs configuration version 5010211 or higher: "5010211" adds it
        // and "5010210" does not; a non-numeric or null version throws NumberFormatException,
        // which is logged and the item is left out.
        try {
            int configVersionNumber = Integer.parseInt(configVersion);
            if (configVersionNumber >= 5010211) {
                mPopupMenuOperation.getMenu().add(Menu.NONE, 5, Menu.FIRST, R.string.activity_work_menu_send_message);
            }
        } catch (NumberFormatException e) {
            Log.d("configurationVersion", "ConfigurationVersion format exception");
        }
        mPopupMenuOperation.getMenu().add(Menu.NONE, 3, Menu.NONE +2, mContext.getString(R.string.activity_work_menu_exit));

    }

    @Override
    public void openSettingsCheck() {
        // Opens settings directly with no extra check.
        openSettings();
    }

    @Override
    public void closeApp() {
        // Confirmation before exit: the positive button keeps working and the negative "yes"
        // button ends the process with System.exit.
        Advanced.playSound(mContext, R.raw.back);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getString(R.string.activity_work_dialog_title_finishWork));

        alertDialog.setPositiveButton(mContext.getString(R.string.activity_work_button_continueWork), (dialog, which) -> dialog.cancel());
        alertDialog.setNegativeButton(mContext.getString(R.string.activity_work_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        alertDialog.show();
    }

    // ****************************************************************************************
    //  Работа с классом CallHandler
    @Override
    public CallHandler getCallHandler() { return mCallHandler; }

    // ****************************************************************************************
    //  Работа с диалогом ожидания ответа от сервера
    @Override
    public WaitingDialog getWaitingDialog() { return mWaitingDialog; }

    @Override
    public WaitingDialog getReconnectDialog() { return mReconnectDialog; }

    /**
     * Guard shared by the restart, invalid-settings, license-connection, connection,
     * control-intercepted and license-request dialogs, so at most one of them shows at a time;
     * buttons, cancel listeners, openSettings and cancelControlInterceptedAlertDialog set it back
     * to false.
     */
    private Boolean mAlertDialogIsShown = false;

    @Override
    public void showRestartDialog() {
        // The restart dialog keeps the guard raised: it cannot be cancelled and its only button
        // restarts the app.
        if (mAlertDialogIsShown) return;
        mAlertDialogIsShown = true;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.activity_work_message_title);
        builder.setPositiveButton(R.string.activity_work_dialog_restart_btn,
                (dialog, which) -> Advanced.triggerRebirth(mContext.getApplicationContext()));
        builder.setMessage(R.string.activity_work_dialog_restart_message);
        builder.show();
    }

    @Override
    public void showInvalidSettingsDialog(final String incorrectParams) {
        if (mAlertDialogIsShown) return;
        mAlertDialogIsShown = true;

        // The clickable link covers the message from two characters after its first period to the
        // end; for "Settings invalid. Details" the period is at index 16, so the link spans
        // "Details". With no period indexOf gives -1 and the link starts at index 1.
        final SpannableString spannableDetails = new SpannableString(getContext().getString(R.string.activity_work_dialog_invalid_settings_message));
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                showInvalidSettingsDetailsDialog(incorrectParams);
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.BLUE);
            }
        };
        final String summary = getContext().getString(R.string.activity_work_dialog_invalid_settings_message);
        spannableDetails.setSpan(
                        clickableSpan,
                        summary.indexOf(".") + 2,
                        summary.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.activity_work_message_title);
        builder.setNegativeButton(R.string.activity_work_dialog_invalid_settings_exit_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });

        builder.setPositiveButton(R.string.activity_work_dialog_invalid_settings_settings_btn,
                (dialog, which) -> openSettings());

        builder.setMessage(spannableDetails);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The message TextView exists only after show, and LinkMovementMethod is what lets the
        // span receive taps.
        final TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Lists the incorrect parameters after a fixed lead-in text; cancelable and outside the shared
     * guard.
     */
    private void showInvalidSettingsDetailsDialog(String incorrectParams) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.activity_work_details_title);
        builder.setPositiveButton(R.string.activity_work_dialog_details_btn, (dialog, which) -> dialog.dismiss());
        builder.setMessage(getContext().getString(R.string.activity_work_dialog_details_message) + incorrectParams);
        builder.show();
    }

    /**
     * Not shown once a license is obtained. Try again sends message 1 in GRM mode, then, when no
     * call is running, shows the waiting dialog and sends message 1 or 7 depending on isStart and
     * reconnectRequired.
     */
    public void showLicConnectionAlertDialog() {
        if (mAlertDialogIsShown) return;
        if(AppData.licenseObtained) return;
        mAlertDialogIsShown = true;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setCancelable(false);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mAlertDialogIsShown = false;
            }
        });

        alertDialog.setTitle(R.string.activity_work_message_title);
        alertDialog.setPositiveButton(R.string.Try_again, (dialog, which) -> {
            if (AppData.profileLicense.isLicenseUseGRM()) {
                mCallHandler.sendEmptyMessage(1);
                // The license flag is read as it stands when the button is tapped; the message
                // sent just above is handled later on the handler's queue.
                if(AppData.licenseObtained) {
                    dialog.dismiss();
                }
            }
            if(!AppData.isServiceCall){
                showWaitingDialog();

                if(AppData.isStart || AppData.reconnectRequired){
                    mCallHandler.sendEmptyMessage(1);
                } else {
                    mCallHandler.sendEmptyMessage(7);
                }
            }
            mAlertDialogIsShown = false;
        });

        alertDialog.setNegativeButton(R.string.activity_work_menu_settings, (dialog, which) -> openSettings());
        alertDialog.setMessage(R.string.error_connect_license_server);

        if(!((Activity)mContext).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Диалоговое окно сообщения об ошибке подключения к базе
    * */
    public void showConnectionAlertDialog() {
        // Connection error dialog. The text is the base-connection message plus the error label
        // and fault string; a fault containing either "previous call" text replaces the whole
        // message with that phrase alone.
        if (mAlertDialogIsShown) return;
        mAlertDialogIsShown = true;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                mAlertDialogIsShown = false;
            }
        });

        alertDialog.setTitle(R.string.activity_work_message_title);
        alertDialog.setPositiveButton(R.string.Try_again,  (dialog, which) -> {
            if (!AppData.isServiceCall) {
                showWaitingDialog();

                if (AppData.isStart) {
                    mCallHandler.sendEmptyMessage(1);
                }
                else {
                    mCallHandler.sendEmptyMessage(AppConstants.HANDLE_GET_FORMS);
                }

                AppData.nameSpaceChanged = false;
            }

            mAlertDialogIsShown = false;
        });
        alertDialog.setNegativeButton(R.string.open_settings, (dialog, which) -> openSettings());

        String errorInfo = mContext.getString(R.string.no_connect_to_base);
        if (!AppData.soapFaultString.isEmpty()) {
            errorInfo = errorInfo + mContext.getString(R.string.error);
            errorInfo = errorInfo + AppData.soapFaultString;
            if (AppData.soapFaultString.contains("Предыдущий вызов еще обрабатывается")) {
                errorInfo = "Предыдущий вызов еще обрабатывается";
            }
            if (AppData.soapFaultString.contains("Previous call is being processed")) {
                errorInfo = "Previous call is being processed";
            }
        }
        alertDialog.setMessage(errorInfo);

        if (!((Activity)mContext).isFinishing()) {
            alertDialog.show();
        }
        // The fault text is consumed here so a later dialog does not show it again; an early
        // return through the guard leaves it in place.
        AppData.soapFaultString = "";
    }

    /**
     * Kept so cancelControlInterceptedAlertDialog can close the dialog from outside.
     */
    private AlertDialog mAlertDialog;

    /**
     * Non-cancelable notice; Try again repeats the start or form request when no call is running
     * and clears controlIntercepted together with the guard.
     */
    public void showControlInterceptedAlertDialog(final String message) {
        if (mAlertDialogIsShown) return;
        mAlertDialogIsShown = true;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(R.string.activity_work_message_title);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.Try_again,  (dialog, which) -> {
            if (!AppData.isServiceCall) {
                showWaitingDialog();

                if (AppData.isStart) {
                    mCallHandler.sendEmptyMessage(1);
                }
                else {
                    mCallHandler.sendEmptyMessage(AppConstants.HANDLE_GET_FORMS);
                }
            }
            AppData.controlIntercepted = false;
            mAlertDialogIsShown = false;
        });

        alertDialog.setMessage(message);

        if (!((Activity)mContext).isFinishing()) {
            mAlertDialog = alertDialog.create();
            mAlertDialog.show();
        }
        AppData.soapFaultString = "";
    }

    /**
     * Runs the same retry as the dialog's button, then closes the dialog if one was created.
     */
    public void cancelControlInterceptedAlertDialog() {
        if (!AppData.isServiceCall) {
            showWaitingDialog();

            if (AppData.isStart) {
                mCallHandler.sendEmptyMessage(1);
            }
            else {
                mCallHandler.sendEmptyMessage(AppConstants.HANDLE_GET_FORMS);
            }
        }

        mAlertDialogIsShown = false;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Offers a license re-check (message 1) or settings; the device id is appended to the message.
     */
    public void showLicRequestAlertDialog() {
        if (mAlertDialogIsShown) return;
        mAlertDialogIsShown = true;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                mAlertDialogIsShown = false;
            }
        });

        alertDialog.setTitle(R.string.activity_work_message_title);
        alertDialog.setPositiveButton(R.string.check_license, (dialog, which) -> {
            if (!AppData.isServiceCall) {
                showWaitingDialog();
                mCallHandler.sendEmptyMessage(1);
            }
            mAlertDialogIsShown = false;
        });
        alertDialog.setNegativeButton(R.string.open_settings, (dialog, which) -> openSettings());
        alertDialog.setMessage(mContext.getString(R.string.recconect_and_query_in_base) + AppData.deviceID);

        alertDialog.show();
    }

    /**
     * Отображает диалог с вопросом о завершении работы с формой
     */
    public void showExitConfirmationAlertDialog(final boolean isCloseForm, final String uiEventId) {
        // The "yes" button sends the event already held in AppData.soapEvent with the given
        // close-form flag; the other button just cancels.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getString(R.string.activity_work_dialog_title_exitSession));
        alertDialog.setPositiveButton(mContext.getString(R.string.activity_work_button_continueWork), (dialog, which) -> dialog.cancel());
        alertDialog.setNegativeButton(mContext.getString(R.string.activity_work_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                callEventDispatcher(isCloseForm, uiEventId);
            }
        });
        alertDialog.show();
    }

    public void showImageFragmentDialog() {
        // Requires the context to be an AppCompatActivity for its support fragment manager.
        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        imageDialogFragment.show(fragmentManager, imageDialogFragment.getTag());
    }


    // ****************************************************************************************
    //  Работы с событиями с диалогового окна (кнопки)
    //
    public void Event_Exection(SoapObject soap, String uiEventId) {
        // The exchange reads the event from AppData.soapEvent instead of a parameter, so it must
        // be stored before callEventDispatcher runs.
        Log.d("GROUP_CONDITIONS_TEST", "MainPresenter soap " + soap);
        AppData.soapEvent = soap;
        callEventDispatcher(false, uiEventId);
    }

    /**
     * Запускает отправку события для обработки на сервере
     * @param isCloseForm - признак завершения работы с формой
     */
    public void callEventDispatcher(final boolean isCloseForm, final String uiEventId) {
        // While a call is running, the new event is dropped and only logged under its event id.
        if(!AppData.isServiceCall) {
            ExchangeHandler.startExchange(AppData.licenseKey, isCloseForm, mCallHandler, this, uiEventId);
        } else {
            if (AppData.logSaveEvents) {
                Logger.saveEvent("Событие. Обрабатывается вызов, Event не обработан", "Идентификатор события", uiEventId);
            }
        }
    }

    /**
     * Looks for a form-level OnKeyPress handler for the key; when found it is dispatched and true
     * is returned, so dispatchKeyEvent consumes the key.
     */
    public boolean Event_Form(int keyCode, String uiEventId) {
        Log.d("HOT_KEYS_TEST", "Event_Form");
        String keyChar = Advanced.getKeyChar(keyCode);
        SoapObject soap = getEvent("OnKeyPress", "form", keyChar);
        if (soap != null) {
            Log.e("Event_Form", soap.toString());
            Event_Exection(soap, uiEventId);
            return true;
        }
        return keyChar =="27";
    }

    /**
     * Поиск события для отправки
     * @return найденное событие
     */
    public SoapObject getEvent(String eventName, String itemTarget, String keyChar) {
        // Offline lookups notify and vibrate each time and return null. A match needs equal
        // ItemTarget, Name and KeyChar (empty when the attribute is absent) and no modifier flag
        // set; the first match in list order wins. For example getEvent("OnClick", "Ok", "") finds
        // an OnClick event on Ok that has no KeyChar attribute.
        Log.d("HOT_KEYS_TEST", "getEvent");
        if (!AppData.isConnected) {
            showNotification(mContext.getResources().getString(R.string.No_connection_simple));
            Advanced.Vibrate(getContext());
            return null;
        }
        if (AppData.soapEvents == null) return null;
        int len = AppData.soapEvents.getPropertyCount();

        for (int i = 0; i < len; i++) {
            SoapObject soap = (SoapObject)AppData.soapEvents.getProperty(i);
            Log.d("GROUP_CONDITIONS_TEST", "getEvent soap " + soap);
            String soapEventName = soap.getAttributeAsString("Name");
            String soapEventItemTarget = soap.getAttributeAsString("ItemTarget");
            String soapEventKeyChar = "";
            if(soap.hasAttribute("KeyChar")) {
                soapEventKeyChar = soap.getAttributeAsString("KeyChar");
            }

            boolean isEventAltPressed = false;
            boolean isEventCtrlPressed = false;
            boolean isEventShiftPressed = false;
            // The Ctrl and Shift flags are read only when the event has an Alt attribute.
            if (soap.hasAttribute("Alt")) {
                isEventAltPressed = Boolean.parseBoolean(soap.getAttributeAsString("Alt"));
                isEventCtrlPressed = Boolean.parseBoolean(soap.getAttributeAsString("Ctrl"));
                isEventShiftPressed = Boolean.parseBoolean(soap.getAttributeAsString("Shift"));
            }
            if (itemTarget.equals(soapEventItemTarget)) {
                if (eventName.equals(soapEventName)) {
                    if (keyChar.equals(soapEventKeyChar)) {
                        if (!isEventAltPressed && !isEventCtrlPressed && !isEventShiftPressed) {
                            return soap;
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Поиск события кнопки для отправки
     * @param keyChar код символа клавиши
     * @param isAltPressed нажата ли клавиша Alt
     * @param isCtrlPressed нажата ли клавиша Ctrl
     * @param isShiftPressed нажата ли клавиша Shift
     * @return найденное событие
     */
    public SoapObject getHotButtonEvent(String keyChar, boolean isAltPressed, boolean isCtrlPressed, boolean isShiftPressed) {
        // Hot-button lookup across all events regardless of Name and ItemTarget: KeyChar must
        // match and each of Alt, Ctrl and Shift must equal the pressed state, each flag defaulting
        // to false when its attribute is absent; the first match in list order wins.
        if (!AppData.isConnected) {
            showNotification(mContext.getResources().getString(R.string.No_connection_simple));
            Advanced.Vibrate(getContext());
            return null;
        }
        if (AppData.soapEvents == null) return null;
        int len = AppData.soapEvents.getPropertyCount();

        for (int i = 0; i < len; i++) {
            SoapObject soap = (SoapObject) AppData.soapEvents.getProperty(i);
            soap.getAttributeAsString("Name");
            soap.getAttributeAsString("ItemTarget");
            String soapEventKeyChar = "";
            if (soap.hasAttribute("KeyChar")) {
                soapEventKeyChar = soap.getAttributeAsString("KeyChar");
            }

            boolean isEventAltPressed = false;
            boolean isEventCtrlPressed = false;
            boolean isEventShiftPressed = false;
            if (soap.hasAttribute("Alt")) {
                isEventAltPressed = Boolean.parseBoolean(soap.getAttributeAsString("Alt"));
            }
            if (soap.hasAttribute("Ctrl")) {
                isEventCtrlPressed = Boolean.parseBoolean(soap.getAttributeAsString("Ctrl"));
            }
            if (soap.hasAttribute("Shift")) {
                isEventShiftPressed = Boolean.parseBoolean(soap.getAttributeAsString("Shift"));
            }
            if (keyChar.equals(soapEventKeyChar)) {
                if (isAltPressed == isEventAltPressed) {
                    if (isCtrlPressed == isEventCtrlPressed) {
                        if (isShiftPressed == isEventShiftPressed) {
                            return soap;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ignored while a call runs. The view takes focus first, its id is mapped to a form element
     * name through UI_Elements, and the Enter sound plays only when an OnClick event was found and
     * dispatched.
     */
    public void Event_Button(View v) {
        if(!AppData.isServiceCall) {
            v.requestFocus();

            int elementId = v.getId();
            String elementName = AppData.UI_Elements.getAsString(Integer.toString(elementId));
            SoapObject soap = getEvent("OnClick", elementName, "");
            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажата кнопка " + elementName, "Идентификатор события", uiEventId);
                }
                Event_Exection(soap, uiEventId);
                if (AppData.soundOnError) {
                    Advanced.PlaySoundEnter(mContext);
                }
            }
        }
    }

    /**
     * Returns true when the key was consumed. flagTouched is raised even while a call runs. Only
     * the first key-down of a press (repeat count 0) is handled, so holding a key does not fire
     * again. The field text is saved first so the server sees the current value.
     */
    public boolean Event_Edit(View v, int keyCode, KeyEvent event, boolean typeTransform) {
        Log.d("HOT_KEYS_TEST", "Event_Edit");
        AppData.flagTouched = true;
        if (AppData.logSaveEvents) {
            Logger.saveEvent("Событие. Обработка нажатия кнопки в поле ввода");
        }

        if(AppData.isServiceCall){
            if (AppData.logSaveEvents) {
                Logger.saveEvent("Событие. Обрабатывается вызов, нажатие не обработано");
            }
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getRepeatCount() == 0)
            {
                if(event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN) {
                    int elementId = v.getId();
                    String elementName = AppData.UI_Elements.getAsString(Integer.toString(elementId));

                    EditText et = (EditText)v;
                    String value =et.getText().toString();
                    // typeTransform routes the text through transformInput before it is saved.
                    if (typeTransform) {
                        value = transformInput(value);
                    }
                    SaveValue(elementName, value);

                    //если нажата кнопка Ввода и для нее есть событие, метод возвращает true
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        // Enter prefers the element's OnClick event; if there is none, it goes on
                        // to the combination and OnKeyPress lookups.
                        SoapObject soap = getEvent("OnClick", elementName, "");
                        if (soap != null) {
                            String uiEventId = UUID.randomUUID().toString();
                            if (AppData.logSaveEvents) {
                                Logger.saveEvent("Событие. Нажата клавиша Enter", "Идентификатор события", uiEventId);
                            }
                            Event_Exection(soap, uiEventId);
                            if (AppData.soundOnError) {
                                Advanced.PlaySoundEnter(mContext);
                            }
                            return true;
                        }
                    }

                    // Lookup order after Enter: a modifier combination, then the element's
                    // OnKeyPress for this key, then Back, which is consumed even without a
                    // handler.
                    String keyCodeString = Advanced.getKeyChar(keyCode);

                    //если для комбинации с Alt, Ctrl, Shift есть обработчик, метод возвращает true
                    if (dispatchKeyCombination(event, keyCodeString)) {
                        return true;
                    }

                    SoapObject soap = getEvent("OnKeyPress", elementName, keyCodeString);
                    if (soap != null) {
                        String uiEventId = UUID.randomUUID().toString();
                        if (AppData.logSaveEvents) {
                            Logger.saveEvent("Событие. Нажата клавиша " + keyCodeString, "Идентификатор события", uiEventId);
                        }
                        Event_Exection(soap, uiEventId);
                        return true;
                    }

                    //если нажата кнопка Возврата и события отсутствуют, метод возвращает true
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Overwrites any earlier value under the same key in the shared form values that are sent with
     * events.
     */
    public void SaveValue(String key, String value) {
        AppData.UI_ValuesForm.put(key, value);
        if (AppData.logSaveEvents) {
            Logger.saveEvent("Событие. Сохранено значение переменной '" + key + "'", value);
        }
    }

    /**
     * Order matters: spaces are converted first, then GS1 processing, then correctBarcode, and
     * finally the doubled \\x1d text produced along the way is collapsed to \x1d, as in the QR
     * scan path.
     */
    public String transformInput(String value) {
        value = TextParser.replaceSpaceTo29(value);
        value = TextParser.processGS1(value);
        value = TextParser.correctBarcode(value);
        value = value.replace("\\\\x1d", "\\x1d");
        return value;
    }

    public void cancelWaitingDialog()
    {
        // Closing the waiting dialog also runs its dismiss listener set in init.
        mWaitingDialog.cancel();
    }

    public void cancelReconnectDialog()
    {
        mReconnectDialog.cancel();
    }

    /**
     * Marks a call as running and resets the reconnect counter before showing, so the flags change
     * even when the Activity is finishing and the dialog stays hidden.
     */
    public void showWaitingDialog() {
        AppData.isServiceCall = true;
        AppData.tryReconnect = true;
        AppData.reconnectionTryCount = 0;
        if(!((Activity)mContext).isFinishing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Регистрация ресивера для приема штрихкода
     */
    public void registerScanReceiver() {
        // Unregisters first so repeated resumes never leave two receivers registered; a receiver
        // is created only when broadcast scanning is on and both the action and extra names are
        // non-empty.
        unregisterScanReceiver();

        if (AppData.barcodeScan && !AppData.barcodeScanAction.equals("") && !AppData.barcodeScanExtra.equals("")) {
            mScanReceiver = new ScanReceiver(mContext, AppData.barcodeScanExtra, mCallHandler);
            final String action = AppData.barcodeScanAction;
            final IntentFilter intFilter = new IntentFilter(action);
            mContext.registerReceiver(mScanReceiver, intFilter);

            Log.d("scan", "action = " + action + "  extra = " + AppData.barcodeScanExtra);
        }
    }
    /**
     * Unregisters only a receiver this class registered, then forgets it.
     */
    public void unregisterScanReceiver() {
        if (mScanReceiver != null) {
            mContext.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
    }
    /**
     * функция запуска обработчика внешнего интента
     * */
    public void execExternalIntent() {
        // Drives a login or navigation requested from outside in stages chosen by the Операция and
        // Страница form values: page 100 sends the user, page 200 the password, and on
        // ВыборОперации an operation or menu item is clicked. If no stage applies, the waiting
        // dialog is closed. A stage whose event is missing changes nothing and leaves the waiting
        // dialog open.
        if (AppData.intentUser != null && AppData.UI_ValuesForm.getAsString("Операция").equals("Авторизация") && AppData.UI_ValuesForm.getAsString("Страница").equals("100")) {
            AppData.UI_ValuesForm.put("ДопРеквизит1", AppData.intentUser);
            SoapObject soap = getEvent("OnClick", "ДопРеквизит1", "");
            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажатие " + "ДопРеквизит1", "Идентификатор события", uiEventId);
                }
                try {
                    // Each stage waits 500 ms on the calling thread, then clears isServiceCall so
                    // callEventDispatcher does not drop the event, and marks the license obtained;
                    // an interrupted sleep skips both the dispatch and the clearing of the intent
                    // fields.
                    Thread.sleep(500);
                    AppData.isServiceCall = Boolean.FALSE;
                    AppData.licenseObtained = true;
                    Event_Exection(soap , uiEventId);
                    AppData.intentUser = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        } else if (AppData.intentPass != null && AppData.UI_ValuesForm.getAsString("Операция").equals("Авторизация") && AppData.UI_ValuesForm.getAsString("Страница").equals("200")) {
            AppData.UI_ValuesForm.put("ДопРеквизит2", AppData.intentPass);
            AppData.UI_ValuesForm.put("Поддействие", "ОдновременныйВход");
            if (AppData.intentUser != null) {
                AppData.UI_ValuesForm.put("ДопРеквизит1", AppData.intentUser);
            }
            SoapObject soap = getEvent("OnClick", "ДопРеквизит2", "");
            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажатие " + "ДопРеквизит2", "Идентификатор события", uiEventId);
                }
                try {
                    Thread.sleep(500);
                    AppData.isServiceCall = Boolean.FALSE;
                    AppData.licenseObtained = true;
                    AppData.intentUser = null;
                    AppData.intentPass = null;
                    Event_Exection(soap, uiEventId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (AppData.intentOperation != null && AppData.UI_ValuesForm.getAsString("Операция").equals("ВыборОперации") && !AppData.UI_ValuesForm.getAsString("Страница").equals("100")) {
            SoapObject soap = getEvent("OnClick", AppData.intentOperation, "");
            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажатие " + AppData.intentOperation, "Идентификатор события", uiEventId);
                }
                try {
                    Thread.sleep(500);
                    AppData.isServiceCall = Boolean.FALSE;
                    AppData.licenseObtained = true;
                    Event_Exection(soap, uiEventId);
                    AppData.intentUser = null;
                    AppData.intentPass = null;
                    AppData.intentOperation = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (AppData.intentMenu != null && AppData.UI_ValuesForm.getAsString("Операция").equals("ВыборОперации") && AppData.UI_ValuesForm.getAsString("Страница").equals("100")) {
            SoapObject soap = getEvent("OnClick", AppData.intentMenu, "");
            if (soap != null) {
                String uiEventId = UUID.randomUUID().toString();
                if (AppData.logSaveEvents) {
                    Logger.saveEvent("Событие. Нажатие " + AppData.intentMenu, "Идентификатор события", uiEventId);
                }
                AppData.isServiceCall = Boolean.FALSE;
                AppData.licenseObtained = true;
                try {
                    Thread.sleep(500);
                    Event_Exection(soap, uiEventId);
                    AppData.intentUser = null;
                    AppData.intentPass = null;
                    AppData.intentMenu = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            cancelWaitingDialog();
        }
    }

    /**
     * Characters of keys pressed since the last clear; written on the UI thread and emptied by the
     * Timer thread from dispatchKeyEvent.
     */
    public ArrayList<String> pressButtonList = new ArrayList<>();

    //создание папки для звуков
    private void createFolderForSounds() {
        // Resolves the app's external files directory and creates a sounds subfolder beneath it
        // when missing.
        sdPath = mContext.getExternalFilesDir(null);
        sdPath = new File(sdPath.getAbsolutePath() +  "/sounds");
        // проверяем, существует ли папка
        if (!sdPath.exists()) {
            sdPath.mkdirs(); // создаем папку
        }
    }

    // проверка на возможность записи на запоминающее устройство для android 6.0 и выше
    public static boolean checkPermissionForWriteExternalStorage(Context context) {
        // True only on API 23 or later with the permission granted; earlier versions return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    // подключаем облако в webView
    public void createConnectCloud() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webConnect.getSettings().setJavaScriptEnabled(true);
                String url = "https://" + AppData.profile.server + "/" + AppData.profile.base + "?N=" + AppData.profile.user + "&P=" + AppData.profile.pass + "&DisableStartupMessages/ru_RU/";
                webConnect.loadUrl(url);
                webConnect.setWebViewClient(new MyWebViewClient());
            }
        });
    }
    // очищаем окно браузера
    public void stopCloud() {
        // Stops and destroys the WebView; the field keeps the destroyed instance afterwards.
        if (webConnect != null) {
            webConnect.clearMatches();
            Log.d("web","clear matches");
            webConnect.stopLoading();
            Log.d("web","stopLoading");
            webConnect.destroy();
            Log.d("web","destroy");
        }
    }

    public BatteryProperty getBatteryProperties() {
        // Builds a DeviceProperties from the hosting Activity on each call and returns its battery
        // snapshot.
        DeviceProperties deviceProperties = new DeviceProperties((Activity)getContext());
        return deviceProperties.getBatteryProperties();
    }

    //сообщение об ошибке в UI-потоке
    public void showErrorAlertOnUiThread(final String text) {
        // First asks the handler to close the waiting dialog, then shows the error when the text
        // is non-empty.
        mainActivity.runOnUiThread(() -> {
            mCallHandler.sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(mContext.getString(R.string.activity_work_message_title));
            alertDialog.setMessage(text);
            alertDialog.setOnDismissListener(dialog -> dialog.dismiss());
            if (!text.equals("")) {
                alertDialog.show();
            }
        });
    }

    public void checkCloudLicense() {
        // Loads the same URL as createConnectCloud when GRM license mode is on, but on the calling
        // thread, so callers must already be on the UI thread as WebView requires.
        if (AppData.profileLicense.isLicenseUseGRM()) {
            webConnect.getSettings().setJavaScriptEnabled(true);
            String url = "https://" + AppData.profile.server + "/" + AppData.profile.base + "?N=" + AppData.profile.user + "&P=" + AppData.profile.pass + "&DisableStartupMessages/ru_RU/";
            webConnect.loadUrl(url);
            webConnect.setWebViewClient(new MyWebViewClient());
        }
    }

    /**
     * Keeps every navigation inside the WebView and turns load failures into the
     * license-connection dialog. SSL errors cancel the request; HTTP errors show the dialog for
     * every status except 402, so 500 and 404 show it while 402 does not.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLicConnectionAlertDialog();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (errorResponse.getStatusCode() == 500) {
                showLicConnectionAlertDialog();
            }else{
                if (errorResponse.getStatusCode() != 402) {
                    showLicConnectionAlertDialog();
                }
            }
        }
    }
}

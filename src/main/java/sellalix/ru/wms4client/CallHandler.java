/*
 * Routes numeric message codes into licensing, exchange, reconnection, dialog, printing and
 * background-polling actions on the thread that owns this handler. Other components and this class
 * itself call sendEmptyMessage with a code. handleMessage switches on that code and mostly reads
 * and writes static fields on AppData, so every outcome depends on state set before the message
 * was sent. Branches often chain into further codes: 19 clears the service-call flag and the
 * waiting dialog, 4, 8 and 14 start an exchange, and 9 turns a stored SOAP fault into an alert or
 * a retry through 14. Timed work is scheduled with postDelayed, and the handler and runnable
 * fields hold the pending status, exchange-task and license-refresh jobs so later codes can cancel
 * or replace them.
 */
package sellalix.ru.wms4client;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.License.LegacyLicenseDispatcher;
import sellalix.ru.wms4client.License.LicenseCloud;
import sellalix.ru.wms4client.License.SLKCaptureTask;
import sellalix.ru.wms4client.Network.ExchangeTaskThread;
import sellalix.ru.wms4client.Network.StatusThread;
import sellalix.ru.wms4client.Network.WaitingDialog;
import sellalix.ru.wms4client.Printer.BTPrintTask;
import sellalix.ru.wms4client.SOAP.ExchangeHandler;
import sellalix.ru.wms4client.SOAP.SOAP;
import sellalix.ru.wms4client.Work.MainPresenter;

/**
 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
 * constructing thread; the dialog calls below assume that thread is the UI thread.
 */
public class CallHandler extends Handler {

    /**
     * Taken from the presenter, and also read by the crash handler at the moment an exception
     * occurs rather than at construction.
     */
    private Context mContext;
    private LinearLayout mBaseLinearLayout;
    private MainPresenter mPresenter;
    boolean flag;
    /**
     * Shared between the delayed retry in code 9 and its cancel button. The button sets it false
     * so an already queued retry does nothing, and each new retry cycle sets it true again.
     */
    private boolean isRunning = true;

    /**
     * Pending start of the status thread queued by code 22. It is kept so code 23 can remove it
     * before it runs, then both fields are set back to null.
     */
    private Handler statusThreadHandler = null;
    private Runnable statusThreadRunnable = null;

    /**
     * Pending start of the exchange-task thread queued by code 31, removed and cleared by code 32
     * in the same way as the status pair.
     */
    private Handler exchangeTaskThreadHandler = null;
    private Runnable exchangeTaskThreadRunnable = null;

    /**
     * Single pending license refresh for code 15. The handler is created once and reused, and the
     * runnable is swapped on every 15 so at most one refresh stays queued.
     */
    private Handler licenseUpdateThreadHandler = null;
    private Runnable licenseUpdateThreadRunnable = null;

    /**
     * Installs a process-wide default uncaught-exception handler, replacing any previous default,
     * before storing the presenter's context and layout. Any crash on any thread after this point
     * goes through it.
     */
    public CallHandler(MainPresenter mPresenter) {
        // Uncaught exceptions are appended to crash.txt in the crash directory
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                final File exRoot = mContext.getExternalFilesDir(null);
                // The target directory is the app's external files directory followed by a path
                // suffix taken from the crashDirectory string resource.
                File dir = new File(exRoot.getAbsolutePath() + mContext.getString(R.string.crashDirectory));
                // When the directory is missing and cannot be created, the crash is not recorded
                // at all.
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                try {
                    File file = new File(dir, "crash.txt");
                    // The trace is first rendered into an in-memory writer so it can be written as
                    // one entry together with its timestamp.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);

                    // The timestamp pattern is day.month.year hours:minutes:seconds, formatted
                    // with the device's default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    String date_s = sdf.format(new Date());

                    // Opened with append set to true, so each crash adds a new entry after a line
                    // break instead of overwriting earlier ones.
                    BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
                    buf.newLine();
                    buf.write(date_s + " - " + sw.toString());
                    buf.close();

                } catch (IOException e1) {
                    // A failure while writing the log is only printed; nothing is rethrown from
                    // the handler.
                    e1.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(thread, e);
            }
        });

        this.mPresenter = mPresenter;
        this.mContext = mPresenter.getContext();
        this.mBaseLinearLayout = mPresenter.getBaseLinearLayout();
    }

    /**
     * Only input.what is read; arg fields and obj are ignored, so every input comes from AppData
     * fields set before the code is sent.
     */
    @Override
    public void handleMessage(Message input) {
        // Fetched up front because the delayed retry in code 9 captures this dialog in its
        // closure.
        final WaitingDialog dialog = mPresenter.getReconnectDialog();
        // A new empty map is made for each message. Only code 105 adds an entry, and every other
        // task receives it empty.
        final Map<String, String> mapUrls = new HashMap<>();
        switch (input.what) {
            // Code 1 obtains a license by one of three routes chosen from the profile: cloud
            // (GRM), SLK, or the legacy dispatcher. The legacy dispatcher is skipped when a
            // license has already been obtained.
            case 1:
                if (AppData.profileLicense.isLicenseUseGRM()) {

                    // The cloud check runs on its own thread. Results reach the UI through
                    // showErrorAlertOnUiThread, and through sendEmptyMessage, which posts back to
                    // this handler.
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {

                            LicenseCloud licenseCloud = new LicenseCloud();
                            boolean checkAccess = licenseCloud.checkLicenseOnCloud();
                            if (!checkAccess) {
                                // A NoLicense error also sets reconnectRequired, which lets a
                                // later code 8 start an exchange even when isStart is false.
                                if (AppData.errorCloudLicense.contains("NoLicense")) {
                                    String errorMsgText = mContext.getString(R.string.error_get_cloud_license) + mContext.getString(R.string.error_cloud1);
                                    mPresenter.showErrorAlertOnUiThread(errorMsgText);
                                    AppData.reconnectRequired = true;
                                } else {
                                    String errorMsgText = mContext.getString(R.string.error_get_cloud_license);
                                    mPresenter.showErrorAlertOnUiThread(errorMsgText);
                                }
                            } else {
                                AppData.licenseObtained = true;
                                // On success, code 8 is queued before createConnectCloud runs.
                                // Code 8 then starts an exchange only if isStart or
                                // reconnectRequired is set.
                                sendEmptyMessage(8);
                                mPresenter.createConnectCloud();
                            }

                        }
                    };
                    new Thread(mRunnable).start();
                } else if (AppData.profileLicense.isLicenseUseSLK()) {
                    // The session start time is recorded as a local timestamp without a zone
                    // before the SLK task starts.
                    AppData.licenseSessionStarted = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss",
                            Locale.getDefault()).format(new Date());

                    new SLKCaptureTask(mPresenter).execute(mapUrls);
                } else {
                    if (!AppData.licenseObtained) {
                        LegacyLicenseDispatcher dispatcher = new LegacyLicenseDispatcher(this);
                        dispatcher.start();
                    } else {
                        // A license is already held, so the flow goes straight to code 4, the
                        // exchange with its flag set to true.
                        sendEmptyMessage(4);
                    }
                }
                break;
            case 2:
                // sendEmptyMessage only queues 19, which runs after this case returns. The alert
                // therefore opens first and the waiting dialog closes afterwards; the same order
                // holds wherever 19 precedes a dialog.
                sendEmptyMessage(19);
                mPresenter.showLicRequestAlertDialog();
                break;
            case 3:
                sendEmptyMessage(19);
                mPresenter.showError(mContext.getString(R.string.error_license));
                break;
            case 4:

                // The second argument is true here, false in code 8, and the current
                // reconnectRequired value in code 14.
                ExchangeHandler.startExchange(AppData.licenseKey, true, this, mPresenter);
                break;
            case 5:
                sendEmptyMessage(19);
                // Clearing licenseObtained makes the next code 1 on the legacy route run the
                // dispatcher again instead of going straight to 4.
                AppData.licenseObtained = false;
                mPresenter.showLicConnectionAlertDialog();
                break;
            case 7:
                // Code 7 reruns SLK capture using the two-argument constructor, and does nothing
                // for other license types.
                if (AppData.profileLicense.isLicenseUseSLK()) {

                    new SLKCaptureTask(mPresenter, true).execute(mapUrls);
                }
                break;
            case 6:
                sendEmptyMessage(19);
                mPresenter.showMessage(mContext.getString(R.string.error_search));
                break;
            case 8:
                if (AppData.isStart || AppData.reconnectRequired) {
                    ExchangeHandler.startExchange(AppData.licenseKey, false, this, mPresenter);
                }
                break;
            case AppConstants.HANDLE_CONNECTION_ERROR:

                // Code 9 turns the fault stored in AppData into a message or a retry. The order of
                // checks matters: first the retry count, then JSON-wrapped faults, then substring
                // matches on the fault text and details, and last the generic retry.
                if (AppData.soapFaultString != null | AppData.soapFaultString != null | !AppData.soapFaultStringDetails.isEmpty()) {
                    // Details without a fault text are matched against an empty text.
                    if (AppData.soapFaultString == null) AppData.soapFaultString = "";

                    // When the count is exactly 200, the connection alert is shown and no retry
                    // happens, whatever the fault text says.
                    if (AppData.reconnectionTryCount == 200) {

                        sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                        mPresenter.showConnectionAlertDialog();

                    } else if (AppData.soapFaultString.contains("<json>") & AppData.soapFaultString.contains("</json>") & AppData.localExceptionModel != null) {
                        // JSON-wrapped faults are decided by AppData.localExceptionModel. Code 1
                        // marks control as intercepted, and the model is cleared so the same fault
                        // is not handled twice.
                        sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);

                        if (AppData.localExceptionModel.getCode() == 1) {
                            AppData.controlIntercepted = true;
                            mPresenter.showControlInterceptedAlertDialog(AppData.localExceptionModel.getText());
                        }

                        AppData.localExceptionModel = null;
                    } else if (!AppData.soapFaultString.contains(mContext.getString(R.string.str_soap1)) & !AppData.soapFaultString.contains(mContext.getString(R.string.str_soap2))) {
                        // Faults matching str_soap1 or str_soap2 skip to the outer else and get
                        // the alert directly. Faults containing 404 or str_soap3 take the delayed
                        // retry below.
                        if (!AppData.soapFaultString.contains("404") & !AppData.soapFaultString.contains(mContext.getString(R.string.str_soap3))) {
                            // Details are tested before the status codes in the fault text, so a
                            // match in the details wins. The details are then emptied so the next
                            // fault starts clean.
                            if (AppData.soapFaultStringDetails.contains(mContext.getString(R.string.str_soap4))) {

                                AppData.soapFaultStringDetails = "";
                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                // The fault text is replaced by a resource message just before the
                                // alert opens.
                                AppData.soapFaultString = mContext.getString(R.string.error_address);
                                mPresenter.showConnectionAlertDialog();
                            } else if (AppData.soapFaultStringDetails.contains(mContext.getString(R.string.str_soap5))) {

                                AppData.soapFaultStringDetails = "";
                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                AppData.soapFaultString = mContext.getString(R.string.No_connection_simple);
                                mPresenter.showConnectionAlertDialog();
                            } else if (AppData.soapFaultString.contains("400")) {

                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                AppData.soapFaultString = mContext.getString(R.string.error_400);
                                mPresenter.showConnectionAlertDialog();
                            } else if (AppData.soapFaultString.contains("401")) {

                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                AppData.soapFaultString = mContext.getString(R.string.error_401);
                                mPresenter.showConnectionAlertDialog();
                            } else if (AppData.soapFaultString.contains("403")) {

                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                AppData.soapFaultString = mContext.getString(R.string.Access_denied);
                                mPresenter.showConnectionAlertDialog();
                            } else if (AppData.soapFaultString.contains(mContext.getString(R.string.str_soap6))) {

                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                AppData.soapFaultString = mContext.getString(R.string.error_parametrs_connect);
                                mPresenter.showConnectionAlertDialog();
                            } else if (!AppData.soapFaultStringDetails.equals("")) {

                                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                AppData.soapFaultString = AppData.soapFaultStringDetails;
                                mPresenter.showConnectionAlertDialog();
                            } else {
                                // Generic retry: it counts attempts up to reconnectionMaxTryCount
                                // while tryReconnect is set. Code 11 sets tryReconnect again after
                                // a form is drawn.
                                if ((AppData.reconnectionTryCount < AppData.reconnectionMaxTryCount) & AppData.tryReconnect) {
                                    WaitingDialog reconnectDialog = mPresenter.getReconnectDialog();
                                    // Both dialogs are closed, then the reconnect dialog reopens
                                    // with the new attempt number; the third retry, for example,
                                    // shows reconnect_attempt followed by 3.
                                    mPresenter.cancelWaitingDialog();

                                    AppData.reconnectionTryCount++;

                                    AppData.isServiceCall = false;

                                    reconnectDialog.cancel();
                                    reconnectDialog.setMessage(mContext.getString(R.string.reconnect_attempt) + AppData.reconnectionTryCount);

                                    reconnectDialog.show();

                                    // Code 14 restarts the exchange, using reconnectRequired as
                                    // its flag.
                                    sendEmptyMessage(AppConstants.HANDLE_GET_FORMS);
                                } else {

                                    sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                                    mPresenter.showConnectionAlertDialog();
                                }
                            }

                        } else {
                            // Retry the exchange after a delay until the user cancels it
                            isRunning = true;
                            // Bound to the current looper and kept in the closure so the cancel
                            // button can remove this pending retry.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRunning) {
                                        // This path raises the same counter, so the exact-200
                                        // check at the top of code 9 ends the cycle on a later
                                        // fault.
                                        AppData.reconnectionTryCount++;
                                        dialog.setMessage(mContext.getString(R.string.recconnect_count) + AppData.reconnectionTryCount);
                                        // The negative button is attached again on every cycle.
                                        // Pressing it dismisses the dialog, shows the connection
                                        // alert, removes pending callbacks and clears isRunning.
                                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.reconnect_dialog_cancel_btn), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mPresenter.showConnectionAlertDialog();

                                                // Passing null removes every pending runnable and
                                                // message on this local handler, not only the
                                                // current retry.
                                                handler.removeCallbacksAndMessages(null);

                                                isRunning = false;
                                            }
                                        });

                                        // mContext must be an Activity here. While it is
                                        // finishing, nothing is shown and no new exchange is
                                        // started.
                                        if (!((Activity) mContext).isFinishing()) {
                                            dialog.show();
                                            sendEmptyMessage(AppConstants.HANDLE_GET_FORMS);
                                        }
                                    }
                                }
                            }, 3000L);
                        }
                    } else {
                        sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                        mPresenter.showConnectionAlertDialog();
                    }

                }
                break;
            case AppConstants.HANDLE_DRAW_FORM:
                // Code 11 draws the current form. It re-enables reconnection and back-press
                // handling and closes both the waiting dialog and the reconnect dialog.
                AppData.tryReconnect = true;
                Serializer serializer = new Serializer(mPresenter);
                AppData.ignoreBackPress = false;
                serializer.draw_Form();

                // Clearing the switch flag lets a later code 17 change the namespace again.
                if (AppData.nameSpaceChanged) {
                    AppData.nameSpaceChanged = false;
                }

                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                dialog.dismiss();

                // Runs a pending external intent once the form is on screen.
                mPresenter.execExternalIntent();
                break;
            case AppConstants.HANDLE_PLAY_SOUND:
                Advanced.PlayAllSounds(mContext);
                break;
            case 15:
                // Code 15 schedules a license refresh 600000 ms (ten minutes) later and first
                // cancels any queued refresh, so repeated 15s never stack.
                if (licenseUpdateThreadHandler == null) {
                    licenseUpdateThreadHandler = new Handler();
                }

                if (licenseUpdateThreadRunnable != null) {
                    licenseUpdateThreadHandler.removeCallbacks(licenseUpdateThreadRunnable);
                }

                licenseUpdateThreadRunnable = new Runnable() {
                    @Override
                    public void run() {

                        if (AppData.profileLicense.isLicenseUseSLK()) {
                            // All three SLK settings must be non-empty. Otherwise the user is
                            // asked for license connection settings and no further refresh is
                            // queued.
                            if (!AppData.profileLicense.getLicensePort().equals("") && !AppData.profileLicense.getLicenseLogin().equals("") && !AppData.profileLicense.getLicensePass().equals("")) {
                                SLKCaptureTask slkTask = new SLKCaptureTask(mPresenter, true);

                                // When there is no connection or the terminal is inactive, the
                                // refresh sends 15 again, which waits another ten minutes instead
                                // of capturing now.
                                if (slkTask.isConnected() && AppData.activeTSD) {
                                    slkTask.execute(mapUrls);
                                } else {
                                    sendEmptyMessage(15);
                                }
                            } else {
                                mPresenter.showLicConnectionAlertDialog();
                            }
                        }

                    }
                };
                licenseUpdateThreadHandler.postDelayed(licenseUpdateThreadRunnable, 600000L);
                break;
            case AppConstants.HANDLE_APP_EXIT:
                // Code 13 clears the service-call state and the waiting dialog before closing the
                // app.
                AppData.isServiceCall = false;
                mPresenter.cancelWaitingDialog();
                mPresenter.closeApp();
                break;
            case AppConstants.HANDLE_GET_FORMS:
                ExchangeHandler.startExchange(AppData.licenseKey, AppData.reconnectRequired, this, mPresenter);
                break;
            case AppConstants.HANDLE_BARCODESCAN:
                // Only forms with a barcode field react. The scanned value replaces that field,
                // then the form's OnScanBarCode event runs with a new UUID as its request id,
                // which is also logged when barcode logging is on.
                if (AppData.UI_ValuesForm.containsKey("barcode")) {
                    UUID uuid = UUID.randomUUID();
                    AppData.UI_ValuesForm.put("barcode", AppData.barcode);
                    SoapObject event = mPresenter.getEvent("OnScanBarCode", "OnScanBarCode", "");
                    // If the form has no such event, the value stays stored but nothing is
                    // executed.
                    if (!(event == null)) {
                        String requestUid = uuid.toString();
                        if (AppData.logSaveBarcode) {
                            Logger.saveEvent("Штрихкод. Обработка сканирования.", "Идентификатор события", requestUid);
                        }

                        mPresenter.Event_Exection(event, requestUid);
                    }
                }

                break;

            case AppConstants.HANDLE_CHANGE_NAMESPACE:
                // Code 17 swaps between the two namespace resources once and retries licensing
                // through code 1. A second 17 before code 11 clears the flag shows the connection
                // alert instead.
                if (!AppData.nameSpaceChanged) {
                    AppData.nameSpaceChanged = true;

                    if (AppData.logSaveSoap) {
                        Logger.saveEvent("Подключение. Смена неймспейса");
                    }

                    if (AppData.nameSpace.equals(AppData.mResources.getString(R.string.NAMESPACE))) {
                        AppData.nameSpace = AppData.mResources.getString(R.string.NAMESPACE_LEGACY);
                    } else {
                        AppData.nameSpace = AppData.mResources.getString(R.string.NAMESPACE);
                    }

                    // Saved to preferences so the chosen namespace is still used after a restart.
                    AppData.editPref("nameSpace", AppData.nameSpace);
                    sendEmptyMessage(1);
                } else {
                    mPresenter.showConnectionAlertDialog();
                }
                break;

            case AppConstants.HANDLE_SHOW_WAITING_DIALOG:
                mPresenter.showWaitingDialog();
                break;
            case AppConstants.HANDLE_CANCEL_WAITING_DIALOG:
                AppData.isServiceCall = false;
                mPresenter.cancelWaitingDialog();
                break;
            case AppConstants.HANDLE_ADD_PHOTO:
                // Requires AppData.cameraHandler to be set before this code is sent.
                AppData.cameraHandler.sendEmptyMessage(AppConstants.REQUEST_CODE_NEW_PICTURE);

                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                break;
            case AppConstants.HANDLE_SHOW_IMAGE_DIALOG_FRAGMENT:
                mPresenter.showImageFragmentDialog();
                break;

            case AppConstants.HANDLE_SHOW_RESTART_DIALOG:
                // Code 30 shows the restart dialog after a one-second delay instead of at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.showRestartDialog();
                    }
                }, 1000L);

                break;

            case 21:
                // Code 21 repeats the SLK capture with the same settings check as the code 15
                // refresh, after one second and without the connection test.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (AppData.profileLicense.isLicenseUseSLK()) {
                            if (!AppData.profileLicense.getLicensePort().equals("") && !AppData.profileLicense.getLicenseLogin().equals("") && !AppData.profileLicense.getLicensePass().equals("")) {
                                new SLKCaptureTask(mPresenter, true).execute(mapUrls);
                            } else {
                                mPresenter.showLicConnectionAlertDialog();
                            }
                        }
                    }
                }, 1000L);

                break;
            case AppConstants.HANDLE_PRINT_LABEL:
                // The label is the only map entry, under this key. The waiting dialog is closed as
                // soon as execute returns.
                mapUrls.put(AppConstants.URL_LABEL, AppData.label);
                new BTPrintTask(mPresenter).execute(mapUrls);

                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                break;

            case AppConstants.HANDLE_STATUS_UPDATE:

                // Each 22 replaces both fields. A start queued by an earlier 22 stays pending and
                // can no longer be removed by 23, so send 23 before a second 22.
                statusThreadHandler = new Handler();

                statusThreadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AppData.statusThread = new StatusThread(mPresenter, mPresenter.getCallHandler());
                        AppData.statusThread.start();
                    }
                };

                // statusDelay is in seconds; a value of 5, for example, gives 5000 ms. The thread
                // receives the presenter's call handler.
                statusThreadHandler.postDelayed(statusThreadRunnable, AppData.statusDelay * 1000);

                break;

            case AppConstants.HANDLE_STATUS_OUT:

                // First removes a start that has not run yet, then interrupts a thread that has
                // already started. Both steps are needed because the job may be at either stage.
                if (statusThreadHandler != null && statusThreadRunnable != null) {
                    statusThreadHandler.removeCallbacks(statusThreadRunnable);

                    statusThreadHandler = null;
                    statusThreadRunnable = null;
                }

                if (AppData.statusThread != null) {
                    AppData.statusThread.interrupt();
                }

                break;

            case AppConstants.HANDLE_EXCHANGE_TASK_UPDATE:

                // Same scheme as code 22, for the exchange-task thread.
                exchangeTaskThreadHandler = new Handler();

                exchangeTaskThreadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AppData.exchangeTaskThread = new ExchangeTaskThread(mPresenter, mPresenter.getCallHandler());
                        AppData.exchangeTaskThread.start();
                    }
                };

                // exchangeTaskDelay is in seconds, converted to milliseconds here.
                exchangeTaskThreadHandler.postDelayed(exchangeTaskThreadRunnable, AppData.exchangeTaskDelay * 1000);

                break;

            case AppConstants.HANDLE_EXCHANGE_TASK_UPDATE_STOP:

                // Same two-stage cancel as code 23, for the exchange-task job.
                if (exchangeTaskThreadHandler != null && exchangeTaskThreadRunnable != null) {
                    exchangeTaskThreadHandler.removeCallbacks(exchangeTaskThreadRunnable);

                    exchangeTaskThreadHandler = null;
                    exchangeTaskThreadRunnable = null;
                }

                if (AppData.exchangeTaskThread != null) {
                    AppData.exchangeTaskThread.interrupt();
                }

                break;

            case AppConstants.HANDLE_RESTART_RECEIVER:

                // Re-registers the scan receiver if one exists, then posts 26 again. The period is
                // 600000 ms per unit of statusDelay, so 2 gives twenty minutes, and nothing in
                // this class removes that repeating post.
                if (mPresenter.mScanReceiver != null) {
                    mPresenter.registerScanReceiver();
                }
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sendEmptyMessage(AppConstants.HANDLE_RESTART_RECEIVER);
                                              }
                                          }, AppData.statusDelay * 600000
                );

                break;

            case AppConstants.HANDLE_MESSAGE:
                // Message and signal are single-use: the text is emptied after display, and the
                // signal is reset after the alarm sounds.
                mPresenter.showMessage(AppData.message);
                AppData.message = "";
                if (AppData.signal) {
                    Advanced.Alarm(mContext);
                    // Reached only when signal is true, so the toggle always sets it back to
                    // false.
                    AppData.signal = !AppData.signal;
                }
                break;

            case AppConstants.HANDLE_SEND_PHOTO_TO_SERVER:
                // On a separate thread, waits five seconds and then deletes the product photo
                // through SOAP. An interrupt only shortens the wait.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SOAP.DeletePicture(mContext.getString(R.string.photo_product), "");
                    }
                }).start();
                break;

            case AppConstants.HANDLE_CONTROL_INTERCEPT_STOP:
                // Code 33 ends the control-interception state set by a JSON fault in code 9 and
                // closes its dialog.
                AppData.controlIntercepted = false;
                mPresenter.cancelControlInterceptedAlertDialog();
                break;

            case AppConstants.HANDLE_SHOW_INVALID_SETTINGS_DIALOG:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The invalid settings text is shown one second later and then emptied.
                        mPresenter.showInvalidSettingsDialog(AppData.incorrectParams);
                        AppData.incorrectParams = "";
                    }
                }, 1000L);
                break;
            case AppConstants.HANDLE_EXTERNAL_INTENT:
                mPresenter.execExternalIntent();
                break;

            case AppConstants.SHOW_ERROR:
                // The step error is suppressed while control is intercepted.
                if (!AppData.controlIntercepted) {
                    mPresenter.showError(mContext.getString(R.string.error_step1) + mContext.getString(R.string.error_steps) + mContext.getString(R.string.error_step3));
                }
                break;

            default:
                // Codes with no case, such as 10 or 25, close the waiting dialog and report the
                // code number. The step error follows unless control is intercepted.
                sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
                mPresenter.showError(mContext.getString(R.string.message_in) + Integer.toString(input.what));
                if (!AppData.controlIntercepted) {
                    mPresenter.showError(mContext.getString(R.string.error_step1) + mContext.getString(R.string.error_steps) + mContext.getString(R.string.error_step3));
                }
                break;
        }
    }
}

/*
 * A worker thread that runs one exchange with the SOAP server for the UI and reports back through
 * integer messages on a CallHandler. The constructor records whether this is a start-up run and
 * which event is pending. run() then takes one of two paths. The start-up path can refresh
 * server-side settings through GetCurrentSettings and then loads the first form through GetForms.
 * The event path walks the pending event tree, checks its Condition and GroupConditions nodes, and
 * executes the Action nodes under them. All results go into static AppData fields that other
 * threads share, so the order in which those fields are written matters to the UI.
 */
package sellalix.ru.wms4client.SOAP;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.Network.ExchangeTaskThread;
import sellalix.ru.wms4client.Network.StatusNowThread;
import sellalix.ru.wms4client.Network.StatusThread;
import sellalix.ru.wms4client.Printer.Ipp.SaveFileOnPrint;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.TextParser;
import sellalix.ru.wms4client.Work.MainPresenter;

/**
 * Each run reads AppData state that the constructor captured, not the state at the time start() is
 * called.
 */
public class SOAP_Event_Dispatcher extends Thread {

    /**
     * Replaced by a fresh list at the start of every execEvent call, including each recursive
     * call.
     */
    ArrayList<SoapObject> arrayListForAction = new ArrayList<>();
    Boolean flagSendStatus = true;
    private CallHandler mCallHandler;
    private Context mContext;
    private MainPresenter mPresenter;
    /**
     * Starts as a random UUID and is replaced by a non-empty constructor argument; it only tags
     * log entries.
     */
    private String id = UUID.randomUUID().toString();
    /**
     * Chooses the branch in run(): true means the start-up sequence, false means executing the
     * stored soapEvent.
     */
    private boolean isStart = false;
    /**
     * The pending event as it was when the dispatcher was built; later changes to
     * AppData.soapEvent do not reach this run.
     */
    private SoapObject soapEvent = null;

    /**
     * The presenter supplies the Context used for file paths and string resources, and is passed
     * on to the status and exchange threads. The id must be non-null because isEmpty() is called
     * on it.
     */
    SOAP_Event_Dispatcher(CallHandler handler, MainPresenter presenter, String id) {
        this.mCallHandler = handler;
        this.mContext = presenter.getContext();
        this.mPresenter = presenter;
        // The event path is taken only when AppData.isStart and AppData.reconnectRequired are both
        // false and an event is waiting. If any of the three conditions holds, the run falls back
        // to a full start-up.
        this.isStart = AppData.isStart || AppData.reconnectRequired || AppData.soapEvent == null;
        this.soapEvent = AppData.soapEvent;

        // An empty id keeps the random UUID, so every dispatcher still gets a distinct tag in the
        // log.
        if (!id.isEmpty()) {
            this.id = id;
        }

        if (AppData.logSaveEvents)
            Logger.saveEvent("Событие. Создан поток обработки.", "Идентификатор потока", this.id);
    }

    @Override
    public void run() {

        // setDefaultUncaughtExceptionHandler is static, so this handler serves every thread in the
        // process, not just this one. Each dispatcher run installs it again.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The crash folder is the app's external files directory followed by the
                // crashDirectory string resource.
                File rootPath = mContext.getExternalFilesDir(null);
                //проверяем, есть ли доступ на externalStorage
                File path = new File(rootPath.getAbsolutePath()+mContext.getString(R.string.crashDirectory));

                // If the folder is missing and cannot be created, the crash is not recorded.
                if (!path.exists() && !path.mkdirs()) return;

                try {
                    // All crashes go into one crash.txt file, each on a new line that starts with
                    // the timestamp.
                    File file = new File(path, "crash.txt");
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    // The timestamp uses day.month.year and 24-hour time in the device's default
                    // locale.
                    String sDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                    // The second FileWriter argument is true, so crash.txt is opened in append
                    // mode and earlier crash entries are kept.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                    writer.newLine();//Переходим на новую строку
                    writer.write(sDate+" - "+stringWriter.toString());
                    writer.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(thread, e);
            }
        });

        // Message 18 is sent only while reconnectionTryCount is zero, so retries do not send it
        // again.
        if (AppData.reconnectionTryCount == 0)
            mCallHandler.sendEmptyMessage(AppConstants.HANDLE_SHOW_WAITING_DIALOG);
        // Start-up path: it may refresh server settings and then either loads the first form or
        // stops after applying new server parameters.
        if (isStart) {
            if (AppData.logSave)
                Logger.saveEvent("Подключение", "Инициализация параметров подключения при старте системы", "Идентификатор потока", id);

            SoapObject get_Current_Settings;

            // Settings are refreshed only when isFromSettings is set. The flag is cleared at the
            // end of this branch, so the refresh happens once per request.
            if (AppData.isFromSettings) {
                // Both flags are reloaded from per-profile preference keys, defaulting to true.
                // The configuration version is blanked in memory and in preferences before the
                // request, so a failed request leaves it empty.
                AppData.isCentralParams = AppData.preferences.getBoolean("isCentralParams" + AppData.profile_name, true);
                AppData.serverParamsSupported = AppData.preferences.getBoolean("serverParamsSupported" + AppData.profile_name, true);
                AppData.configurationVersion = "";
                AppData.editPref("configurationVersion", "");

                get_Current_Settings = SOAP.GetCurrentSettings();
                Log.d("checkChangeSettings", "Запрос текущих настроек");

                // A null response switches the client to the old method set. The settings flags
                // stay as loaded, and getStart still runs.
                if (get_Current_Settings == null) {
                    Log.d("checkChangeSettings", "GetCurrentSettings response==null");
                    AppData.isOldMethods = true;
                } else {
                    AppData.isOldMethods = false;
                    SOAP_Parser Soap_Parser = new SOAP_Parser();
                    ContentValues Current_Settings = Soap_Parser.getValuesForm(get_Current_Settings);

                    // Two preference flags depend on the server's configuration version.
                    if (Current_Settings.containsKey("ConfigurationVersion")) {
                        String configurationVersion = Current_Settings.getAsString("ConfigurationVersion");
                        Log.d("checkChangeSettings", "ConfigurationVersion " + configurationVersion);
                        AppData.configurationVersion = configurationVersion;
                        AppData.editPref("configurationVersion", configurationVersion);

                        try {
                            // A version that is not numeric is only logged, and both flags keep
                            // the values just loaded from preferences.
                            int check_ver = Integer.parseInt(configurationVersion);

                            // For example, "5010200" is below the threshold, so both flags become
                            // false and are saved. "5010201" enables serverParamsSupported and
                            // takes isCentralParams from preferences, defaulting to true.
                            if (check_ver < 5010201) {
                                AppData.serverParamsSupported = false;
                                AppData.editPref("serverParamsSupported" + AppData.profile_name, AppData.serverParamsSupported);

                                AppData.isCentralParams = false;
                                AppData.editPref("isCentralParams" + AppData.profile_name, AppData.isCentralParams);
                            } else {
                                AppData.serverParamsSupported = true;
                                AppData.editPref("serverParamsSupported" + AppData.profile_name, AppData.serverParamsSupported);
                                AppData.isCentralParams = AppData.preferences.getBoolean("isCentralParams" + AppData.profile_name, true);
                            }
                        } catch (NumberFormatException nfe) {
                            Log.d("checkChangeSettings", "ConfigurationVersion format exception");
                        }
                    } else {
                        // A response with no ConfigurationVersion is handled like a server below
                        // the threshold: both flags are turned off and saved.
                        AppData.serverParamsSupported = false;
                        AppData.editPref("serverParamsSupported" + AppData.profile_name, AppData.serverParamsSupported);

                        AppData.isCentralParams = false;
                        AppData.editPref("isCentralParams" + AppData.profile_name, AppData.isCentralParams);
                    }

                    // если используются центральные параметры, получаем их с сервера
                    if (AppData.isCentralParams) {
                        // Central parameters are applied only if isCentralParams is still true
                        // after the version check above.
                        if (Current_Settings.containsKey("ClientParameters")) {
                            String clientParameters = Current_Settings.getAsString("ClientParameters");
                            // не получили настройки
                            if (clientParameters.equals("")) {
                                // An empty ClientParameters string turns central parameters off
                                // for this profile and saves that choice.
                                AppData.isCentralParams = false;
                                AppData.editPref("isCentralParams" + AppData.profile_name, AppData.isCentralParams);
                            } else {
                                // If CodeParser reports the parameters identical to the current
                                // ones, nothing is applied and getStart runs as usual.
                                boolean change_setting = CodeParser.isSettingsDifferent(clientParameters);

                                // настройки различаются
                                if (change_setting) {
                                    // меняем контекст из настроек системы
                                    AppData.isServerParams = true;
                                    // isServerParams is set just before this call. It tells run()
                                    // below to skip getStart in this pass and reset the flag
                                    // instead.
                                    CodeParser.parsConfig(mContext, clientParameters);

                                    // The value returned by isValidConfig picks the message: an
                                    // empty string sends 30, anything else sends 34.
                                    String invalidParams = CodeParser.isValidConfig(mContext, clientParameters);
                                    if (invalidParams.isEmpty()) {
                                        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_SHOW_RESTART_DIALOG);
                                    } else {
                                        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_SHOW_INVALID_SETTINGS_DIALOG);
                                    }

                                }
                            }
                        } else {
                            AppData.isCentralParams = false;
                            AppData.editPref("isCentralParams" + AppData.profile_name, AppData.isCentralParams);
                        }
                    }
                }
            }

            // The first form is requested only when no new server configuration was applied in
            // this run.
            if (!AppData.isServerParams) {
                getStart();
            } else {
                AppData.isServerParams = false;
            }

            // Cleared after either outcome, so the next start-up does not request settings again.
            AppData.isFromSettings = false;
        } else {
            // Event path. On failure the event stays in AppData and reconnectRequired is set,
            // which sends the next dispatcher down the start-up path. On success the stored event
            // is cleared.
            AppData.reconnectRequired = !execEvent(soapEvent);
            if (!AppData.reconnectRequired)
                AppData.soapEvent = null;
        }
        // Message 19 goes straight through the handler on every path, whatever the outcome. Unlike
        // the sendEmptyMessage wrapper, this call does not check the interrupt flag.
        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_CANCEL_WAITING_DIALOG);
    }

    /**
     * Loads the first form and its values and stores them in AppData. It marks the device active,
     * sends message 11, and starts the status and exchange threads the first time it succeeds. If
     * GetForms returns null, it sends 17 when soapFaultString contains either of two format-error
     * phrases and 9 otherwise. In that case reconnectRequired is left unchanged.
     */
    private void getStart() {
        if (AppData.logSaveSoap)
            Logger.saveEvent("Подключение", "Запрос на получение стартовых данных.", " Идентификатор потока", id);

        SoapObject getForms = SOAP.GetForms();

        if (AppData.logSaveSoap)
            Logger.saveEvent("Подключение", "Данные получены.", "Идентификатор потока", id);

        if (getForms != null) {

            SOAP_Parser Soap_Parser = new SOAP_Parser();
            SoapObject Operation;

            if (AppData.logSaveSystem)
                Logger.saveEvent("Система", "Разбор данных Operation");
            // The response is expected to hold Operation/Form/Events and a sibling ValuesForm. All
            // are cast to SoapObject.
            Operation = (SoapObject) getForms.getProperty("Operation");

            if (AppData.logSaveSystem)
                Logger.saveEvent("Система", "Разбор данных Form");
            // soapForm and soapEvents are replaced as a whole, so the UI and later events see only
            // the new form.
            AppData.soapForm = (SoapObject) Operation.getProperty("Form");

            if (AppData.logSaveSystem)
                Logger.saveEvent("Система", "Разбор данных Events");
            AppData.soapEvents = (SoapObject) AppData.soapForm.getProperty("Events");

            Log.d("GROUP_CONDITIONS_TEST","AppData.soapEvents "+AppData.soapEvents);
            if (AppData.logSaveSystem)
                Logger.saveEvent("Система", "Разбор данных ValuesForm");
            AppData.soapValuesForm = (SoapObject) getForms.getProperty("ValuesForm");

            AppData.soapValuesForm.hasProperty("ВыводитьПризнакНаличияФотоНоменклатуры");
            AppData.soapValuesForm.hasAttribute("ВыводитьПризнакНаличияФотоНоменклатуры");
            // UI_ValuesForm is the flat key-value view of the form data. SetValue, AddValue and
            // every Condition in later events read and write it.
            AppData.UI_ValuesForm = Soap_Parser.getValuesForm(AppData.soapValuesForm);

            AppData.UI_ValuesForm.getAsString("ВыводитьПризнакНаличияФотоНоменклатуры");

            // userID is always reassigned. It becomes the server value when non-empty and an empty
            // string when the value is empty or the key is missing.
            if (AppData.UI_ValuesForm.containsKey("ИдентификаторСотрудника")) {

                String value = AppData.UI_ValuesForm.getAsString("ИдентификаторСотрудника");
                if (!value.equals("")) {
                    Log.d("userId", "GetForms userId = " + value);
                    AppData.userID = value;
                }
                else {
                    AppData.userID = "";
                }
            }
            else {
               AppData.userID = "";
            }

            // когда ТСД переходит в активный режим, то его нужно доделать некоторые вещи (например. отправить уведомление о статусе)
            AppData.activeTSD = true;
            if (AppData.sendStatus) // если включена отправка статуса
                new StatusNowThread(mPresenter).start();

            // если включено сохранение информации о всех используемых формах
            if (AppData.logSaveForms) {
                // Builds a form tag from Операция, Страница and ТекущийПользователь, skipping
                // empty parts. Values "Op", "P1" and "U" give "Op/P1/U". With Операция empty, the
                // tag starts with "/", as in "/P1/U".
                StringBuilder sb = new StringBuilder();

                if (AppData.UI_ValuesForm.containsKey("Операция")) {
                    String value = AppData.UI_ValuesForm.getAsString("Операция");
                    if (!value.isEmpty())
                        sb.append(value);
                }

                if (AppData.UI_ValuesForm.containsKey("Страница")) {
                    String value = AppData.UI_ValuesForm.getAsString("Страница");
                    if (!value.isEmpty()) {
                        sb.append("/").append(value);
                    }
                }

                if (AppData.UI_ValuesForm.containsKey("ТекущийПользователь")) {
                    String value = AppData.UI_ValuesForm.getAsString("ТекущийПользователь");
                    if (!value.isEmpty()) {
                        sb.append("/").append(value);
                    }
                }

                Logger.saveEvent("Форма", "Инициализация", "Идентификатор формы", sb.toString());
            }

            // Sent after all AppData fields are filled, so the form that opens sees the new data.
            sendEmptyMessage(AppConstants.HANDLE_DRAW_FORM);           // откроем соответствующую полученным данным форму
            AppData.reconnectRequired = false;

            // в первый раз создаем потоки обмена заданиями и проверкой статуса ТСД
            if (AppData.isFirstCallStatusTsd) {

                AppData.statusThread = new StatusThread(mPresenter, mCallHandler);
                AppData.statusThread.start();

                AppData.exchangeTaskThread = new ExchangeTaskThread(mPresenter, mCallHandler);
                AppData.exchangeTaskThread.start();
            }
            AppData.isFirstCallStatusTsd = false;

        } else {
            //Проверяем ошибку, на неверный формат конфигурации
            if (AppData.soapFaultString.contains("Неверный формат") || AppData.soapFaultString.contains("Неправильний формат"))
                sendEmptyMessage(AppConstants.HANDLE_CHANGE_NAMESPACE);
            else
                sendEmptyMessage(AppConstants.HANDLE_CONNECTION_ERROR);
        }
    }

    /**
     * Runs an event tree in document order and returns false as soon as an action fails. Nothing
     * runs unless AppData.licenseObtained is set. The first Condition or GroupConditions whose
     * subtree runs successfully stops the loop, so later siblings are skipped. Each call,
     * including recursive ones, clears saveCorrelationId and sends message 11 when it finishes
     * without failing.
     */
    private boolean execEvent(SoapObject soapEvent) {
        Boolean result = true;
        
        arrayListForAction = new ArrayList<>();
        int countProperty = soapEvent.getPropertyCount();

        Log.d("GROUP_CONDITIONS_TEST","soapEvent "+soapEvent);

        boolean firstElement = true;
        // firstItem remembers the index of the last Action that was attempted. After a failure
        // that is being retried, the next Action slot runs that index again.
        int firstItem = 0;

        // перебираем все свойства, до первого сработавшего условия
        for (int i = 0; i < countProperty; i++) {
            PropertyInfo pi = new PropertyInfo();
            SoapObject groupSoapEvent ;
            boolean isBreak = false;
            soapEvent.getPropertyInfo(i, pi);

            Log.d("GROUP_CONDITIONS_TEST","pi.name "+pi.name);
            if (pi.name.equals("Action") && AppData.licenseObtained) {

                // Normally each Action runs at its own index. A failure sends 28 and stops the
                // event, unless useLongOperation is set: then the flag is cleared and firstElement
                // becomes false.
                if (firstElement) {
                    firstItem = i;
                    firstElement = parseAction(soapEvent, i);
                    if (!firstElement){
                        if (AppData.useLongOperation){
                            // сбрасываем признак длительной операции, действие будет повторено
                            AppData.useLongOperation = false;
                        } else {
                            sendEmptyMessage(AppConstants.SHOW_ERROR); // Ошибка исполнения
                            return false;
                        }
                    }

                } else {
                    // Retry after a long operation: the failed action runs again in place of the
                    // current one. With actions A0, A1 and A2, if A0 fails this way, A1's turn
                    // reruns A0 and A1 itself never runs. A2 then runs normally.
                    result = parseAction(soapEvent, firstItem);
                    if (!result)
                        return result; //без сообщения об ощибке, т.к. оно уже отобразилось
                    firstElement = true;
                }
            }
            // A group's combined boolean result decides whether its own children are executed.
            if (pi.name.equals("GroupConditions") && AppData.licenseObtained) {
                groupSoapEvent = (SoapObject) soapEvent.getProperty(i);
                // если условие выполнилось, вызываем его
                Log.d("GROUP_CONDITIONS_TEST","------ execEvent GroupConditions -----");
                Boolean checkCondition = checkGroupCondition(groupSoapEvent);
                Log.d("GROUP_CONDITIONS_TEST","execEvent result "+checkCondition);
                if (checkCondition) {
                    // Any failure inside the subtree has already shown its error message, so it is
                    // passed up unchanged.
                    result = execEvent(groupSoapEvent);
                    if (!result)
                        return result; //без сообщения об ощибке, т.к. оно уже отобразилось
                    isBreak = true;
                }
            }
            if (pi.name.equals("Condition") && AppData.licenseObtained) {
                // обрабатываем условие
                groupSoapEvent = (SoapObject) soapEvent.getProperty(i);
                if (checkCondition(groupSoapEvent)) {
                    result = execEvent(groupSoapEvent);
                    if (!result)
                        return result; //без сообщения об ощибке, т.к. оно уже отобразилось
                    isBreak = true;
                }
            }
            // Only the first matching condition branch is taken. Actions placed after it in the
            // same node are skipped.
            if (isBreak) break;

        }
        // Clearing the correlation id means the next event's GetNewData calls start a new id.
        // Nested calls clear it too, so the id is shared only until the innermost matching subtree
        // has finished.
        AppData.saveCorrelationId = "";
        sendEmptyMessage(AppConstants.HANDLE_DRAW_FORM);

        return result;
    }

    /**
     * Builds a SOAP_Action from the child at the given index and returns whether it succeeded.
     */
    private boolean parseAction(SoapObject event, int index) {
        return execAction(new SOAP_Action(event, index));
    }

    /**
     * Dispatches on action.Type. An unknown type does nothing and counts as success. Only
     * NextStep, GetDynamicForm and GetNewData can fail; each sends message 9 and returns false
     * when the server returns null.
     */
    private boolean execAction(SOAP_Action action) {
        Boolean result = true;
        switch (action.Type) {

            case "NextStep":        // сменить страницу
                // Both the form name and the script name go through TextParser.getText before use.
                String nameForm = TextParser.getText(action.ItemName);
                String nameScript = TextParser.getText(action.Content);

                // Asking for the form that is already loaded does not contact the server; it only
                // refreshes through message 11.
                if (nameForm.equals(AppData.operationName) && nameScript.equals(AppData.formID)) {
                    // такой скрипт уже был, просто вызвать обработчик
                    sendEmptyMessage(AppConstants.HANDLE_DRAW_FORM);
                    break;
                }

                // The new names are stored before the request. If the request fails, they are
                // cleared, so retrying the same NextStep is not skipped.
                AppData.operationName = nameForm;
                AppData.formID = nameScript;

                if (AppData.logSaveSoap)
                    Logger.saveEvent("Подключение", "Запрос LoadFormByName.", "Идентификатор потока", id);

                SoapObject loadFormByName = SOAP.LoadFormByName(nameForm, nameScript);

                if (AppData.logSaveSoap)
                    Logger.saveEvent("Подключение", "Данные получены.", "Идентификатор потока", id);

                if (loadFormByName != null) {
                    AppData.soapForm = loadFormByName;
                    AppData.soapEvents = (SoapObject) AppData.soapForm.getProperty("Events");
                    Log.d("GROUP_CONDITIONS_TEST","AppData.soapEvents "+AppData.soapEvents);

                    sendEmptyMessage(AppConstants.HANDLE_DRAW_FORM);
                } else {
                    AppData.operationName = "";
                    AppData.formID = "";
                    sendEmptyMessage(AppConstants.HANDLE_CONNECTION_ERROR);
                    result = false;
                }
                break;

            case "GetDynamicForm":      // получить динамическую форму
                // The current names are cleared so that a later NextStep back to the previous form
                // is not skipped as a repeat.
                AppData.operationName = "";
                AppData.formID = "";
                if (AppData.logSaveSoap)
                    Logger.saveEvent("Подключение", "Запрос GetDynamicForm.", "Идентификатор потока", id);

                SoapObject getDynamicForm = SOAP.GetDynamicForm();

                if (AppData.logSaveSoap)
                    Logger.saveEvent("Подключение", "Данные получены.", "Идентификатор потока", id);

                if (getDynamicForm != null) {
                    AppData.soapForm = getDynamicForm;
                    AppData.soapEvents = (SoapObject) AppData.soapForm.getProperty("Events");
                    Log.d("GROUP_CONDITIONS_TEST","AppData.soapEvents "+AppData.soapEvents);

                    sendEmptyMessage(AppConstants.HANDLE_DRAW_FORM);
                } else {
                    sendEmptyMessage(AppConstants.HANDLE_CONNECTION_ERROR);
                    result = false;
                }
                break;

            case "addPhoto":
                // ItemName is stored as given, without going through TextParser, for the handler
                // of message 20.
                AppData.currentCollectionName = action.ItemName;
                sendEmptyMessage(AppConstants.HANDLE_ADD_PHOTO);
                break;

            case "SetValue":
                String sValue = TextParser.getText(action.Content);

                // Overwrites the form value for ItemName with the text from Content.
                AppData.UI_ValuesForm.put(action.ItemName, sValue);
                break;

            // Content is added to the current form value under ItemName. Both "int" and "float"
            // are summed as floats and stored with Float.toString, so "3" plus "2" becomes "5.0".
            // A comma decimal works too: "1,5" plus "2" gives "3.5". "String" appends, so "AB"
            // with "C" gives "ABC". Any other type leaves the value unchanged.
            case "AddValue": {
                String addedValue = TextParser.getText(action.Content);
                String currentValue = AppData.UI_ValuesForm.getAsString(action.ItemName);

                String typeValue = action.TypeValue;

                switch (typeValue) {
                    case "int":
                        // An empty operand counts as zero, so adding to an empty field just stores
                        // the increment.
                        if (addedValue.isEmpty())
                            addedValue = "0";
                        if (currentValue.isEmpty())
                            currentValue = "0";
                        addedValue = addedValue.replace(',', '.');
                        currentValue = currentValue.replace(',', '.');
                        float fAddedValue = Float.parseFloat(addedValue);
                        float fCurrentValue = Float.parseFloat(currentValue);
                        float fAllValue = fAddedValue + fCurrentValue;
                        AppData.UI_ValuesForm.put(action.ItemName, Float.toString(fAllValue));
                        break;
                    case "float":
                        if (addedValue.isEmpty())
                            addedValue = "0.0";
                        if (currentValue.isEmpty())
                            currentValue = "0.0";
                        addedValue = addedValue.replace(',', '.');
                        currentValue = currentValue.replace(',', '.');
                        float fAddedValueFloat = Float.parseFloat(addedValue);
                        float fCurrentValueFloat = Float.parseFloat(currentValue);
                        float fAllValueFloat = fAddedValueFloat + fCurrentValueFloat;
                        AppData.UI_ValuesForm.put(action.ItemName, Float.toString(fAllValueFloat));
                        break;
                    case "String":
                        AppData.UI_ValuesForm.put(action.ItemName, currentValue + addedValue);
                        break;
                }
            }
            break;

            // Fetches new form data for the current form and replaces the local form values with
            // the server's reply.
            case "GetNewData": {
                // получить данные формы
                String guid = UUID.randomUUID().toString();
                // The first GetNewData in an event creates a GUID and remembers it. Later
                // GetNewData calls reuse it until execEvent clears it, so every request in one
                // event carries the same ИдентификаторВызова.
                if (AppData.saveCorrelationId.equals("")) {
                    AppData.UI_ValuesForm.put("ИдентификаторВызова", guid);
                    AppData.saveCorrelationId = guid;
                } else {
                    AppData.UI_ValuesForm.put("ИдентификаторВызова", AppData.saveCorrelationId);
                    guid = AppData.saveCorrelationId;
                }

                if (AppData.logSaveSoap)
                    Logger.saveEvent("Подключение", "Запрос GetData.", "Идентификатор потока", id);

                SoapObject getData = SOAP.GetData(guid);

                if (AppData.logSaveSoap)
                    Logger.saveEvent("Подключение", "Данные получены.", "Идентификатор потока", id);

                if (getData != null) {
                    // The response replaces UI_ValuesForm entirely. Values set locally by earlier
                    // SetValue or AddValue actions survive only if the server sends them back.
                    AppData.soapValuesForm = getData;

                    AppData.UI_ValuesForm = new SOAP_Parser().getValuesForm(getData);

                    // ТекущийПользователь is only logged here and is not stored.
                    if (AppData.UI_ValuesForm.containsKey("ТекущийПользователь")) {
                        String value = AppData.UI_ValuesForm.getAsString("ТекущийПользователь");
                        if (!value.equals("")) {
                            Log.d("user123", "valueUser = " + value);
                        }
                    }

                    // Updated the same way as in getStart: the server value when non-empty,
                    // otherwise an empty string.
                    if (AppData.UI_ValuesForm.containsKey("ИдентификаторСотрудника")) {
                        String value = AppData.UI_ValuesForm.getAsString("ИдентификаторСотрудника");
                        if (!value.equals("")) {
                            Log.d("userId", "userId = " + value);
                            AppData.userID = value;
                        }
                        else {
                            AppData.userID = "";
                        }
                    }
                    else {
                        AppData.userID = "";
                    }

                    //После получения данных, проверяем на наличие печати
                    if (AppData.UI_ValuesForm.containsKey("printID")) {
                        String printIds = AppData.UI_ValuesForm.getAsString("printID");
                        if (!printIds.equals("")) {
                            final String[] arrayIdPrint = printIds.split(",");

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    for (String s : arrayIdPrint) {

                                        SoapObject soapObject = SOAP.GetPrint(s);

                                        // A null GetPrint response skips that id without any
                                        // message.
                                        if (soapObject != null) {
                                            SOAP_Parser Soap_Parser = new SOAP_Parser();

                                            ContentValues cvPrint = Soap_Parser.getValuesForm(soapObject);

                                            String printerName = cvPrint.getAsString("PrinterName");
                                            String quantity = cvPrint.getAsString("Quantity");
                                            String pdf = cvPrint.getAsString("pdf");
                                            String printerIP = cvPrint.getAsString("PrinterIP");
                                            String protocol = cvPrint.getAsString("Protocol");

                                            // Printing needs both the PDF data and a printer IP.
                                            // If either is empty, a print error message is sent to
                                            // the server instead.
                                            if (!pdf.equals("") && !printerIP.equals("")) {
                                                new SaveFileOnPrint().printAndSaveFile(mContext, pdf, printerName, quantity, printerIP, protocol);
                                                try {
                                                    // After each print is submitted, the thread pauses
                                                    // two seconds before handling the next id.
                                                    TimeUnit.MILLISECONDS.sleep(2000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                SOAP.AddMessage(mContext.getString(R.string.print_pdf_error1));
                                            }
                                        }
                                    }
                                }
                            }).start();

                        }
                    }

                    // The cached file is deleted first, so an old picture never stays on screen.
                    // "NoPicture" sends 35 at once. An empty string sends nothing. Any other value
                    // is decoded and written on a background thread, which then sends 35 whether
                    // or not the write succeeded.
                    if (AppData.UI_ValuesForm.containsKey("СтрокаКартинкиBase64")) {
                        String imageStr = AppData.UI_ValuesForm.getAsString("СтрокаКартинкиBase64");

                        final File file;
                        // The picture file is always the same path, image/image under the app
                        // cache directory, and each new picture overwrites it.
                        final File imageDir = new File(mContext.getCacheDir().getAbsolutePath()+"/image/");

                        file= new File(imageDir, "image");
                        if(file.exists()){ file.delete(); }

                        if (imageStr.equals("NoPicture")) {
                            sendEmptyMessage(AppConstants.HANDLE_SHOW_IMAGE_DIALOG_FRAGMENT);
                        } else if (!imageStr.equals("")) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!imageDir.exists()) {
                                            imageDir.mkdirs();
                                        }

                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }

                                        // The string is decoded with Android's Base64.DEFAULT
                                        // flags.
                                        byte[] data = Base64.decode(imageStr, Base64.DEFAULT);

                                        OutputStream fos = new FileOutputStream(file);
                                        fos.write(data);
                                        fos.close();
                                    } catch (IOException e) {
                                            Log.e("ExternalStorage", "Error writing " + file, e);
                                            // A partly written file is removed, so readers never
                                            // see a truncated picture.
                                            if(file.exists()){ file.delete(); }
                                    }

                                    sendEmptyMessage(AppConstants.HANDLE_SHOW_IMAGE_DIALOG_FRAGMENT);
                                }
                            }).start();
                        }
                    }
                } else {
                    sendEmptyMessage(AppConstants.HANDLE_CONNECTION_ERROR);
                    result = false;
                }
            }
            break;

            case "SendImageToServer":
                // The handler for message 27 does the sending; this action itself always succeeds.
                sendEmptyMessage(AppConstants.HANDLE_SEND_PHOTO_TO_SERVER);
                break;

            case "PlaySound":                // воспроизвести звук
                // The sound name goes through TextParser before it is stored for the handler of
                // message 12.
                AppData.sound = TextParser.getText(action.Content);
                sendEmptyMessage(AppConstants.HANDLE_PLAY_SOUND);
                break;

            case "Exit":
                sendEmptyMessage(AppConstants.HANDLE_APP_EXIT);
                break;

            case "Print":
                // The label text goes through TextParser and is stored in AppData.label before
                // message 105 is sent.
                AppData.label = TextParser.getText(action.Content);
                sendEmptyMessage(AppConstants.HANDLE_PRINT_LABEL);
                break;

        }
        return result;
    }

    /**
     * Reads the LValue, Expression, RValue and TypeValue attributes through TextParser.getText and
     * compares them. TypeValue is lowercased, so "Int" and "int" behave the same.
     */
    private boolean checkCondition(SoapObject condition) {
        boolean result = false;
        String rValue = TextParser.getText(condition.getAttributeAsString("RValue"));
        String expression = TextParser.getText(condition.getAttributeAsString("Expression"));
        String lValue = TextParser.getText(condition.getAttributeAsString("LValue"));
        String typeValue = TextParser.getText(condition.getAttributeAsString("TypeValue")).toLowerCase();

        TextParser.getText(condition.getAttributeSafelyAsString("Group"));
        TextParser.getText(condition.getPropertySafelyAsString("Group"));

        result = execExpression(lValue, expression, rValue, typeValue);
        return result;
    }

    /**
     * Evaluates one comparison on text values that have already been resolved. "==" and "!="
     * compare strings exactly, and an RValue of "null" stands for an empty LValue. The ordering
     * operators need TypeValue "int", "float" or "date"; any other type gives false. "Contains" is
     * a case-sensitive substring test, and "ContainsToLowercase" lowercases both sides first. Any
     * other expression is false.
     */
    private boolean execExpression(String lValue, String expression, String rValue, String typeValue) {
        // lValue           // одно значение (разыменованое)
        // expression       // что сравниваем
        // rValue           // другое значение (разыменованое)
        // typeValue        // тип данных

        if (expression.equals("==")) {
            // With RValue "null", an empty LValue makes "==" true and "!=" false.
            if (rValue.equals("null")) {
                return lValue.equals("");
            } else
                return (lValue.equals(rValue));
        }

        if (expression.equals("!=")) {
            if (rValue.equals("null")) {
                return (!lValue.equals(""));
            } else
                return !(lValue.equals(rValue));
        }

        // "int" and "float" are handled identically. Commas become dots, empty strings count as
        // zero, and the comparison is done in float with no truncation. For example, "2,5" >= "2"
        // is true, and "3.7" > "3" is true even under "int".
        if (expression.equals(">=") && typeValue != null) {
            Float fLValue, fRValue;
            String strLValue, strRValue;

            boolean result;

            switch (typeValue) {
                case "int": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue >= fRValue;
                    return result;
                }
                case "float": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue >= fRValue;
                    return result;
                }
                // Dates are parsed as day.month.year in the default locale, and an empty value
                // counts as the epoch. A value that fails to parse makes the result false. An
                // empty LValue against "01.01.2000" is therefore not >=.
                case "date":
                    result = false;
                    Date dLValue = null;
                    Date dRValue = null;
                    try {
                        if (lValue.equals(""))
                            dLValue = new Date(0);
                        else
                            dLValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(lValue);
                        if (rValue.equals(""))
                            dRValue = new Date(0);
                        else
                            dRValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(rValue);
                    } catch (ParseException e) {
                        result = false;
                    }
                    if (dLValue != null && dRValue != null) {
                        result = (dLValue.after(dRValue) || dLValue.equals(dRValue));
                    }
                    return result;
            }
        }

        // Same as the ">=" case, but strict: equal numbers or dates give false.
        if (expression.equals(">") && typeValue != null) {
            Float fLValue, fRValue;
            String strLValue, strRValue;

            boolean result;

            switch (typeValue) {
                case "int": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue > fRValue;
                    return result;
                }
                case "float": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue > fRValue;
                    return result;
                }
                case "date": {
                    result = false;
                    Date dLValue = null;
                    Date dRValue = null;
                    try {
                        if (lValue.equals(""))
                            dLValue = new Date(0);
                        else
                            dLValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(lValue);
                        if (rValue.equals(""))
                            dRValue = new Date(0);
                        else
                            dRValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(rValue);
                    } catch (ParseException e) {
                        result = false;
                    }
                    if (dLValue != null && dRValue != null) {
                        result = (dLValue.after(dRValue));
                    }
                    return result;
                }
            }
        }

        // Mirror of ">=": dates use before-or-equal, numbers use <= on floats.
        if (expression.equals("<=") && typeValue != null) {
            Float fLValue, fRValue;
            String strLValue, strRValue;

            boolean result;

            switch (typeValue) {
                case "int": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue <= fRValue;
                    return result;
                }
                case "float": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue <= fRValue;
                    return result;
                }
                case "date": {
                    result = false;
                    Date dLValue = null;
                    Date dRValue = null;
                    try {
                        if (lValue.equals(""))
                            dLValue = new Date(0);
                        else
                            dLValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(lValue);
                        if (rValue.equals(""))
                            dRValue = new Date(0);
                        else
                            dRValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(rValue);
                    } catch (ParseException e) {
                        result = false;
                    }
                    if (dLValue != null && dRValue != null) {
                        result = (dLValue.before(dRValue) || dLValue.equals(dRValue));
                    }
                    return result;
                }
            }
        }

        // Strict less-than, with the same parsing rules as the other ordering operators.
        if (expression.equals("<") && typeValue != null) {
            Float fLValue, fRValue;
            String strLValue, strRValue;

            boolean result;

            switch (typeValue) {
                case "int": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue < fRValue;
                    return result;
                }
                case "float": {
                    strLValue = lValue.replace(',', '.');
                    strRValue = rValue.replace(',', '.');
                    if (strLValue.isEmpty())  strLValue = "0";
                    if (strRValue.isEmpty())  strRValue = "0";
                    fLValue = Float.parseFloat(strLValue);
                    fRValue = Float.parseFloat(strRValue);
                    result = fLValue < fRValue;
                    return result;
                }
                case "date": {
                    result = false;
                    Date dLValue = null;
                    Date dRValue = null;
                    try {
                        if (lValue.equals(""))
                            dLValue = new Date(0);
                        else
                            dLValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(lValue);
                        if (rValue.equals(""))
                            dRValue = new Date(0);
                        else
                            dRValue = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(rValue);
                    } catch (ParseException e) {
                        result = false;
                    }
                    if (dLValue != null && dRValue != null) {
                        result = (dLValue.before(dRValue));
                    }
                    return result;
                }
            }
        }

        if (expression.equals("Contains")) {
            // Case-sensitive. An empty RValue is contained in any LValue, so the test is then
            // true.
            return (lValue.contains(rValue));
        }

        if (expression.equals("ContainsToLowercase")) {
            return (lValue.toLowerCase().contains(rValue.toLowerCase()));
        }
        return false;
    }

    /**
     * Combines the two sides of a group with "or" or "and". Both sides are always evaluated before
     * combining, with no short-circuit. Any other Expression, including differently capitalised
     * ones, gives false. For example, true "and" false is false, and true "or" false is true.
     */
    private boolean checkGroupCondition(SoapObject group) {
        boolean result = false;

        // LValue and RValue are expected as nested SoapObject children, not as attributes.
        SoapObject rValue = (SoapObject) group.getProperty("RValue");
        String expression = TextParser.getText(group.getAttributeAsString("Expression"));
        SoapObject lValue = (SoapObject) group.getProperty("LValue");

        Boolean LResult, RResult;

        Log.d("GROUP_CONDITIONS_TEST","checkGroupCondition LValue "+lValue.getName()+" Expression "+expression+" RValue "+rValue.getName());

        LResult = calculateGroupValueResult(lValue);
        Log.d("GROUP_CONDITIONS_TEST","checkGroupCondition LResult "+LResult);
        RResult = calculateGroupValueResult(rValue);
        Log.d("GROUP_CONDITIONS_TEST","checkGroupCondition RResult "+RResult);

        switch (expression) {
            case "or":
                result = LResult || RResult;
                break;
            case "and":
                result = LResult && RResult;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Dispatches on the element name. wmsGroupConditions recurses into another group, wmsCondition
     * runs a single comparison, and any other name counts as false.
     */
    private boolean calculateGroupValueResult(SoapObject value){
        boolean result = false;

        Log.d("GROUP_CONDITIONS_TEST","calculateGroupValueResult value.getName() "+value.getName());
        if (value.getName().equals("wmsGroupConditions")){
            result = checkGroupCondition( value);
            Log.d("GROUP_CONDITIONS_TEST","checkGroupCondition result "+result);
        }
        else if (value.getName().equals("wmsCondition")){
            Log.d("GROUP_CONDITIONS_TEST","checkCondition start");
            result = checkCondition( value);
            Log.d("GROUP_CONDITIONS_TEST","checkCondition result "+result);
        }

        return result;
    }
    /**
     * interrupted() is the static Thread.interrupted(), so it checks whichever thread is calling
     * and clears that thread's flag. When called from the image thread, it checks that helper
     * thread, not the dispatcher.
     */
    private void sendEmptyMessage(int what) {
        if (!interrupted()) // если поток прерван, не отправляем сообщения
            mCallHandler.sendEmptyMessage(what);
    }
    /**
     * Converts a comma decimal to a dot before parsing, so "1,25" gives 1.25. Text that is not a
     * number throws NumberFormatException.
     */
    private Float prepareFloatValue(String value) {
        Float result;
        String strValue;
        strValue = value.replace(',', '.');
        result = Float.parseFloat(strValue);
        return result;
    }
}

/*
 * Holds the client's global state in static fields, loading most of it from default shared
 * preferences, resources and the database in init. getInstance installs an uncaught-exception
 * handler that appends stack traces to crash.txt, then returns a lazily created singleton. Call
 * init on that instance before using any loaded field or calling editPref, removePref or
 * buildLicURL, which dereference preferences, profile and profileLicense. Every class and thread
 * shares these fields, and the only locking is around creating the singleton.
 */
package sellalix.ru.wms4client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.License.LegacyLicenseActivationManager;
import sellalix.ru.wms4client.Network.ExchangeTaskThread;
import sellalix.ru.wms4client.Network.StatusThread;
import sellalix.ru.wms4client.SOAP.SOAP_Event_Dispatcher;

/**
 * Only callHandler is per instance; every other field is static, so creating the singleton loads
 * nothing and values keep their declaration defaults until init runs.
 */
public class AppData {
    public static String apkVersion;

    public static Resources mResources;
    public static Handler cameraHandler;
    public static boolean isNSDResolving;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees an instance
     * fully constructed by another thread.
     */
    private static volatile AppData mInstance = null;
    public static File mExternalFilesDir;
    public CallHandler callHandler;

    public static boolean isStart, isEnterRow;
    public static ContentValues UI_ValuesForm;
    public static ContentValues UI_Elements;
    public static ArrayList<Integer> ImageId_list;
    public static int UI_ElementId;
    public static int UI_MenuItemId;
    public static EditText UI_Focus;
    public static boolean UI_Focus_Installed = false;
    public static boolean useLongOperation;
    public static int UI_DisplayWidth; //для localPrior
    public static int UI_LayoutWidth;  //для localPrior
    public static boolean scanQRCode;
    public static boolean flagTouched;
    public static UI_Manager sysUIManager;

    //Бар-код
    public static String barcodeScanAction, barcodeScanExtra, barcode, operationName, formID, label, QRCode;
    public static boolean barcodeScan, vibrateOnError, soundOnError, clearInput, replaceSpaceWith29,
            barcodeUseCamera, barcodeUseSDKScanner, barcodeUseKeyboardEventScanner;
    public static boolean clearInputOnError;
    public static boolean buildRelease;

    //Сертификат
    public static boolean disableSertSSL;
    public static boolean resultSSL;

    //Звук
    public static Uri currentPathSound, currentPathEnterSound;
    public static int currentUseSound, currentUseEnterSound;
    public static String mPathSound, mPathEnterSound;
    public static boolean setSound, setEnterSound;
    public static int usePositionEnter, usePositionError, mSelectedPosition;
    /**
     * Created at class load, unlike UI_ValuesForm and UI_Elements, which stay null until init
     * assigns them.
     */
    public static ArrayList<String> listSound = new ArrayList<>();
    public static ArrayList<String> listEnterSound = new ArrayList<>();
    public static String nameForListError, nameForListEnter;
    public static boolean createFolderSound;//если звуки еще не устанавливались создать папку sounds = true
    public static Uri outputFileUri = Uri.parse("");
    /**
     * The platform's default handler, taken when this class loads, before the app installs its
     * own; each of the app's crash handlers writes crash.txt and then hands the throwable on to it,
     * so that the process ends as it would without them.
     */
    public static Thread.UncaughtExceptionHandler systemExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Each call replaces the process-wide default uncaught-exception handler with a new one bound
     * to context, then returns the shared instance; it does not call init.
     */
    static AppData getInstance(final Context context) {
        // Register the handler
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Directory for crash stacktrace
                File stacktraceDirectory = new File(context.getExternalFilesDir(null).getAbsolutePath() + mResources.getString(R.string.crashDirectory));

                // If the directory is missing and cannot be created, the handler returns and the
                // crash is not recorded.
                if (!stacktraceDirectory.exists() && !stacktraceDirectory.mkdirs()) {
                    return;
                }

                try {
                    File f = new File(stacktraceDirectory, "crash.txt");
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    throwable.printStackTrace(printWriter);

                    String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());

                    // Opening with append set to true keeps earlier crashes; each one adds a new
                    // line, then the timestamp, " - " and the collected trace text.
                    BufferedWriter bos = new BufferedWriter(new FileWriter(f, true));
                    bos.newLine();
                    bos.write(date + " - " + writer.toString());
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(thread, throwable);
            }
        });

        // Double-checked locking: the first read skips the lock once the instance exists, and the
        // second read inside the lock stops two threads that both saw null from creating separate
        // instances.
        AppData result = mInstance; // singleton
        if (result == null) {
            synchronized (AppData.class) {
                result = mInstance;
                if (result == null) {
                    mInstance = result = new AppData(); // инициализация глобального класса
                }
            }
        }
        return result;
    }

    /**
     * Order matters here. preferences and mResources come first because almost every later line
     * reads them. dbHelper must exist before the profile and its license are loaded. buildLicURL
     * needs both profile and profileLicense. Calling init again reloads everything and replaces
     * handleMessage, UI_ValuesForm and UI_Elements with empty containers.
     */
    void init(Context context) {
        licenseType = 0;
        isStart = true;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mResources = context.getResources();
        mExternalFilesDir = context.getExternalFilesDir(null);
        demo = mResources.getBoolean(R.bool.demo);
        airwatch = mResources.getBoolean(R.bool.airwatch);
        dbHelper = new DBHelper(context);
        String defProfileName = mResources.getString(R.string.activity_settings_defaultProfile);

        // logSave is a master switch: when it is false, every per-category flag is forced to false
        // and logKeepDayCount to 1, whatever is stored under those keys.
        logSave = preferences.getBoolean("logSave", false);
        if (logSave) {
            logSaveBarcode = preferences.getBoolean("logSaveBarcode", false);
            logSaveEvents = preferences.getBoolean("logSaveEvents", false);
            logSaveForms = preferences.getBoolean("logSaveForms", false);
            logSaveLicensing = preferences.getBoolean("logSaveLicensing", false);
            logSaveSoap = preferences.getBoolean("logSaveSoap", false);
            logSaveSystem = preferences.getBoolean("logSaveSystem", false);
            logKeepPeriod = preferences.getBoolean("logKeepPeriod", false);
            logKeepDayCount = preferences.getInt("logKeepDayCount", 1);
        } else {
            logSaveBarcode = false;
            logSaveEvents = false;
            logSaveForms = false;
            logSaveLicensing = false;
            logSaveSoap = false;
            logSaveSystem = false;
            logKeepPeriod = false;
            logKeepDayCount = 1;
        }

        // With no stored choice, the name falls back to the default profile name from resources,
        // and that name then selects both the profile and its license settings.
        profile_name = preferences.getString("profile_name", defProfileName);
        profile = dbHelper.getProfile(profile_name);
        profile.buildUrl();

        firstRun = preferences.getBoolean("firstRun", true);
        deviceID = preferences.getString("IMEI", "");
        profileLicense = dbHelper.getProfileLicense(profile_name);
        licenseKey = preferences.getString("licenseKey", "");
        buildLicURL();
        barcodeScan = preferences.getBoolean("barcodeScan", false);
        barcodeScanAction = preferences.getString("barcodeScanAction", "");
        barcodeScanExtra = preferences.getString("barcodeScanExtra", "");
        vibrateOnError = preferences.getBoolean("vibrateOnError", false);
        soundOnError = preferences.getBoolean("soundOnError", false);
        clearInputOnError = preferences.getBoolean("clearInputOnError", false);
        clearInput = preferences.getBoolean("clearInput", false);
        barcodeUseCamera = preferences.getBoolean("useCamera", false);
        replaceSpaceWith29 = preferences.getBoolean("replaceSpaceWith29", false);
        barcodeUseSDKScanner = preferences.getBoolean("barcodeUseSDKScanner", false);
        barcodeUseKeyboardEventScanner = preferences.getBoolean("barcodeUseKeyboardEventScanner", false);

        disableSertSSL = preferences.getBoolean("disableSertSSL", false);
        //Звук
        currentUseSound = preferences.getInt("currentUseSound", 3333);
        currentUseEnterSound = preferences.getInt("currentUseEnterSound", 4444);
        // Unset sound locations default to the string "//"; error and enter sounds use separate
        // keys and fields.
        currentPathSound = Uri.parse(preferences.getString("currentPathSound", "//"));
        currentPathEnterSound = Uri.parse(preferences.getString("currentPathEnterSound", "//"));
        mPathSound = preferences.getString("mPathSound", "//");
        mPathEnterSound = preferences.getString("mPathEnterSound", "//");
        setSound = preferences.getBoolean("setSound", false);
        setEnterSound = preferences.getBoolean("setEnterSound", false);
        usePositionError = preferences.getInt("usePositionError", 0);
        usePositionEnter = preferences.getInt("usePositionEnter", 0);
        nameForListError = preferences.getString("nameForListError", "");
        nameForListEnter = preferences.getString("nameForListEnter", "");
        createFolderSound = preferences.getBoolean("createFolderSound", true);

        delay = preferences.getInt("delay", 1);
        timeout = preferences.getInt("timeout", 30);
        apkVersion = preferences.getString("apkVersion", "");

        androidVersion = preferences.getInt("androidVersion", 0);
        hasCamera = preferences.getBoolean("hasCamera", false);
        hasBluetooth = preferences.getBoolean("hasBluetooth", false);
        bluetoothEnabled = preferences.getBoolean("bluetoothEnabled", false);
        width = preferences.getInt("width", 0);  //размеры экрана
        height = preferences.getInt("height", 0);
        displayDiagonal = preferences.getFloat("displayDiagonal", 0);//диагональ экрана
        density = preferences.getFloat("density", 0);

        // These three keys are per profile, with the profile name appended to each key. For
        // example, a profile named Main keeps its flag under "isCentralParamsMain", so these
        // values must be read again after profile_name changes.
        isCentralParams = preferences.getBoolean("isCentralParams" + profile_name, true);
        serverParamsSupported = preferences.getBoolean("serverParamsSupported" + profile_name, true);
        settingsPassword = preferences.getString("settingsPassword" + profile_name, "");

        //exchangeTaskDelay
        exchangeTaskDelay = preferences.getInt("exchangeTaskDelay", 300);

        Advanced.createClient(10, 10, 10);
        // New empty containers on every init, so anything collected in them before is dropped.
        handleMessage = new ArrayList<>();
        UI_ValuesForm = new ContentValues();
        UI_Elements = new ContentValues();

        // Проверка наличия (true - валидный ключ)
        licenseObtained = LegacyLicenseActivationManager.checkKey(licenseKey, deviceID);
        if (logSaveLicensing) {
            Logger.saveEvent("Лицензирование. Сохраненный ключ", licenseKey);
            Logger.saveEvent("Лицензирование. Валидация", Boolean.toString(licenseObtained));
        }

        //localPrior
        UI_DisplayWidth = preferences.getInt("displayWidth", 0);

        //NSD
        nameSpace = preferences.getString("nameSpace", mResources.getString(R.string.NAMESPACE));
        nameSpaceChanged = false;
        isNSDResolving = false;
        profile_list = dbHelper.getProfileList();


    }

    //Useful methods
    public static void editPref(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value); //конструкция Keys
        editor.apply();
    }

    public static void editPref(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value); //конструкция Keys
        editor.apply();
    }

    public static void editPref(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value); //конструкция Keys
        editor.apply();
    }

    public static void editPref(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value); //конструкция Keys
        editor.apply();
    }

    public static void removePref(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public static void setLicenseObtained(Boolean licenseObtained) {
        AppData.licenseObtained = licenseObtained;
    }

    public static int licenseType = 0;

    /**
     * The URL always uses the http scheme and the path /api/sessions. An empty license server
     * falls back to profile.server, and an empty license port falls back to 9099. For example,
     * with both license fields empty and profile.server set to srv, the result has host srv, port
     * 9099 and path /api/sessions. The result is stored rather than computed on read, so call this
     * again after the profile or its license settings change.
     */
    public static void buildLicURL() {
        String strLicenseURL = "http://";
        strLicenseURL = strLicenseURL + (profileLicense.getLicenseServer().isEmpty() ? profile.server : profileLicense.getLicenseServer()) + ":" +
                (profileLicense.getLicensePort().isEmpty() ? "9099" : profileLicense.getLicensePort()) + "/api/sessions";
        licenseURL = strLicenseURL;
    } // buildLicURL

    //Profile
    public static ArrayList<String> profile_list;
    public static String profile_name;
    public static Profile profile;
    public static ProfileLicense profileLicense;

    public static SharedPreferences preferences;
    public static DBHelper dbHelper;
    public static SoapObject soapForm, soapValuesForm, soapEvent, soapEvents;
    public static SoapFault soapFault;
    /**
     * Only soapFaultStringDetails receives the initializer, so soapFaultString starts as null.
     */
    public static String soapFaultString, soapFaultStringDetails = "";

    public static String saveCorrelationId = "";

    //Parameters
    public static boolean firstRun;
    public static boolean setNewSettings;

    public static String licenseKey, licenseURL;

    //Логирование
    public static boolean logSave, logSaveBarcode, logSaveEvents, logSaveForms, logSaveLicensing,
            logSaveSoap, logSaveSystem, logKeepPeriod;
    public static int logKeepDayCount;

    // Таймаут
    public static int delay;
    public static int timeout;
    public static int statusDelay;

    //Лицензирование
    public static boolean licenseObtained; //Флаг существования лицензии для текущего ключа
    public static String deviceID;

    // Сетевое взаимодействие
    public static boolean isConnected;
    public static boolean showDialog;
    public static boolean isServiceCall;
    public static boolean sendStatus;
    public static boolean sendExchangeTaskRequest;
    // Именованные параметры для работы через интент
    public static String intentMenu;
    public static String intentPass;
    public static String intentUser;
    public static String intentOperation;
    public static int UI_currentElementId = 0;
    public static boolean reconnectRequired = false;
    public static boolean nameSpaceChanged = false;
    public static boolean demo = false;
    public static boolean airwatch = false;
    public static String baseList = "";

    /**
     * Null until init creates it.
     */
    public static ArrayList<Integer> handleMessage;

    public static boolean isExit = true;
    public static boolean isOldMethods = true;

    public static int androidVersion = 0;
    public static boolean hasCamera = false;
    public static boolean hasBluetooth = false;
    public static boolean bluetoothEnabled = false;
    public static int width = 0;
    public static int height = 0;
    public static float displayDiagonal = 0;
    public static float density = 0;

    public static boolean isCentralParams = true;
    public static boolean isCentralParamsChangedManually = false;

    public static boolean isServerParams = false;
    public static boolean serverParamsSupported = true; //серверные параметры поддерживаются/не поддерживаются
    public static boolean checkConnection = false;
    public static String settingsPassword = "";
    public static String verifiedProfile = "";
    public static boolean isFirstCallStatusTsd = true;
    public static boolean activeTSD = true;

    //файл
    public static boolean isFromSettings = true;
    public static String currentCollectionName = "";
    public static String userID = "";
    public static String sound;
    public static ImageCache imageCache;
    public static Date datePick;
    public static OkHttpClient client;
    public static SOAP_Event_Dispatcher soapEventDispatcher;
    //переподключение
    public static int reconnectionMaxTryCount = 100;
    public static int reconnectionTryCount;
    public static boolean tryReconnect = true;
    //сообщения от сервера
    public static String message = "";
    public static boolean signal = false;

    public static BluetoothSocket btsocket;
    public static BluetoothDevice btDevice;
    public static String lastLabel = "";

    public static boolean currentLicenseObtain;
    public static String licenseLogin;
    public static String licensePass;
    public static String licenseServer;
    public static String licensePort;
    public static boolean licenseUseSLK;
    public static boolean licenseUseGRM;
    public static String errorCloudLicense = "";
    public static String licenseSessionStarted;
    public static String nameSpace;
    /**
     * Initialized to 300 here and also defaulted to 300 in init, so the value is the same with or
     * without a stored key; keep the two equal.
     */
    public static int exchangeTaskDelay = 300;
    /**
     * AppData never assigns these thread references itself, so they stay null until set elsewhere.
     */
    public static StatusThread statusThread = null;
    public static ExchangeTaskThread exchangeTaskThread = null;
    public static boolean controlIntercepted = false;
    public static boolean ignoreBackPress = false;

    public static String incorrectParams = "";
    public static LocalExceptionModel localExceptionModel = null;
    public static String configurationVersion = "";

}

/*
 * Turns a scanned configuration code (a JSON string) into the app's active profile, and checks
 * such a code against the current settings. The same JSON is parsed by Gson twice, into
 * PropertiesQRCode for connection and licensing fields and into OtherPropertiesQR for device and
 * behaviour options. Each model exposes its fields as ContentValues that the methods read by key.
 * parseQRCode is the entry point that applies a code through parsConfig and turns parse failures
 * into a message. isSettingsDifferent and isValidConfig only read the code, against the shared
 * static state in AppData. parsConfig writes that state back into AppData fields,
 * SharedPreferences keys and the database through AppData.dbHelper.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.LogFilesCleanerAlarm;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SdkEnableChecker;
import sellalix.ru.wms4client.Settings.AudioFileUtils;
import sellalix.ru.wms4client.Settings.OldLogFilesCleaner;
import sellalix.ru.wms4client.dbModels.ProfileSound;

/**
 * Has static methods only and no fields of its own. All state read or written lives in AppData,
 * its preferences and its database helper.
 */
public class CodeParser {
    /**
     * Returns an empty string on success, or a localized error text. result must be non-null,
     * since equals is called on it directly.
     */
    public static String parseQRCode(Context context, String result) {
        String errorMessage = "";
        // An empty scan is rejected before Gson sees it, so it gets its own message rather than
        // the generic wrong-code one.
        if (result.equals(""))
            errorMessage = AppData.mResources.getString(R.string.activity_start_message_emptyCode);
        else
            // Проводим парсинг конфигурации
            try {
                // Any settings already written before parsConfig throws stay applied, because
                // parsConfig has no rollback.
                parsConfig(context, result);
            } catch (JsonSyntaxException e) {
                // Gson throws JsonSyntaxException for text that is not valid JSON.
                errorMessage = AppData.mResources.getString(R.string.activity_start_message_wrongCode);
            } catch (IllegalStateException e) {
                // IllegalStateException covers JSON whose shape does not match the model, for
                // example an array where an object is expected. Other exceptions, such as a
                // NullPointerException from a missing required key in parsConfig, are not caught
                // here and reach the caller.
                errorMessage = AppData.mResources.getString(R.string.activity_start_message_wrongCode);
            }
        // Stays "" when parsing succeeded, so callers can test the result for emptiness.
        return errorMessage;
    }

    /**
     * Returns true at the first setting in the code that differs from the current profile or
     * AppData, and false when all checked settings match. It also returns false when Gson yields
     * null, as it does for empty input. Each check calls equals on the stored value with the value
     * from the code as argument. A key absent from the code comes back as null from ContentValues,
     * and equals never matches null, so a missing required key counts as a difference.
     */
    public static boolean isSettingsDifferent(String result) {
        Gson gson = new GsonBuilder()
                .create();

        // The same JSON text is mapped onto two model classes, each picking up only the fields it
        // declares.
        PropertiesQRCode propertiesQRCode = gson.fromJson(result, PropertiesQRCode.class);
        OtherPropertiesQR propertiesQR = gson.fromJson(result, OtherPropertiesQR.class);

        if (propertiesQRCode != null && propertiesQR != null) {

            ContentValues propList = propertiesQRCode.getProperties();

            ContentValues otherPropList = propertiesQR.getOtherProperties();

            if (!AppData.profile.server.equals(propList.getAsString("server"))) {
                return true;
            }

            // && binds tighter than ||. The check is true when the stored name equals neither the
            // code's name nor that name with "(1)" (the suffix parsConfig adds on a name clash),
            // or when the profile list lacks the code's name. Example: stored "A(1)", code "A",
            // list containing "A" gives false, so the check passes.
            if (!AppData.profile.profile.equals(propList.getAsString("profile"))
                    && !AppData.profile.profile.equals(propList.getAsString("profile") + "(1)")
                    || !AppData.profile_list.contains(propList.getAsString("profile"))) {
                return true;
            }

            if (!AppData.profile.port.equals(propList.getAsString("port"))) {
                return true;
            }

            // https is read as a Boolean, unlike the string fields above.
            if (!AppData.profile.https.equals(propList.getAsBoolean("https"))) {
                return true;
            }

            if (!AppData.profile.base.equals(propList.getAsString("base"))) {
                return true;
            }

            if (!AppData.profile.user.equals(propList.getAsString("user"))) {
                return true;
            }

            if (!AppData.profile.pass.equals(propList.getAsString("pass"))) {
                return true;
            }

            // From here the options come from the second model's property set.
            if (!AppData.profile.getBarcodeScan().equals(otherPropList.getAsBoolean("scanBarcodeIntScaner"))) {
                return true;
            }
            if (!AppData.profile.getBarcodeScanAction().equals(otherPropList.getAsString("actionInt"))) {
                return true;
            }
            if (!AppData.profile.getBarcodeScanExtra().equals(otherPropList.getAsString("extraInt"))) {
                return true;
            }
            if (!AppData.profile.getUseCamera().equals(otherPropList.getAsBoolean("scanBarcodeCamera"))) {
                return true;
            }

            if (!AppData.profile.getDisableSertSSL().equals(otherPropList.getAsBoolean("diableCheckSSL"))) {
                return true;
            }
            if (!AppData.profile.getVibrateOnError().equals(otherPropList.getAsBoolean("vibration"))) {
                return true;
            }
            if (!AppData.profile.getClearInputOnError().equals(otherPropList.getAsBoolean("clearInputField"))) {
                return true;
            }
            if (!AppData.profile.getClearInput().equals(otherPropList.getAsBoolean("clearInputFieldGlobal"))) {
                return true;
            }
            if (!AppData.profile.getLogSave().equals(otherPropList.getAsBoolean("makeEventsRecord"))) {
                return true;
            }
            if (!AppData.profile.getLogSaveSystem().equals(otherPropList.getAsBoolean("eventSystem"))) {
                return true;
            }
            if (!AppData.profile.getLogSaveBarcode().equals(otherPropList.getAsBoolean("eventBarcode"))) {
                return true;
            }
            if (!AppData.profile.getLogSaveLicensing().equals(otherPropList.getAsBoolean("eventRequestSLC"))) {
                return true;
            }
            if (!AppData.profile.getLogSaveSoap().equals(otherPropList.getAsBoolean("eventRequestWS"))) {
                return true;
            }
            if (!AppData.profile.getLogSaveForms().equals(otherPropList.getAsBoolean("eventDrawForms"))) {
                return true;
            }
            if (!AppData.profile.getLogSaveEvents().equals(otherPropList.getAsBoolean("eventFormElements"))) {
                return true;
            }
            //Определяем период обновления данных статус бара
            if (otherPropList.containsKey("eventRefreshStatus")) {
                // These optional numeric keys are compared as text, because the profile keeps them
                // as strings. For example, a code value of 30 becomes "30" before the comparison.
                // A NullPointerException while comparing is logged and the key is treated as
                // unchanged.
                try {
                    if (!AppData.profile.getStatusDelay().equals(String.valueOf(otherPropList.getAsInteger("eventRefreshStatus")))) {
                        return true;
                    }
                } catch (NullPointerException e) {
                    Log.d("tag", " Ошибка в парсинге , значение eventRefreshStatus = null");
                }
            }
            if (otherPropList.containsKey("serverResponseTime")) {
                try {
                    if (!AppData.profile.getTimeout().equals(String.valueOf(otherPropList.getAsInteger("serverResponseTime")))) {
                        return true;
                    }
                } catch (NullPointerException e) {
                    Log.d("tag", " Ошибка в парсинге , значение serverResponseTime = null");
                }
            }
            //определяем интервал выполнения периодических задач экспорта из ТСД
            if (otherPropList.containsKey("exchangeTaskDelay")) {
                try {
                    if (!AppData.profile.getExchangeTaskDelay().equals(String.valueOf(otherPropList.getAsInteger("exchangeTaskDelay")))) {
                        return true;
                    }
                } catch (NullPointerException e) {
                    Log.d("tag", " Ошибка в парсинге , значение exchangeTaskDelay = null");
                }

            }
            //Определяем флаг звуков ошибки и разрешения ввода
            if (otherPropList.containsKey("useSounds")) {
                try {
                    if (!AppData.profile.getSoundOnError().equals(otherPropList.getAsBoolean("useSounds"))) {
                        return true;
                    }

                } catch (NullPointerException e) {
                    Log.d("tag", " Ошибка в парсинге , значение useSounds = null");
                }
            }
            //Задание пароля для настроек
            if (otherPropList.containsKey("passProfile")) {
                try {
                    // Compared against the global settings password in AppData, not a profile
                    // field.
                    if (!AppData.settingsPassword.equals(otherPropList.getAsString("passProfile"))) {
                        return true;
                    }
                } catch (NullPointerException e) {
                    Log.d("tag", " Ошибка в парсинге , значение passProfile = null");
                }
            }
            //Срок хранения лога
            if (otherPropList.containsKey("logShelflife")) {
                try {
                    // Unboxing a missing or non-numeric value throws, and the broad catch below
                    // then treats the key as unchanged.
                    int logKeepDayCountNew = otherPropList.getAsInteger("logShelflife");
                    // Only 1 to 9 days counts as an enabled retention. The result is true when the
                    // code would switch retention on while it is off, would switch it off while it
                    // is on, or keeps it on with a different day count. Example: code 5 with
                    // retention on at 3 days gives true, and code 0 with retention off gives
                    // false.
                    if (logKeepDayCountNew > 0 && logKeepDayCountNew <= 9 && !AppData.logKeepPeriod
                            || (logKeepDayCountNew <= 0 || logKeepDayCountNew > 9) && AppData.logKeepPeriod
                            || logKeepDayCountNew > 0 && logKeepDayCountNew <= 9 && AppData.logKeepDayCount != logKeepDayCountNew)
                        return true;

                }
                catch (Exception e) {
                    Log.d("tag", " Ошибка в парсинге , значение logShelflife = null");
                }
            }

            // The license flags are read straight from model fields, not from the property set.
            if (!AppData.profile.getLicenseUseSLK().equals(propertiesQRCode.useServerSLC))
                return true;

            if (!AppData.profile.getLicenseUseGRM().equals(propertiesQRCode.useServerGRM))
                return true;

            // The stored license server, port, login and password are compared only when the code
            // supplies all four non-empty. A partial set is ignored here, just as parsConfig
            // ignores it.
            if (propertiesQRCode.licServer != null && !propertiesQRCode.licServer.equals("") &&
                    propertiesQRCode.licPort != null && !propertiesQRCode.licPort.equals("") &&
                    propertiesQRCode.licLogin != null && !propertiesQRCode.licLogin.equals("") &&
                    propertiesQRCode.licPass != null && !propertiesQRCode.licPass.equals("")) {
                // A difference in any one of the four is enough to report a change.
                if (!AppData.profile.getLicenseServer().equals(propertiesQRCode.licServer))
                    return true;

                if (!AppData.profile.getLicensePort().equals(propertiesQRCode.licPort))
                    return true;

                if (!AppData.profile.getLicenseLogin().equals(propertiesQRCode.licLogin))
                    return true;

                if (!AppData.profile.getLicensePass().equals(propertiesQRCode.licPass))
                    return true;
            }

            //Задание ссылки для получения серийного номера
            if ((propertiesQRCode.SLK != null) && (!propertiesQRCode.SLK.equals(""))){
                try {
                    // SLK is compared with the same stored license server field that parsConfig
                    // overwrites with it.
                    if (!AppData.profile.getLicenseServer().equals(propertiesQRCode.SLK))
                        return true;
                } catch (Exception e){
                    Log.d("SettingsFromFile",e.getMessage());
                }
            }

            // Reached only when every check above matched.
            return false;

        } else
            return false;
    }

    /**
     * Checks the optional numeric ranges and returns a comma-and-newline-separated list of
     * localized messages, or "" when all present values are in range. The result is also stored in
     * AppData.incorrectParams. The status period must be 10 to 999, the timeout at least 30, and
     * the exchange delay 60 to 86400. Example: a timeout of 20 alone gives ",\n" followed by the
     * timeout message.
     */
    public static String isValidConfig(Context ctx, String result) {
        String resultText = "";

        Gson gson = new GsonBuilder()
                .create();

        OtherPropertiesQR propertiesQR = gson.fromJson(result, OtherPropertiesQR.class);

        // propertiesQR is not null-checked, so input for which Gson returns null throws here.
        ContentValues otherPropList = propertiesQR.getOtherProperties();

        //Период обновления данных статус бара
        if (otherPropList.containsKey("eventRefreshStatus")) {
            try {
                // An absent or unconvertible value unboxes null, and the catch logs it instead of
                // reporting a range message.
                int statusDelay = otherPropList.getAsInteger("eventRefreshStatus");
                if (statusDelay < 10 || statusDelay > 999) {
                    // The first possible message carries no separator, and each later one is
                    // prefixed with ",\n".
                    resultText += ctx.getString(R.string.period_update_status);
                }
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение eventRefreshStatus = null");
            }
        }

        //таймаут запросов
        if (otherPropList.containsKey("serverResponseTime")) {
            try {
                int serverTimeout = otherPropList.getAsInteger("serverResponseTime");
                if (serverTimeout < 30) {
                    resultText += ",\n" + ctx.getString(R.string.timeout);
                }
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение serverResponseTime = null");
            }
        }
        //интервал выполнения периодических задач экспорта из ТСД
        if (otherPropList.containsKey("exchangeTaskDelay")) {
            try {
                int exchangeTaskDelay = otherPropList.getAsInteger("exchangeTaskDelay");
                if (exchangeTaskDelay < 60 || exchangeTaskDelay > 86400) {
                    resultText += ",\n" + ctx.getString(R.string.exchangeTask);
                }
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение exchangeTaskDelay = null");
            }
        }
        // Stored globally as well as returned, so other screens can show the same list.
        AppData.incorrectParams = resultText;
        return resultText;
    }

    /**
     * Applies a code as the current profile. The order matters: old profile cleanup, then
     * profile-flag preferences, then sound settings, then the profile record and the database
     * re-read, then the license record, optional keys, scanner mode, sounds, password, log
     * retention, licensing, Wi-Fi and the license URL. It ends by writing the settings to the
     * database.
     */
    public static void parsConfig(Context ctx, String result) {
        // Called before anything else changes, paired with insertFromSPtoDB at the end of this
        // method.
        AppData.dbHelper.updateFromSPtoDB();
        Gson gson = new GsonBuilder()
                .create();

        PropertiesQRCode propertiesQRCode = gson.fromJson(result, PropertiesQRCode.class);
        OtherPropertiesQR propertiesQR = gson.fromJson(result, OtherPropertiesQR.class);

        // For centrally loaded settings, the current profile is removed from the database, the
        // in-memory list and its per-profile preference keys before the new one is created.
        if (AppData.isServerParams) {
            // если текущий профиль загружается централизованно, то удаляем его
            AppData.dbHelper.delProfile(AppData.profile_name);
            AppData.profile_list.remove(AppData.profile_name);
            AppData.removePref("serverParamsSupported" + AppData.profile_name);
            AppData.removePref("isCentralParams" + AppData.profile_name);
            AppData.removePref("settingsPassword" + AppData.profile_name);

            // A name clash with a remaining profile gets "(1)" appended. The property set is built
            // after this, so the suffixed name is in place before getProperties runs.
            if (AppData.profile_list.contains(propertiesQRCode.profile))
                propertiesQRCode.profile = propertiesQRCode.profile + "(1)";

            AudioFileUtils audioFileUtils = new AudioFileUtils();
            // Renames the sound files folder from the old profile name to the new one, keeping
            // custom sounds with the profile.
            audioFileUtils.renameDirIfExist(ctx, AppData.profile_name, propertiesQRCode.profile);
        }

        ContentValues propList = propertiesQRCode.getProperties();
        ContentValues otherPropList = propertiesQR.getOtherProperties();

        // Reloads the list from the database so the membership checks below reflect the deletion
        // above.
        AppData.profile_list = AppData.dbHelper.getProfileList();

        String profileName = propList.getAsString("profile");

        // An existing profile keeps its stored flags (true if missing). A new one gets both flags
        // set to true and persisted under keys suffixed with the profile name.
        if (AppData.profile_list.contains(profileName)) {
            AppData.isCentralParams = AppData.preferences.getBoolean("isCentralParams" + profileName,
                    true);
            AppData.serverParamsSupported = AppData.preferences.getBoolean("serverParamsSupported" + profileName,
                    true);
        } else {
            // новый профиль
            AppData.serverParamsSupported = true;
            AppData.editPref("serverParamsSupported" + profileName, AppData.serverParamsSupported);
            AppData.isCentralParams = true;
            AppData.editPref("isCentralParams" + profileName, AppData.isCentralParams);
        }

        // For a non-central load of an existing profile, the settings password is reset and that
        // profile's stored sound choices are copied into AppData and into global, unsuffixed
        // preference keys. For a central load, neither this branch nor the next runs, so the
        // current sound globals stay unchanged.
        if (!AppData.isServerParams && AppData.profile_list.contains(profileName)) {    // если НЕ централизованная загрузка
            AppData.settingsPassword = "";
            AppData.editPref("settingsPassword" + profileName, AppData.settingsPassword);
            // getProfileSound is expected to return a record for any profile already in the list.
            // A null result would throw on the next line.
            ProfileSound soundInfo = AppData.dbHelper.getProfileSoundDao().getProfileSound(profileName);
            String mPathEnterSound = soundInfo.getmPathEnterSound();
            String mPathSound = soundInfo.getmPathSound();
            String nameForListEnter = soundInfo.getNameForListEnter();
            String nameForListError = soundInfo.getNameForListError();
            int usePositionEnter = soundInfo.getUsePositionEnter();
            int usePositionError = soundInfo.getUsePositionError();
            int currentUseSound = soundInfo.getCurrentUseSound();
            int currentUseEnterSound = soundInfo.getCurrentUseEnterSound();

            AppData.usePositionError = usePositionError;
            AppData.usePositionEnter = usePositionEnter;
            AppData.currentUseSound = currentUseSound;
            AppData.nameForListError = nameForListError;
            AppData.currentUseEnterSound = currentUseEnterSound;
            AppData.nameForListEnter = nameForListEnter;
            AppData.mPathEnterSound = mPathEnterSound;
            AppData.mPathSound = mPathSound;

            AppData.editPref("usePositionError", AppData.usePositionError);
            AppData.editPref("currentUseSound", AppData.currentUseSound);
            AppData.editPref("nameForListError", AppData.nameForListError);
            AppData.editPref("usePositionEnter", AppData.usePositionEnter);
            AppData.editPref("currentUseEnterSound", AppData.currentUseEnterSound);
            AppData.editPref("nameForListEnter", AppData.nameForListEnter);
            AppData.editPref("mPathEnterSound", AppData.mPathEnterSound);
            AppData.editPref("mPathSound", AppData.mPathSound);
        } else if (!AppData.isServerParams) { // новый профиль
            AppData.usePositionError = 0;
            AppData.usePositionEnter = 0;
            AppData.nameForListError = "";
            AppData.nameForListEnter = "";
            AppData.mPathEnterSound = "//";
            AppData.mPathSound = "//";
            AppData.currentUseSound = 3333;
            AppData.currentUseEnterSound = 4444;
            AppData.editPref("nameForListError", AppData.nameForListError);
            AppData.editPref("nameForListEnter", AppData.nameForListEnter);
            AppData.editPref("usePositionError", AppData.usePositionError);
            AppData.editPref("currentUseSound", AppData.currentUseSound);
            AppData.editPref("usePositionEnter", AppData.usePositionEnter);
            AppData.editPref("currentUseEnterSound", AppData.currentUseEnterSound);
            AppData.editPref("mPathEnterSound", AppData.mPathEnterSound);
            AppData.editPref("mPathSound", AppData.mPathSound);
        }

        // Kept aside because AppData.profile is replaced by a fresh database read below, and https
        // is then set again on that new object.
        AppData.resultSSL = propList.getAsBoolean("https");

        //Записываем настройки используя класс
        AppData.dbHelper.addNewProfile(propList);
        // These keys are required. getAsBoolean returns null for a missing key, and unboxing it
        // into a primitive throws NullPointerException out of this method. Each value goes both to
        // an AppData field and to the current profile object.
        boolean barcodeScan = otherPropList.getAsBoolean("scanBarcodeIntScaner");
        AppData.profile.setBarcodeScan(barcodeScan);
        String barcodeScanAction = otherPropList.getAsString("actionInt");
        AppData.profile.setBarcodeScanAction(barcodeScanAction);
        String barcodeScanExtra = otherPropList.getAsString("extraInt");
        AppData.profile.setBarcodeScanExtra(barcodeScanExtra);
        AppData.barcodeUseCamera = otherPropList.getAsBoolean("scanBarcodeCamera");
        AppData.profile.setUseCamera(AppData.barcodeUseCamera);
        AppData.disableSertSSL = otherPropList.getAsBoolean("diableCheckSSL");
        AppData.profile.setDisableSertSSL(AppData.disableSertSSL);
        AppData.vibrateOnError = otherPropList.getAsBoolean("vibration");
        AppData.profile.setVibrateOnError(AppData.vibrateOnError);
        AppData.clearInputOnError = otherPropList.getAsBoolean("clearInputField");
        AppData.profile.setClearInputOnError(AppData.clearInputOnError);
        AppData.clearInput = otherPropList.getAsBoolean("clearInputFieldGlobal");
        AppData.profile.setClearInput(AppData.clearInput);
        AppData.logSave = otherPropList.getAsBoolean("makeEventsRecord");
        AppData.profile.setLogSave(AppData.logSave);
        AppData.logSaveSystem = otherPropList.getAsBoolean("eventSystem");
        AppData.profile.setLogSaveSystem(AppData.logSaveSystem);
        AppData.logSaveBarcode = otherPropList.getAsBoolean("eventBarcode");
        AppData.profile.setLogSaveBarcode(AppData.logSaveBarcode);
        AppData.logSaveLicensing = otherPropList.getAsBoolean("eventRequestSLC");
        AppData.profile.setLogSaveLicensing(AppData.logSaveLicensing);
        AppData.logSaveSoap = otherPropList.getAsBoolean("eventRequestWS");
        AppData.profile.setLogSaveSoap(AppData.logSaveSoap);
        AppData.logSaveForms = otherPropList.getAsBoolean("eventDrawForms");
        AppData.profile.setLogSaveForms(AppData.logSaveForms);
        AppData.logSaveEvents = otherPropList.getAsBoolean("eventFormElements");
        AppData.profile.setLogSaveEvents(AppData.logSaveEvents);
        // Becomes the active profile name and is persisted, so the profile reloads on the next
        // start.
        AppData.profile_name = propList.get("profile").toString();
        AppData.editPref("profile_name", AppData.profile_name);
        //Перечитываем профиль и список профилей из БД
        AppData.profile = AppData.dbHelper.getProfile(AppData.profile_name);
        AppData.profile_list = AppData.dbHelper.getProfileList();
        AppData.profile.setHttps(AppData.resultSSL);
        // The URL is rebuilt after https is set so it uses the scheme from the code.
        AppData.profile.buildUrl();


        // Any existing license record is dropped and replaced by an empty one. License fields are
        // only set further down when the code supplies them.
        if (AppData.dbHelper.profileLicenseExists(AppData.profile_name)) {
            AppData.dbHelper.delProfileLicense(AppData.profile_name);
        }

        AppData.dbHelper.newEmptyProfileLicense(AppData.profile_name);
        AppData.profileLicense = AppData.dbHelper.getProfileLicense(AppData.profile_name);

        //Период обновления данных статус бара
        if (otherPropList.containsKey("eventRefreshStatus")) {
            try {
                int statusDelay = otherPropList.getAsInteger("eventRefreshStatus");
                // The status period and timeout are stored as strings and the exchange delay as an
                // int, matching how isSettingsDifferent compares them.
                AppData.profile.setStatusDelay(String.valueOf(statusDelay));
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение eventRefreshStatus = null");
            }

        }
        //таймаут запросов
        if (otherPropList.containsKey("serverResponseTime")) {
            try {
                int serverTimeout = otherPropList.getAsInteger("serverResponseTime");
                AppData.profile.setTimeout(String.valueOf(serverTimeout));
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение serverResponseTime = null");
            }
        }
        //интервал выполнения периодических задач экспорта из ТСД
        if (otherPropList.containsKey("exchangeTaskDelay")) {
            try {
                int exchangeTaskDelay = otherPropList.getAsInteger("exchangeTaskDelay");
                AppData.profile.setExchangeTaskDelay(exchangeTaskDelay);
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение exchangeTaskDelay = null");
            }
        }
        //заменяет пробел на разделитель групп (Group separator, GS) 29
        if (otherPropList.containsKey("replaceSpaceWith29")) {
            try {
                // Stores the flag only. The space-to-code-29 replacement itself is done by whoever
                // reads the flag.
                boolean replaceSpaceWith29 = otherPropList.getAsBoolean("replaceSpaceWith29");
                AppData.profile.setReplaceSpaceWith29(replaceSpaceWith29);
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение replaceSpaceWith29 = null");
            }
        }

        //настройки считывания ШК
        if (AppData.barcodeScan) {
            AppData.barcodeUseSDKScanner = false;
            AppData.profile.setUseSDKScanner(AppData.barcodeUseSDKScanner);
            AppData.barcodeUseKeyboardEventScanner = false;
            AppData.profile.setUseKeyBoardEventScanner(AppData.barcodeUseKeyboardEventScanner);
        } else {
            if (SdkEnableChecker.getInstance().isSdkEnable(Build.BRAND.toLowerCase())) {
                AppData.barcodeUseSDKScanner = true;
                AppData.profile.setUseSDKScanner(AppData.barcodeUseSDKScanner);
                AppData.barcodeUseKeyboardEventScanner = false;
                AppData.profile.setUseKeyBoardEventScanner(AppData.barcodeUseKeyboardEventScanner);
            } else {
                AppData.barcodeUseKeyboardEventScanner = true;
                AppData.profile.setUseKeyBoardEventScanner(AppData.barcodeUseKeyboardEventScanner);
                AppData.barcodeUseSDKScanner = false;
                AppData.profile.setUseSDKScanner(AppData.barcodeUseSDKScanner);
            }
        }

        //Определяем флаг звуков ошибки и разрешения ввода
        if (otherPropList.containsKey("useSounds")) {
            try {
                AppData.soundOnError = otherPropList.getAsBoolean("useSounds");
                AppData.editPref("soundOnError", AppData.soundOnError);
                // Turning sounds on assigns the bundled error and click sounds only where no sound
                // position is chosen (position below 1). Existing choices such as those copied
                // above are kept.
                if (AppData.soundOnError) {
                    if (AppData.usePositionError < 1) {
                        AppData.currentUseSound = R.raw.error;
                        AppData.editPref("currentUseSound", AppData.currentUseSound);
                        AppData.usePositionError = 1;
                        AppData.editPref("usePositionError", AppData.usePositionError);
                    }
                    if (AppData.usePositionEnter < 1) {
                        AppData.currentUseEnterSound = R.raw.click;
                        AppData.editPref("currentUseEnterSound", AppData.currentUseEnterSound);
                        AppData.usePositionEnter = 1;
                        AppData.editPref("usePositionEnter", AppData.usePositionEnter);
                    }
                } else {
                    // Turning sounds off clears both positions and names and restores the fixed
                    // values 3333 and 4444.
                    AppData.usePositionError = 0;
                    AppData.currentUseSound = 3333;
                    AppData.nameForListError = "";
                    AppData.editPref("usePositionError", AppData.usePositionError);
                    AppData.editPref("currentUseSound", AppData.currentUseSound);
                    AppData.editPref("nameForListError", AppData.nameForListError);
                    AppData.currentUseEnterSound = 4444;
                    AppData.usePositionEnter = 0;
                    AppData.nameForListEnter = "";
                    AppData.editPref("usePositionEnter", AppData.usePositionEnter);
                    AppData.editPref("currentUseEnterSound", AppData.currentUseEnterSound);
                    AppData.editPref("nameForListEnter", AppData.nameForListEnter);
                }
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение useSounds = null");
            }
        }
        //Задание пароля для настроек
        if (otherPropList.containsKey("passProfile")) {
            try {
                // A null password leaves the current one in place. After the reset above, that is
                // "" for a non-central existing profile.
                if (otherPropList.getAsString("passProfile") != null) {
                    AppData.settingsPassword = otherPropList.getAsString("passProfile");
                    // Stored under a key suffixed with the profile name, the same key the central
                    // branch removes.
                    AppData.editPref("settingsPassword" + AppData.profile_name, AppData.settingsPassword);
                }
                else {
                    Log.d("tag", " Ошибка в парсинге , значение passProfile = null");
                }
            } catch (NullPointerException e) {
                Log.d("tag", " Ошибка в парсинге , значение passProfile = null");
            }

        }
        //Срок хранения лога

        AppData.logKeepPeriod = false; //Флаг выключен
        // Retention is first reset to off with 1 day and the cleanup alarm is cancelled. A code
        // without logShelflife therefore disables log retention rather than keeping the old
        // setting.
        AppData.logKeepDayCount = 1; // 1 день
        AppData.editPref("logKeepDayCount", AppData.logKeepDayCount);
        AppData.editPref("logKeepPeriod", AppData.logKeepPeriod);
        LogFilesCleanerAlarm alarm = new LogFilesCleanerAlarm();
        alarm.cancelAlarm(ctx);//Останавливаем будильник на случай, если он был включен

        if (otherPropList.containsKey("logShelflife")) {
            try {
                int logKeepDayCountNew = otherPropList.getAsInteger("logShelflife");
                // Only 1 to 9 days enables retention. Example: 12 leaves it off, with the day
                // count still at the 1 saved above.
                if (logKeepDayCountNew > 0 && logKeepDayCountNew <= 9) {
                    AppData.logKeepPeriod = true; //Флаг включен
                    AppData.logKeepDayCount = logKeepDayCountNew;
                    AppData.editPref("logKeepDayCount", AppData.logKeepDayCount);
                } else {
                    AppData.logKeepPeriod = false; //Флаг выключен
                }
            }
            catch (Exception e) {
                Log.d("tag", " Ошибка в парсинге , значение logShelflife = null");
                // A missing or non-numeric value also leaves retention off.
                AppData.logKeepPeriod = false; //Флаг выключен
            }

            AppData.editPref("logKeepPeriod", AppData.logKeepPeriod);
            // When enabled, the periodic cleanup alarm is started and old logs are removed at once
            // instead of waiting for the first alarm.
            if (AppData.logKeepPeriod) {
                alarm.setAlarm(ctx);//включаем будильник очистки логов
                //также сразу запускаем очистку старых логов
                OldLogFilesCleaner cleaner = new OldLogFilesCleaner();
                cleaner.clean();
            }
        }

        // When the SLC server is used, GRM is forced off, so both are never enabled together from
        // a code. Otherwise both flags are copied as given.
        if (propertiesQRCode.useServerSLC) {
            AppData.profile.setLicenseUseSLK(propertiesQRCode.useServerSLC);
            AppData.profile.setLicenseUseGRM(false);
        } else {
            AppData.profile.setLicenseUseSLK(propertiesQRCode.useServerSLC);
            AppData.profile.setLicenseUseGRM(propertiesQRCode.useServerGRM);
        }

        // License connection details are applied only when all four are non-empty. They go onto
        // the fresh license record created above, and the license URL is rebuilt from them.
        if (propertiesQRCode.licServer != null && !propertiesQRCode.licServer.equals("") &&
                propertiesQRCode.licPort != null && !propertiesQRCode.licPort.equals("") &&
                propertiesQRCode.licLogin != null && !propertiesQRCode.licLogin.equals("") &&
                propertiesQRCode.licPass != null && !propertiesQRCode.licPass.equals("")) {
            AppData.profileLicense.setLicenseServer(propertiesQRCode.licServer);
            AppData.profileLicense.setLicensePort(propertiesQRCode.licPort);
            AppData.profileLicense.setLicenseLogin(propertiesQRCode.licLogin);
            AppData.profileLicense.setLicensePass(propertiesQRCode.licPass);
            AppData.buildLicURL();

        }
        //Задание параметтров для выбора и подключения к сети
        if ((propertiesQRCode.networkSSID != null && !propertiesQRCode.networkSSID.equals("") && propertiesQRCode.networkPass != null && !propertiesQRCode.networkPass.equals(""))) {
            try
            {
                WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(!wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(true);
                WifiConfiguration wifiConfig = new WifiConfiguration();
                // WifiConfiguration expects the SSID and WPA passphrase wrapped in double quotes.
                wifiConfig.SSID = String.format("\"%s\"", propertiesQRCode.networkSSID);
                wifiConfig.preSharedKey = String.format("\"%s\"", propertiesQRCode.networkPass);
                wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // addNetwork returns the new network id. enableNetwork with true also disables the
                // other saved networks, and reconnect then joins this one.
                int netId = wifiManager.addNetwork(wifiConfig);
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } catch (Exception e){
                Log.d("SettingsFromFile",e.getMessage());
            }


        }
        //Задание ссылки для получения серийного номера
        if ((propertiesQRCode.SLK != null) && (!propertiesQRCode.SLK.equals(""))) {
            try{
                AppData.profileLicense.setLicenseServer(propertiesQRCode.SLK);
                AppData.buildLicURL();
            } catch (Exception e){
                Log.d("SettingsFromFile",e.getMessage());
            }
        }

        // Runs last so the database receives every value set above, including the sound, password
        // and log retention preferences.
        AppData.dbHelper.insertFromSPtoDB();//Записываем пришедшие настройки в БД
    }
}

/*
 * Holds one connection profile's server settings and exposes them, together with app-wide options
 * kept in AppData, as data-binding properties for a settings screen. Profile fields are loaded
 * from ContentValues, and buildUrl derives the service URL from https, server, port and base. Each
 * connection setter rebuilds that URL, saves through AppData.dbHelper, clears the checked flag and
 * raises AppData.reconnectRequired. The remaining properties read and write static AppData values,
 * usually clamping the input and persisting it with AppData.editPref. The checked flag is cleared
 * on every connection change and is set again by SOAP_ConnectionChecker after a server call.
 */
package sellalix.ru.wms4client;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.SOAP.SOAP;

public class Profile extends BaseObservable {
    public String profile;
    public String server;
    public String port;
    /**
     * Boxed Boolean that buildUrl and getWSDLUrl unbox, so it must hold a value before either
     * runs.
     */
    public Boolean https;
    public String base;
    public String user;
    public String pass;
    /**
     * Derived by buildUrl; setUrl can assign it directly, but the next server, port, https, base,
     * user or pass change overwrites that value.
     */
    public String url;
    /**
     * Kept as text; setStatusDelay limits it to 10..999 and falls back to "10".
     */
    public String statusDelay;
    /**
     * Null until setChecked first runs; false after any connection change, then set by
     * SOAP_ConnectionChecker from the result of the server check.
     */
    public Boolean checked;
    public String licenseServer;
    public String licensePort;
    public String licenseLogin;
    public String licensePass;
    public Boolean licenseUseSLK;

    public Boolean barcodeScan;
    public String barcodeScanAction;
    public String barcodeScanExtra;
    public String proxy;
    public String proxyport;
    public Boolean logSave;
    public Boolean logSaveBarcode;
    public Boolean logSaveForms;
    public Boolean logSaveSystem;
    public Boolean logSaveEvents;
    public Boolean logSaveSoap;
    public Boolean logSaveLicensing;

    /**
     * Reads only the eight keys written by Params and newParams, so the license, barcode, proxy
     * and log fields stay null. buildUrl runs last because it reads https, server, port and base,
     * which means https, and port when https is false, must be present in the values.
     */
    public Profile(ContentValues profile) {
        this.profile = profile.getAsString("profile");
        server = profile.getAsString("server");
        port = profile.getAsString("port");
        https = profile.getAsBoolean("https");
        base = profile.getAsString("base");
        user = profile.getAsString("user");
        pass = profile.getAsString("pass");
        statusDelay = profile.getAsString("statusDelay");

        buildUrl();
    }

    /**
     * Inverse of the constructor: writes the same eight keys, with https stored as the text "true"
     * or "false", the same string form that newParams takes from resources.
     */
    public ContentValues Params(){
        ContentValues prof = new ContentValues();
        prof.put("profile", profile);
        prof.put("server", server);
        prof.put("https", Boolean.toString(https));
        prof.put("port", port);
        prof.put("base", base);
        prof.put("user", user);
        prof.put("pass", pass);
        prof.put("statusDelay", statusDelay);
        return prof;
    }

    /**
     * Builds the values for a new profile named by the argument, taking every other key from
     * string resources, in the same key set the constructor reads.
     */
    public static ContentValues newParams(String profile){
        ContentValues prof = new ContentValues();
        prof.put("profile", profile);
        prof.put("server", AppData.mResources.getString(R.string.server));
        prof.put("https", AppData.mResources.getString(R.string.https));
        prof.put("port", AppData.mResources.getString(R.string.port));
        prof.put("base", AppData.mResources.getString(R.string.base));
        prof.put("user", AppData.mResources.getString(R.string.user));
        prof.put("pass", AppData.mResources.getString(R.string.pass));
        prof.put("statusDelay", AppData.mResources.getString(R.string.statusDelay));
        return prof;
    }

    public void buildUrl() {
        if (https) url = "https://" +
                server +
                "/" +
                base +
                "/ws/TSD/";
        else {
            if (port.isEmpty()) {
                url = "http://" +
                        server +
                        "/" +
                        base +
                        "/ws/TSD/";
            } else {
                url = "http://" +
                        server +
                        ":" +
                        port +
                        "/" +
                        base +
                        "/ws/TSD/";
            }
        }
    }

    public String getWSDLUrl(){
        String url;
        if (https) url = TextUtils.concat("https://", server, "/", base, "/ws/TSD").toString();
        else {
            if (port.isEmpty()) {
                url = TextUtils.concat("http://", server, "/", base, "/ws/TSD").toString();
            } else {
                url = TextUtils.concat("http://", server, ":", port, "/", base, "/ws/TSD").toString();
            }
        }
        return url;
    }

    /**
     * Notifies BR.checked on every call, even when the value is unchanged, so bound views always
     * re-read it.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
        notifyPropertyChanged(BR.checked);
    }

    /**
     * Only resets the flag to false; the actual server check is done by SOAP_ConnectionChecker.
     */
    public void checkConnection() {
        setChecked(false);
    }

    //region UI binding
    @Bindable
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Bindable
    public String getServer() {
        return server;
    }

    /**
     * value must not be null, since equals is called on it. Unchanged text is ignored, so nothing
     * is saved and no reconnect is requested. Order: url is rebuilt before saveProfile receives
     * this object, then checked is cleared and AppData.reconnectRequired is raised.
     */
    public void setServer(String value) {
        if (!value.equals(server)) {
            server = value;
            buildUrl();
            AppData.dbHelper.saveProfile(this);
            checkConnection();
            AppData.reconnectRequired = true;
        }
    }

    @Bindable
    public String getPort() {
        return port;
    }

    /**
     * Same sequence as setServer; the new port changes url only when https is false.
     */
    public void setPort(String value) {
        if (!value.equals(port)) {
            port = value;
            buildUrl();
            AppData.dbHelper.saveProfile(this);
            checkConnection();
            AppData.reconnectRequired = true;
        }
    }

    @Bindable
    public Boolean getHttps() {
        return https;
    }

    /**
     * Unlike the text setters, this one notifies BR.https so the bound switch reflects the value;
     * buildUrl switches the scheme and drops or restores the port.
     */
    public void setHttps(Boolean value) {
        if (!value.equals(https)) {
            https = value;
            buildUrl();
            AppData.dbHelper.saveProfile(this);
            checkConnection();
            notifyPropertyChanged(BR.https);
            AppData.reconnectRequired = true;
        }
    }

    /**
     * Casts the view to Switch, so it must be wired only to a Switch, and forwards its checked
     * state to setHttps.
     */
    public void httpsOnClick(View v) {
        setHttps(((Switch) v).isChecked());
    }

    @Bindable
    public String getBase() {
        return base;
    }

    public void setBase(String value) {
        if (!value.equals(base)) {
            base = value;
            buildUrl();
            AppData.dbHelper.saveProfile(this);
            checkConnection();
            AppData.reconnectRequired = true;
        }
    }

    @Bindable
    public String getUser() {
        return user;
    }

    /**
     * user and pass do not appear in url, yet these setters still run the full sequence, so a
     * credentials change also clears checked and raises reconnectRequired.
     */
    public void setUser(String value) {
        if (!value.equals(user)) {
            user = value;
            buildUrl();
            AppData.dbHelper.saveProfile(this);
            checkConnection();
            AppData.reconnectRequired = true;
        }
    }

    @Bindable
    public String getPass() {
        return pass;
    }

    public void setPass(String value) {
        if (!value.equals(pass)) {
            pass = value;
            buildUrl();
            AppData.dbHelper.saveProfile(this);
            checkConnection();
            AppData.reconnectRequired = true;
        }
    }

    @Bindable
    public String getStatusDelay() {
        return statusDelay;
    }

    /**
     * Only text that differs from the stored value is processed. Non-numeric text throws
     * NumberFormatException. Unlike the connection setters, this one neither rebuilds url nor
     * requests a reconnect.
     */
    public void setStatusDelay(String delay) {
        if (!delay.equals(statusDelay)) {
            // The empty check comes first so parseInt is never given "". Values outside 10..999
            // become "10", e.g. "5" becomes "10" while "120" is kept.
            if (!delay.equals("") && Integer.parseInt(delay) >= 10 && Integer.parseInt(delay) <= 999)
                statusDelay = delay;
            else statusDelay = "10";
            AppData.dbHelper.saveProfile(this);
        }
    }

    @Bindable
    public String getLogKeepDayCount() { return String.valueOf(AppData.logKeepDayCount);}

    /**
     * Day count limited to 1..9, with anything outside becoming 1, e.g. "12" or "" gives 1.
     * Unchanged text is skipped before parsing, and non-numeric text throws NumberFormatException.
     */
    public void setLogKeepDayCount(String value) {
        if (!value.equals(String.valueOf(AppData.logKeepDayCount))) {
            int intValue = value.equals("") ? 0 : Integer.parseInt(value);
            if (intValue >= 1 && intValue <= 9) AppData.logKeepDayCount = intValue;
            else AppData.logKeepDayCount = 1;
            AppData.editPref("logKeepDayCount", AppData.logKeepDayCount);
        }
    }

    @Bindable
    public String getTimeout() { return String.valueOf(AppData.timeout);}

    /**
     * Keeps at most the first three characters, then raises anything below 30 to 30, so the stored
     * timeout lies in 30..999. Example: "1234" becomes "123", giving 123, and "5" or "" gives 30.
     * Non-numeric text throws NumberFormatException.
     */
    public void setTimeout(String value) {
        if (value.length() > 3) value = value.substring(0, 3);
        int intValue = value.equals("") ? 0 : Integer.parseInt(value);
        if (intValue < 30) AppData.timeout = 30;
        else AppData.timeout = intValue;
        AppData.editPref("timeout", AppData.timeout);
    }

    @Bindable
    public String getExchangeTaskDelay() { return String.valueOf(AppData.exchangeTaskDelay);}

    /**
     * Accepts 60..86400 and resets anything else to 300, e.g. 30 gives 300 and 600 is kept. Takes
     * an int, so no parsing happens here.
     */
    public void setExchangeTaskDelay(int value) {
        if (value >= 60 && value <= 86400) AppData.exchangeTaskDelay = value;
        else AppData.exchangeTaskDelay = 300;
        AppData.editPref("exchangeTaskDelay", AppData.exchangeTaskDelay);
    }

    @Bindable
    public Boolean getLicenseUseSLK() {
        return AppData.profileLicense.isLicenseUseSLK();
    }

    /**
     * Writes the flag, which ProfileLicense saves at once, and requests a reconnect only when the
     * value differs. BR.licenseUseSLK is notified in every case, so the view is re-synced even
     * when nothing changed.
     */
    public void setLicenseUseSLK(Boolean value) {
        if (AppData.profileLicense.isLicenseUseSLK() != value) {
            AppData.profileLicense.setLicenseUseSLK(value);
            AppData.reconnectRequired = true;
        }
        notifyPropertyChanged(BR.licenseUseSLK);
    }

    @Bindable
    public Boolean getLicenseUseGRM(){ return AppData.profileLicense.isLicenseUseGRM(); }

    /**
     * Has no change check, so every call saves and raises reconnectRequired; it also sends no
     * notification.
     */
    public void setLicenseUseGRM(boolean value) { AppData.profileLicense.setLicenseUseGRM(value); AppData.reconnectRequired = true; }

    /**
     * These license getters read AppData.profileLicense, not this object's license fields.
     */
    @Bindable
    public String getLicenseServer() { return AppData.profileLicense.getLicenseServer(); }

    @Bindable
    public String getLicensePort() { return AppData.profileLicense.getLicensePort(); }

    @Bindable
    public String getLicenseLogin() { return AppData.profileLicense.getLicenseLogin(); }

    @Bindable
    public String getLicensePass() { return AppData.profileLicense.getLicensePass(); }

    @Bindable
    public Boolean getUseCamera() {
        return AppData.barcodeUseCamera;
    }

    /**
     * The scanner and input options below share one pattern: assign the static AppData value, then
     * persist it under a preference key, without a change notification.
     */
    public void setUseCamera(Boolean value) {
        AppData.barcodeUseCamera = value;
        AppData.editPref("useCamera", AppData.barcodeUseCamera);
    }

    @Bindable
    public Boolean getReplaceSpaceWith29() {
        return AppData.replaceSpaceWith29;
    }

    public void setReplaceSpaceWith29(Boolean value) {
        AppData.replaceSpaceWith29 = value;
        AppData.editPref("replaceSpaceWith29", AppData.replaceSpaceWith29);
    }

    @Bindable
    public Boolean getUseSDKScanner() {
        return AppData.barcodeUseSDKScanner;
    }

    public void setUseSDKScanner(Boolean value) {
        AppData.barcodeUseSDKScanner = value;
        AppData.editPref("barcodeUseSDKScanner", AppData.barcodeUseSDKScanner);
    }

    @Bindable
    public Boolean getUseKeyBoardEventScanner() {
        return AppData.barcodeUseKeyboardEventScanner;
    }

    public void setUseKeyBoardEventScanner(Boolean value) {
        AppData.barcodeUseKeyboardEventScanner = value;
        AppData.editPref("barcodeUseKeyboardEventScanner",
                AppData.barcodeUseKeyboardEventScanner);
    }

    @Bindable
    public Boolean getBarcodeScan() {
        return AppData.barcodeScan;
    }

    /**
     * After saving, notifies BR.barcodeScan so views bound to it refresh.
     */
    public void setBarcodeScan(Boolean value) {
        if (AppData.barcodeScan != value) {
            AppData.barcodeScan = value;
            AppData.editPref("barcodeScan", AppData.barcodeScan);
            notifyPropertyChanged(BR.barcodeScan);
        }
    }

    @Bindable
    public String getBarcodeScanAction() {
        return AppData.barcodeScanAction;
    }

    public void setBarcodeScanAction(String value) {
        AppData.barcodeScanAction = value;
        AppData.editPref("barcodeScanAction", AppData.barcodeScanAction);
    }

    @Bindable
    public String getBarcodeScanExtra() {
        return AppData.barcodeScanExtra;
    }

    public void setBarcodeScanExtra(String value) {
        AppData.barcodeScanExtra = value;
        AppData.editPref("barcodeScanExtra", AppData.barcodeScanExtra);
    }

    @Bindable
    public Boolean getDisableSertSSL() {
        return AppData.disableSertSSL;
    }

    public void setDisableSertSSL(Boolean value) {
        AppData.disableSertSSL = value;
        AppData.editPref("disableSertSSL", AppData.disableSertSSL);
    }

    @Bindable
    public Boolean getVibrateOnError() {
        return AppData.vibrateOnError;
    }

    public void setVibrateOnError(Boolean value) {
        AppData.vibrateOnError = value;
        AppData.editPref("vibrateOnError", AppData.vibrateOnError);
    }

    @Bindable
    public Boolean getClearInputOnError() {
        return AppData.clearInputOnError;
    }

    public void setClearInputOnError(Boolean value) {
        AppData.clearInputOnError = value;
        AppData.editPref("clearInputOnError", AppData.clearInputOnError);
    }

    @Bindable
    public Boolean getClearInput() {
        return AppData.clearInput;
    }

    public void setClearInput(Boolean value) {
        AppData.clearInput = value;
        AppData.editPref("clearInput", AppData.clearInput);
    }

    @Bindable
    public Boolean getSoundOnError() {
        return AppData.soundOnError;
    }

    @Bindable
    public Boolean getLogSave() {
        return AppData.logSave;
    }

    /**
     * Notifies BR.logSave but leaves the per-category log flags as they are; those flags are
     * forced to false by their own setters while logSave is off.
     */
    public void setLogSave(Boolean value) {
        AppData.logSave = value;
        AppData.editPref("logSave", AppData.logSave);
        notifyPropertyChanged(BR.logSave);
    }

    @Bindable
    public Boolean getLogPeriod() {
        return AppData.logKeepPeriod;
    }

    /**
     * While AppData.logSave is false, the requested value is ignored and false is stored, so a
     * category can be enabled only after logging is on. Every setLogSave* setter below repeats
     * this rule.
     */
    public void setLogPeriod(Boolean value) {
        if (AppData.logSave) AppData.logKeepPeriod = value;
        else AppData.logKeepPeriod = false;
        AppData.editPref("logKeepPeriod", AppData.logKeepPeriod);
    }

    @Bindable
    public Boolean getLogSaveSystem() {
        return AppData.logSaveSystem;
    }

    public void setLogSaveSystem(Boolean value) {
        if (AppData.logSave) AppData.logSaveSystem = value;
        else AppData.logSaveSystem = false;
        AppData.editPref("logSaveSystem", AppData.logSaveSystem);
    }

    @Bindable
    public Boolean getLogSaveBarcode() {
        return AppData.logSaveBarcode;
    }

    public void setLogSaveBarcode(Boolean value) {
        if (AppData.logSave) AppData.logSaveBarcode = value;
        else AppData.logSaveBarcode = false;
        AppData.editPref("logSaveBarcode", AppData.logSaveBarcode);
    }

    @Bindable
    public Boolean getLogSaveLicensing() {
        return AppData.logSaveLicensing;
    }

    public void setLogSaveLicensing(Boolean value) {
        if (AppData.logSave) AppData.logSaveLicensing = value;
        else AppData.logSaveLicensing = false;
        AppData.editPref("logSaveLicensing", AppData.logSaveLicensing);
    }

    @Bindable
    public Boolean getLogSaveSoap() {
        return AppData.logSaveSoap;
    }

    public void setLogSaveSoap(Boolean value) {
        if (AppData.logSave) AppData.logSaveSoap = value;
        else AppData.logSaveSoap = false;
        AppData.editPref("logSaveSoap", AppData.logSaveSoap);
    }

    @Bindable
    public Boolean getLogSaveForms() {
        return AppData.logSaveForms;
    }

    public void setLogSaveForms(Boolean value) {
        if (AppData.logSave) AppData.logSaveForms = value;
        else AppData.logSaveForms = false;
        AppData.editPref("logSaveForms", AppData.logSaveForms);
    }

    @Bindable
    public Boolean getLogSaveEvents() {
        return AppData.logSaveEvents;
    }

    public void setLogSaveEvents(Boolean value) {
        if (AppData.logSave) AppData.logSaveEvents = value;
        else AppData.logSaveEvents = false;
        AppData.editPref("logSaveEvents", AppData.logSaveEvents);
    }

    /**
     * Stores the value in AppData.delay and preferences with no range check, unlike the other
     * numeric settings.
     */
    public void setDelay(int delay) {
        AppData.delay = delay;
        AppData.editPref("delay", AppData.delay);
    }

    public int getDelay() {
        return AppData.delay;
    }

    @Bindable
    public String getUrl() {
        return url;
    }

    /**
     * Stores a hand-edited URL and saves it without clearing checked or requesting a reconnect.
     */
    public void setUrl(String value) {
        if (!value.equals(url)) {
            url = value;
            AppData.dbHelper.saveProfile(this);
        }
    }

    @Bindable
    public Boolean getChecked() {
        return checked;
    }
    //endregion

    public class SOAP_ConnectionChecker extends Thread {
        @Override
        public void run() {
            // The blocking SOAP call runs on this thread. Any non-null SoapObject counts as a
            // successful connection, and the result is written back through setChecked, which
            // notifies BR.checked.
            SoapObject result = SOAP.CheckConnection();
            setChecked(result != null);
        }
    }
}

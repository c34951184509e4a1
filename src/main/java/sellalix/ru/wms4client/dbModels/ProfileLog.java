/*
 * Holds a profile's logging switches: a master logSave flag, per-category flags for system,
 * barcode, licensing, SOAP, forms and events, and a keep-period setting made of a flag and a day
 * count. The model is loaded from a row through the ContentValues constructor or created with
 * every flag off through the String constructor. params() converts it back into a row, storing
 * booleans as 1 or 0. Most setters persist at once through ProfileLogDao.saveProfileLog, but the
 * two keep-period setters only change memory.
 */
package sellalix.ru.wms4client.dbModels;

import android.content.ContentValues;

import sellalix.ru.wms4client.AppData;

public class ProfileLog
{
    public String getProfile() {
        return profile;
    }
    public void setProfile(String profile) {
        this.profile = profile;
        // The model is saved with its profile field already holding the new value.
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private String profile;

    public boolean isLogSaveEvents() {
        return logSaveEvents;
    }
    public void setLogSaveEvents(boolean logSaveEvents) {
        this.logSaveEvents = logSaveEvents;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSaveEvents;

    public boolean isLogSaveForms() {
        return logSaveForms;
    }
    public void setLogSaveForms(boolean logSaveForms) {
        this.logSaveForms = logSaveForms;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSaveForms;

    public boolean isLogSaveSoap() {
        return logSaveSoap;
    }

    public void setLogSaveSoap(boolean logSaveSoap) {
        this.logSaveSoap = logSaveSoap;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSaveSoap;

    public boolean isLogSaveLicensing() {
        return logSaveLicensing;
    }

    public void setLogSaveLicensing(boolean logSaveLicensing) {
        this.logSaveLicensing = logSaveLicensing;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSaveLicensing;

    public boolean isLogSaveBarcode() {
        return logSaveBarcode;
    }

    public void setLogSaveBarcode(boolean logSaveBarcode) {
        this.logSaveBarcode = logSaveBarcode;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSaveBarcode;

    public boolean isLogSaveSystem() {
        return logSaveSystem;
    }
    public void setLogSaveSystem(boolean logSaveSystem) {
        this.logSaveSystem = logSaveSystem;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSaveSystem;

    public boolean isLogSave() {
        return logSave;
    }
    public void setLogSave(boolean logSave) {
        // The master flag is stored on its own and is saved like the category flags.
        this.logSave = logSave;
        AppData.dbHelper.getProfileLogDao().saveProfileLog(this);
    }
    private boolean logSave;

    //region LogKeep
    public boolean isLogKeepPeriod() {
        return logKeepPeriod;
    }
    /**
     * Unlike the other setters this one does not call saveProfileLog, so the change is persisted
     * only by a later save of the whole model.
     */
    public void setLogKeepPeriod(boolean logKeepPeriod) {
        this.logKeepPeriod = logKeepPeriod;
    }
    /**
     * Public, so it can also be changed directly, again without a save.
     */
    public boolean logKeepPeriod;
    public int getLogKeepDayCount() {
        return logKeepDayCount;
    }
    /**
     * Also not persisted by itself; the value is stored unchecked, so zero or negative counts pass
     * through to params().
     */
    public void setLogKeepDayCount(int logKeepDayCount) {
        this.logKeepDayCount = logKeepDayCount;
    }
    public  int logKeepDayCount;
    //endregion

    public ProfileLog(ContentValues c)
    {
        profile = c.getAsString("profile");
        logSave = c.getAsInteger("logSave") == 1;
        logSaveSystem = c.getAsInteger("logSaveSystem") == 1;
        logSaveBarcode  = c.getAsInteger("logSaveBarcode") == 1;
        logSaveLicensing = c.getAsInteger("logSaveLicensing") == 1;
        logSaveSoap = c.getAsInteger("logSaveSoap") == 1;
        logSaveForms = c.getAsInteger("logSaveForms") == 1;
        logSaveEvents = c.getAsInteger("logSaveEvents") == 1;
        logKeepPeriod = c.getAsInteger("logKeepPeriod") == 1;
        logKeepDayCount = c.getAsInteger("logKeepDayCount");
    }

    public ProfileLog(String profile)
    {
        this.profile = profile;

        logSave = false;
        logSaveSystem = false;
        logSaveBarcode = false;
        logSaveLicensing = false;
        logSaveSoap = false;
        logSaveForms = false;
        logSaveEvents = false;
        logKeepPeriod = false;
        // A new profile starts with every logging flag off and a keep count of 1 day.
        logKeepDayCount = 1;
    }

    /**
     * Writes the same ten keys the ContentValues constructor reads. The day count is stored as is,
     * not as 1 or 0.
     */
    public ContentValues params()
    {
        ContentValues c = new ContentValues();
        c.put("profile", profile);
        c.put("logSave", logSave ? 1 : 0);
        c.put("logSaveSystem", logSaveSystem ? 1 : 0);
        c.put("logSaveBarcode", logSaveBarcode ? 1 : 0);
        c.put("logSaveLicensing", logSaveLicensing ? 1 : 0);
        c.put("logSaveSoap", logSaveSoap ? 1 : 0);
        c.put("logSaveForms", logSaveForms ? 1 : 0);
        c.put("logSaveEvents", logSaveEvents ? 1 : 0);
        c.put("logKeepPeriod", logKeepPeriod ? 1 : 0);
        c.put("logKeepDayCount", logKeepDayCount);
        return c;
    }
}

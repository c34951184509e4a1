/*
 * Holds a profile's control settings: whether parameters are central, whether server parameters
 * are supported, and a settings password. It can be loaded from a row or created with defaults.
 * Each setter immediately saves the whole model through ProfileControlSettingsDao, and params()
 * turns it back into a row with booleans as 1 or 0.
 */
package sellalix.ru.wms4client.dbModels;

import android.content.ContentValues;

import sellalix.ru.wms4client.AppData;

public class ProfileControlSettings {

    public String getProfile() {
        return profile;
    }
    public void setProfile(String profile)
    {
        this.profile = profile;
        AppData.dbHelper.getProfileControlSettingsDao().saveProfileControlSettings(this);
    }
    private String profile;

    public boolean isCentralParams() {
        return isCentralParams;
    }
    public void setCentralParams(boolean centralParams) {
        isCentralParams = centralParams;
        AppData.dbHelper.getProfileControlSettingsDao().saveProfileControlSettings(this);
    }
    private boolean isCentralParams;

    public boolean isServerParamsSupported() {
        return serverParamsSupported;
    }

    public void setServerParamsSupported(boolean serverParamsSupported) {
        this.serverParamsSupported = serverParamsSupported;
        AppData.dbHelper.getProfileControlSettingsDao().saveProfileControlSettings(this);
    }
    private boolean serverParamsSupported;

    public String getSettingsPassword() {
        return settingsPassword;
    }

    public void setSettingsPassword(String settingsPassword) {
        this.settingsPassword = settingsPassword;
        AppData.dbHelper.getProfileControlSettingsDao().saveProfileControlSettings(this);
    }
    private String settingsPassword;

    public ProfileControlSettings(ContentValues c)
    {
        profile = c.getAsString("profile");
        isCentralParams = c.getAsInteger("isCentralParams") == 1;
        serverParamsSupported = c.getAsInteger("serverParamsSupported") == 1;
        settingsPassword = c.getAsString("settingsPassword");
    }

    public ProfileControlSettings(String profile)
    {
        this.profile = profile;
        // New profiles start with both flags on and an empty password.
        isCentralParams = true;
        serverParamsSupported = true;
        settingsPassword = "";
    }

    /**
     * Writes the same four keys the ContentValues constructor reads.
     */
    public ContentValues params()
    {
        ContentValues c = new ContentValues();
        c.put("profile", profile);
        c.put("isCentralParams", isCentralParams ? 1 : 0);
        c.put("serverParamsSupported", serverParamsSupported ? 1 : 0);
        c.put("settingsPassword", settingsPassword);
        return c;
    }
}

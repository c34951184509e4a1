/*
 * Holds the licensing-server settings of one profile and keeps them in the database. Every setter
 * writes its field and immediately calls AppData.dbHelper.saveProfileLicense, and params produces
 * the ContentValues that the first constructor reads back.
 */
package sellalix.ru.wms4client;

import android.content.ContentValues;

public class ProfileLicense {

    private String profile;

    private String licenseServer;

    private String licensePort;

    private String licenseLogin;

    private String licensePass;

    private boolean licenseUseSLK;

    private boolean licenseUseGRM;

    /**
     * Reads the keys written by params. The two flags are stored as integers, and only 1 counts as
     * true, so 0 or any other number gives false. Both flag keys must be present because the
     * getAsInteger result is unboxed.
     */
    public ProfileLicense(ContentValues profileLicense) {

        this.profile = profileLicense.getAsString("profile");
        this.licenseServer = profileLicense.getAsString("server");
        this.licensePort = profileLicense.getAsString("port");
        this.licenseLogin = profileLicense.getAsString("login");
        this.licensePass = profileLicense.getAsString("pass");
        this.licenseUseSLK = profileLicense.getAsInteger("licenseUseSLK") == 1;
        this.licenseUseGRM = profileLicense.getAsInteger("licenseUseGRM") == 1;
    }

    /**
     * Fills fixed defaults for a new profile, with SLK licensing on and GRM off; the constructor
     * itself saves nothing.
     */
    public ProfileLicense(String profileName) {
        this.profile = profileName;
        this.licenseServer = "profile.server";
        this.licensePort = "9099";
        this.licenseLogin = "admin";
        this.licensePass = "admin";
        this.licenseUseSLK = true;
        this.licenseUseGRM = false;
    }

    public ContentValues params() {
        ContentValues prof = new ContentValues();
        prof.put("profile", profile);
        prof.put("server", licenseServer);
        prof.put("port", licensePort);
        prof.put("login", licenseLogin);
        prof.put("pass", licensePass);
        // Flags are written as 1 or 0 so they round-trip through the == 1 test in the first
        // constructor.
        prof.put("licenseUseSLK", licenseUseSLK ? 1 : 0);
        prof.put("licenseUseGRM", licenseUseGRM ? 1 : 0);
        return prof;
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Each setter saves the whole object, so changing several fields means one save per field.
     */
    public void setProfile(String profileName) {
        this.profile = profileName;
        AppData.dbHelper.saveProfileLicense(this);
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        this.licenseServer = licenseServer;
        AppData.dbHelper.saveProfileLicense(this);
    }

    public String getLicensePort() {
        return licensePort;
    }

    public void setLicensePort(String licensePort) {
        this.licensePort = licensePort;
        AppData.dbHelper.saveProfileLicense(this);
    }

    public String getLicenseLogin() {
        return licenseLogin;
    }

    public void setLicenseLogin(String licenseLogin) {
        this.licenseLogin = licenseLogin;
        AppData.dbHelper.saveProfileLicense(this);
    }

    public String getLicensePass() {
        return licensePass;
    }

    public void setLicensePass(String licensePass) {
        this.licensePass = licensePass;
        AppData.dbHelper.saveProfileLicense(this);
    }

    public boolean isLicenseUseSLK() {
        return licenseUseSLK;
    }

    public void setLicenseUseSLK(boolean licenseUseSLK) {
        this.licenseUseSLK = licenseUseSLK;
        AppData.dbHelper.saveProfileLicense(this);
    }

    public boolean isLicenseUseGRM() {
        return licenseUseGRM;
    }

    public void setLicenseUseGRM(boolean value) {
        this.licenseUseGRM = value;
        AppData.dbHelper.saveProfileLicense(this);
    }


}

/*
 * Holds the barcode-scanning settings of one profile: the scan intent action and extra strings, a
 * general scan flag, and flags for the camera, SDK scanner and keyboard-event scanner, plus
 * replaceSpaceWith29. A model is built either from a stored row through the ContentValues
 * constructor or as defaults for a new profile through the String constructor. params() flattens
 * it back into a row, storing booleans as 1 or 0. Every setter writes the whole model back through
 * ProfileBarcodeDao.saveProfileBarcode right after changing its field. Loading with the
 * ContentValues constructor assigns the fields directly and triggers no save.
 */
package sellalix.ru.wms4client.dbModels;

import android.content.ContentValues;
import android.os.Build;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.SdkEnableChecker;

public class ProfileBarcode
{
    //<editor-fold desc="Profile">
    private String profile;
    public String getProfile()
    {
        return profile;
    }
    public void setProfile(String profile)
    {
        this.profile = profile;
        // The save passes the model with its new profile value already set.
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }
    //</editor-fold>

    private String barcodeScanAction;
    public String getBarcodeScanAction()
    {
        return barcodeScanAction;
    }
    public void setBarcodeScanAction(String barcodeScanAction)
    {
        this.barcodeScanAction = barcodeScanAction;
        // The same write-through pattern repeats in every setter, so each single change is
        // persisted at once.
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }

    private String barcodeScanExtra;
    public String getBarcodeScanExtra()
    {
        return barcodeScanExtra;
    }
    public void setBarcodeScanExtra(String barcodeScanExtra)
    {
        this.barcodeScanExtra = barcodeScanExtra;
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }

    //<editor-fold desc="barcodeScan">
    private boolean barcodeScan;
    public boolean isBarcodeScan() {
        return barcodeScan;
    }
    public void setBarcodeScan(boolean barcodeScan) {
        this.barcodeScan = barcodeScan;
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }
    //</editor-fold>

    //<editor-fold desc="barcodeUseCamera">
    private boolean barcodeUseCamera;
    public boolean isBarcodeUseCamera()
    {
        return barcodeUseCamera;
    }
    public void setBarcodeUseCamera(boolean barcodeUseCamera)
    {
        this.barcodeUseCamera = barcodeUseCamera;
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }
    //</editor-fold>

    //<editor-fold desc="replaceSpaceWith29">
    private boolean replaceSpaceWith29;
    public boolean isReplaceSpaceWith29()
    {
        return replaceSpaceWith29;
    }
    public void setReplaceSpaceWith29(boolean replaceSpaceWith29)
    {
        this.replaceSpaceWith29 = replaceSpaceWith29;
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }
    //</editor-fold>

    //<editor-fold desc="barcodeUseSDKScanner">
    private boolean barcodeUseSDKScanner;
    public boolean isBarcodeUseSDKScanner()
    {
        return barcodeUseSDKScanner;
    }
    public void setBarcodeUseSDKScanner(boolean barcodeUseSDKScanner)
    {
        this.barcodeUseSDKScanner = barcodeUseSDKScanner;
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }
    //</editor-fold>

    //<editor-fold desc="barcodeUseKeyboardEventScanner">
    private boolean barcodeUseKeyboardEventScanner;
    public boolean isBarcodeUseKeyboardEventScanner()
    {
        return barcodeUseKeyboardEventScanner;
    }
    public void setBarcodeUseKeyboardEventScanner(boolean barcodeUseKeyboardEventScanner)
    {
        this.barcodeUseKeyboardEventScanner = barcodeUseKeyboardEventScanner;
        AppData.dbHelper.getProfileBarcodeDao().saveProfileBarcode(this);
    }
    //</editor-fold>

    public ProfileBarcode(ContentValues c)
    {
        profile = c.getAsString("profile");
        barcodeUseCamera = c.getAsInteger("barcodeUseCamera") == 1;
        replaceSpaceWith29 = c.getAsInteger("replaceSpaceWith29") == 1;
        barcodeUseSDKScanner = c.getAsInteger("barcodeUseSDKScanner") == 1;
        barcodeUseKeyboardEventScanner = c.getAsInteger("barcodeUseKeyboardEventScanner") == 1;
        barcodeScan = c.getAsInteger("barcodeScan") == 1;
        barcodeScanAction = c.getAsString("barcodeScanAction");
        barcodeScanExtra = c.getAsString("barcodeScanExtra");
    }

    public ProfileBarcode(String profile)
    {
        this.profile = profile;
        barcodeUseCamera = false;

        // The SDK scanner is on by default only when SdkEnableChecker reports the device brand,
        // lowercased, as supported.
        barcodeUseSDKScanner = SdkEnableChecker.getInstance().isSdkEnable(Build.BRAND.toLowerCase());
        // The keyboard-event scanner takes the opposite value, so a new profile starts with
        // exactly one of the two scanner modes on.
        barcodeUseKeyboardEventScanner = !barcodeUseSDKScanner;

        barcodeScan = false;
        replaceSpaceWith29 = false;
        // Strings start empty rather than null, so params() writes "" for them.
        barcodeScanAction = "";
        barcodeScanExtra = "";
    }

    /**
     * Mirrors the ContentValues constructor key for key, so a model written with params() and read
     * back keeps its values.
     */
    public ContentValues params()
    {
        ContentValues c = new ContentValues();
        c.put("profile", profile);
        c.put("barcodeScanExtra", barcodeScanExtra);
        c.put("barcodeScanAction", barcodeScanAction);
        c.put("barcodeUseCamera", barcodeUseCamera ? 1 : 0);
        c.put("replaceSpaceWith29", replaceSpaceWith29 ? 1 : 0);
        c.put("barcodeUseSDKScanner", barcodeUseSDKScanner ? 1 : 0);
        c.put("barcodeUseKeyboardEventScanner", barcodeUseKeyboardEventScanner ? 1 : 0);
        c.put("barcodeScan", barcodeScan ? 1 : 0);
        return c;
    }
}

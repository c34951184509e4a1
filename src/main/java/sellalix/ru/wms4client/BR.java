/*
 * Maps each bindable property name to an integer id for Android data binding. Change notifications
 * pass these ids, so each value must keep matching the property it names.
 */
package sellalix.ru.wms4client;

/**
 * DataBinding.
 */
public class BR {
    /**
     * In data binding, id 0 means that every property changed; it is not a real property.
     */
    public static final int _all = 0;
    /**
     * Real properties start at 1 and are numbered in alphabetical order of their names, from
     * barcodeScan through to vibrateOnError at 40.
     */
    public static final int barcodeScan = 1;
    public static final int barcodeScanAction = 2;
    public static final int barcodeScanExtra = 3;
    public static final int base = 4;
    public static final int checked = 5;
    public static final int clearInput = 6;
    public static final int clearInputOnError = 7;
    public static final int disableSertSSL = 8;
    public static final int exchangeTaskDelay = 9;
    public static final int https = 10;
    public static final int licenseLogin = 11;
    public static final int licensePass = 12;
    public static final int licensePort = 13;
    public static final int licenseServer = 14;
    public static final int licenseUseGRM = 15;
    public static final int licenseUseSLK = 16;
    public static final int logKeepDayCount = 17;
    public static final int logPeriod = 18;
    public static final int logSave = 19;
    public static final int logSaveBarcode = 20;
    public static final int logSaveEvents = 21;
    public static final int logSaveForms = 22;
    public static final int logSaveLicensing = 23;
    public static final int logSaveSoap = 24;
    public static final int logSaveSystem = 25;
    public static final int pass = 26;
    public static final int port = 27;
    public static final int profile = 28;
    public static final int replaceSpaceWith29 = 29;
    public static final int server = 30;
    public static final int settings = 31;
    public static final int soundOnError = 32;
    public static final int statusDelay = 33;
    public static final int timeout = 34;
    public static final int url = 35;
    public static final int useCamera = 36;
    public static final int useKeyBoardEventScanner = 37;
    public static final int useSDKScanner = 38;
    public static final int user = 39;
    public static final int vibrateOnError = 40;
}

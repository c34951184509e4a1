/*
 * Keeps the client's per-profile settings in a local SQLite database. A preferences table is keyed
 * by profile name, and license, barcode, log, sound, other-settings and control-settings tables
 * reference it and are deleted with it through foreign keys. The helper builds the schema at
 * version 58, migrates older databases step by step in onUpgrade, and itself handles the
 * preferences and license tables; five DAOs created in the constructor receive this helper and
 * handle the other tables. readFromDBtoSP, insertFromSPtoDB and updateFromSPtoDB fan out to those
 * DAOs. Constructing the helper also installs a process-wide crash handler that appends stack
 * traces to a file.
 */
package sellalix.ru.wms4client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

import sellalix.ru.wms4client.dbDao.ProfileBarcodeDao;
import sellalix.ru.wms4client.dbDao.ProfileControlSettingsDao;
import sellalix.ru.wms4client.dbDao.ProfileLogDao;
import sellalix.ru.wms4client.dbDao.ProfileOtherSettingsDao;
import sellalix.ru.wms4client.dbDao.ProfileSoundDao;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Each constant is the schema version at which a change appeared, and onUpgrade runs a step
     * only when the stored version is below it. A database at 55 gets only the 56, 57 and 58
     * steps. A new step needs a new constant, a higher version in the constructor and
     * the same column in onCreate.
     */
    private int ADD_TABLE_LICENSE_VERSION = 53;
    private int ADD_ALL_PARAMS_VERSION = 54;
    private int ADD_LOG_PERIOD_PARAMS_VERSION = 55;
    private int ADD_SDK_BARCODE_SCANNER_VERSION = 56;
    private int ADD_KEYEVENT_BARCODE_SCANNER_VERSION = 57;
    private int ADD_REPLACE_SPACE_WITH_29_VERSION = 58;

    /**
     * Unlike the other child tables, the license table has its own autoincrement id as key. Its
     * profile column is therefore not unique, and several rows per profile can exist.
     */
    private String LICENSE_TABLE_NAME = "profile_license";

    /**
     * onCreate and onUpgrade use these names so that both paths build the same tables.
     */
    final String BARCODE_TABLE_NAME = "profile_barcode";
    final String CONTROL_SETTINGS_TABLE_NAME = "profile_control_settings";
    final String LOG_TABLE_NAME = "profile_log";
    final String OTHER_SETTINGS_TABLE_NAME = "profile_other_settings";
    final String SOUND_TABLE_NAME = "profile_sound";

    /**
     * Each DAO receives this helper in the constructor and is exposed through a getter; onUpgrade
     * also calls their populate methods with the database being upgraded.
     */
    private ProfileBarcodeDao profileBarcodeDao;
    private ProfileLogDao profileLogDao;
    private ProfileOtherSettingsDao profileOtherSettingsDao;
    private ProfileSoundDao profileSoundDao;
    private ProfileControlSettingsDao profileControlSettingsDao;


    private Context mContext;

    /**
     * Opens the database file wmsProfileDB at version 58, which must equal the highest upgrade
     * constant so that every onUpgrade step has run on an existing install. The DAOs are created
     * here, before any database is opened, so onUpgrade can already use them.
     */
    DBHelper(Context context) {
        super(context, "wmsProfileDB", null, 58);
        this.mContext = context;

        profileBarcodeDao = new ProfileBarcodeDao(this);
        profileLogDao = new ProfileLogDao(this);
        profileOtherSettingsDao = new ProfileOtherSettingsDao(this);
        profileSoundDao = new ProfileSoundDao(this);
        profileControlSettingsDao = new ProfileControlSettingsDao(this);

        // Replaces the default handler for every thread in the process, and each new DBHelper
        // installs another one. The handler writes a file, then hands the throwable on to the
        // platform's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                File dir = mContext.getExternalFilesDir(null);
                // Crash files go under the app's external files directory joined with a path from
                // a string resource. Writing is attempted only if that directory already exists or
                // can be created.
                File crashFilesDir = new File(dir.getAbsolutePath() + mContext.getString(R.string.crashDirectory));
                if (crashFilesDir.exists() || crashFilesDir.mkdirs()) {
                    try {
                        File fileCrash = new File(crashFilesDir,"crash.txt");
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        throwable.printStackTrace(printWriter);
                        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                        // The FileWriter opens in append mode, so each crash adds a new line
                        // prefixed with a dd.MM.yyyy HH:mm:ss time stamp in the default locale.
                        BufferedWriter writer = new BufferedWriter(new FileWriter(fileCrash, true));
                        writer.newLine();
                        writer.write(date + " - " + stringWriter.toString());
                        writer.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(thread, throwable);
            }
        });

    }

    public ProfileBarcodeDao getProfileBarcodeDao() {
        return profileBarcodeDao;
    }

    public ProfileLogDao getProfileLogDao() {
        return profileLogDao;
    }

    public ProfileOtherSettingsDao getProfileOtherSettingsDao() {
        return profileOtherSettingsDao;
    }

    public ProfileSoundDao getProfileSoundDao() {
        return profileSoundDao;
    }

    public ProfileControlSettingsDao getProfileControlSettingsDao() {
        return profileControlSettingsDao;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column lists are the final schema and must match what onUpgrade produces from
        // older versions. getProfile and getProfileLicense read columns by position, so the column
        // order matters too.
        db.execSQL("create table preferences (profile text primary key,server text,https text,port text,base text,user text,pass text,statusDelay text);");
        db.execSQL("create table " + LICENSE_TABLE_NAME + " (id integer primary key autoincrement,profile text,server text,port text,login text,pass text,licenseUseSLK integer,licenseUseGRM integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
        db.execSQL("create table " + BARCODE_TABLE_NAME + " (profile text primary key,barcodeScanExtra text,barcodeScanAction text,barcodeUseCamera integer,barcodeScan integer,barcodeUseSDKScanner integer,barcodeUseKeyboardEventScanner integer,replaceSpaceWith29 integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
        db.execSQL("create table " + LOG_TABLE_NAME + " (profile text primary key,logSave integer,logSaveSystem integer,logSaveBarcode integer,logSaveLicensing integer,logSaveSoap integer,logSaveForms integer,logSaveEvents integer,logKeepPeriod integer,logKeepDayCount integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
        db.execSQL("create table " + SOUND_TABLE_NAME + " (profile text primary key,mPathEnterSound text,mPathSound text,usePositionError integer,currentUseEnterSound integer,usePositionEnter integer,currentUseSound integer,nameForListError text,nameForListEnter text,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
        db.execSQL("create table " + OTHER_SETTINGS_TABLE_NAME + " (profile text primary key,disableSertSSL integer,clearInput integer,soundOnError integer,vibrateOnError integer,clearInputOnError integer,timeout integer,exchangeTaskDelay integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
        db.execSQL("create table " + CONTROL_SETTINGS_TABLE_NAME + " (profile text primary key,isCentralParams integer,serverParamsSupported integer,settingsPassword text,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 50) {
            db.execSQL("DROP TABLE IF EXISTS preferences");
            db.execSQL("create table preferences (profile text primary key,server text,https text,port text,base text,user text,pass text);");
        }
        if (oldVersion <= 51) {
            db.execSQL("ALTER TABLE preferences ADD COLUMN statusDelay text;");
        }
        if (oldVersion < ADD_TABLE_LICENSE_VERSION){
            db.execSQL("create table " + LICENSE_TABLE_NAME + " (id integer primary key autoincrement,profile text,server text,port text,login text,pass text,licenseUseSLK integer,licenseUseGRM integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
            // The overload that takes db is used because asking the helper for a database while it
            // is upgrading is not allowed. Each existing profile gets one license row.
            ArrayList<String> arrayList = getProfileList(db);
            for (int i=0; i < arrayList.size(); i++) {
                populateProfileLicense(arrayList.get(i), db);
            }
        }
        if (oldVersion < ADD_ALL_PARAMS_VERSION) {
            // These CREATE statements lack the columns that later steps add with ALTER. Giving
            // them the full onCreate column list would make those later ALTERs fail on a duplicate
            // column.
            db.execSQL("create table " + BARCODE_TABLE_NAME + " (profile text primary key,barcodeScanExtra text,barcodeScanAction text,barcodeUseCamera integer,barcodeScan integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
            db.execSQL("create table " + LOG_TABLE_NAME + " (profile text primary key,logSave integer,logSaveSystem integer,logSaveBarcode integer,logSaveLicensing integer,logSaveSoap integer,logSaveForms integer,logSaveEvents integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
            db.execSQL("create table " + SOUND_TABLE_NAME + " (profile text primary key,mPathEnterSound text,mPathSound text,usePositionError integer,currentUseEnterSound integer,usePositionEnter integer,currentUseSound integer,nameForListError text,nameForListEnter text,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
            db.execSQL("create table " + OTHER_SETTINGS_TABLE_NAME + " (profile text primary key,disableSertSSL integer,clearInput integer,soundOnError integer,vibrateOnError integer,clearInputOnError integer,timeout integer,exchangeTaskDelay integer,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
            db.execSQL("create table " + CONTROL_SETTINGS_TABLE_NAME + " (profile text primary key,isCentralParams integer,serverParamsSupported integer,settingsPassword text,FOREIGN KEY (profile)  REFERENCES preferences (profile) ON DELETE CASCADE);");
            // Every existing profile gets a row in each new table through its DAO, working on the
            // database being upgraded; the log and barcode rows, whose columns later steps add, are
            // inserted by those steps.
            ArrayList<String> arrayList = getProfileList(db);
            for (int i=0; i < arrayList.size(); i++) {
                profileBarcodeDao.populateProfileBarcode(arrayList.get(i), db);
                profileLogDao.populateProfileLog(arrayList.get(i), db);
                profileControlSettingsDao.populateProfileControlSettings(arrayList.get(i), db);
                profileOtherSettingsDao.populateProfileOtherSettings(arrayList.get(i), db);
                profileSoundDao.populateProfileSound(arrayList.get(i), db);
            }
        }
        if (oldVersion < ADD_LOG_PERIOD_PARAMS_VERSION) {
            // Existing log rows get NULL in the two new columns. The loop below then calls
            // populateProfileLog for every profile on the same db.
            db.execSQL("alter table " + LOG_TABLE_NAME + " ADD COLUMN logKeepPeriod integer;");
            db.execSQL("alter table " + LOG_TABLE_NAME + " ADD COLUMN logKeepDayCount integer;");
            ArrayList<String> arrayList = getProfileList(db);
            for (int i=0; i < arrayList.size(); i++) {
                profileLogDao.populateProfileLog(arrayList.get(i), db);
            }
        }
        if (oldVersion < ADD_SDK_BARCODE_SCANNER_VERSION) {
            // DEFAULT 0 fills the new column in existing barcode rows, so older profiles read the
            // flag as off; the next two steps do the same.
            db.execSQL("alter table " + BARCODE_TABLE_NAME + " ADD COLUMN barcodeUseSDKScanner integer DEFAULT 0;");
        }
        if (oldVersion < ADD_KEYEVENT_BARCODE_SCANNER_VERSION) {
            db.execSQL("alter table " + BARCODE_TABLE_NAME + " ADD COLUMN barcodeUseKeyboardEventScanner integer DEFAULT 0;");
        }
        if (oldVersion < ADD_REPLACE_SPACE_WITH_29_VERSION) {
            db.execSQL("alter table " + BARCODE_TABLE_NAME + " ADD COLUMN replaceSpaceWith29 integer DEFAULT 0;");
            // The barcode rows that the ADD_ALL_PARAMS step could not insert, before the table had
            // these three columns, are inserted now; a profile that has its row keeps it.
            ArrayList<String> arrayList = getProfileList(db);
            for (int i=0; i < arrayList.size(); i++) {
                profileBarcodeDao.populateProfileBarcode(arrayList.get(i), db);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * CONFLICT_REPLACE on the profile primary key means an existing row with the same name is
     * replaced instead of the insert failing.
     */
    public void addNewProfile(ContentValues contentProfileValues) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.insertWithOnConflict("preferences", null, contentProfileValues,SQLiteDatabase.CONFLICT_REPLACE);
    }
    /**
     * Columns are read by position as created in onCreate: 0 profile, 1 server, 2 https, and so on
     * to 7 statusDelay. https is stored as text and parsed, so "true" in any case gives true,
     * while null or any other text gives false. When no row exists, a Profile is built from
     * Profile.newParams without writing it to the database.
     */
    public Profile getProfile(String profile) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("preferences", null,"profile = ?",new String[]{profile},null, null, null);
        if (cursor.moveToFirst()){
            do {
                values.put("profile", cursor.getString(0));
                values.put("server", cursor.getString(1));
                values.put("https", Boolean.parseBoolean(cursor.getString(2)));
                values.put("port", cursor.getString(3));
                values.put("base", cursor.getString(4));
                values.put("user", cursor.getString(5));
                values.put("pass", cursor.getString(6));
                values.put("statusDelay", cursor.getString(7));
            } while (cursor.moveToNext());
            cursor.close();
            return new Profile(values);
        } else {
            cursor.close();
            values = Profile.newParams(profile);
            return new Profile(values);
        }
    }
    /**
     * True when at least one preferences row has this name; moveToFirst only checks that the
     * result is not empty.
     */
    public boolean profileExists(String profile) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("preferences", null,"profile = ?",new String[]{profile},null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
    /**
     * Counts the rows by querying the whole preferences table and reading the cursor's size.
     */
    public int profileCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("preferences", null,null,null,null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Names come from column 0 of preferences, the profile key; an empty table gives an empty
     * list.
     */
    public ArrayList<String> getProfileList() {
        ArrayList<String> out = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("preferences", null,null,null,null, null, null);
        if (cursor.moveToFirst()){
            do {
                out.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return out;
    }
    /**
     * Same as the overload above but on a database passed in. onUpgrade uses it because the
     * helper's own getWritableDatabase must not be called there.
     */
    public ArrayList<String> getProfileList(SQLiteDatabase db) {
        ArrayList<String> out = new ArrayList<>();
        Cursor cursor = db.query("preferences", null,null,null,null, null, null);
        if (cursor.moveToFirst()){
            do {
                out.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return out;
    }
    /**
     * Stores the default parameters for the name and returns a Profile over the same values.
     */
    public Profile newProfile(String profile) {
        ContentValues values = Profile.newParams(profile);
        addProfile(values);
        return new Profile(values);
    }
    public void addProfile(ContentValues contentProfileValues) {
        SQLiteDatabase db = this.getWritableDatabase();

        // SQLiteDatabase.insert reports a conflict by returning -1 rather than throwing, and the
        // result is ignored. Unlike addNewProfile, an existing name is therefore left unchanged.
        db.insert("preferences", null, contentProfileValues);
    }
    public void delProfile(String profile) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting the parent row also removes the matching rows of all six child tables through
        // the cascade enabled in onConfigure.
        db.delete("preferences", "profile = ?", new String[]{profile});
    }
    public void saveProfile(Profile profile) {
        if (!(AppData.profile_name.equals(profile.getProfile())))
            return; // не даем записать то, что не относится к текущему профилю
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = profile.Params();
        // update only changes an existing row; if the profile has no row yet, nothing is written.
        db.update("preferences",values,"profile = ?",new String[]{profile.getProfile()});
    }

    public void addNewProfileLicense(ContentValues contentLicenseProfileValues) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The license key is the autoincrement id, so a replace can happen only on an id clash.
        // When the values hold no id, this acts as a plain insert and can add another row for the
        // same profile.
        db.insertWithOnConflict(LICENSE_TABLE_NAME, null, contentLicenseProfileValues,SQLiteDatabase.CONFLICT_REPLACE);
    }
    /**
     * Column 0 is the autoincrement id, so reading starts at index 1. With several rows for the
     * profile, each pass overwrites the values and the last row read wins. With no row, a default
     * license is created and stored, unlike getProfile, which stores nothing.
     */
    public ProfileLicense getProfileLicense(String profile) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(LICENSE_TABLE_NAME, null,"profile = ?",new String[]{profile},null, null, null);
        if (cursor.moveToFirst()){
            do {
                values.put("profile", cursor.getString(1));
                values.put("server", cursor.getString(2));
                values.put("port", cursor.getString(3));
                values.put("login", cursor.getString(4));
                values.put("pass", cursor.getString(5));
                values.put("licenseUseSLK", cursor.getInt(6));
                values.put("licenseUseGRM", cursor.getInt(7));
            } while (cursor.moveToNext());
            cursor.close();
            return new ProfileLicense(values);
        } else {
            cursor.close();
            return newEmptyProfileLicense(profile);
        }
    }
    public boolean profileLicenseExists(String profile) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(LICENSE_TABLE_NAME, null,"profile = ?",new String[]{profile},null, null, null);
        return cursor.moveToFirst();
    }
    public int profileLicenseCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(LICENSE_TABLE_NAME, null,null,null,null, null, null);
        return cursor.getCount();
    }
    /**
     * Builds defaults through ProfileLicense(String) and inserts them through the helper's own
     * writable database, so it must not be called from onUpgrade.
     */
    public ProfileLicense newEmptyProfileLicense(String profile) {
        ProfileLicense profileLicense = new ProfileLicense(profile);
        addProfileLicense(profileLicense.params());
        return profileLicense;
    }
    /**
     * Called from onUpgrade with the database under upgrade. Each field comes from
     * AppData.preferences, with the second argument as the value used when the key is missing.
     * Booleans are stored as 1 or 0: licenseUseSLK falls back to true and is stored as 1,
     * licenseUseGRM falls back to false and is stored as 0.
     */
    public ProfileLicense populateProfileLicense(String profile, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("profile", profile);
        values.put("server", AppData.preferences.getString("licenseServer","profile.server"));// profile.server по умолчанию
        values.put("port", AppData.preferences.getString("licensePort","9099"));
        values.put("login", AppData.preferences.getString("licenseLogin","admin"));
        values.put("pass", AppData.preferences.getString("licensePass","admin"));
        values.put("licenseUseSLK", AppData.preferences.getBoolean("licenseUseSLK",true)?1:0);
        values.put("licenseUseGRM", AppData.preferences.getBoolean("licenseUseGRM",false)?1:0);
        ProfileLicense licenseProfile = new ProfileLicense(values);
        addProfileLicense(licenseProfile.params(),db);
        return licenseProfile;
    }
    public void addProfileLicense (ContentValues licenseValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(LICENSE_TABLE_NAME, null, licenseValues);
    }
    public void addProfileLicense (ContentValues licenseValues, SQLiteDatabase db) {
        db.insert(LICENSE_TABLE_NAME, null, licenseValues);
    }
    public void delProfileLicense(String profile) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(LICENSE_TABLE_NAME, "profile = ?", new String[]{profile});
    }
    public void saveProfileLicense(ProfileLicense license) {
        if (!(AppData.profile_name.equals(license.getProfile())))
            return; // не даем записать то, что не относится к текущему профилю
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = license.params();
        // As in saveProfile, a profile with no license row stays without one. Every license row
        // with that profile name is updated.
        db.update(LICENSE_TABLE_NAME,values,"profile = ?",new String[]{license.getProfile()});
    }

    public void readFromDBtoSP () {
        // The call goes through the shared AppData.dbHelper rather than this instance, so it acts
        // on whatever helper AppData holds. Each DAO is given AppData.profile_name, in the order
        // sound, other settings, log, barcode, control settings.
        AppData.dbHelper.getProfileSoundDao().readFromDBtoSP(AppData.profile_name);
        AppData.dbHelper.getProfileOtherSettingsDao().readFromDBtoSP(AppData.profile_name);
        AppData.dbHelper.getProfileLogDao().readFromDBtoSP(AppData.profile_name);
        AppData.dbHelper.getProfileBarcodeDao().readFromDBtoSP(AppData.profile_name);
        AppData.dbHelper.getProfileControlSettingsDao().readFromDBtoSP(AppData.profile_name);
    }

    public void insertFromSPtoDB() {
        // The same fan-out through AppData.dbHelper in the same order, without a profile argument.
        AppData.dbHelper.getProfileSoundDao().insertFromSPtoDB();
        AppData.dbHelper.getProfileOtherSettingsDao().insertFromSPtoDB();
        AppData.dbHelper.getProfileLogDao().insertFromSPtoDB();
        AppData.dbHelper.getProfileBarcodeDao().insertFromSPtoDB();
        AppData.dbHelper.getProfileControlSettingsDao().insertFromSPtoDB();
    }

    public void updateFromSPtoDB() {
        // Mirrors insertFromSPtoDB in order and target, calling each DAO's update method instead.
        AppData.dbHelper.getProfileSoundDao().updateFromSPtoDB();
        AppData.dbHelper.getProfileOtherSettingsDao().updateFromSPtoDB();
        AppData.dbHelper.getProfileLogDao().updateFromSPtoDB();
        AppData.dbHelper.getProfileBarcodeDao().updateFromSPtoDB();
        AppData.dbHelper.getProfileControlSettingsDao().updateFromSPtoDB();
    }
}

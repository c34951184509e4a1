/*
 * Stores one row of barcode scanner settings per profile name in the profile_barcode table. It
 * copies those settings between the shared preferences, the static fields of AppData and the
 * database. Reading a profile that has no row creates and inserts a default row, so reads can also
 * write. The preference keys carry no profile suffix, so preferences only ever hold the scanner
 * settings of whichever profile was synced last. Writes from preferences always target
 * AppData.profile_name.
 */
package sellalix.ru.wms4client.dbDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.DBHelper;
import sellalix.ru.wms4client.dbModels.ProfileBarcode;

public class ProfileBarcodeDao {

    private DBHelper dbHelper;
    private String TABLE_NAME = "profile_barcode";

    public ProfileBarcodeDao(DBHelper db){
        dbHelper = db;
    }

    // добавление или замена записи в БД
    public void addNewProfileBarcode(ContentValues cv){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, a row that breaks a table constraint makes SQLite delete the
        // conflicting existing row and then insert this one.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

    }

    // получить профиль по имени
    public ProfileBarcode getProfileBarcode(String profile){

        ProfileBarcode profile_barcode;

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passing null as the column list returns every column in table order. The reads below
        // depend on that order, from profile at index 0 to replaceSpaceWith29 at index 7.
        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[]{profile}, null, null, null);

        if(cursor.moveToFirst()) {

            // If several rows match, each pass overwrites the same keys in cv, so the last row
            // wins.
            do {
                cv.put("profile",cursor.getString(0));
                cv.put("barcodeScanExtra",cursor.getString(1));
                cv.put("barcodeScanAction",cursor.getString(2));
                // The flags are stored as integers, 1 for true and 0 for false, the same encoding
                // the writers below use.
                cv.put("barcodeUseCamera",cursor.getInt(3));
                cv.put("barcodeScan",cursor.getInt(4));
                cv.put("barcodeUseSDKScanner",cursor.getInt(5));
                cv.put("barcodeUseKeyboardEventScanner",cursor.getInt(6));
                cv.put("replaceSpaceWith29",cursor.getInt(7));
            } while (cursor.moveToNext());

            cursor.close();
            profile_barcode = new ProfileBarcode(cv);
            return profile_barcode;

        } else {
            cursor.close();
            //создадим новый и вернем его
            profile_barcode = newEmptyProfileBarcode(profile);

            return profile_barcode;

        }
    }


    // проверка на существование настрроек сканера штрихкода в базе (true - существует)
    public boolean profileBarcodeExists(String profile){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[]{profile}, null, null, null);

        // True when at least one row has this profile name.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;

    }

    public int profileBarcodeCount(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        // Counts the rows of every profile, not of one profile.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    // создание настроек сканера штрихкода по профилю
    public ProfileBarcode newEmptyProfileBarcode(String profile){

        ProfileBarcode profileBarcode = new ProfileBarcode(profile);
        // This is a plain insert, not a replace, which is why getProfileBarcode only reaches it
        // after finding no row.
        addProfileBarcode(profileBarcode.params());

        return profileBarcode;
    }

    // создание настроек сканера штрихкода по умолчанию из настроечного файла
    public ProfileBarcode populateProfileBarcode(String profile, SQLiteDatabase db){

        // Uses the database handle supplied by the caller rather than dbHelper. The values come
        // from the unsuffixed preference keys, with missing keys giving an empty string or false.
        ContentValues cv = new ContentValues();
        cv.put("profile", profile);
        cv.put("barcodeScanExtra", AppData.preferences.getString("barcodeScanExtra", ""));
        cv.put("barcodeScanAction", AppData.preferences.getString("barcodeScanAction", ""));
        // The preference key "useCamera" supplies the barcodeUseCamera column, and true is stored
        // as 1, false as 0.
        cv.put("barcodeUseCamera", (AppData.preferences.getBoolean("useCamera", false) ? 1 : 0));
        cv.put("replaceSpaceWith29", (AppData.preferences.getBoolean("replaceSpaceWith29", false) ? 1 : 0));
        cv.put("barcodeScan", (AppData.preferences.getBoolean("barcodeScan", false) ? 1 : 0));
        cv.put("barcodeUseSDKScanner", (AppData.preferences.getBoolean("barcodeUseSDKScanner", false) ? 1 : 0));
        cv.put("barcodeUseKeyboardEventScanner", (AppData.preferences.getBoolean("barcodeUseKeyboardEventScanner", false) ? 1 : 0));

        ProfileBarcode profile_barcode = new ProfileBarcode(cv);

        db.insert(TABLE_NAME, null, profile_barcode.params());

        return profile_barcode;
    }


    /**
     * Writes the current preferences as the row of AppData.profile_name, replacing any conflicting
     * row.
     */
    public void insertFromSPtoDB(){



        ContentValues cv = new ContentValues();
        cv.put("profile", AppData.profile_name);
        cv.put("barcodeScanExtra", AppData.preferences.getString("barcodeScanExtra", ""));
        cv.put("barcodeScanAction", AppData.preferences.getString("barcodeScanAction", ""));
        cv.put("barcodeUseCamera", (AppData.preferences.getBoolean("useCamera", false) ? 1 : 0));
        cv.put("replaceSpaceWith29", (AppData.preferences.getBoolean("replaceSpaceWith29", false) ? 1 : 0));
        cv.put("barcodeScan", (AppData.preferences.getBoolean("barcodeScan", false) ? 1 : 0));
        cv.put("barcodeUseSDKScanner", (AppData.preferences.getBoolean("barcodeUseSDKScanner", false) ? 1 : 0));
        cv.put("barcodeUseKeyboardEventScanner", (AppData.preferences.getBoolean("barcodeUseKeyboardEventScanner", false) ? 1 : 0));


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ProfileBarcode profile = new ProfileBarcode(cv);
        db.insertWithOnConflict(TABLE_NAME, null, profile.params(), SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Changes only a row that already exists. If the current profile has no row, zero rows are
     * affected and nothing is inserted.
     */
    public void updateFromSPtoDB(){

        ContentValues cv = new ContentValues();
        cv.put("profile", AppData.profile_name);
        cv.put("barcodeScanExtra", AppData.preferences.getString("barcodeScanExtra", ""));
        cv.put("barcodeScanAction", AppData.preferences.getString("barcodeScanAction", ""));
        cv.put("barcodeUseCamera", (AppData.preferences.getBoolean("useCamera", false) ? 1 : 0));
        cv.put("replaceSpaceWith29", (AppData.preferences.getBoolean("replaceSpaceWith29", false) ? 1 : 0));
        cv.put("barcodeScan", (AppData.preferences.getBoolean("barcodeScan", false) ? 1 : 0));
        cv.put("barcodeUseSDKScanner", (AppData.preferences.getBoolean("barcodeUseSDKScanner", false) ? 1 : 0));
        cv.put("barcodeUseKeyboardEventScanner", (AppData.preferences.getBoolean("barcodeUseKeyboardEventScanner", false) ? 1 : 0));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ProfileBarcode profile = new ProfileBarcode(cv);
        db.update(TABLE_NAME, profile.params(), "profile = ?", new String[]{profile.getProfile()});

    }

    public void readFromDBtoSP(String profile) {

        // Through getProfileBarcode, a profile that has no row gets a default row first, so this
        // call can insert into the database.
        ProfileBarcode profile_barcode = getProfileBarcode(profile);

        AppData.barcodeScanExtra = profile_barcode.getBarcodeScanExtra();
        AppData.barcodeScanAction = profile_barcode.getBarcodeScanAction();
        AppData.barcodeUseCamera = profile_barcode.isBarcodeUseCamera();
        AppData.replaceSpaceWith29 = profile_barcode.isReplaceSpaceWith29();
        AppData.barcodeUseSDKScanner = profile_barcode.isBarcodeUseSDKScanner();
        AppData.barcodeUseKeyboardEventScanner = profile_barcode.isBarcodeUseKeyboardEventScanner();
        AppData.barcodeScan = profile_barcode.isBarcodeScan();

        // The database values are written back into preferences under the unsuffixed keys,
        // overwriting whatever the previous profile left there.
        AppData.editPref("barcodeScanExtra", AppData.barcodeScanExtra);
        AppData.editPref("barcodeScanAction", AppData.barcodeScanAction);
        AppData.editPref("useCamera", AppData.barcodeUseCamera);
        AppData.editPref("replaceSpaceWith29", AppData.replaceSpaceWith29);
        AppData.editPref("barcodeUseSDKScanner", AppData.barcodeUseSDKScanner);
        AppData.editPref("barcodeUseKeyboardEventScanner", AppData.barcodeUseKeyboardEventScanner);
        AppData.editPref("barcodeScan", AppData.barcodeScan);

    }

    // добавление нового профиля в БД
    public void addProfileBarcode(ContentValues cv){

        // A plain insert with no conflict strategy.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // добавляем запись
        db.insert(TABLE_NAME, null, cv);

    }

    /**
     * Same insert, but it uses the caller's open database instead of asking dbHelper for one.
     */
    public void addProfileBarcode(ContentValues cv, SQLiteDatabase db){

        // добавляем запись
        db.insert(TABLE_NAME, null, cv);

    }

    // удаление настроек сканера ШК из БД по профилю
    public void delProfileBarcode(String profile){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this profile name. Nothing happens if there are none.
        db.delete(TABLE_NAME, "profile = ?", new String[]{profile});

    }

    // сохранить настройки сканера ШК в базу
    public void saveProfileBarcode(ProfileBarcode profileBarcode){

        // Settings that belong to any profile other than the active one are ignored without
        // notice.
        if (!AppData.profile_name.equals(profileBarcode.getProfile())){ // если сохранение не текущей учетной записи

            return;

        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = profileBarcode.params();

        // An update only, so a profile with no row stays without one.
        db.update(TABLE_NAME, cv, "profile = ?", new String[]{profileBarcode.getProfile()});

    }


}

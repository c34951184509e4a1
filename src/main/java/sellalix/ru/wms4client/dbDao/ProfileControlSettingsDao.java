/*
 * Stores one row of control settings per profile in profile_control_settings: the
 * central-parameters flag, the server-parameters flag and a settings password. It copies these
 * between the database, the static fields of AppData and preferences. Unlike the scanner settings,
 * each preference key has the profile name appended, so every profile keeps its own preference
 * entries. Missing preferences default to true, true and an empty password. Reading a profile with
 * no row inserts a default row, and writes from preferences always use AppData.profile_name.
 */
package sellalix.ru.wms4client.dbDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.DBHelper;
import sellalix.ru.wms4client.dbModels.ProfileControlSettings;

public class ProfileControlSettingsDao {

    private DBHelper dbHelper;
    private String TABLE_NAME = "profile_control_settings";

    public ProfileControlSettingsDao(DBHelper db){
        dbHelper = db;
    }

    // добавление или замена записи в БД
    public void addNewProfileControlSettings(ContentValues cv){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, a row that breaks a table constraint replaces the existing
        // conflicting row.
        db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

    }

    // получить профиль по имени
    public ProfileControlSettings getProfileControlSettings(String profile){

        ProfileControlSettings settings;

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All columns are read in table order, so the reads below expect profile, isCentralParams,
        // serverParamsSupported and settingsPassword at indices 0 to 3.
        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[]{profile}, null, null, null);

        if(cursor.moveToFirst()) {

            // When several rows match, the last one overwrites the earlier values in cv.
            do {
                cv.put("profile",cursor.getString(0));
                cv.put("isCentralParams",cursor.getInt(1));
                cv.put("serverParamsSupported",cursor.getInt(2));
                cv.put("settingsPassword",cursor.getString(3));
            } while (cursor.moveToNext());

            cursor.close();

            settings = new ProfileControlSettings(cv);

            return settings;

        } else {
            cursor.close();
            //создадим новый и вернем его
            settings = newEmptyProfileControlSettings(profile);

            return settings;

        }
    }


    // проверка на существование настроек управления в базе (true - существует)
    public boolean profileControlSettingsExists(String profile){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[]{profile}, null, null, null);

        // True when at least one row exists for the profile.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;

    }


    public int profileControlSettingsCount(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        // Counts the rows of all profiles.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    // создание настроек управления по профилю
    public ProfileControlSettings newEmptyProfileControlSettings(String profile){

        ProfileControlSettings settings = new ProfileControlSettings(profile);

        // A plain insert, reached only after no row was found.
        addProfileControlSettings(settings.params());

        return settings;
    }

    // создание настроек управления по умолчанию из настроечного файла
    public ProfileControlSettings populateProfileControlSettings(String profile, SQLiteDatabase db){

        ContentValues cv = new ContentValues();
        cv.put("profile", profile);
        // The key is the field name with the profile appended, so for profile "main" it is
        // "isCentralParamsmain". A missing key defaults to true, which is stored as 1.
        cv.put("isCentralParams", (AppData.preferences.getBoolean("isCentralParams"+profile, true) ? 1 : 0));
        cv.put("serverParamsSupported", (AppData.preferences.getBoolean("serverParamsSupported"+profile, true) ? 1 : 0));
        cv.put("settingsPassword", AppData.preferences.getString("settingsPassword"+profile, ""));

        ProfileControlSettings settings = new ProfileControlSettings(cv);

        // Inserts through the caller's database handle, not through dbHelper.
        db.insert(TABLE_NAME, null, settings.params());

        return settings;
    }


    public void insertFromSPtoDB(){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("profile", AppData.profile_name);
        cv.put("isCentralParams", (AppData.preferences.getBoolean("isCentralParams"+AppData.profile_name, true) ? 1 : 0));
        cv.put("serverParamsSupported", (AppData.preferences.getBoolean("serverParamsSupported"+AppData.profile_name, true) ? 1 : 0));
        cv.put("settingsPassword", AppData.preferences.getString("settingsPassword"+AppData.profile_name, ""));

        ProfileControlSettings profile = new ProfileControlSettings(cv);
        // Replaces any conflicting row of the active profile with values taken from its suffixed
        // preference keys.
        db.insertWithOnConflict(TABLE_NAME, null, profile.params(), SQLiteDatabase.CONFLICT_REPLACE);

    }

    public void updateFromSPtoDB(){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("profile", AppData.profile_name);
        cv.put("isCentralParams", (AppData.preferences.getBoolean("isCentralParams"+AppData.profile_name, true) ? 1 : 0));
        cv.put("serverParamsSupported", (AppData.preferences.getBoolean("serverParamsSupported"+AppData.profile_name, true) ? 1 : 0));
        cv.put("settingsPassword", AppData.preferences.getString("settingsPassword"+AppData.profile_name, ""));

        ProfileControlSettings settings = new ProfileControlSettings(cv);
        ContentValues params = settings.params();

        // Updates the existing row only. If the active profile has no row, nothing is written.
        db.update(TABLE_NAME, params, "profile = ?", new String[]{settings.getProfile()});

    }

    public void readFromDBtoSP(String profile) {

        // May insert a default row first, if the profile has none.
        ProfileControlSettings settings = getProfileControlSettings(profile);

        AppData.isCentralParams = settings.isCentralParams();
        AppData.serverParamsSupported = settings.isServerParamsSupported();
        AppData.settingsPassword = settings.getSettingsPassword();


        // The values are written back under this profile's suffixed keys, so the preferences of
        // other profiles are left unchanged.
        AppData.editPref("isCentralParams"+profile, AppData.isCentralParams);
        AppData.editPref("serverParamsSupported"+profile, AppData.serverParamsSupported);
        AppData.editPref("settingsPassword"+profile, AppData.settingsPassword);

    }

    // добавление нового профиля в БД
    public void addProfileControlSettings(ContentValues cv){

        // A plain insert with no conflict handling.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // добавляем запись
        db.insert(TABLE_NAME, null, cv);

    }

    /**
     * Same insert, on a database handle the caller already holds.
     */
    public void addProfileControlSettings(ContentValues cv, SQLiteDatabase db){

        // добавляем запись
        db.insert(TABLE_NAME, null, cv);

    }

    // удаление настроек управления из БД по профилю
    public void delProfileControlSettings(String profile){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes every row stored under this profile name.
        db.delete(TABLE_NAME, "profile = ?", new String[]{profile});

    }

    // сохранить настройки управления в базу
    public void saveProfileControlSettings(ProfileControlSettings profileControlSettings){

        // Only the active profile is saved. Settings for any other profile return here without
        // being written.
        if (!AppData.profile_name.equals(profileControlSettings.getProfile())){ // если сохранение не текущей учетной записи

            return;

        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = profileControlSettings.params();

        // An update only, so it never creates a missing row.
        db.update(TABLE_NAME, cv, "profile = ?", new String[]{profileControlSettings.getProfile()});

    }


}

/*
 * Keeps each profile's logging switches in the profile_log table and copies them between SQLite,
 * the shared preferences in AppData.preferences and the static AppData fields. Rows are found with
 * a "profile = ?" query, and their columns are copied by position into a ContentValues that builds
 * a ProfileLog. Writers either take ready ContentValues or assemble them from preferences, storing
 * each boolean as 1 or 0 and passing the values through ProfileLog and its params() before
 * writing. Reading a profile that has no row inserts a default one, so getProfileLog and
 * readFromDBtoSP can write as well as read.
 */
package sellalix.ru.wms4client.dbDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.DBHelper;
import sellalix.ru.wms4client.dbModels.ProfileLog;

/**
 * Класс для работы с БД. Только для ProfileLog. Чтение, запись, сохранение, удаление
 */
public class ProfileLogDao {
    /**
     * Supplies the database handle to every method except those that take an open SQLiteDatabase
     * argument.
     */
    private DBHelper dbHelper;
    private String TABLE_NAME = "profile_log";


    public ProfileLogDao(DBHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    /**
     * Функция для записи нового профиля в БД. Существующая запись заменяется.
     *
     * @param params новый ProfileLog преобразованный в ContentValues. ContentValues params добавляется в БД
     */
    public void addNewProfileLog(ContentValues params){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CONFLICT_REPLACE makes SQLite delete any row that breaks a uniqueness constraint of the
        // table and then insert this one, instead of failing. Without such a constraint it acts as
        // a plain insert.
        db.insertWithOnConflict(TABLE_NAME, null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Функция для получения из БД настройки профиля. Если настроек нет, создаются пустые.
     *
     * @param profile - имя профиля
     * @return Настройки профиля ProfileLog из БД.
     */
    public ProfileLog getProfileLog(String profile){
        ProfileLog profileLog;
        ContentValues contentValues = new ContentValues();

        // A writable handle is needed because the branch for a missing row inserts a default row.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[] {profile}, null,null, null);

        if (cursor.moveToFirst()){
            // If several rows share the profile name, each pass overwrites the same keys, so the
            // last row the cursor returns wins.
            do{
                // Columns are read by index. This mapping holds only while the table order is
                // profile, logSave, logSaveSystem, logSaveBarcode, logSaveLicensing, logSaveSoap,
                // logSaveForms, logSaveEvents, logKeepPeriod, logKeepDayCount. Adding or moving a
                // column shifts every index after it.
                contentValues.put("profile", cursor.getString(0));
                contentValues.put("logSave", cursor.getInt(1));
                contentValues.put("logSaveSystem", cursor.getInt(2));
                contentValues.put("logSaveBarcode",cursor.getInt(3));
                contentValues.put("logSaveLicensing",cursor.getInt(4));
                contentValues.put("logSaveSoap",cursor.getInt(5));
                contentValues.put("logSaveForms",cursor.getInt(6));
                contentValues.put("logSaveEvents",cursor.getInt(7));
                contentValues.put("logKeepPeriod",cursor.getInt(8));
                contentValues.put("logKeepDayCount", cursor.getInt(9));
            }while (cursor.moveToNext());

            cursor.close();
            profileLog = new ProfileLog(contentValues);
        }else{
            cursor.close();
            // With no row, a default ProfileLog is built and also inserted, so the next call for
            // this profile finds a stored row.
            profileLog = newEmptyProfileLog(profile);
        }

        return profileLog;
    }

    /**
     * Функция для проверки существования в базе данных настроек с именем "profile"
     *
     * @param profile - имя профиля
     * @return true/false. true - в БД существуют настройки с данным именем.
     */
    public boolean profileLogExists(String profile){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[]{profile}, null,null, null);
        // moveToFirst returns false on an empty cursor, so one or more matching rows give true.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Функция возвращает количество записей настроек в БД.
     * @return количество записей настроек в БД.
     */
    public int profileLogCount(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Fetches every row only to count them. The count covers the rows of all profiles.
        Cursor  cursor = db.query(TABLE_NAME, null, null, null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Функция для создания пустого профиля ProfileLog и записи его в БД
     *
     * @param profile - имя профиля
     * @return Возвращает новые пустые настройки профиля ProfileLog
     */
    public ProfileLog newEmptyProfileLog(String profile){
        ProfileLog profileLog = new ProfileLog(profile);
        // This is a plain insert, which does not replace an existing row for the same profile.
        addProfileLog(profileLog.params());
        return profileLog;
    }

    /**
     * Функция для записи настроек из SharedPreferences в БД.
     * @param profile - Имя профиля
     * @param db открытая БД
     * @return ProfileLog - Заполненная сущность ProfileLog
     */
    public ProfileLog populateProfileLog(String profile, SQLiteDatabase db){
        ContentValues params = new ContentValues();
        params.put("profile", profile);
        // Booleans are stored as integers. A true preference gives 1; false or absent gives 0.
        params.put("logSave", (AppData.preferences.getBoolean("logSave", false)? 1: 0));
        params.put("logSaveSystem", (AppData.preferences.getBoolean("logSaveSystem", false)? 1: 0));
        params.put("logSaveBarcode", (AppData.preferences.getBoolean("logSaveBarcode", false)? 1: 0));
        params.put("logSaveLicensing", (AppData.preferences.getBoolean("logSaveLicensing", false)? 1: 0));
        params.put("logSaveSoap", (AppData.preferences.getBoolean("logSaveSoap", false)? 1: 0));
        params.put("logSaveForms", (AppData.preferences.getBoolean("logSaveForms", false)? 1: 0));
        params.put("logSaveEvents", (AppData.preferences.getBoolean("logSaveEvents", false)? 1: 0));
        params.put("logKeepPeriod", (AppData.preferences.getBoolean("logKeepPeriod", false)? 1: 0));
        params.put("logKeepDayCount", AppData.preferences.getInt("logKeepDayCount", 1));

        ProfileLog profileLog = new ProfileLog(params);
        // The row written is what ProfileLog.params() returns, not the map built above, so the
        // model decides the final column values.
        params = profileLog.params();
        // This is a plain insert. If the table forbids a second row for this profile, SQLite
        // rejects it and insert returns -1 without throwing.
        db.insert(TABLE_NAME, null, params);

        return profileLog;
    }

    /**
     * Функция для сохранения настроек логирования SharedPreferences текущего профиля в БД. Существующая запись заменяется.
     */
    public void insertFromSPtoDB(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues params = new ContentValues();
        params.put("profile", AppData.profile_name);
        params.put("logSave", ((AppData.preferences.getBoolean("logSave", false))? 1: 0));
        params.put("logSaveSystem", ((AppData.preferences.getBoolean("logSaveSystem", false))? 1: 0));
        params.put("logSaveBarcode", ((AppData.preferences.getBoolean("logSaveBarcode", false))? 1: 0));
        params.put("logSaveLicensing",((AppData.preferences.getBoolean("logSaveLicensing", false))? 1: 0));
        params.put("logSaveSoap", ((AppData.preferences.getBoolean("logSaveSoap", false))? 1: 0));
        params.put("logSaveForms", ((AppData.preferences.getBoolean("logSaveForms", false))? 1: 0));
        params.put("logSaveEvents", ((AppData.preferences.getBoolean("logSaveEvents", false))? 1: 0));
        params.put("logKeepPeriod", ((AppData.preferences.getBoolean("logKeepPeriod", false))? 1: 0));
        params.put("logKeepDayCount", AppData.preferences.getInt("logKeepDayCount", 1));

        ProfileLog profileLog = new ProfileLog(params);
        params = profileLog.params();
        db.insertWithOnConflict(TABLE_NAME, null, params,SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Функция для обновления в БД настроек логирования текущего профиля значениями из SharedPreferences.
     */
    public void updateFromSPtoDB(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues params = new ContentValues();
        params.put("profile", AppData.profile_name);
        params.put("logSave", ((AppData.preferences.getBoolean("logSave", false))? 1: 0));
        params.put("logSaveSystem", ((AppData.preferences.getBoolean("logSaveSystem", false))? 1: 0));
        params.put("logSaveBarcode", ((AppData.preferences.getBoolean("logSaveBarcode", false))? 1: 0));
        params.put("logSaveLicensing",((AppData.preferences.getBoolean("logSaveLicensing", false))? 1: 0));
        params.put("logSaveSoap", ((AppData.preferences.getBoolean("logSaveSoap", false))? 1: 0));
        params.put("logSaveForms", ((AppData.preferences.getBoolean("logSaveForms", false))? 1: 0));
        params.put("logSaveEvents", ((AppData.preferences.getBoolean("logSaveEvents", false))? 1: 0));
        params.put("logKeepPeriod", ((AppData.preferences.getBoolean("logKeepPeriod", false))? 1: 0));
        params.put("logKeepDayCount", AppData.preferences.getInt("logKeepDayCount", 1));

        ProfileLog profileLog = new ProfileLog(params);
        params = profileLog.params();
        // update changes only existing rows. If the current profile has no row yet, nothing is
        // written; insertFromSPtoDB would create the row instead.
        db.update(TABLE_NAME, params, "profile = ?",new String []{profileLog.getProfile()});
    }

    /**
     * Функция для чтения из БД, настроек Логирования, активного профиля
     * @param profile Имя текущего профиля
     */
    public void readFromDBtoSP(String profile){
        // Goes through getProfileLog, so a profile with no row gets a default row inserted before
        // its values are applied.
        ProfileLog profileLog = getProfileLog(profile);

        // The static AppData fields are set first, and each is then written to preferences through
        // editPref, so afterwards both hold the database values.
        AppData.logSave = profileLog.isLogSave();
        AppData.logSaveSystem = profileLog.isLogSaveSystem();
        AppData.logSaveBarcode = profileLog.isLogSaveBarcode();
        AppData.logSaveLicensing = profileLog.isLogSaveLicensing();
        AppData.logSaveSoap = profileLog.isLogSaveSoap();
        AppData.logSaveForms = profileLog.isLogSaveForms();
        AppData.logSaveEvents = profileLog.isLogSaveEvents();
        AppData.logKeepDayCount = profileLog.getLogKeepDayCount();
        AppData.logKeepPeriod = profileLog.isLogKeepPeriod();

        AppData.editPref("logSave", AppData.logSave);
        AppData.editPref("logSaveSystem", AppData.logSaveSystem);
        AppData.editPref("logSaveBarcode", AppData.logSaveBarcode);
        AppData.editPref("logSaveLicensing", AppData.logSaveLicensing);
        AppData.editPref("logSaveSoap", AppData.logSaveSoap);
        AppData.editPref("logSaveForms", AppData.logSaveForms);
        AppData.editPref("logSaveEvents", AppData.logSaveEvents);
        AppData.editPref("logKeepPeriod", AppData.logKeepPeriod);
        AppData.editPref("logKeepDayCount", AppData.logKeepDayCount);
    }

    /**
     * Функция для записи в БД настроек будущего профиля ProfileLog при его создании.
     *  @param params ContentValues со всеми доступными параметрами новых настроек
     *
     */
    public void addProfileLog(ContentValues params){
        // Plain insert through dbHelper. Unlike addNewProfileLog, it does not replace a
        // conflicting row.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.insert(TABLE_NAME, null, params);
    }

    /**
     * Функция для записи в БД настроек будущего профиля ProfileLog при его создании.
     *
     * @param params ContentValues со всеми доступными параметрами новых настроек
     * @param db открытая БД
     */
    public void addProfileLog(ContentValues params, SQLiteDatabase db){
        // Writes through the supplied handle. The caller owns it, and dbHelper is not used.
        db.insert(TABLE_NAME, null, params);
    }

    /**
     * Функция для удаления настроек профиля ProfileLog при удаление профиля.
     * @param profile - имя профиля
     */
    public void delProfileLog(String profile){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row whose profile equals the name. An unknown name deletes nothing.
        db.delete(TABLE_NAME, "profile = ?", new String[]{profile});
    }

    /**
     * Функция для сохранения настроек логирования в БД. Сохраняются только настройки текущего профиля.
     * @param profileLog Сущность с новыми настройками ProfileLog.
     */
    public void saveProfileLog(ProfileLog profileLog){
        // Only the current profile's settings are saved; for any other profile the call returns
        // without writing. The update below also writes nothing if the row is missing.
        if(AppData.profile_name.equals(profileLog.getProfile())){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues params = profileLog.params();

            db.update(TABLE_NAME, params, "profile = ?", new String[] {profileLog.getProfile()});
        }

    }

}

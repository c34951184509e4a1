/*
 * Keeps each profile's general client options (SSL certificate switch, input clearing, error sound
 * and vibration, timeout, exchange task delay) in the profile_other_settings table. It moves them
 * between SQLite, AppData.preferences and the static AppData fields. Lookups use "profile = ?" and
 * copy columns by position into a ContentValues that builds a ProfileOtherSettings. Writes from
 * preferences store booleans as 1 or 0, use the integer defaults 30 and 300, and pass the values
 * through ProfileOtherSettings.params() before writing. Reading a profile with no row inserts
 * defaults, so readers can also write.
 */
package sellalix.ru.wms4client.dbDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.DBHelper;
import sellalix.ru.wms4client.dbModels.ProfileOtherSettings;

/**
 * Класс для работы с БД. Только для ProfileOtherSettings. Чтение, запись, сохранение, удаление
 */
public class ProfileOtherSettingsDao {
    /**
     * Supplies the database handle to every method except those that take an open SQLiteDatabase
     * argument.
     */
    private DBHelper dbHelper;
    private String TABLE_NAME = "profile_other_settings";


    public ProfileOtherSettingsDao(DBHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    /**
     * Функция для записи нового профиля в БД. Существующая запись заменяется.
     *
     * @param contentValues новый ProfileOtherSettings преобразованный в ContentValues. ContentValues params добавляется в БД
     */
    public void addNewProfileOtherSettings(ContentValues contentValues){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CONFLICT_REPLACE makes SQLite delete any row that breaks a uniqueness constraint of the
        // table and then insert this one, instead of failing.
        db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Функция для получения из БД настройки профиля. Если настроек нет, создаются пустые.
     *
     * @param profile - имя профиля
     * @return Настройки профиля ProfileOtherSettings из БД.
     */
    public ProfileOtherSettings getProfileOtherSettings(String profile){
        ProfileOtherSettings profileOtherSettings;
        ContentValues contentValues = new ContentValues();

        // A writable handle is needed because the missing-row branch inserts default settings.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[] {profile}, null,null, null);

        if (cursor.moveToFirst()){
            // Each pass overwrites the same keys, so if several rows match, the last one the
            // cursor returns wins.
            do{
                // Columns are read by index and assume the order profile, disableSertSSL,
                // clearInput, soundOnError, vibrateOnError, clearInputOnError, timeout,
                // exchangeTaskDelay. Changing the table's column order breaks this mapping.
                contentValues.put("profile", cursor.getString(0));
                contentValues.put("disableSertSSL", cursor.getInt(1));
                contentValues.put("clearInput", cursor.getInt(2));
                contentValues.put("soundOnError",cursor.getInt(3));
                contentValues.put("vibrateOnError",cursor.getInt(4));
                contentValues.put("clearInputOnError",cursor.getInt(5));
                contentValues.put("timeout", cursor.getInt(6));
                contentValues.put("exchangeTaskDelay", cursor.getInt(7));
            }while (cursor.moveToNext());

            cursor.close();
            profileOtherSettings = new ProfileOtherSettings(contentValues);
        }else{
            cursor.close();
            // With no row, default settings are built and inserted, so the lookup leaves a stored
            // row behind.
            profileOtherSettings = newEmptyProfileOtherSettings(profile);
        }

        return profileOtherSettings;
    }

    /**
     * Функция для проверки существования в базе данных настроек с именем "profile"
     *
     * @param profile - имя профиля
     * @return true/false. true - в БД существуют настройки с данным именем.
     */
    public boolean profileOtherSettingsExists(String profile){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, "profile = ?", new String[]{profile}, null,null, null);
        // Any matching row makes moveToFirst return true.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Функция возвращает количество записей настроек в БД.
     * @return количество записей настроек в БД.
     */
    public int profileOtherSettingsCount(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Fetches all rows of all profiles only to count them.
        Cursor  cursor = db.query(TABLE_NAME, null, null, null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Функция для создания пустого профиля ProfileOtherSettings и записи его в БД
     *
     * @param profile - имя профиля
     * @return Возвращает новые пустые настройки профиля ProfileOtherSettings
     */
    public ProfileOtherSettings newEmptyProfileOtherSettings(String profile){
        ProfileOtherSettings profileOtherSettings = new ProfileOtherSettings(profile);
        // Plain insert; it does not replace an existing row for this profile.
        addProfileOtherSettings(profileOtherSettings.params());
        return profileOtherSettings;
    }

    /**
     * Функция для записи настроек из SharedPreferences в БД
     * @param profile - Имя профиля
     * @param db открытая БД
     * @return ProfileOtherSettings - Заполненная сущность ProfileOtherSettings.
     */
    public ProfileOtherSettings populateProfileOtherSettings(String profile, SQLiteDatabase db){
        ContentValues params = new ContentValues();
        params.put("profile", profile);
        // A true preference is stored as 1, and false or absent as 0.
        params.put("disableSertSSL", (AppData.preferences.getBoolean("disableSertSSL", false)? 1: 0));
        params.put("clearInput", (AppData.preferences.getBoolean("clearInput", false)? 1: 0));
        params.put("soundOnError", (AppData.preferences.getBoolean("soundOnError", false)? 1: 0));
        params.put("vibrateOnError", (AppData.preferences.getBoolean("vibrateOnError", false)? 1: 0));
        params.put("clearInputOnError", (AppData.preferences.getBoolean("clearInputOnError", false)? 1: 0));
        params.put("timeout", AppData.preferences.getInt("timeout", 30));
        params.put("exchangeTaskDelay", AppData.preferences.getInt("exchangeTaskDelay", 300));

        ProfileOtherSettings profileOtherSettings = new ProfileOtherSettings(params);
        // The values written are those returned by params(), not the map assembled above.
        params = profileOtherSettings.params();
        // This is a plain insert. On a constraint conflict SQLite rejects the row and insert
        // returns -1 without throwing.
        db.insert(TABLE_NAME, null, params);

        return profileOtherSettings;
    }

    /**
     * Функция для сохранения прочих настроек SharedPreferences текущего профиля в БД. Существующая запись заменяется.
     */
    public void insertFromSPtoDB(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues params = new ContentValues();
        params.put("profile", AppData.profile_name);
        params.put("disableSertSSL", ((AppData.preferences.getBoolean("disableSertSSL", false))? 1: 0));
        params.put("clearInput", ((AppData.preferences.getBoolean("clearInput", false))? 1: 0));
        params.put("soundOnError", ((AppData.preferences.getBoolean("soundOnError", false))? 1: 0));
        params.put("vibrateOnError", ((AppData.preferences.getBoolean("vibrateOnError", false))? 1: 0));
        params.put("clearInputOnError", ((AppData.preferences.getBoolean("clearInputOnError", false))? 1: 0));
        params.put("timeout", AppData.preferences.getInt("timeout", 30));
        params.put("exchangeTaskDelay", AppData.preferences.getInt("exchangeTaskDelay", 300));

        ProfileOtherSettings profileOtherSettings = new ProfileOtherSettings(params);
        params = profileOtherSettings.params();
        db.insertWithOnConflict(TABLE_NAME, null, params,SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Функция для обновления в БД прочих настроек текущего профиля значениями из SharedPreferences.
     */
    public void updateFromSPtoDB(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues params = new ContentValues();
        params.put("profile", AppData.profile_name);
        params.put("disableSertSSL", ((AppData.preferences.getBoolean("disableSertSSL", false))? 1: 0));
        params.put("clearInput", ((AppData.preferences.getBoolean("clearInput", false))? 1: 0));
        params.put("soundOnError", ((AppData.preferences.getBoolean("soundOnError", false))? 1: 0));
        params.put("vibrateOnError", ((AppData.preferences.getBoolean("vibrateOnError", false))? 1: 0));
        params.put("clearInputOnError", ((AppData.preferences.getBoolean("clearInputOnError", false))? 1: 0));
        params.put("timeout", AppData.preferences.getInt("timeout", 30));
        params.put("exchangeTaskDelay", AppData.preferences.getInt("exchangeTaskDelay", 300));

        ProfileOtherSettings profileOtherSettings = new ProfileOtherSettings(params);
        params = profileOtherSettings.params();
        // update touches only existing rows. For a current profile with no row, nothing is stored.
        db.update(TABLE_NAME, params, "profile = ?", new String[]{profileOtherSettings.getProfile()});
    }

    /**
     * Функция для чтения из БД, других настроек профиля.
     * @param profile Имя текущего профиля
     */
    public void readFromDBtoSP (String profile){
        // Goes through getProfileOtherSettings, so a profile with no row gets defaults inserted
        // and applied.
        ProfileOtherSettings profileOtherSettings = getProfileOtherSettings(profile);

        // AppData fields are filled first, then copied into preferences through editPref, so both
        // end up matching the database.
        AppData.disableSertSSL = profileOtherSettings.isDisableSertSSL();
        AppData.clearInput = profileOtherSettings.isClearInput();
        AppData.soundOnError = profileOtherSettings.isSoundOnError();
        AppData.vibrateOnError = profileOtherSettings.isVibrateOnError();
        AppData.clearInputOnError = profileOtherSettings.isClearInputOnError();
        AppData.timeout = profileOtherSettings.getTimeout();
        AppData.exchangeTaskDelay = profileOtherSettings.getExchangeTaskDelay();

        AppData.editPref("disableSertSSL", AppData.disableSertSSL);
        AppData.editPref("clearInput", AppData.clearInput);
        AppData.editPref("soundOnError", AppData.soundOnError);
        AppData.editPref("vibrateOnError", AppData.vibrateOnError);
        AppData.editPref("clearInputOnError", AppData.clearInputOnError);
        AppData.editPref("timeout", AppData.timeout);
        AppData.editPref("exchangeTaskDelay", AppData.exchangeTaskDelay);
    }

    /**
     * Функция для записи в БД настроек будущего профиля ProfileOtherSettings при его создании.
     *  @param params ContentValues со всеми доступными параметрами новых настроек
     *
     */
    public void addProfileOtherSettings(ContentValues params){
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Plain insert through dbHelper, without the replace-on-conflict of
        // addNewProfileOtherSettings.
        db.insert(TABLE_NAME, null, params);
    }

    /**
     * Функция для записи в БД настроек будущего профиля ProfileOtherSettings при его создании.
     *
     * @param params ContentValues со всеми доступными параметрами новых настроек
     * @param db открытая БД
     */
    public void addProfileOtherSettings(ContentValues params, SQLiteDatabase db){
        // Uses the caller's open handle; dbHelper is not used.
        db.insert(TABLE_NAME, null, params);
    }

    /**
     * Функция для удаления настроек профиля ProfileOtherSettings при удаление профиля.
     * @param profile - имя профиля
     */
    public void delProfileOtherSettings(String profile){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes all rows for this profile name; an unknown name removes nothing.
        db.delete(TABLE_NAME, "profile = ?", new String[]{profile});
    }

    /**
     * Функция для сохранения прочих настроек в БД. Сохраняются только настройки текущего профиля.
     * @param profileOtherSettings Сущность с новыми настройками ProfileOtherSettings.
     */
    public void saveProfileOtherSettings(ProfileOtherSettings profileOtherSettings){
        // Writes only when the entity belongs to the current profile; other profiles are ignored.
        // The update also writes nothing if the row does not exist.
        if(AppData.profile_name.equals(profileOtherSettings.getProfile())){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues params = profileOtherSettings.params();
            db.update(TABLE_NAME, params, "profile = ?", new String[] {profileOtherSettings.getProfile()});
        }

    }
}

/*
 * Stores per-profile sound settings in the profile_sound table and moves them between that table,
 * the shared preferences in AppData.preferences, and the static sound fields of AppData. Rows are
 * keyed by the profile column, and reads, updates and deletes all filter on "profile = ?".
 * Preference values go into the table through insertFromSPtoDB, updateFromSPtoDB and
 * populateProfileSound. Each of these builds a ProfileSound and stores its params().
 * readFromDBtoSP takes the other direction, loading a row through getProfileSound and writing it
 * into AppData and the preferences. getProfileSound inserts a default row when none exists, so a
 * later read of the same profile finds that row.
 */
package sellalix.ru.wms4client.dbDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.DBHelper;
import sellalix.ru.wms4client.dbModels.ProfileSound;

public class ProfileSoundDao {
    /**
     * Every query, insert, update and delete in this class targets this table.
     */
    private String TABLE_NAME = "profile_sound";
    private DBHelper dbHelper;

    public ProfileSoundDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

   /**
    * Uses CONFLICT_REPLACE, so a row that clashes with an existing one on a constraint replaces it
    * instead of failing; compare addProfileSound, which uses a plain insert.
    */
   public void addNewProfileSound(ContentValues values)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Always returns a model: either the stored row or a freshly inserted default one.
     */
    public ProfileSound getProfileSound(String profile)
    {
        ContentValues cv = new ContentValues();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passing null as the column list returns every column in table order, and the index-based
        // reads below depend on that order.
        Cursor c = db.query(TABLE_NAME, null, "profile = ?", new String[] { profile }, null, null, null);
        // When several rows share the profile, each pass overwrites cv, so the last row returned
        // wins.
        if (c.moveToFirst()) {
            do {
                cv.put("profile", c.getString(0));
                cv.put("mPathEnterSound", c.getString(1));
                cv.put("mPathSound", c.getString(2));
                cv.put("usePositionError", c.getInt(3));
                cv.put("currentUseEnterSound", c.getInt(4));
                cv.put("usePositionEnter", c.getInt(5));
                cv.put("currentUseSound", c.getInt(6));
                cv.put("nameForListError", c.getString(7));
                cv.put("nameForListEnter", c.getString(8));
            } while (c.moveToNext());
            c.close();
            return new ProfileSound(cv);
        }
        c.close();

        // Reached only when no row matched, so reading an unknown profile also creates its row as
        // a side effect.
        return newEmptyProfileSound(profile);
    }

    /**
     * True as soon as the query yields at least one row.
     */
    public boolean profileSoundExists(String profile)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(TABLE_NAME, null, "profile = ?", new String[] { profile }, null, null, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Counts every row in the table, whatever its profile.
     */
    public int profileSoundCount()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * The defaults come from the ProfileSound(String) constructor, and they are written to the
     * table before the model is returned.
     */
    public  ProfileSound newEmptyProfileSound(String profile)
    {
        ProfileSound profileSound = new ProfileSound(profile);
        ContentValues cv = profileSound.params();
        // Plain insert, not insert-or-replace.
        addProfileSound(cv);

        return profileSound;
    }

    /**
     * Writes through the caller's database instead of dbHelper, so the insert runs on the
     * connection the caller already holds.
     */
    public ProfileSound populateProfileSound(String profile, SQLiteDatabase database)
    {
        ContentValues cv = new ContentValues();
        cv.put("profile", profile);
        // Each key falls back to a fixed default when the preference is absent. Both paths default
        // to "//", both names to "", both positions to 0, and the two current-use values to 4444
        // and 3333.
        cv.put("mPathEnterSound", AppData.preferences.getString("mPathEnterSound", "//"));
        cv.put("mPathSound", AppData.preferences.getString("mPathSound", "//"));
        cv.put("usePositionError", AppData.preferences.getInt("usePositionError", 0));
        cv.put("currentUseEnterSound", AppData.preferences.getInt("currentUseEnterSound", 4444));
        cv.put("usePositionEnter", AppData.preferences.getInt("usePositionEnter", 0));
        cv.put("currentUseSound", AppData.preferences.getInt("currentUseSound", 3333));
        cv.put("nameForListError", AppData.preferences.getString("nameForListError", ""));
        cv.put("nameForListEnter", AppData.preferences.getString("nameForListEnter", ""));

        ProfileSound profileSound = new ProfileSound(cv);
        ContentValues values = profileSound.params();
        // Goes through the model's params(), so the columns stored are the ones ProfileSound
        // emits, not necessarily the ones put into cv above.
        database.insert(TABLE_NAME, null, values);

        return profileSound;
    }

    /**
     * Snapshots the current preferences under the active profile name and stores them, replacing
     * any existing row on conflict.
     */
    public void insertFromSPtoDB()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The key is the active profile from AppData, not a parameter.
        cv.put("profile", AppData.profile_name);
        cv.put("mPathEnterSound", AppData.preferences.getString("mPathEnterSound", "//"));
        cv.put("mPathSound", AppData.preferences.getString("mPathSound", "//"));
        cv.put("usePositionError", AppData.preferences.getInt("usePositionError", 0));
        cv.put("currentUseEnterSound", AppData.preferences.getInt("currentUseEnterSound", 4444));
        cv.put("usePositionEnter", AppData.preferences.getInt("usePositionEnter", 0));
        cv.put("currentUseSound", AppData.preferences.getInt("currentUseSound", 3333));
        cv.put("nameForListError", AppData.preferences.getString("nameForListError", ""));
        cv.put("nameForListEnter", AppData.preferences.getString("nameForListEnter", ""));

        ProfileSound profileSound = new ProfileSound(cv);
        ContentValues values = profileSound.params();
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same snapshot as insertFromSPtoDB, but it only updates. If the active profile has no row
     * yet, no row changes and nothing is inserted.
     */
    public void updateFromSPtoDB()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("profile", AppData.profile_name);
        cv.put("mPathEnterSound", AppData.preferences.getString("mPathEnterSound", "//"));
        cv.put("mPathSound", AppData.preferences.getString("mPathSound", "//"));
        cv.put("usePositionError", AppData.preferences.getInt("usePositionError", 0));
        cv.put("currentUseEnterSound", AppData.preferences.getInt("currentUseEnterSound", 4444));
        cv.put("usePositionEnter", AppData.preferences.getInt("usePositionEnter", 0));
        cv.put("currentUseSound", AppData.preferences.getInt("currentUseSound", 3333));
        cv.put("nameForListError", AppData.preferences.getString("nameForListError", ""));
        cv.put("nameForListEnter", AppData.preferences.getString("nameForListEnter", ""));

        ProfileSound profileSound = new ProfileSound(cv);
        ContentValues values = profileSound.params();
        db.update(TABLE_NAME, values, "profile = ?", new String[] { profileSound.getProfile() });
    }

    /**
     * Because this goes through getProfileSound, an unknown profile first gets a default row, and
     * those defaults are then pushed out.
     */
    public void readFromDBtoSP(String profile)
    {
        ProfileSound profileSound = getProfileSound(profile);

        // The in-memory AppData fields are set first, and the editPref calls below then persist
        // those same values into preferences.
        AppData.mPathEnterSound = profileSound.getmPathEnterSound();
        AppData.mPathSound = profileSound.getmPathSound();
        AppData.usePositionError = profileSound.getUsePositionError();
        AppData.currentUseEnterSound = profileSound.getCurrentUseEnterSound();
        AppData.usePositionEnter = profileSound.getUsePositionEnter();
        AppData.currentUseSound = profileSound.getCurrentUseSound();
        AppData.nameForListError = profileSound.getNameForListError();
        AppData.nameForListEnter = profileSound.getNameForListEnter();
        AppData.editPref("mPathEnterSound", AppData.mPathEnterSound);
        AppData.editPref("mPathSound", AppData.mPathSound);
        AppData.editPref("usePositionError", AppData.usePositionError);
        AppData.editPref("currentUseEnterSound", AppData.currentUseEnterSound);
        AppData.editPref("usePositionEnter", AppData.usePositionEnter);
        AppData.editPref("currentUseSound", AppData.currentUseSound);
        AppData.editPref("nameForListError", AppData.nameForListError);
        AppData.editPref("nameForListEnter", AppData.nameForListEnter);
    }

    /**
     * Opens its own writable database from dbHelper.
     */
    public void addProfileSound(ContentValues values)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Overload for callers that already have a database open.
     */
    public void addProfileSound(ContentValues values, SQLiteDatabase db)
    {
        db.insert(TABLE_NAME, null, values);
    }

    public void delProfileSound(String profile)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, "profile = ?", new String[] { profile });
    }

    /**
     * Writes the model's values over the row whose profile matches the model.
     */
    public void saveProfileSound(ProfileSound model)
    {
        // Models for any profile other than the active one are ignored without error.
        if (!AppData.profile_name.equals(model.getProfile()))
        {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = model.params();

        db.update(TABLE_NAME, values, "profile = ?", new String[] { model.getProfile() });
    }
}

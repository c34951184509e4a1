/*
 * Stores a profile's sound settings as two parallel groups of fields, one for errors and one for
 * Enter. Each group has an int selector, a path string, a list position and a display name. Rows
 * come in through the ContentValues constructor, new profiles get defaults from the String
 * constructor, and params() writes all nine keys back. Each setter saves the whole object
 * immediately through AppData.dbHelper's sound DAO, so that helper must exist before any setter is
 * called.
 */
package sellalix.ru.wms4client.dbModels;

import android.content.ContentValues;

import sellalix.ru.wms4client.AppData;

@SuppressWarnings("WeakerAccess")
public class ProfileSound {
    public String getProfile() {
        return profile;
    }

    /**
     * Each setter rewrites the full record, not only the changed field, so updating several fields
     * triggers several database writes.
     */
    public void setProfile(String profile) {
        this.profile = profile;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public int getCurrentUseSound() {
        return currentUseSound;
    }

    public void setCurrentUseSound(int currentUseSound) {
        this.currentUseSound = currentUseSound;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public String getmPathSound() {
        return mPathSound;
    }

    /**
     * Nothing checks that the path exists or is well formed; any string, including the default
     * "//", is kept and saved as given.
     */
    public void setmPathSound(String mPathSound) {
        this.mPathSound = mPathSound;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public int getUsePositionError() {
        return usePositionError;
    }

    public void setUsePositionError(int usePositionError) {
        this.usePositionError = usePositionError;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public int getCurrentUseEnterSound() {
        return currentUseEnterSound;
    }

    public void setCurrentUseEnterSound(int currentUseEnterSound) {
        this.currentUseEnterSound = currentUseEnterSound;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public String getmPathEnterSound() {
        return mPathEnterSound;
    }

    public void setmPathEnterSound(String mPathEnterSound) {
        this.mPathEnterSound = mPathEnterSound;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public int getUsePositionEnter() {
        return usePositionEnter;
    }

    public void setUsePositionEnter(int usePositionEnter) {
        this.usePositionEnter = usePositionEnter;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public String getNameForListError() {
        return nameForListError;
    }

    public void setNameForListError(String nameForListError) {
        this.nameForListError = nameForListError;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    public String getNameForListEnter() {
        return nameForListEnter;
    }

    public void setNameForListEnter(String nameForListEnter) {
        this.nameForListEnter = nameForListEnter;
        AppData.dbHelper.getProfileSoundDao().saveProfileSound(this);
    }

    private String profile; // имя настроки
    private int currentUseSound;
    private String mPathSound;
    private int usePositionError;
    private int currentUseEnterSound;
    private String mPathEnterSound;
    private int usePositionEnter;
    private String nameForListError;
    private String nameForListEnter;

    /**
     * Reads the keys in a different order than the fields are declared, which does not matter
     * because ContentValues is looked up by name. The four int keys must be present, since a null
     * cannot be unboxed into an int. A missing string key simply leaves that field null.
     */
    public ProfileSound(ContentValues contentValues) {
        profile = contentValues.getAsString("profile");
        mPathEnterSound = contentValues.getAsString("mPathEnterSound");
        mPathSound = contentValues.getAsString("mPathSound");
        usePositionError = contentValues.getAsInteger("usePositionError");
        currentUseEnterSound = contentValues.getAsInteger("currentUseEnterSound");
        usePositionEnter = contentValues.getAsInteger("usePositionEnter");
        currentUseSound = contentValues.getAsInteger("currentUseSound");
        nameForListError = contentValues.getAsString("nameForListError");
        nameForListEnter = contentValues.getAsString("nameForListEnter");
    }

    /**
     * New-profile defaults are both paths "//", both list positions 0 and both display names empty
     * strings. The two selectors are set to 3333 for errors and 4444 for Enter; these numbers are
     * stored unchanged. Nothing here saves the object.
     */
    public ProfileSound(String defaultNameProfile) {
        profile = defaultNameProfile;
        mPathEnterSound = "//";
        mPathSound = "//";
        usePositionError = 0;
        currentUseEnterSound = 4444;
        usePositionEnter = 0;
        currentUseSound = 3333;
        nameForListEnter = "";
        nameForListError = "";
    }

    /**
     * Writes the same nine keys the ContentValues constructor reads. Strings are put as they are,
     * so a null path or name is stored as a null value.
     */
    public ContentValues params() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("profile", profile);
        contentValues.put("mPathEnterSound", mPathEnterSound);
        contentValues.put("mPathSound", mPathSound);
        contentValues.put("usePositionError", usePositionError);
        contentValues.put("currentUseEnterSound", currentUseEnterSound);
        contentValues.put("usePositionEnter", usePositionEnter);
        contentValues.put("currentUseSound", currentUseSound);
        contentValues.put("nameForListEnter", nameForListEnter);
        contentValues.put("nameForListError", nameForListError);

        return contentValues;
    }
}

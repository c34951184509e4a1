/*
 * Holds one profile's miscellaneous options and keeps them in step with the database: the SSL
 * certificate check switch, input clearing, error sound and vibration, the dialog timeout and the
 * background poll period. A database row arrives as ContentValues through the first constructor,
 * and a new profile gets fixed defaults through the second. params() turns the object back into
 * ContentValues with the same keys. Every setter writes the whole object back at once through the
 * DAO on AppData.dbHelper, so that helper must be ready before any setter runs; the constructors
 * never save.
 */
package sellalix.ru.wms4client.dbModels;

import android.content.ContentValues;

import sellalix.ru.wms4client.AppData;

@SuppressWarnings("unused WeakerAccess")
public class ProfileOtherSettings {


    public String getProfile() {
        return profile;
    }

    /**
     * The save happens right after each change, so setting several options in a row means one full
     * write per setter call.
     */
    public void setProfile(String profile) {
        this.profile = profile;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }


    public boolean isDisableSertSSL() {
        return disableSertSSL;
    }

    public void setDisableSertSSL(boolean disableSertSSL) {
        this.disableSertSSL = disableSertSSL;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    public boolean isClearInput() {
        return clearInput;
    }

    public void setClearInput(boolean clearInput) {
        this.clearInput = clearInput;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    public boolean isSoundOnError() {
        return soundOnError;
    }

    public void setSoundOnError(boolean soundOnError) {
        this.soundOnError = soundOnError;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    public boolean isVibrateOnError() {
        return vibrateOnError;
    }

    public void setVibrateOnError(boolean vibrateOnError) {
        this.vibrateOnError = vibrateOnError;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    public boolean isClearInputOnError() {
        return clearInputOnError;
    }

    public void setClearInputOnError(boolean clearInputOnError) {
        this.clearInputOnError = clearInputOnError;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Stored with no range check; the field is in seconds, so the default of 30 means dialogs wait
     * 30 seconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    public int getExchangeTaskDelay() {
        return exchangeTaskDelay;
    }

    public void setExchangeTaskDelay(int exchangeTaskDelay) {
        this.exchangeTaskDelay = exchangeTaskDelay;
        AppData.dbHelper.getProfileOtherSettingsDao().saveProfileOtherSettings(this);
    }

    private String profile; // имя настроки
    private boolean disableSertSSL; //Отключить проверку сертификатов SSL
    private boolean clearInput; //Очищать поле ввода
    private boolean soundOnError; //Звуковое сопровождение ошибки
    private boolean vibrateOnError; //Вибро сигнал при ошибке
    private boolean clearInputOnError; //Очистить поле ввода при ошибке
    private int timeout; //Таймаут отображения диалоговых окон, сек.
    private int exchangeTaskDelay; //Период опроса выполнения фоновых задач, мсек



    /**
     * Builds the object from a database row. Booleans count as true only when the stored integer
     * is exactly 1, so 0 or any other number such as 2 reads as false. Every integer key must be
     * present, because a null from getAsInteger cannot be unboxed into the primitive fields and
     * throws a NullPointerException.
     */
    public ProfileOtherSettings(ContentValues contentValues) {
        profile = contentValues.getAsString("profile");
        disableSertSSL = contentValues.getAsInteger("disableSertSSL") == 1;
        clearInput = contentValues.getAsInteger("clearInput") == 1;
        soundOnError = contentValues.getAsInteger("soundOnError") == 1;
        vibrateOnError = contentValues.getAsInteger("vibrateOnError") == 1;
        clearInputOnError = contentValues.getAsInteger("clearInputOnError") == 1;
        timeout = contentValues.getAsInteger("timeout");
        exchangeTaskDelay = contentValues.getAsInteger("exchangeTaskDelay");
    }

    /**
     * Defaults for a new profile are all switches off, a 30-second dialog timeout and a 300 ms
     * poll period. Nothing is written to the database here.
     */
    public ProfileOtherSettings(String defaultNameProfile) {
        profile = defaultNameProfile;
        disableSertSSL = false;
        clearInput = false;
        soundOnError = false;
        vibrateOnError = false;
        clearInputOnError = false;
        timeout = 30;
        exchangeTaskDelay = 300;
    }

    /**
     * Mirrors the ContentValues constructor, using the same keys and writing booleans as 1 or 0.
     * Passing a params() result back to that constructor therefore gives the same values.
     */
    public ContentValues params() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("profile", profile);
        contentValues.put("disableSertSSL", disableSertSSL ? 1 : 0);
        contentValues.put("clearInput", clearInput ? 1 : 0);
        contentValues.put("soundOnError", soundOnError ? 1 : 0);
        contentValues.put("vibrateOnError", vibrateOnError ? 1 : 0);
        contentValues.put("clearInputOnError", clearInputOnError ? 1 : 0);
        contentValues.put("timeout", timeout);
        contentValues.put("exchangeTaskDelay", exchangeTaskDelay);

        return contentValues;
    }
}

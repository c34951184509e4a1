/*
 * Holds the extra settings block read from a configuration QR code. Gson fills the public fields
 * by the names in @SerializedName, and getOtherProperties copies them into ContentValues for
 * storage. Most storage keys repeat the JSON names, but action and extra are stored as actionInt
 * and extraInt, and the clearInput field is keyed clearInputFieldGlobal both in JSON and in
 * storage.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class OtherPropertiesQR {
    @SerializedName("scanBarcodeCamera")
    public boolean scanBarcodeCamera;
    @SerializedName("action")
    public String action;
    @SerializedName("extra")
    public String extra;
    @SerializedName("scanBarcodeIntScaner")
    public boolean scanBarcodeIntScaner;
    /**
     * Gson matches this key exactly as spelled, so changing the spelling here or in the payload
     * drops the value.
     */
    @SerializedName("diableCheckSSL")
    public boolean diableCheckSSL;
    @SerializedName("vibration")
    public boolean vibration;
    @SerializedName("clearInputField")
    public boolean clearInputField;
    @SerializedName("clearInputFieldGlobal")
    public boolean clearInput;
    @SerializedName("makeEventsRecord")
    public boolean makeEventsRecord;
    @SerializedName("eventSystem")
    public boolean eventSystem;
    @SerializedName("eventBarcode")
    public boolean eventBarcode;
    @SerializedName("eventRequestSLC")
    public boolean eventRequestSLC;
    @SerializedName("eventRequestWS")
    public boolean eventRequestWS;
    @SerializedName("eventDrawForms")
    public boolean eventDrawForms;
    @SerializedName("eventFormElements")
    public boolean eventFormElements;
    /**
     * Integer fields stay null when the key is missing from the JSON, while the boolean fields
     * fall back to false.
     */
    @SerializedName("eventRefreshStatus")
    public Integer eventRefreshStatus;
    @SerializedName("serverResponseTime")
    public Integer serverResponseTime;
    @SerializedName("useSounds")
    public boolean useSounds;
    @SerializedName("passProfile")
    public String passProfile;
    @SerializedName("exchangeTaskDelay")
    public Integer exchangeTaskDelay;
    @SerializedName("logShelflife")
    public Integer logShelflife;
    @SerializedName("replaceSpaceWith29")
    public boolean replaceSpaceWith29;

    /**
     * Null Integer or String values are stored as null entries, so missing settings become nulls
     * rather than zeros.
     */
    public ContentValues getOtherProperties() {
        ContentValues values = new ContentValues();
        values.put("scanBarcodeCamera", scanBarcodeCamera);
        // These two keys differ from the JSON names, and whatever consumes the ContentValues must
        // use actionInt and extraInt.
        values.put("actionInt", action);
        values.put("extraInt", extra);
        values.put("scanBarcodeIntScaner", scanBarcodeIntScaner);
        values.put("diableCheckSSL", diableCheckSSL);
        values.put("vibration", vibration);
        values.put("clearInputField", clearInputField);
        values.put("clearInputFieldGlobal", clearInput);
        values.put("makeEventsRecord", makeEventsRecord);
        values.put("eventSystem", eventSystem);
        values.put("eventBarcode", eventBarcode);
        values.put("eventRequestSLC", eventRequestSLC);
        values.put("eventRequestWS", eventRequestWS);
        values.put("eventDrawForms", eventDrawForms);
        values.put("eventFormElements", eventFormElements);
        values.put("eventRefreshStatus", eventRefreshStatus);
        values.put("serverResponseTime", serverResponseTime);
        values.put("useSounds", useSounds);
        values.put("passProfile", passProfile);
        values.put("exchangeTaskDelay", exchangeTaskDelay);
        values.put("logShelflife", logShelflife);
        values.put("replaceSpaceWith29", replaceSpaceWith29);

        return values;
    }
}

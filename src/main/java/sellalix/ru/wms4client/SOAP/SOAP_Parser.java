/*
 * Converts between ksoap2 object trees and flat name/value collections. getValuesForm flattens a
 * form response into ContentValues keyed by each child's first attribute, getSoapValuesForm builds
 * the outgoing request from the shared AppData.UI_ValuesForm, and getValuesProfile turns a list of
 * records into one map per record.
 */
package sellalix.ru.wms4client.SOAP;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Logger;

public class SOAP_Parser {

    /**
     * Each child's key is its attribute at index 0, so every child needs at least one attribute; a
     * repeated key overwrites the earlier entry, because ContentValues keeps one value per key.
     */
    public ContentValues getValuesForm(SoapObject objForm) {
        ContentValues ValuesForm = new ContentValues();
        ValuesForm.clear();
        int cPropertyCount = objForm.getPropertyCount();
        for (int i = 0; i < cPropertyCount; i++) {
            Object property = objForm.getProperty(i);
            if (property.getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")) {
                SoapPrimitive itemObject = (SoapPrimitive) objForm.getProperty(i);
                String attribute = itemObject.getAttributeAsString(0);
                String value = itemObject.getValue().toString();
                // A value rendered as anyType{} is stored as an empty string, so callers see no
                // value rather than that marker.
                if (value.equals("anyType{}")){
                    value = "";
                }
                ValuesForm.put(attribute, value);
            } else {
                // Any child that is not a primitive is cast to SoapObject and recorded under its
                // name with an empty value; its own children are not read.
                SoapObject itemObject = (SoapObject) objForm.getProperty(i);
                String String_Name = itemObject.getAttributeAsString(0);
                String String_Value = "";
                ValuesForm.put(String_Name, String_Value);
            }
        }
        return ValuesForm;
    }

    public SoapObject getSoapValuesForm() {
        String String_nameSpace = AppData.nameSpace;
        SoapObject result = new SoapObject(String_nameSpace, "UI_ValuesForm");
        // Each key becomes one wmsItem primitive that carries the key in a Name attribute and the
        // stored text as its value, added under the property name Item. A null key or any
        // exception is logged and that key is skipped, so the request is still built from the
        // remaining keys.
        for (Object cValuesForm : AppData.UI_ValuesForm.keySet()) {
            try {
                if (! (cValuesForm == null)) {
                    String String_ClassName = cValuesForm.toString();
                    String String_Value = AppData.UI_ValuesForm.getAsString(String_ClassName);
                    SoapPrimitive Item = new SoapPrimitive(String_nameSpace, "wmsItem", String_Value);
                    Item.addAttribute("Name", String_ClassName);
                    result.addProperty("Item", Item);
                } else {
                    Logger.saveEvent("Ошибка загрузки данных по ключу", AppData.UI_ValuesForm.toString());
                }
            } catch (Exception e) {
                Logger.saveEvent("Ошибка загрузки данных по ключу", AppData.UI_ValuesForm.toString());
            }
        }
        return result;
    }

    static ArrayList<Map<String, String>> getValuesProfile(SoapObject SoapResponse) {
        ArrayList<Map<String, String>> data = new ArrayList<>();
        int cPropertyCount = SoapResponse.getPropertyCount();
        for (int i = 0; i < cPropertyCount; i++) {
            Map<String, String> m = new HashMap<>();
            Object property = SoapResponse.getProperty(i);
            if (property.getClass().getName().equals("org.ksoap2.serialization.SoapObject")) {
                SoapObject itemObject = (SoapObject) SoapResponse.getProperty(i);
                int cPropertyCountItem = itemObject.getPropertyCount();
                for (int j = 0; j < cPropertyCountItem; j++) {
                    Object propertyItem = itemObject.getProperty(j);
                    if (propertyItem.getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")) {
                        SoapPrimitive item = (SoapPrimitive) itemObject.getProperty(j);
                        m.put(item.getAttributeAsString(0), item.getValue().toString());
                    }
                }

            }
            // A map is added for every top-level property, even an empty one for a non-object
            // entry, so list position i always matches property i.
            data.add(m);
        }
        return data;
    }
}

/*
 * Reads one child of a SOAP reply into Type, ItemName, Content and TypeValue strings, using
 * counter as the child index. The primitive branch runs only when the child is a SoapPrimitive and
 * licenseObtained is set. Otherwise the child is cast to SoapObject and yields only Type and
 * ItemName.
 */
package sellalix.ru.wms4client.SOAP;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import static sellalix.ru.wms4client.AppData.licenseObtained;

class SOAP_Action {
    String Type = "";
    String ItemName = "";
    String Content = "";
    String TypeValue = ""; // тип сохраняемой переменной

    SOAP_Action(SoapObject object, int counter) {
        // The type check compares the class name string, so a subclass of SoapPrimitive would fall
        // into the SoapObject branch.
        if ((object.getProperty(counter).getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")) && licenseObtained) {
            SoapPrimitive p_object = (SoapPrimitive) object.getProperty(counter); // взяли текущий подобъект с данными (SoapPrimitive)
            this.Type = p_object.getAttributeAsString("Type");
            // ItemName and TypeValue use the safe accessor and become empty when missing. Type
            // uses the plain accessor, so that attribute has to be present.
            this.ItemName = p_object.getAttributeSafelyAsString("ItemName");
            this.Content = p_object.toString();
            this.TypeValue =p_object.getAttributeSafelyAsString("TypeValue");
        } else {
            SoapObject p_object = (SoapObject) object.getProperty(counter); // взяли текущий подобъект с данными (SoapObject)
            this.Type = p_object.getAttributeAsString("Type");
            this.ItemName = p_object.getAttributeSafelyAsString("ItemName");
            this.Content = "";
            this.TypeValue="";
        }
    }
}

/*
 * Parses the attributes of a SOAP UI element into the values that widgets such as wmsButton read
 * directly from its package-private fields. Each attribute is read only if present; otherwise text
 * attributes default to an empty string and numeric ones to "0". Numbers are parsed with
 * Integer.parseInt, flags with Boolean.parseBoolean, and the alignment and font-style names are
 * mapped to Gravity and Typeface constants.
 */
package sellalix.ru.wms4client.CustomViews;

import android.graphics.Typeface;
import android.view.Gravity;

import org.ksoap2.serialization.SoapObject;

public class wmsControls {

    int style;
    int fontSize;
    int fontStyle;
    int textAlign;
    int width;
    int height;
    int marginX;
    int marginY;
    String backColor, fontColor;
    boolean multiLine;
    boolean password;
    boolean readOnly;
    String typeValue;
    String name;
    String value;

    wmsControls(SoapObject uiElement) {

        // The defaults make every numeric field 0 and every flag false when its attribute is
        // absent, and keep the name and value non-null.
        String TextAlign = uiElement.hasAttribute("TextAlign") ? uiElement.getAttributeAsString("TextAlign") : "";
        String Font_Size = uiElement.hasAttribute("Font.Size") ? uiElement.getAttributeAsString("Font.Size") : "0";
        String Font_Style = uiElement.hasAttribute("Font.Style") ? uiElement.getAttributeAsString("Font.Style") : "";
        String Font_Color = uiElement.hasAttribute("Font.Color") ? uiElement.getAttributeAsString("Font.Color") : "";
        String BackColor = uiElement.hasAttribute("BackColor") ? uiElement.getAttributeAsString("BackColor") : "";
        String Width = uiElement.hasAttribute("Width") ? uiElement.getAttributeAsString("Width") : "0";
        String Height = uiElement.hasAttribute("Height") ? uiElement.getAttributeAsString("Height") : "0";
        String PointX = uiElement.hasAttribute("Point.X") ? uiElement.getAttributeAsString("Point.X") : "0";
        String PointY = uiElement.hasAttribute("Point.Y") ? uiElement.getAttributeAsString("Point.Y") : "0";
        String MultiLine = uiElement.hasAttribute("MultiLine") ? uiElement.getAttributeAsString("MultiLine") : "";
        String Password = uiElement.hasAttribute("Password") ? uiElement.getAttributeAsString("Password") : "";
        String ReadOnly = uiElement.hasAttribute("ReadOnly") ? uiElement.getAttributeAsString("ReadOnly") : "";
        String TypeValue = uiElement.hasAttribute("TypeValue") ? uiElement.getAttributeAsString("TypeValue") : "";
        String Name = uiElement.hasAttribute("Name") ? uiElement.getAttributeAsString("Name") : "";
        String Value = uiElement.hasAttribute("Value") ? uiElement.getAttributeAsString("Value") : "";

        //Получаем данные для контрола в зависимости от типа UI_Элемента
        this.textAlign = getTextGravity(TextAlign);
        this.typeValue = TypeValue;
        this.fontColor = Font_Color;
        this.backColor = BackColor;
        this.name = Name;
        this.value = Value;

        // Integer.parseInt throws NumberFormatException for a present but non-integer value, such
        // as "10.5", so construction fails for such an element.
        this.width = Integer.parseInt(Width);
        this.height = Integer.parseInt(Height);
        this.marginX = Integer.parseInt(PointX);
        this.marginY = Integer.parseInt(PointY);
        this.fontSize = Integer.parseInt(Font_Size);
        this.fontStyle = getTypeface(Font_Style);
        // Only "true", in any case, sets a flag; any other text, including "1", gives false.
        this.multiLine = Boolean.parseBoolean(MultiLine);
        this.password = Boolean.parseBoolean(Password);
        this.readOnly = Boolean.parseBoolean(ReadOnly);
    }

    /**
     * Only the three Top* names are mapped. Any other value, such as "MiddleCenter" or
     * "BottomRight", falls back to Gravity.START, so vertical alignment is never applied.
     */
    private int getTextGravity(String Align) {
        //Выравнивание текста. TopLeft, TopCenter, TopRight, и т.д.
        int textAlign = Gravity.START;
        if (!Align.equals("")) {
            if (Align.equals("TopLeft")) textAlign = Gravity.START;
            if (Align.equals("TopCenter")) textAlign = Gravity.CENTER_HORIZONTAL;
            if (Align.equals("TopRight")) textAlign = Gravity.END;
        }
        return textAlign;
    }

    /**
     * The names must match exactly; any other value, including a combined style, gives
     * Typeface.NORMAL.
     */
    private int getTypeface(String style) {
        int typefaceStyle = Typeface.NORMAL;
        if (style.equals("Bold")) typefaceStyle = Typeface.BOLD;
        if (style.equals("Italic")) typefaceStyle = Typeface.ITALIC;
        return typefaceStyle;
    }

}

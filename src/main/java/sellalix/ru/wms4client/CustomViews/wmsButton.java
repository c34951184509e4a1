/*
 * Builds a button from a SOAP-described UI element. wmsControls parses the element's attributes,
 * and the button takes its text, font style, layout size, weight and margins from them. The button
 * also registers itself in the global AppData id-to-name map. UI_Manager applies further button
 * attributes. Colours switch between a fixed gray/white focused look and the element's own
 * BackColor and Font.Color, both at construction and in onFocusChanged.
 */
package sellalix.ru.wms4client.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.UI_Manager;

public class wmsButton extends AppCompatButton {

    /*************************************************************************************************************/
    /*************************************************** Атрибуты ************************************************/
    /*************************************************************************************************************/
    String BackColor;
    /**
     * Raw colour attributes, kept so onFocusChanged can restore the unfocused look.
     */
    String TextColor;

    public wmsButton(Context context) {
        super(context);
    }

    public wmsButton(Context context, SoapObject uiElement) {
        super(context);

        BackColor = uiElement.getAttributeSafelyAsString("BackColor");
        TextColor = uiElement.getAttributeSafelyAsString("Font.Color");

        wmsControls mControls = new wmsControls(uiElement);

        //Получение данных для каждого текущего UI_Элемента и установка их для текущего ТекстВью
        setText(mControls.value.toUpperCase());
        setTypeface(null, mControls.fontStyle);

        //Регистрация UI+элемента в массиве UI_Элементов
        AppData.UI_ElementId++;
        setId(AppData.UI_ElementId);
        AppData.UI_Elements.put(Integer.toString(AppData.UI_ElementId), mControls.name);

        //Менеджер для работы с UI компонентами
        UI_Manager uiManager = new UI_Manager(uiElement);
        //Установка аттрибутов для кнопки
        uiManager.setUIButtonAttributes(this);

        // Boolean.parseBoolean treats only "true", ignoring case, as true, so a missing or other
        // value means no focus.
        boolean focus = Boolean.parseBoolean(uiElement.getAttributeSafelyAsString("Focus"));

        if (focus)
            requestFocus();

        setClickable(true);

        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        int weight = 0;

        // A positive Width is used as the layout weight, not as pixels, and the base width is 10.
        // Extra row space is then shared by weight; for example, widths 1 and 3 split it 1:3.
        // Without a width, the button fills the parent.
        if (mControls.width > 0) {
            width = 10;
            weight = mControls.width;
        }
        else {
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        if (mControls.height > 0) {
            height = mControls.height;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, weight);
        lp.gravity = mControls.textAlign;
        // Point.X sets both side margins and Point.Y the top margin; the bottom margin is always
        // 0.
        lp.setMargins(mControls.marginX, mControls.marginY, mControls.marginX, 0);

        setLayoutParams(lp);

        // Repeats the onFocusChanged colouring, because a button that requests focus here gets the
        // focused colours from the start.
        if (focus){
            setBackgroundColor(Color.GRAY);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(UI_Manager.getColor(BackColor));
            setTextColor(UI_Manager.getColor(TextColor));
        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused){
            setBackgroundColor(Color.GRAY);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(UI_Manager.getColor(BackColor));
            setTextColor(UI_Manager.getColor(TextColor));
        }
    }
}

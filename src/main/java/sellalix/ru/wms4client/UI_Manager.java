/*
 * Holds one set of view-style settings, read either from SharedPreferences with fallback defaults
 * or from the attributes of a SOAP element, and applies them to Android views through the set*
 * methods. The fields are filled once by a constructor and then only read; each set* method
 * combines them with fixed sizes and the helpers getColor, getTypeface, getTextGravity and
 * getElementWidth. Width and height of zero or below fall back to WRAP_CONTENT or MATCH_PARENT,
 * while positive values act as pixels or, for buttons and table cells, as layout weights.
 */
package sellalix.ru.wms4client;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.ksoap2.serialization.SoapObject;

public class UI_Manager {
	String textAlign;
	int fontSize;
	String backColor;
	String fontColor;
	String fontStyle;
	int height;
	int width;
	/**
	 * Used in pixels as left and right padding or margin; marginY does the same for top and
	 * bottom.
	 */
	int marginX; 
	int marginY;
	/**
	 * Chooses the EditText input mode in setUIEditTextAttributes: "String", "int", "float" or any
	 * other value for the default branch.
	 */
	private String typeValue;
	private boolean multiLine;
	private boolean password;
	private boolean readOnly;
	
	/**
	 * The defaults -1 and -2 for Width and Height equal LayoutParams.MATCH_PARENT and
	 * WRAP_CONTENT. Password, multi-line and read-only are always off and typeValue is empty, so
	 * EditText setup takes the default branch.
	 */
	public UI_Manager(SharedPreferences sharedPreferences){
		this.textAlign = sharedPreferences.getString("TextAlign", "TopCenter");
		this.fontSize = sharedPreferences.getInt("FontSize", 10);
		this.fontStyle = sharedPreferences.getString("FontStyle", "Normal");
		this.fontColor = sharedPreferences.getString("FontColor", "#FF000000");
		this.backColor = sharedPreferences.getString("BackColor", "#FFFFFFFF");
		this.marginX = sharedPreferences.getInt("MarginX", 2);
		this.marginY = sharedPreferences.getInt("MarginY", 2);
		this.width = sharedPreferences.getInt("Width", -1);
		this.height = sharedPreferences.getInt("Height", -2);
		this.password = false;
		this.multiLine = false;
		this.readOnly = false;
		this.typeValue = "";
	}

	/**
	 * Every attribute is optional: numbers default to "0" and text to "", so a missing colour
	 * later renders white and a missing alignment gives START. Integer.parseInt throws
	 * NumberFormatException on any non-integer value such as "12.5", and Boolean.parseBoolean is
	 * true only for "true" in any letter case.
	 */
	public UI_Manager(SoapObject elem){

		String _textAlign = "";
		if (elem.hasAttribute("TextAlign")) _textAlign = elem.getAttributeAsString("TextAlign");
		String _fontSize = "0";
		if (elem.hasAttribute("Font.Size")) _fontSize = elem.getAttributeAsString("Font.Size");
		String _fontStyle = "";
		if (elem.hasAttribute("Font.Style")) _fontStyle = elem.getAttributeAsString("Font.Style");
		String _fontColor = "";
		if (elem.hasAttribute("Font.Color")) _fontColor = elem.getAttributeAsString("Font.Color");
		String _backColor = "";
		if (elem.hasAttribute("BackColor")) _backColor = elem.getAttributeAsString("BackColor");
		String _width = "0";
		if (elem.hasAttribute("Width")) _width = elem.getAttributeAsString("Width");
		String _height = "0";
		if (elem.hasAttribute("Height")) _height = elem.getAttributeAsString("Height");
		String _marginX = "0";
		if (elem.hasAttribute("Point.X")) _marginX = elem.getAttributeAsString("Point.X");
		String _multiLine = "";
		if (elem.hasAttribute("MultiLine")) _multiLine = elem.getAttributeAsString("MultiLine");
		String _password = "";
		if (elem.hasAttribute("Password")) _password = elem.getAttributeAsString("Password");
		String _readOnly = "";
		if (elem.hasAttribute("ReadOnly")) _readOnly = elem.getAttributeAsString("ReadOnly");
		String _typeValue = "";
		if (elem.hasAttribute("TypeValue")) _typeValue = elem.getAttributeAsString("TypeValue");
		
		// No attribute feeds the vertical margin, so views built from an element always get
		// marginY 0.
		String _marginY = "0";
		this.textAlign = _textAlign;
		this.typeValue = _typeValue;
		this.fontStyle = _fontStyle;
		this.fontColor = _fontColor;
		this.backColor = _backColor;
		this.width = Integer.parseInt(_width);
		this.height = Integer.parseInt(_height);
		this.marginX = Integer.parseInt(_marginX);
		this.marginY = Integer.parseInt(_marginY);
		// A missing Font.Size leaves fontSize at 0, which the set* methods pass on as 0 sp.
		this.fontSize = Integer.parseInt(_fontSize);
		this.multiLine = Boolean.parseBoolean(_multiLine);
		this.password = Boolean.parseBoolean(_password);
		this.readOnly = Boolean.parseBoolean(_readOnly);
	}
	
	void setUIVerticalScrollParams(ScrollView _ScrollView){
        // The weight of 1 gives the scroll view a share of the free space in its LinearLayout
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);          
        _ScrollView.setLayoutParams(params);
        _ScrollView.setBackgroundColor(getColor(this.backColor)); 
        _ScrollView.setPadding(this.marginX, this.marginY, this.marginX, this.marginY);
	}
	
	/**
	 * Padding, white background and FIT_END scaling are fixed; none of the style fields apply
	 * here.
	 */
	void setUIImageViewParams(ImageView _imageView){
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          _imageView.setPadding(10, 10, 10, 10);
          _imageView.setLayoutParams(params);
          _imageView.setBackgroundColor(Color.WHITE);
          _imageView.setAdjustViewBounds(true);
          _imageView.setScaleType(ScaleType.FIT_END);
	}
	
	void setUIMainLayoutParams(LinearLayout layout){
        layout.setBackgroundColor(getColor(this.backColor));
        // Bottom padding is 0, unlike setUILayoutParams, which pads all four sides.
        layout.setPadding(marginX, marginY, marginX, 0);        
	}
	
	void setUIBottomLayoutParams(LinearLayout layout){
        layout.setBackgroundColor(getColor(this.backColor));        
	}
	
	void setUILayoutParams(LinearLayout layout){
        layout.setOrientation(LinearLayout.VERTICAL);        
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));        
        layout.setBackgroundColor(getColor(this.backColor));
        layout.setPadding(marginX, marginY, marginX, marginY);         
	}
	
	void setUILineParams(LinearLayout layout){
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));	
	}
	
	void setUITextViewAttributes(TextView view){
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		view.setTypeface(null, getTypeface(this.fontStyle));
		view.setTextColor(getColor(this.fontColor));
		view.setPadding(this.marginX, this.marginY, 0, 0);
		// Example: width 150 and height 0 give a 150-pixel-wide, wrap-height, single-line view.
		// The preference defaults -1 and -2 both become WRAP_CONTENT here, and only an exact 0
		// height forces a single line.
		int viewWitdh = this.width;
		int viewHight = this.height;
		if (viewWitdh <= 0) viewWitdh = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (viewHight <= 0) viewHight = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (this.height == 0) view.setSingleLine(true);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(viewWitdh, viewHight);
		layoutParam.gravity = getTextGravity(this.textAlign);
		view.setLayoutParams(layoutParam);
	}
	
	void setUIRadioButtonAttributes(RadioButton view){
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		view.setTypeface(null, getTypeface(this.fontStyle));
		view.setTextColor(getColor(this.fontColor));
		view.setBackgroundColor(getColor(this.backColor));
		view.setPadding(this.marginX, this.marginY, 0, 0);
		int viewWitdh = this.width;
		int viewHight = this.height;
		if (viewWitdh <= 0) viewWitdh = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (viewHight <= 0) viewHight = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (this.height == 0) view.setSingleLine(true);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(viewWitdh, viewHight, 0);
		layoutParam.gravity = getTextGravity(this.textAlign);
		view.setLayoutParams(layoutParam);
	}	
	
	void setUIColorIndicatorAttributes(TextView view){
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		view.setTypeface(null, getTypeface(this.fontStyle));
		view.setTextColor(getColor(this.fontColor));
		view.setBackgroundColor(getColor(this.backColor));
		view.setPadding(this.marginX, this.marginY, 0, 0);
		// Height is a fixed 160 pixels with at least four lines, whatever width and height hold;
		// marginX and marginY act as both padding and outer margins.
		view.setMinLines(4);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160, 0);
		layoutParam.setMargins(this.marginX,this.marginY,0,0);
		layoutParam.gravity = getTextGravity(this.textAlign);
		view.setLayoutParams(layoutParam);
	}	
	
	
	void setUITextViewMassageAttributes(TextView view){
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		view.setTypeface(null, getTypeface(this.fontStyle));
		view.setTextColor(getColor(this.fontColor));
		view.setBackgroundColor(getColor(this.backColor));
		view.setPadding(this.marginX, this.marginY, 0, 0);
	    // Both dimensions wrap, so the message view grows with its text and ignores width and
	    // height.
	    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    layoutParam.gravity = getTextGravity(this.textAlign);
		view.setLayoutParams(layoutParam);
	}
	
	/**
	 * Horizontal orientation places the cells from setUITableRowItemAttributes side by side.
	 */
	void setUITableRowAttributes(LinearLayout rowLayout){		
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        rowLayout.setBackgroundColor(getColor(this.backColor));
        rowLayout.setPadding(marginX, marginY, marginX, marginY);
	}
	
	/**
	 * width serves both as the layout weight and as the input of getElementWidth. A positive width
	 * gives 0 pixels plus that weight, so cells share the row in proportion, e.g. widths 1 and 3
	 * take 25% and 75%.
	 */
	public void setUITableRowItemAttributes(TextView view,int width){		
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		view.setTypeface(null, getTypeface(this.fontStyle));
		view.setTextColor(getColor(this.fontColor));
		view.setBackgroundColor(getColor(this.backColor));
	    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(getElementWidth(width), LinearLayout.LayoutParams.MATCH_PARENT, width);
	    layoutParam.gravity = getTextGravity(this.textAlign);
		view.setLayoutParams(layoutParam);
	}
	
	void setUIEditTextAttributes(EditText view){
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		view.setTypeface(null, getTypeface(this.fontStyle));
		view.setTextColor(getColor(this.fontColor));
		view.setPadding(this.marginX, this.marginY, 0, 0);
	 
		// The disabled drawable must come first because StateListDrawable uses the first matching
		// entry; the empty state set added after it matches every other state.
		StateListDrawable styleList = new StateListDrawable();
		styleList.addState(new int[]{-android.R.attr.state_enabled},        //disabled state
		                  ContextCompat.getDrawable(view.getContext(),  R.drawable.edit_notenabled));
	 
		// The cast needs edit_normal to inflate to a GradientDrawable; its fill is replaced with
		// backColor.
		GradientDrawable normalDrawable = (GradientDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.edit_normal);
		normalDrawable.setColor(getColor(this.backColor));
		styleList.addState(new int[]{}, normalDrawable);
		view.setBackground(styleList);
		// One line is set for every type, multi-line String fields included.
		view.setMaxLines(1);
		// Both constructors set typeValue to a non-null string, so switching on it cannot throw.
		// The "int" and "float" listeners accept only the listed characters.
		switch(this.typeValue) {
		case "String" : 
				if (!this.multiLine) view.setInputType(InputType.TYPE_CLASS_TEXT); else 
					view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;	
		case "int" : view.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			break;	
		case "float" : view.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		view.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;	
		default : 
			if (this.password) view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// An empty accepted-character set rejects every typed key, which is how read-only
			// input is blocked.
			if (this.readOnly) view.setKeyListener(DigitsKeyListener.getInstance(""));
			break;	
		}
		// These run after the switch for every type, so a password or read-only flag overrides the
		// input type or key listener chosen above, e.g. a multi-line String with Password set ends
		// up as a plain password text field.
		if (this.password) view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (this.readOnly) view.setKeyListener(DigitsKeyListener.getInstance(""));

	}
	
	
	public void setUIButtonAttributes(Button btn){
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		btn.setTypeface(null, getTypeface(this.fontStyle));
		btn.setTextColor(getColor(this.fontColor));
		btn.setSingleLine(true);
		int viewWitdh = this.width;
		int viewHight = this.height;
		// Example: width 2 gives weight 2 over a nominal 10-pixel base, so buttons in one row
		// share the space by their weights; width 0 or below gives a full-width button with weight
		// 0.
		float weight = 0;
		if (viewWitdh > 0) {
			// a positive width is used as the layout weight
			weight = viewWitdh;
			viewWitdh = 10;
		} else viewWitdh = LinearLayout.LayoutParams.MATCH_PARENT;
		if (viewHight <= 0) viewHight = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(viewWitdh, viewHight, weight);
		layoutParam.gravity = getTextGravity(this.textAlign);
		layoutParam.setMargins(marginX, marginY, marginX, marginY);    
		btn.setLayoutParams(layoutParam);
	}	
	
	void setSysButtonAttributes(Button btn, int weight){
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
		btn.setTypeface(null, getTypeface(this.fontStyle));
		btn.setSingleLine(true);
		btn.setTextColor(getColor(this.fontColor));
		btn.setBackgroundResource(R.drawable.btn); 
		// The 10-pixel width is only a base; the caller's weight spreads the rest of the row among
		// the buttons.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		layoutParam.gravity = getTextGravity(this.textAlign);
		btn.setLayoutParams(layoutParam);
	}	
	
	void setSysImageButtonAttributes(ImageButton btn, int weight){
		btn.setBackgroundResource(R.drawable.btn);
		// Uses the same weight scheme as setSysButtonAttributes but fills the row height.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT, weight);
		btn.setLayoutParams(layoutParam);
	}
	
	
	
	/**
	 * An empty string gives white, and a value with no # gets one prepended, e.g. "FF0000" becomes
	 * "#FF0000". Color.parseColor throws IllegalArgumentException for text it cannot read, and a
	 * null colour throws on equals.
	 */
	public static int getColor(String color){
		if (!color.equals("")){
			if (!color.contains("#"))
			return Color.parseColor("#"+color);
			else return Color.parseColor(color);
		}
		else return Color.WHITE;
	}
	
	/**
	 * Matching is exact and case-sensitive: "bold" or "Bold Italic" fall back to NORMAL.
	 */
	private int getTypeface(String fontStyle){
		if(fontStyle.equals("Bold")){
			return Typeface.BOLD;
		}else if(fontStyle.equals("Italic")){
			return Typeface.ITALIC;
		}else return Typeface.NORMAL;
	}
	
	/**
	 * Only horizontal gravity is returned; the Top part of each value maps to no vertical flag,
	 * and unknown or empty values give START.
	 */
	private int getTextGravity(String textGravity){
		if (!textGravity.equals("")){
			if(textGravity.equals("TopCenter")){
				return Gravity.CENTER_HORIZONTAL;
			}else if(textGravity.equals("TopLeft")){
				return Gravity.START;
			}else if(textGravity.equals("TopRight")){
				return Gravity.RIGHT | Gravity.END;
			} else
				return Gravity.START;
		}else return Gravity.START;
	}
	
	/**
	 * A positive width gives 0 so that a layout weight can size the view. Other values are scaled
	 * by AppData.UI_LayoutWidth/240, multiplying before the integer division, e.g. width -100 with
	 * UI_LayoutWidth 300 gives -125.
	 */
	private int getElementWidth(int width){
		int result = 0;
		if (width > 0) result = 0; else result = width * AppData.UI_LayoutWidth/240;
		return result;
	}
	
	
}

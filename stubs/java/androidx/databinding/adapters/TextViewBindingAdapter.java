/*
 * Stand-in replacement for the androidx data-binding adapters library, written for this project:
 * the adapter that the generated bindings use to put a bound text into a TextView.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /**
     * Sets the text only when it differs from what the view shows (null and empty count as the
     * same), so a rebind with unchanged values does not fire the view's TextWatchers.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence current = view.getText();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(current)) {
            return;
        }
        if (TextUtils.equals(text, current)) {
            return;
        }
        view.setText(text);
    }
}

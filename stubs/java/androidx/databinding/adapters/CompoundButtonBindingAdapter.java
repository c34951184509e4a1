/*
 * Stand-in replacement for the androidx data-binding adapters library, written for this project:
 * the adapter that the generated bindings use to put a bound state into a switch or check box.
 */
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {

    /**
     * Changes the state only when it differs, so a rebind with an unchanged value does not fire
     * the button's OnCheckedChangeListener.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}

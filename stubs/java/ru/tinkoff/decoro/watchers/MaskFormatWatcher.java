/*
 * Stand-in replacement for the decoro input-mask library, written for this project from the calls
 * its code makes. Keeps the text of a field formatted by its mask while the user types or the text
 * is set; the cursor stays after the same typed characters.
 */
package ru.tinkoff.decoro.watchers;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.decoro.MaskImpl;

public class MaskFormatWatcher implements TextWatcher {
    private final MaskImpl mask;
    private boolean formatting;

    public MaskFormatWatcher(MaskImpl mask) {
        this.mask = mask;
    }

    /** Formats the field's present text and every later change. */
    public void installOn(TextView textView) {
        textView.addTextChangedListener(this);
        if (textView.getEditableText() != null) {
            afterTextChanged(textView.getEditableText());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = mask.format(s);
        if (formatted.contentEquals(s)) {
            return;
        }
        int cursor = Selection.getSelectionEnd(s);
        int newCursor = cursor < 0 || cursor >= s.length()
                ? formatted.length()
                : mask.format(s.subSequence(0, cursor)).length();
        formatting = true;
        try {
            s.replace(0, s.length(), formatted);
        } finally {
            formatting = false;
        }
        Selection.setSelection(s, Math.min(newCursor, s.length()));
    }
}

package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that lays the typed digits into a mask, where '#' stands for a digit and any other
 * character is written as is. With mask "(###) ###-###", typing 5551 shows "(555) 1". A literal is
 * written only when a digit follows it, so Backspace removes it with the digit before.
 */
public class MaskedEditText extends EditText {
    private String mask;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mask == null || formatting) {
                    return;
                }
                formatting = true;
                String masked = applyMask(typedDigits(s.toString()));
                if (!masked.equals(s.toString())) {
                    s.replace(0, s.length(), masked);
                }
                Selection.setSelection(s, s.length());
                formatting = false;
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
        setText(getText());
    }

    /**
     * Digits of the text that are not the mask's own literals, e.g. "+995 5" under "+995 ###" gives
     * "5".
     */
    private String typedDigits(String text) {
        StringBuilder digits = new StringBuilder();
        int j = 0;
        for (char c : text.toCharArray()) {
            if (j < mask.length() && mask.charAt(j) != '#' && c == mask.charAt(j)) {
                j++;
            } else if (Character.isDigit(c)) {
                digits.append(c);
                if (j < mask.length() && mask.charAt(j) == '#') {
                    j++;
                }
            }
        }
        return digits.toString();
    }

    private String applyMask(String digits) {
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == '#' ? digits.charAt(d++) : c);
        }
        return sb.toString();
    }
}

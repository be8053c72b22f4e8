/*
 * A Button whose typeface comes from an asset file under "fonts/", named by an XML attribute or
 * passed to the constructor. Loaded Typefaces are cached in the shared App.fonts map by file name,
 * so each font file is read once per cache. Outside edit mode a null name keeps the default
 * typeface, and in the layout editor no font is loaded.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.utils.UiUtils;

public class CustomButton extends Button {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The map is created here if missing, because setFont reads it.
        if (App.fonts == null) {
            App.fonts = new HashMap<>();
        }
        if (!isInEditMode()) {
            String fontName = UiUtils.getFontNameFromAttr(context, attrs);
            setFont(context, fontName);
        }
    }

    /**
     * Reuses a cached Typeface when present; otherwise loads the asset and caches it under its
     * name.
     */
    private void setFont(Context context, String fontName) {
        if (fontName != null) {
            Typeface myTypeface;
            if (App.fonts.containsKey(fontName)) {
                myTypeface = App.fonts.get(fontName);
            } else {
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                App.fonts.put(fontName, myTypeface);
            }
            setTypeface(myTypeface);
        }
    }

    public CustomButton(Context context, String fontName) {
        super(context);

        if (App.fonts == null) {
            App.fonts = new HashMap<>();
        }
        if (!isInEditMode()) {
            setFont(context, fontName);
        }
    }
}

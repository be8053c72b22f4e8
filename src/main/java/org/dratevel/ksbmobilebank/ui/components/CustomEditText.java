/*
 * An EditText whose typeface is loaded from "fonts/<name>" in assets, with the name read from XML
 * attributes or passed to the constructor. Typefaces are cached in the shared App.fonts map, keyed
 * by file name, so each font loads once. The XML constructor does nothing in the layout editor; a
 * null name leaves the default typeface.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.utils.UiUtils;

public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The map is created here if missing, because setFont reads it.
            if (App.fonts == null) {
                App.fonts = new HashMap<>();
            }
            if (!isInEditMode()) {
                String fontName = UiUtils.getFontNameFromAttr(context, attrs);
                setFont(context, fontName);

            }
        }
    }

    /**
     * Unlike the XML constructor, this one neither creates App.fonts nor checks edit mode, so it
     * expects the map to exist already.
     */
    public CustomEditText(Context context, String fontName) {
        super(context);
        if (null != fontName) {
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


    /**
     * Returns the cached Typeface for the name, or loads it from assets and stores it in the
     * cache.
     */
    private void setFont(Context context, String fontName) {
        if (null != fontName) {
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
}

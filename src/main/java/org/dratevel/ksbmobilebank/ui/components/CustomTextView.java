/*
 * A TextView that sets its typeface from an asset under "fonts/", named by an XML attribute or a
 * constructor argument. Each font is loaded once and kept in the shared App.fonts map, keyed by
 * file name, for reuse by other views. No font loads in the layout editor, and a null name keeps
 * the default typeface.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.utils.UiUtils;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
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
     * A cache hit returns the stored Typeface; a miss reads the asset and caches it under the
     * name.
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

    public CustomTextView(Context context, String fontName) {
        super(context);

        if (App.fonts == null) {
            App.fonts = new HashMap<>();
        }
        if (!isInEditMode()) {
            setFont(context, fontName);
        }
    }
}

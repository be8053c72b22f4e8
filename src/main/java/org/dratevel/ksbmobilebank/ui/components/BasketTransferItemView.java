/*
 * A LinearLayout subclass that adds no behavior of its own; each of its three constructors passes
 * its arguments straight to the matching LinearLayout constructor.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BasketTransferItemView extends LinearLayout {

    public BasketTransferItemView(Context context) {
        super(context);
    }

    public BasketTransferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasketTransferItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

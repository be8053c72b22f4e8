package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that stretches past its ends when pulled, by up to the height of its header (the top
 * offset), and springs back. An empty list does not stretch.
 */
public class StretchListView extends ListView {
    private int itemAmount;
    private int topOffset;

    public StretchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemAmount(int itemAmount) {
        this.itemAmount = itemAmount;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, itemAmount > 0 ? topOffset : maxOverScrollY, isTouchEvent);
    }
}

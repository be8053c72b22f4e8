/*
 * Callback interface whose one method receives a bucket and two positions.
 */
package org.dratevel.ksbmobilebank.ui.components.swipelistview;

public interface OnMoreListener {

	public abstract void onMoreAsked(int bucket, int foregroundPosition, int centerVisibleItem);

}

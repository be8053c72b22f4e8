/*
 * Base for the detail screens: it adds to CustomFragment a back flag set through setShowBack, and
 * its lifecycle overrides call the superclass.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

public class CustomDetailFragment extends CustomFragment {

    private boolean back = true;

    public void setShowBack(boolean back) {
        this.back = back;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (back) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

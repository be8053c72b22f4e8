/*
 * Extends the shared activity base with an addFragment method taking a CustomFragment.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;

public class CustomTabActivity extends CustomActivity {
	
	public void addFragment(CustomFragment fragment) {
	}
}

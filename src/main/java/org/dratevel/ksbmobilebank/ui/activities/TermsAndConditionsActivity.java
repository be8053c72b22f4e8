/*
 * Shows a fixed terms-and-conditions layout with an action-bar back button.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.os.Bundle;

import org.dratevel.ksbmobilebank.R;

public class TermsAndConditionsActivity extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_terms_and_conditions);
		initActionBarWithBackButton();
	}
}

/*
 * Offers four transfer choices; a click builds the matching fragment, hands it to the current
 * activity's addFragment, then closes the dialog. The current activity comes from
 * CustomActivity.getCurrentActivity() and is cast to AuthorizedActivity, so the dialog must only
 * be clicked while such an activity is in front.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.ui.fragments.DomesticTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.GeorgianTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.InternalTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateChooseFragment;

/**
 * Dialog which is used on transfer tab navigation.
 * 
 */
public class MoneyTransferDialog extends Dialog implements View.OnClickListener {

	/**
	 * Dialog which is used on transfer tab navigation.
	 * @param context - context
	 */
	public MoneyTransferDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money_transfer_dialog_layout);
		findViewById(R.id.money_transfer_internal).setOnClickListener(this);
		findViewById(R.id.money_transfer_domestic).setOnClickListener(this);
		findViewById(R.id.money_transfer_georgia).setOnClickListener(this);
		findViewById(R.id.money_transfer_templates).setOnClickListener(this);
		// Cancelable, so back or an outside tap closes it without opening a fragment.
		setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		// Stays null for any other view id; then nothing is added, but the dialog is still
		// dismissed.
		CustomFragment fragment = null;
		if (v.getId() == R.id.money_transfer_internal) {
			Log.d("Transfer", "Internal");
			fragment = new InternalTransferFragment();
		}
		else if (v.getId() == R.id.money_transfer_domestic) {
			Log.d("Transfer", "Domestic");
			fragment = new DomesticTransferFragment();
		}
		else if (v.getId() == R.id.money_transfer_georgia) {
			fragment = new GeorgianTransferFragment();
			Log.d("Transfer", "Georgia");
		}
		else if (v.getId() == R.id.money_transfer_templates) {

			// Unlike the other branches, this one writes no debug log.
			fragment = new TemplateChooseFragment();
		}
		if (fragment != null) {
			((AuthorizedActivity) CustomActivity.getCurrentActivity()).addFragment(fragment);
		}
		dismiss();
	}

	@Override 
	public void show() {
		super.show();
		// The transparent background lets the layout's own shape show, and the screen behind is
		// dimmed with an amount of 0.3 on the 0 to 1 scale, a light dim.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setDimAmount((float) 0.3);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

/*
 * Non-cancelable dialog that collects a code from the user. Its get-code button asks
 * RequestInvoker for an SMS code, and an SMSListener created in the constructor can fill the field
 * through smsPassReceived. The caller attaches the yes-button action with setOnYesClickedListener
 * and reads the entered text with getIcode. The no button only dismisses.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.components.CustomButton;
import org.dratevel.ksbmobilebank.utils.SMSListener;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.mbs.api.RequestInvoker;

/**
 * Block card dialog.
 *
 */
public class BlockCardDialog extends Dialog implements SMSListener.KSBSmsHandler {

	/** Yes button. */
	private Button yesButton;
	
	/** Edit text. */
	private EditText editText;
	
	/** Sms listener. */
	private SMSListener smsListener;

	/**
	 * Shake.
	 */
	public void shakeView() {
		UiUtils.shakeView(editText, true, getOwnerActivity());
	}

	/**
	 * Block card dialog.
	 * @param context context
	 */
	public BlockCardDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.block_card_dialog_layout);
		// The layout must hold CustomButton views at these ids, or the casts throw
		// ClassCastException.
		Button noButton = (CustomButton) findViewById(R.id.block_card_no_button);
		Button getSmsCodeButton = (CustomButton) findViewById(R.id.block_card_get_sms_code);
		yesButton = (CustomButton) findViewById(R.id.block_card_yes_button);
		editText = (EditText) findViewById(R.id.block_card_edittext);

		getSmsCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestInvoker.getInstance().getSmsCode();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BlockCardDialog.this.dismiss();
			}
		});

		// Not cancelable, so back or an outside tap does not close it; the no button is the way
		// out unless the caller's yes action dismisses.
		setCancelable(false);
		smsListener = new SMSListener();
		smsListener.setSMSListener(this);
	}

	@Override
	public void smsPassReceived(String sms) {
		editText.setText(sms);
	}

	/**
	 * Get icode.
	 * @return String icode
	 */
	public String getIcode() {
		return editText.getText().toString();
	}

	/**
	 * Listener for yes button.
	 * @param onclick onclick
	 */
	public void setOnYesClickedListener(View.OnClickListener onclick) {
		yesButton.setOnClickListener(onclick);
	}

	@Override 
	public void show() {
		super.show();
		// Clears any earlier code each time the dialog is shown, so a reused dialog starts empty.
		editText.setText("");
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

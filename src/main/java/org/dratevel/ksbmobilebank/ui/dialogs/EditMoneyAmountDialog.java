/*
 * Asks for an amount, passes the typed text (not a parsed number) to an OnMoneyAmountClickOk
 * listener, then closes. The listener is set through setMoneyAmountClickOk and must be in place
 * before the button is pressed.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.listeners.OnMoneyAmountClickOk;
import org.dratevel.ksbmobilebank.utils.Utils;

/**
 * Edit money amount dialog class.
 */
public class EditMoneyAmountDialog extends Dialog implements View.OnClickListener {


	private OnMoneyAmountClickOk moneyAmountClickOk;

	/**
	 * Edit money amount dialog class.
	 * @param context context
	 *
	 */
	public EditMoneyAmountDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_edit_amount);
		findViewById(R.id.edit_money_amount).setOnClickListener(this);
		setCancelable(true);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.edit_money_amount) {
			EditText amountEt = (EditText) findViewById(R.id.money_amount_et);
			String amount = amountEt.getText().toString();

			// Rejects empty text and anything Utils.isDouble refuses; the dialog then stays open
			// with no message and the listener is not called.
			if (amount.length() == 0 || !Utils.isDouble(amount)){
				return;
			}else {
                moneyAmountClickOk.onOkClick(amount);
				dismiss();
			}
			
		}

	}
	
	/**
	 * Set OnMoneyAmountClickOk listener.
	 * @param moneyAmountClickOk moneyAmountClickOk
	 */
	public void setMoneyAmountClickOk(OnMoneyAmountClickOk moneyAmountClickOk){
		this.moneyAmountClickOk = moneyAmountClickOk;
	}

	@Override 
	public void show() {
		super.show();
		// Full width, content height, set once shown.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

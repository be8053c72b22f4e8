/*
 * Asks for a new name for the basket whose id was given to the constructor, reports the name and
 * that id to an OnBasketRenameListener, then closes. The id is fixed for the dialog's life, so
 * renaming another basket needs a new dialog.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketRenameListener;

public class BasketRenameDialog extends Dialog implements View.OnClickListener {

	/**
	 * Must be set through setBasketRenameListener before the rename button is clicked; there is no
	 * null check.
	 */
	private OnBasketRenameListener basketRenameListener;

	private long basketId;

	/**
	 * Basket rename dialog class.
	 * 
	 * @param context
	 *            context
	 * 
	 */
	public BasketRenameDialog(Context context, long basketId) {
		super(context);
		this.basketId = basketId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_basket_rename);
		findViewById(R.id.rename_basket).setOnClickListener(this);
		setCancelable(true);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.rename_basket) {
			EditText nameEt = (EditText) findViewById(R.id.basket_name_et);
			String name = nameEt.getText().toString();

			// An empty field leaves the dialog open without feedback; whitespace-only names are
			// passed through as typed.
			if (name.length() == 0) {
				return;
			} else {
				// Passes the stored basketId along so the listener receives which basket the name
				// belongs to.
				basketRenameListener.onBasketRename(name, basketId);
				dismiss();
			}

		}

	}

	/**
	 * Set BasketRenameListener.
	 * 
	 * @param basketRenameListener
	 *            basketRenameListener
	 */
	public void setBasketRenameListener(
			OnBasketRenameListener basketRenameListener) {
		this.basketRenameListener = basketRenameListener;
	}

	@Override
	public void show() {
		super.show();
		// Sets full width once the window is showing.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

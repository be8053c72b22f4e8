/*
 * Asks for a basket name, passes a non-empty one to an OnBasketCreateListener, then closes. The
 * listener must be set with setBasketCreateListener before the create button is pressed, since
 * onClick calls it without a check.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketCreateListener;

/**
 * Basket create dialog class.
 */
public class BasketCreateDialog extends Dialog implements View.OnClickListener {


	private OnBasketCreateListener basketCreateListener;

	/**
	 * Basket create dialog class.
	 * @param context context
	 *
	 */
	public BasketCreateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_basket_create);
		findViewById(R.id.create_basket).setOnClickListener(this);
		setCancelable(true);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == R.id.create_basket) {
			EditText nameEt = (EditText) findViewById(R.id.basket_name_et);
			String name = nameEt.getText().toString();
			
			// An empty field leaves the dialog open with no message; any non-empty text, even a
			// single space, is passed on unchanged.
			if (name.length() == 0){
				return;
			}else {
				basketCreateListener.onBasketCreate(name);
				dismiss();
			}
			
		}

	}
	
	/**
	 * Set BasketCreateListener.
	 * @param basketCreateListener basketCreateListener
	 */
	public void setBasketCreateListener(OnBasketCreateListener basketCreateListener){
		this.basketCreateListener = basketCreateListener;
	}

	@Override 
	public void show() {
		super.show();
		// Applied once shown: full width, with the height wrapping the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

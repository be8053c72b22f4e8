/*
 * Asks for a basket name, passes a non-empty one to the OnBasketCreateListener given to the
 * constructor, then closes. Taking the listener in the constructor means it is in place before the
 * create button can be pressed.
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

public class NoBasketDialog extends Dialog implements View.OnClickListener {

    OnBasketCreateListener basketCreateListener;

    public NoBasketDialog(Context context, OnBasketCreateListener basketCreateListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_no_basket);
        findViewById(R.id.create_basket).setOnClickListener(this);
        setCancelable(true);
        this.basketCreateListener = basketCreateListener;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.create_basket) {
            EditText nameEt = (EditText) findViewById(R.id.basket_name_et);
            String name = nameEt.getText().toString();

            // Empty text keeps the dialog open with no message; whitespace counts as a name.
            if (name.length() == 0) {
                return;
            } else {
                basketCreateListener.onBasketCreate(name);
                dismiss();
            }

        }

    }

    @Override
    public void show() {
        super.show();
        // Width and height applied after show: full width, wrap height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Lists the cached baskets and reports the one the user picks to an OnBasketChooseListener,
 * passing its id as text. The click handler looks up the clicked row's id in RuntimeDataCache
 * again rather than trusting the adapter row alone. A basket whose add-item counter is zero goes
 * through a second, non-cancelable yes/no dialog that shows a commission from the global settings.
 * Only the yes button of that dialog notifies the listener. Every path that reaches the listener
 * also dismisses this dialog.
 */
package org.dratevel.ksbmobilebank.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.adapters.DialogBasketChooseAdapter;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketChooseListener;
import org.dratevel.mbs.api.bean.Basket;

public class BasketChooseDialog extends Dialog implements AdapterView.OnItemClickListener {

    OnBasketChooseListener onBasketChooseListener;
    ListView listView;
    DialogBasketChooseAdapter adapter;

    /**
     * Rebuilt on each call to showYesNoDialog; the button handler dismisses it through this field.
     */
    private Dialog yesNoDialog;

    public BasketChooseDialog(Context context, OnBasketChooseListener onBasketChooseListener) {
        super(context);
        this.onBasketChooseListener = onBasketChooseListener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_basket_choose);

        listView = (ListView) findViewById(R.id.dialog_basket_choose_list);

        adapter = new DialogBasketChooseAdapter(
                RuntimeDataCache.getInstance().getBaskets(), getLayoutInflater());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show() so the shown window spans the full width, with its height
        // following the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the cached basket with the same id as the clicked adapter row; if none matches,
        // the click does nothing and the dialog stays open.
        Basket basket = null;
        for (Basket cachedBasket : RuntimeDataCache.getInstance().getBaskets()) {
            if (cachedBasket.getId() == adapter.getItem(position).getId()) {
                basket = cachedBasket;
                break;
            }
        }
        if (basket != null) {
            if (basket.getAddItemCounter() == 0) {
                showYesNoDialog(R.string.maximum_basket_item_list, position);
            } else {
                // The id is turned into text by concatenation, so an id of 42 reaches the listener
                // as "42".
                onBasketChooseListener.onBasketChoose(adapter.getItem(position).getId() + "");
                dismiss();
            }
        }
    }

    private void showYesNoDialog(final int messageId, final int pos){

        // Built on the current activity rather than on this dialog's context, and made
        // non-cancelable so the user must press yes or no.
        yesNoDialog = new Dialog(CustomActivity.getCurrentActivity());
        yesNoDialog.setCancelable(false);
        yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoDialog.setOwnerActivity(CustomActivity.getCurrentActivity());
        yesNoDialog.setContentView(R.layout.yes_no_dialog);
        TextView textView = (TextView) yesNoDialog.findViewById(R.id.yes_no_dlg_message);
        // The message is the resource text, a space, the commission from global settings, then "
        // GEL".
        textView.setText(getContext().getResources().getText(messageId) + " " + RuntimeDataCache.getInstance().getGlobalSettings().getBasketAddItemCommission() + " GEL");

        View.OnClickListener viewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.yes_btn) {
                    onBasketChooseListener.onBasketChoose(adapter.getItem(pos).getId() + "");
                }
                yesNoDialog.dismiss();
                dismiss();
            }
        };

        View yesBtn = yesNoDialog.findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(viewClickListener);
        View noBtn = yesNoDialog.findViewById(R.id.no_btn);
        noBtn.setOnClickListener(viewClickListener);

        if (!yesNoDialog.isShowing()) yesNoDialog.show();
    }
}

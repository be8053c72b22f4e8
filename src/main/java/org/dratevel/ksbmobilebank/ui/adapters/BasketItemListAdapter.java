/*
 * Shows basket items and lets one row, the one at lastClickedPosition, open an amount entry whose
 * OK button is handled by this adapter and stored as the item's selected debt. Removal is deferred
 * so it can be undone. The caller sets mustBeDeleted and deletedPosition, then calls
 * showUndoMessage, which slides the undo bar in and starts a task that waits DELETE_DELAY before
 * sending deleteBasketItem. Pressing undo re-inserts the item and flags a throwaway View's tag,
 * and the task checks that flag before it calls the service. Starting a new delete, or
 * onFragmentPause, first sends any delete that is still waiting, at once.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.BasketItem;
import org.dratevel.mbs.api.exception.MobileBankException;

public class BasketItemListAdapter extends BaseAdapter implements View.OnClickListener {

    public List<BasketItem> basketItems;
    private Context context;
    /**
     * -1 means no row has its amount entry open; any click handled by onClick resets it to -1.
     */
    public int lastClickedPosition = -1;
    private View undoView;
    private View sadView;
    private CustomActivity activity;
    /**
     * Holder of the row bound last; getView overwrites it on every call.
     */
    private ViewHolder vh;
    private ImageLoader imageLoader;

    public BasketItemListAdapter(List<BasketItem> basketItems, Context context, String basketId, View undoView, View sadView, CustomActivity activity) {
        this.basketId = basketId;
        this.basketItems = basketItems;
        this.context = context;
        this.undoView = undoView;
        // The undo bar's tag records whether it is currently slid in, and showUndoView compares
        // against it, so it must be a Boolean from here on.
        undoView.setTag(false);
        this.sadView = sadView;
        this.imageLoader = App.getInstance().getImageLoader();
        this.activity = activity;
    }

    private String basketId;
    private boolean isHistory = false;

    /**
     * When true, getView hides each row's debt values block.
     */
    public void setIsHistory(boolean isHistory){
        this.isHistory = isHistory;
    }

    @Override
    public int getCount() {
        return basketItems.size();
    }

    @Override
    public BasketItem getItem(int i) {
        return basketItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the item's own id, not its position.
        return getItem(i).getItemId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Children are looked up once per inflated row and cached in a ViewHolder kept as the
        // row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_basket_item_list_item,
                    parent, false);
            vh = new ViewHolder();

            vh.basketItemDivider = convertView.findViewById(R.id.basket_list_item_divider);
            vh.moneyEnterLayout = (LinearLayout) convertView.findViewById(R.id.basket_item_money_enter_amount);
            vh.mainView = (LinearLayout) convertView.findViewById(R.id.basket_item_content);
            vh.moneyEnterET = (EditText) convertView.findViewById(R.id.basket_item_enter_money_et);
            vh.moneyEnterOk = (ImageButton) convertView.findViewById(R.id.basket_item_money_ok);
            vh.basketItemTitle = (TextView) convertView.findViewById(R.id.basket_item_title);
            vh.basketItemExtra = (TextView) convertView.findViewById(R.id.basket_item_extra);
            vh.basketItemSubExtra = (TextView) convertView.findViewById(R.id.basket_item_sub_extra);
            vh.basketItemDebt = (TextView) convertView.findViewById(R.id.basket_item_debt);

            vh.basketItemSelectedDebt = (TextView) convertView.findViewById(R.id.basket_item_selected_debt);

            vh.itemImage = (ImageView) convertView.findViewById(R.id.basket_item_list_item_img);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.basket_item_list_item_progress_bar);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // onClick reads this to know which item an OK press belongs to.
        vh.position = position;

        if(isHistory){
            convertView.findViewById(R.id.basket_item_debt_values).setVisibility(View.GONE);
        }

        vh.basketItemTitle.setText(basketItems.get(position).getServiceName());
        vh.basketItemExtra.setText(basketItems.get(position).getExtraInfo());
        vh.basketItemSubExtra.setText(basketItems.get(position).getExtraInfoSub());
        vh.basketItemDebt.setText("" + basketItems.get(position).getDebt());
        // 0.0 means no amount chosen and shows a blank; 12.5 shows "12.5 GEL".
        if (basketItems.get(position).getBasketItemSelectedDebt() == 0.0) {
            vh.basketItemSelectedDebt.setText("");
        } else {
            vh.basketItemSelectedDebt.setText(basketItems.get(position).getBasketItemSelectedDebt() + " GEL");
        }

        // Only the open row shows the entry on a white background, with the text cleared; every
        // other row hides it on almost_white.
        if (lastClickedPosition == position) {
            vh.moneyEnterLayout.setVisibility(View.VISIBLE);
            vh.mainView.setBackgroundColor(Color.WHITE);
            vh.moneyEnterET.setText("");
        } else {
            vh.moneyEnterLayout.setVisibility(View.GONE);
            vh.mainView.setBackgroundColor(context.getResources().getColor(R.color.almost_white));
        }

        // The last row hides its divider: with 3 items, position 2 hides it and positions 0 and 1
        // show it.
        if ((getCount() - 1) == position) {
            vh.basketItemDivider.setVisibility(View.GONE);
        } else {
            vh.basketItemDivider.setVisibility(View.VISIBLE);
        }

        // A recycled row may have been shifted sideways, so its content is put back at x = 0.
        vh.mainView.setX(0);
        vh.mainView.setTag(vh);
        vh.basketItemTitle.setTag(position);

        vh.moneyEnterOk.setOnClickListener(this);
        vh.moneyEnterET.setTag(position);

        // If the open row's item already has an amount, for example 20.0, the entry is refilled
        // with "20.0", overriding the clear above. Rows whose entry is hidden get the text too.
        if(lastClickedPosition!=-1 && basketItems.get(lastClickedPosition).getBasketItemSelectedDebt()>0){
            vh.moneyEnterET.setText(""+basketItems.get(lastClickedPosition).getBasketItemSelectedDebt());
        }

        // onClick casts the tag of the clicked view to ViewHolder, so the OK button must carry it.
        vh.moneyEnterOk.setTag(vh);


        // Tagging the image view with its progress bar makes the bar reachable from the view
        // alone; the image for the item's service id is then loaded with the shared UiUtils
        // listener.
        vh.itemImage.setTag(vh.progressBar);
        imageLoader.displayImage(Utils.getServiceImageUri(true,
                getItem(position).getServiceId()), vh.itemImage,
                UiUtils.imageLoadingListener);


        convertView.findViewById(R.id.basket_item_money_enter_amount).setTag(position);


        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Any click first closes the open entry and hides the keyboard. The cast in this branch
        // needs the clicked view's tag to be a ViewHolder, as it is for the OK button.
        if (lastClickedPosition > -1) {
            lastClickedPosition = -1;
            notifyDataSetChanged();
            UiUtils.hideKeyboard(activity, ((ViewHolder) v.getTag()).moneyEnterET);
        }

        if (v.getId() == R.id.basket_item_money_ok) {
            ViewHolder vh = (ViewHolder) v.getTag();
            String money = vh.moneyEnterET.getText().toString();

            // Empty input, or text that is no number such as a lone "." or "-", resets the amount
            // to 0.0 without marking the item changed.
            if (money != null && !money.equals("") && money.length() != 0 && Utils.isDouble(money)) {
                // For example "15.5" stores 15.5 and marks the item changed.
                basketItems.get(vh.position).setBasketItemSelectedDebt(Double.parseDouble(money));
                basketItems.get(vh.position).setHasChanged(true);
            } else {
                basketItems.get(vh.position).setBasketItemSelectedDebt(0.0);
            }
        }
    }


    /**
     * Per-row cache of child views plus the position bound last.
     */
    private static class ViewHolder {
        View basketItemDivider;
        LinearLayout moneyEnterLayout;
        LinearLayout mainView;
        TextView basketItemTitle;
        TextView basketItemExtra;
        TextView basketItemSubExtra;
        TextView basketItemDebt;
        TextView basketItemSelectedDebt;
        EditText moneyEnterET;
        int position;
        ImageButton moneyEnterOk;
        ImageView itemImage;
        ProgressBar progressBar;
    }

    /**
     * Set by the caller before showUndoMessage; undo re-inserts this item at deletedPosition and
     * then resets both.
     */
    public BasketItem mustBeDeleted;
    public int deletedPosition;
    private static final long DELETE_DELAY = 5000L;
    /**
     * Only one pending delete is tracked; a new delayed delete sends any earlier one first.
     */
    private MobileBankTask<Void> deleteTask;

    public void showUndoMessage() {
        TextView undoTv = (TextView) undoView.findViewById(R.id.inbox_list_undo_btn);
        // A fresh View for each call serves as a shared flag between the undo listener and this
        // call's task: tag false lets the delete go ahead, true cancels it. Each call replaces the
        // undo listener, so undo only restores the latest item.
        final View view = new View(context);

        view.setTag(false);

        undoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo only works while the bar is shown; once the task hides it after the delay,
                // clicks are ignored.
                if ((Boolean) undoView.getTag()) {
                    Log.d("toastCLick", "toast UNDO clicked");
                    showUndoView(false);
                    basketItems.add(deletedPosition, mustBeDeleted);
                    mustBeDeleted = null;
                    deletedPosition = -1;
                    if (basketItems.size() > 0) {
                        sadView.setVisibility(View.VISIBLE);
                    } else {
                        sadView.setVisibility(View.GONE);
                    }
                    // Makes this call's task skip the server call when its wait ends.
                    view.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });

        showUndoView(true);
        deleteRemovedBasketItems(view);
    }

    /**
     * Also updates the empty-state view: it hides while items exist and shows only when the list
     * is empty and sadView's tag is false. sadView must carry a Boolean tag before the list can be
     * empty here.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (basketItems.size() > 0) {
            sadView.setVisibility(View.GONE);
        } else if (!(Boolean) sadView.getTag()) {
            sadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a waiting delete at once instead of letting its delay run on after the screen pauses;
     * an undo already pressed is still honoured.
     */
    public void onFragmentPause() {
        if (deleteTask != null && Utils.isTaskRunning(deleteTask)) {
            deleteTask.dispatchRequest();
        }
    }


    /**
     * Slides the bar by its own height, up when showing and down when hiding. With a height of
     * 120, show moves it by -120 and hide by +120. The tag check stops a repeat call from moving
     * it twice.
     */
    private void showUndoView(boolean show) {
        if (show != (boolean) undoView.getTag()) {
            int height = undoView.getHeight();
            if (show) {
                height = height * -1;
            }

            undoView.animate().yBy(height);
            undoView.setTag(show);
        }
    }

    public void deleteRemovedBasketItems(View view) {
        if (mustBeDeleted != null) {
            deleteBasketItems(mustBeDeleted.getItemId(), view, true);
        }
    }

    // With a delay the user can still undo; the view's tag turns true once undo was pressed.
    private void deleteBasketItems(final long id, final View view, final boolean hasDelay) {
        // A delete still waiting is sent first, so overwriting deleteTask cannot lose it. The
        // undelayed path skips this check, since it is the one dispatchRequest uses.
        if (deleteTask != null && Utils.isTaskRunning(deleteTask) && hasDelay) {
            deleteTask.dispatchRequest();
        }
        deleteTask = new MobileBankTask<Void>(false) {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("deleteBasket", "deleting basket ...");
                if (hasDelay) {
                    try {
                        // 5000 ms is the undo window. The bar is hidden on the UI thread.
                        Thread.sleep(DELETE_DELAY);
                        publishProgress();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // cancelled: the task that replaces it sends the delete
                        return null;
                    }
                }

                // The flag is read after the wait, so an undo pressed within those 5 s skips the
                // call.
                if (!((boolean) view.getTag())) {
                    IBankService mbs = MobileBankService.getInstance();
                    try {
                        mbs.deleteBasketItem(App.getInstance().getClient().getSessionId(), id + "");
                    } catch (MobileBankException e) {
                        // Kept in the task's exception field so onPostExecute can see that the
                        // delete failed.
                        exception = e;
                        Log.e("deleteBasketItems", e.getMessage());
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                showUndoView(false);
            }

            @Override
            public void dispatchRequest() {
                // cancel(true) interrupts the sleep; a new task then sends the delete with no
                // delay.
                cancel(true);
                deleteBasketItems(id, view, false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception != null) {
                    Log.d("deleteConversations", "deleteConversations failed");
                }
                notifyDataSetChanged();
            }
        };
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Lists baskets by name and deletes them with an undo window. The caller sets mustBeDeleted and
 * deletedPosition, then calls showUndoMessage, which shows the undo bar and starts a task that
 * waits DELETE_DELAY before calling deleteBasket. Undo re-inserts the basket and flags a throwaway
 * View's tag, and the task reads that flag before calling the service. After a delete task
 * finishes, it starts a BasketsDownloadTask and refreshes the list.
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
import android.widget.TextView;

import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.BasketsDownloadTask;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.exception.MobileBankException;

public class BasketListAdapter extends BaseAdapter {

    private static final long DELETE_DELAY = 5000L;
    public Basket mustBeDeleted;
    private MobileBankTask<Void> deleteTask;
    public List<Basket> baskets;
    private Context context;
    private View undoView;
    private View sadView;
    /**
     * Where undo re-inserts mustBeDeleted; it is reset to -1 after an undo.
     */
    public int deletedPosition;

    public BasketListAdapter(List<Basket> baskets, Context context, View undoView,View sadView) {
        this.baskets = baskets;
        this.context = context;
        this.undoView = undoView;
        // Tracks whether the undo bar is slid in; showUndoView relies on it being a Boolean.
        this.undoView.setTag(false);
        this.sadView = sadView;
    }

    @Override
    public int getCount() {
        return baskets.size();
    }

    @Override
    public Basket getItem(int i) {
        return baskets.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.basket_list_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.basketName = (TextView) convertView.findViewById(R.id.basket_name);
            viewHolder.mainView = convertView.findViewById(R.id.basket_list_main_view);
            viewHolder.leftDelete = convertView.findViewById(R.id.basket_list_item_left_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.basketName.setText(baskets.get(position).getName());
        viewHolder.basketName.setTextColor(Color.BLACK);
        // Puts a recycled row's content back at x = 0 in case it was shifted sideways.
        viewHolder.mainView.setX(0);
        viewHolder.mainView.setTag(viewHolder);
        viewHolder.basketName.setTag(position);

        return convertView;
    }

    private static class ViewHolder {
        TextView basketName;
        View mainView;
        View leftDelete;
    }

    public void showUndoMessage() {
        TextView undoTv = (TextView) undoView.findViewById(R.id.inbox_list_undo_btn);
        // A fresh View for each call acts as the undo flag shared by the listener and this call's
        // task: tag true means the delete is cancelled.
        final View view = new View(context);

        view.setTag(false);

        undoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the bar is shown; once the task hides it after the delay, undo
                // does nothing.
                if ((Boolean) undoView.getTag()) {
                    Log.d("toastCLick", "toast UNDO clicked");
                    showUndoView(false);
                    baskets.add(deletedPosition, mustBeDeleted);
                    mustBeDeleted = null;
                    deletedPosition = -1;
                    view.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });

        showUndoView(true);
        deleteRemovedBaskets(view);
    }

    /**
     * Hides the empty-state view while baskets exist and shows it when the list is empty and
     * sadView's tag is false, so that tag must already hold a Boolean.
     */
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();

        if(baskets.size()>0){
            sadView.setVisibility(View.GONE);
        }else{
            if(!(Boolean)sadView.getTag()){
                sadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends a waiting delete at once when the screen pauses.
     */
    public void onFragmentPause() {
        if (deleteTask != null && Utils.isTaskRunning(deleteTask)) {
            deleteTask.dispatchRequest();
        }
    }


    private void showUndoView(boolean show) {
        if (show != (boolean) undoView.getTag()) {
            int height = undoView.getHeight();
            if (show) {
                height = height * -1;
            }
            // Unlike hiding alone, this also makes the bar visible before it moves by its height
            // (negative when showing).
            undoView.setVisibility(View.VISIBLE);
            undoView.animate().yBy(height);
            undoView.setTag(show);
        }
    }

    public void deleteRemovedBaskets(View view) {
        if (mustBeDeleted != null) {
            deleteBaskets(mustBeDeleted.getId(), view, true);
        }
    }

    // With a delay the user can still undo; the view's tag turns true once undo was pressed.
    private void deleteBaskets(final long id, final View view, final boolean hasDelay) {
        // Sends any delete still waiting before deleteTask is replaced; the undelayed path from
        // dispatchRequest skips this.
        if (deleteTask != null && Utils.isTaskRunning(deleteTask) && hasDelay) {
            deleteTask.dispatchRequest();
        }
        deleteTask = new MobileBankTask<Void>(false) {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d("deleteBasket", "deleting basket ...");
                if (hasDelay) {
                    try {
                        // 5000 ms undo window, after which the bar is hidden on the UI thread.
                        Thread.sleep(DELETE_DELAY);
                        publishProgress();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // cancelled: the task that replaces it sends the delete
                        return null;
                    }
                }

                // Read after the wait, so an undo within 5 s means no server call.
                if (!((boolean) view.getTag())) {
                    IBankService mbs = MobileBankService.getInstance();
                    try {
                        mbs.deleteBasket(App.getInstance().getClient().getSessionId(), id);
                    } catch (MobileBankException e) {
                        exception = e;
                        Log.e("deleteConversations", e.getMessage() + "");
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
                // Interrupts the sleep and sends the delete from a new task with no delay.
                cancel(true);
                deleteBaskets(id, view, false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception != null) {
                    Log.d("deleteConversations", "deleteConversations failed");
                }

                // Reloads baskets after every delete attempt, including a failed one or one
                // skipped by undo.
                BasketsDownloadTask basketsDownloadTask = new BasketsDownloadTask();
                basketsDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                notifyDataSetChanged();
            }
        };
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

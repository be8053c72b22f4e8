/*
 * Lists payment templates and runs an undoable, delayed delete. Undo reinserts mustBeDeleted at
 * deletedPosition, so both public fields must be set before showUndoMessage is called, with the
 * template already out of templates. showUndoMessage slides the undo bar in and starts a
 * background task that waits DELETE_DELAY before asking the bank service to delete the template.
 * Pressing undo puts the template back and flips the tag of a marker View, which the task checks
 * before sending the request. A newer delayed delete, or onFragmentPause, cuts a waiting task
 * short and sends its delete at once.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.bean.TemplateKey;
import org.dratevel.mbs.api.exception.MobileBankException;

public class TemplateListAdapter extends BaseAdapter {

    /**
     * 5 * 1000 ms gives a 5 second undo window before the delete request is sent.
     */
    private static final long DELETE_DELAY = 5 * 1000;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Public and shared with the caller; removing, reinserting and the empty check in
     * notifyDataSetChanged all act on this same list.
     */
    public List<Template> templates;

    /**
     * Undo reinserts mustBeDeleted at this index and then resets it to -1.
     */
    public int deletedPosition;
    public Template mustBeDeleted;
    /**
     * Only the latest delete task is kept: deleteTemplates replaces it each time, and
     * onFragmentPause flushes it.
     */
    private MobileBankTask<Void> deleteTask;

    /**
     * One holder field is reused across getView calls and points only at the holder of the row
     * being bound.
     */
    ViewHolder vh;
    /**
     * Its tag holds a Boolean telling whether the bar is slid in; the tag must already hold one,
     * as the unboxing casts throw on null.
     */
    private View undoView;
    private View sadView;

    public TemplateListAdapter(List<Template> templates, Context context, View undoView, View sadView) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.templates = templates;
        this.undoView = undoView;
        this.sadView = sadView;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Template getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so item ids can't tell rows apart.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Flagged templates get type 1 and an empty placeholder row; a view type count of 2 keeps
        // recycled views of the two kinds apart.
        return getItem(position).isShouldBeDeleted() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.template_list_item, parent, false);
                vh.name = (TextView) convertView.findViewById(R.id.template_list_item_name);
                vh.bank_name = (TextView) convertView.findViewById(R.id.template_list_item_bank_name);
                vh.amount = (TextView) convertView.findViewById(R.id.template_list_item_amount);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Flattens the template's key/value entries so the fields below can be looked up by
            // TemplateKey name; a missing key shows as null text.
            Map<String, String> map = initMap(position);

            String name = templates.get(position).getTemplateName();
            // A template without its own name is shown by its recipient name.
            if (TextUtils.isEmpty(name)) {
                name = map.get(TemplateKey.RecipientName.toString());
            }
            vh.name.setText(name);
            vh.amount.setText(map.get(TemplateKey.Amount.toString()));
            vh.bank_name.setText(map.get(TemplateKey.RecipientBankCode.toString()));

        } else {
            if (convertView == null) {
                // A recycled placeholder is reused as it is, since it has no data to bind.
                convertView = inflater.inflate(R.layout.null_layout, parent, false);
            }
        }
        return convertView;
    }


    public void showUndoMessage() {
        TextView undoTv = (TextView) undoView.findViewById(R.id.inbox_list_undo_btn);
        // The tag of this view marks whether the pending deletion was undone
        final View view = new View(context);
        view.setTag(false);
        undoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo acts only while the bar is out; once the task has hidden it after the 5
                // second wait, the click does nothing, so a sent delete is never restored in the
                // list.
                if ((Boolean) undoView.getTag()) {
                    showUndoView(false);
                    templates.add(deletedPosition, mustBeDeleted);
                    mustBeDeleted = null;
                    deletedPosition = -1;
                    // Flipping the marker makes the waiting task skip the service call.
                    view.setTag(true);
                    notifyDataSetChanged();
                }
            }
        });
        showUndoView(true);
        // The marker view is handed to the task, so undo and the task share only this one flag.
        deleteRemovedTemplates(view);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Toggled on every change, so an emptied list shows sadView.
        if (getCount() == 0) {
            sadView.setVisibility(View.VISIBLE);
        } else {
            sadView.setVisibility(View.GONE);
        }
    }

    public void onFragmentPause() {
        // Ends a waiting delete early so it is sent before the fragment is paused; dispatchRequest
        // cancels the task and starts an undelayed one for the same id.
        if (deleteTask != null && Utils.isTaskRunning(deleteTask)) {
            deleteTask.dispatchRequest();
        }
    }

    private Map<String, String> initMap(int position) {
        Map<String, String> res = new HashMap<String, String>();
        for (Map<String, String> entry : templates.get(position).getTemplate()) {
            res.put(entry.get("key"), entry.get("value"));
        }
        return res;
    }

    private static class ViewHolder {
        TextView name;
        TextView bank_name;
        TextView amount;
    }

    private void showUndoView(final boolean show) {
        // Moves only on a change of state: showing slides the bar up by its own height (a 120 px
        // bar gives yBy(-120)), and hiding slides it back down by the same amount.
        if (show != (Boolean) undoView.getTag()) {
            int height = undoView.getHeight();
            if (show) {
                height *= -1;
            }
            undoView.animate().yBy(height);
            undoView.setTag(show);
        }
    }

    public void deleteRemovedTemplates(View view) {
        if (mustBeDeleted != null) {
            // The template id is a string parsed to long; a non-numeric id throws
            // NumberFormatException here.
            deleteTemplates(Long.parseLong(mustBeDeleted.getId()), view, true);
        }
    }

    private void deleteTemplates(final long id, final View view, final boolean hasDelay) {
        // A still-waiting earlier delete is flushed first so that replacing deleteTask doesn't
        // lose it; the undelayed task this starts is not flushed again.
        if (deleteTask != null && Utils.isTaskRunning(deleteTask) && hasDelay) {
            deleteTask.dispatchRequest();
        }

        deleteTask = new MobileBankTask<Void>(false) {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d("deleteTemplate", "deleting template ...");
                if (hasDelay) {
                    try {
                        Thread.sleep(DELETE_DELAY);
                        // the bar is hidden on the UI thread
                        publishProgress();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // cancelled: the task that replaces it sends the delete
                        return null;
                    }
                }
                // Skipped when undo was pressed during the wait.
                if (!(Boolean) view.getTag()) {
                    IBankService mbs = MobileBankService.getInstance();
                    try {
                        mbs.deleteTemplate(App.getInstance().getClient().getSessionId(), id);
                    } catch (MobileBankException e) {
                        // The error is stored rather than thrown, so onPostExecute still runs and
                        // only logs it.
                        exception = e;
                        Log.e("deleteConversations", e.getMessage());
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
                // cancel(true) interrupts the sleep, so this task returns without deleting, and as
                // a cancelled AsyncTask it gets no onPostExecute.
                cancel(true);
                deleteTemplates(id, view, false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception != null) {
                    Log.d("deleteConversations", "deleteConversations failed");
                }
                // Refreshes rows and the empty view after the request, whether it succeeded or
                // not.
                notifyDataSetChanged();
            }
        };
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

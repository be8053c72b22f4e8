/*
 * Backs the inbox conversation list and runs a delayed, undoable delete. Selected conversations
 * are flagged for deletion, drawn as an empty row of a second view type, and an undo bar slides
 * in; a background task waits DELETE_DELAY, then sends the flagged ids to the bank service and
 * removes them from the list on success. An undo click clears the flags and sets the batch's token
 * view tag to true, so the waiting task skips the server call. The undo bar's Boolean tag, the
 * conversations list and the current deleteTask are shared by these steps, and
 * notifyDataSetChanged also toggles an empty-inbox view.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.Conversation;
import org.dratevel.mbs.api.exception.MobileBankException;

public class InboxListAdapter extends BaseAdapter {

    /**
     * Length in milliseconds of the undo window before a delete is sent.
     */
    private static final long DELETE_DELAY = 5000;
    /**
     * Used for conversations dated in the current month, giving day and abbreviated month; older
     * ones use the numeric day/month/two-digit-year pattern below.
     */
    private static Format formatter_recent = new SimpleDateFormat("dd MMM.");
    private static Format formatter_old = new SimpleDateFormat("dd/MM/yy");
    private LayoutInflater layoutInflater;
    /**
     * The latest delete task; a newer delete or a fragment pause dispatches it early while it is
     * still running.
     */
    private MobileBankTask<Void> deleteTask;
    public int longPressedAmount = 0;
    public List<Conversation> conversations;
    private Context context;
    private View undoView;
    private View sadFaceView;

    public InboxListAdapter(Context context, List<Conversation> conversations, View undo,
                            View sadFaceView) {
        this.conversations = conversations;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        undoView = undo;
        // The undo bar's tag holds a Boolean meaning "bar is shown"; it starts false and
        // showUndoView and the undo click both rely on it being set.
        undoView.setTag(false);
        this.sadFaceView = sadFaceView;
    }

    /**
     * Returns true only when no conversation is flagged for deletion, which includes an empty
     * list; any pending deletion gives false.
     */
    public boolean shouldSyncData() {
        for (Conversation conversation : conversations)
            if (conversation.isMustBeDeleted())
                return false;

        return true;
    }


    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    /**
     * Replaces the list reference without notifying, so rows change only after a later
     * notifyDataSetChanged.
     */
    public void setConversationsList(List<Conversation> list) {
        this.conversations = list;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep normal rows and flagged rows in separate recycle pools, so a
        // null_layout row is never handed to the type 0 branch, whose getTag cast expects a
        // ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a row flagged for deletion; type 0 is a normal row.
        return getItem(position).isMustBeDeleted() ? 1 : 0;
    }

    /**
     * Flags selected conversations rather than removing them, so they can still be undone; with 3
     * of 5 selected, those 3 switch to view type 1 and 3 is returned.
     */
    public int removeSelected() {
        int selectedCount = 0;
        for (Conversation c : conversations)
            if (c.isSelected()) {
                c.setMustBeDeleted(true);
                selectedCount++;
            }

        return selectedCount;
    }

    /**
     * Unselects every conversation without touching deletion flags.
     */
    private void clearCurrentState() {
        for (Conversation c : conversations)
            if (c.isSelected())
                c.setSelected(false);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only normal rows get full content; flagged rows fall to the empty layout below.
        if (getItemViewType(position) == 0) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.inbox_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.leftDelete = convertView.findViewById(R.id.inbox_list_item_left_delete);
                viewHolder.collapseView = convertView.findViewById(R.id.collapse_holder);
                viewHolder.rightDelete = convertView.findViewById(R.id.inbox_list_item_right_delete);
                viewHolder.date = (TextView) convertView.findViewById(R.id.inbox_activity_date);
                viewHolder.subject = (TextView) convertView.findViewById(R.id.inbox_activity_subject);
                viewHolder.body = (TextView) convertView.findViewById(R.id.inbox_activity_message_body);
                viewHolder.mainView = convertView.findViewById(R.id.inbox_list_main_view);
                viewHolder.divider = convertView.findViewById(R.id.inbox_list_item_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The last row hides its divider, and other rows turn it back on because a recycled
            // view may have been the last row before.
            if (position == getCount() - 1)
                viewHolder.divider.setVisibility(View.GONE);
            else {
                if (viewHolder.divider.getVisibility() == View.GONE)
                    viewHolder.divider.setVisibility(View.VISIBLE);
            }

            //update visual state
            if (getItem(position).getUnreadCount() > 0) {
                // Unread conversations show subject and body in bold; read ones are rebuilt with a
                // normal typeface so a recycled bold row does not stay bold.
                viewHolder.subject.setTypeface(viewHolder.subject.getTypeface(), Typeface.BOLD);
                viewHolder.body.setTypeface(viewHolder.body.getTypeface(), Typeface.BOLD);
            } else {
                viewHolder.subject.setTypeface(Typeface.create(viewHolder.subject.getTypeface(), Typeface.NORMAL));
                viewHolder.body.setTypeface(Typeface.create(viewHolder.body.getTypeface(), Typeface.NORMAL));
            }
            // Resets to white first so a recycled row does not keep the checked color, which is
            // then applied only for selected items.
            viewHolder.mainView.setBackgroundColor(Color.WHITE);
            viewHolder.mainView.setTag(position);

            if (getItem(position).isSelected())
                viewHolder.mainView.setBackgroundColor(context.getResources().getColor(R.color.inbox_list_item_checked_color));
            if (getItem(position).isMustBeDeleted())
                convertView.setVisibility(View.GONE);
            else
                convertView.setVisibility(View.VISIBLE);

            viewHolder.date.setText(getDate(getItem(position).getConversationDate()));
            viewHolder.body.setText(getItem(position).getLastMessageBody());
            viewHolder.subject.setText(getItem(position).getConversationTitle());
            // Clears any horizontal offset left on the main view of a recycled row.
            viewHolder.mainView.setX(0);

        } else {
            // Flagged rows inflate the empty null_layout once and reuse it unchanged when
            // recycled.
            if (convertView == null)
                convertView = layoutInflater.inflate(R.layout.null_layout, parent, false);
        }

        return convertView;
    }

    /**
     * Chooses the short day-and-month form for the current month and the numeric form otherwise.
     */
    private String getDate(long conversationDate) {
        Date date = new Date(conversationDate);
        return isCurrentMonth(conversationDate) ? formatter_recent.format(date) : formatter_old.format(date);
    }

    /**
     * Builds the first day of the current month at 00:00:00 and compares against it, so any later
     * timestamp, including a future one, counts as current; a date in the previous month falls
     * back to the numeric format.
     */
    private boolean isCurrentMonth(long conversationDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return conversationDate >= c.getTime().getTime();
    }

    public void markConversationAsRead(final Conversation conversation) {
        // The call to the bank service runs in the background and failures are only logged; the
        // local unread count is not changed here.
        MobileBankTask<Void> task = new MobileBankTask<Void>(false) {
            @Override
            protected Void doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                try {
                    mbs.markConversationAsRead(App.getInstance().getClient().getSessionId(),
                            conversation.getConversationId());
                } catch (MobileBankException e) {
                    exception = e;
                    Log.e("InboxListAdapter", e.getMobileBankError().toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception == null) {
                    Log.d("InboxListAdapter", "Conversation marked as red");
                } else {
                    Log.d("InboxListAdapter", "Conversation marking failed");

                }
            }
        };

        // The task runs only when the conversation has unread messages, so opening a read
        // conversation makes no request.
        if (conversation.getUnreadCount() > 0)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Each call makes a fresh token view whose tag false means "not undone", ties it to the delete
     * task started below, and rebinds the undo click to that token. The click acts only while the
     * bar is shown: it unselects all conversations, unflags those whose delete can be undone,
     * hides the bar and sets the token to true so the pending task skips the server call.
     */
    public void showUndoMessage() {

        TextView undoTv = (TextView) undoView.findViewById(R.id.inbox_list_undo_btn);
        final View view = new View(context);
        view.setTag(false);
        undoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) undoView.getTag()) {
                    for (Conversation conversation : conversations) {
                        conversation.setSelected(false);
                        if (conversation.isDeleteCanBeUndone())
                            conversation.setMustBeDeleted(false);
                    }
                    showUndoView(false);
                    view.setTag(true);
                    notifyDataSetChanged();

                }
            }
        });
        showUndoView(true);
        deleteRemovedConversations(view);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        boolean shouldShowSadFace = true;
        for (Conversation conversation : conversations) {
            if (!conversation.isMustBeDeleted())
                shouldShowSadFace = false;
        }
        if (shouldShowSadFace)
            sadFaceView.setVisibility(View.VISIBLE);
        else
            sadFaceView.setVisibility(View.GONE);
    }

    /**
     * A delete still waiting out its delay is sent at once, so pausing the fragment does not leave
     * flagged conversations on the server.
     */
    public void onFragmentPause() {
        if (deleteTask != null && Utils.isTaskRunning(deleteTask))
            deleteTask.dispatchRequest();
    }

    private static class ViewHolder {
        View leftDelete;
        View rightDelete;
        View collapseView;
        View mainView;
        TextView date;
        TextView subject;
        TextView body;
        View divider;

    }

    private void showUndoView(boolean show) {
        // Animates only when the requested state differs from the tag, so repeated calls do
        // nothing; a bar 120 pixels high moves up by 120 to show and back down by 120 to hide.
        if (show != (boolean) undoView.getTag()) {
            int height = undoView.getHeight();
            if (show)
                height *= -1;
            undoView.animate().yBy(height).setDuration(100);
            undoView.setTag(show);
        }
    }

    /**
     * Collects ids of conversations that are flagged and still undoable, and starts a delayed
     * delete for them tied to the given token view.
     */
    public void deleteRemovedConversations(final View view) {

        List<String> idsList = new ArrayList<>();


        for (Conversation c : conversations)
            if (c.isMustBeDeleted() && c.isDeleteCanBeUndone())
                idsList.add(c.getConversationId());

        final String[] ids = idsList.toArray(new String[idsList.size()]);
        deleteConversation(ids, view, true);
    }

    private void deleteConversation(final String[] conversationIds, final View view,
                                    final boolean hasDelay) {

        // A previous delayed batch still running is sent immediately before deleteTask is
        // replaced, so its ids are not lost; undelayed tasks skip this, so a dispatch does not
        // trigger another.
        if (deleteTask != null && Utils.isTaskRunning(deleteTask) && hasDelay)
            deleteTask.dispatchRequest();

        deleteTask = new MobileBankTask<Void>(false) {
            @Override
            protected Void doInBackground(Void... params) {
                // The sleep is the undo window; only delayed tasks wait, while dispatched ones
                // send at once.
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

                // A true tag on the token means the batch was undone, so no request is sent.
                if (!(boolean) view.getTag()) {
                    Log.d("deleteConversation", "deleting conversations ...");
                    IBankService mbs = MobileBankService.getInstance();
                    try {
                        mbs.deleteConversations(conversationIds, App.getInstance().getClient()
                                .getSessionId());
                    } catch (MobileBankException e) {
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

                // Cancelling interrupts the sleep. The same ids are then sent by a new task with no
                // delay, so dispatching twice does not repeat the wait.
                cancel(true);
                deleteConversation(conversationIds, view, false);
            }

            // A task cancelled by dispatchRequest does not reach this method, so the list is
            // updated once, by the task that actually sent the request.
            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception != null) {
                    Log.d("deleteConversations", "deleteConversations failed");
                } else {
                    // Each id removes its conversation; the break after remove is needed because
                    // continuing the for-each over a changed list would throw
                    // ConcurrentModificationException. Conversations passed before the match are
                    // also unselected.
                    if (!(boolean) view.getTag()) {
                        for (int i = 0; i < conversationIds.length; i++)
                            for (Conversation c : conversations) {
                                c.setSelected(false);
                                if (c.getConversationId().equals(conversationIds[i])) {
                                    conversations.remove(c);
                                    break;
                                }
                            }
                    } else //assume all objects are not selected
                        clearCurrentState();
                    // Refreshes the rows and rechecks whether the empty-inbox view should show.
                    notifyDataSetChanged();
                }
            }
        };

        // Runs on the thread pool, so the delay does not hold back other AsyncTasks queued on the
        // default serial executor.
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

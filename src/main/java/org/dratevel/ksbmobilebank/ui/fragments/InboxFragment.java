/*
 * Shows the client's conversations in a swipeable list and refreshes them from the bank service
 * every ten seconds while the fragment is resumed. onResume posts downloadRunnable at once. Each
 * run starts a DownloadConversationsTask on the thread pool and posts itself again, and onPause
 * removes the pending post. Rows are deleted in two ways: a swipe marks the swiped rows, or a long
 * press starts a selection mode counted by the adapter's longPressedAmount, and the action bar's
 * delete button then removes the selected rows. Both ways end by asking the adapter to show its
 * undo message.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.ConversationActivity;
import org.dratevel.ksbmobilebank.ui.adapters.InboxListAdapter;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeDismissListViewTouchListener;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.Conversation;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * Fragment that displays list of conversations of the client
 */

public class InboxFragment extends CustomFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View sadFaceView;
    private View undoView;
    private SwipeListView inboxList;
    private InboxListAdapter adapter;
    private ImageButton createButton;
    private Handler conversationDownloadHandler;
    /**
     * Pause between refreshes in milliseconds: 10000 ms is 10 seconds.
     */
    private static final long DOWNLOAD_DELAY = 10000;
    private ActionBar actionBar;

    /**
     * Posts itself again right after starting a download, without waiting for that task to finish,
     * so with a slow service several downloads can run at the same time.
     */
    final Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            new DownloadConversationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            conversationDownloadHandler.postDelayed(downloadRunnable, DOWNLOAD_DELAY);
        }
    };

    public InboxFragment() {
        positionInDrawer = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        // A Handler built without a looper uses the current thread's looper, here the main thread,
        // so downloadRunnable runs on the UI thread.
        conversationDownloadHandler = new Handler();

        inboxList = (SwipeListView) view.findViewById(R.id.inbox_activity_list);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.inbox_list_frame);
        sadFaceView = addSadFaceView(frameLayout, inflater, getString(R.string.nothing_up_here_inbox));
        // Starts hidden; onPostExecute shows it only when a download fails and the list is empty.
        sadFaceView.setVisibility(View.GONE);

        inboxList.setupSwipeToDismiss(new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Swiping is blocked while any row is selected by long press, so the two delete
                // modes never mix.
                return adapter.longPressedAmount == 0;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                // Rows marked by an earlier swipe have their undo flag cleared before the new
                // positions are marked.
                for (Conversation item : adapter.conversations) {
                    if (item.isMustBeDeleted()) {
                        item.setDeleteCanBeUndone(false);
                    }
                }

                // Rows are only flagged here, not removed, so the positions stay valid. A failing
                // lookup is logged, and the remaining positions are still processed.
                for (int position : reverseSortedPositions) {
                    try {
                        Log.d("position", "" + position);
                        adapter.getItem(position).setMustBeDeleted(true);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                adapter.notifyDataSetChanged();
                adapter.showUndoMessage();
            }
        }, false);

        inboxList.getList().setOnItemClickListener(this);
        inboxList.getList().setOnItemLongClickListener(this);

        undoView = view.findViewById(R.id.inbox_undo_hidden_view);
        createButton = (ImageButton) view.findViewById(R.id.inbox_create_message_button);
        createButton.setOnClickListener(this);

        setHasOptionsMenu(true);

        // Waits until the layout height is known, then places the undo view just below the
        // fragment's bottom edge. The listener removes itself, so later layout passes don't move
        // the view back.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                undoView.setY(view.getHeight());
                Utils.removeGlobalLayoutListener(view, this);
            }
        });

        createProgressView((FrameLayout) view);

        initDeleteButton();

        return view;
    }

    private void initDeleteButton() {

        // The hosting activity must be an AuthorizedActivity, or this cast throws
        // ClassCastException.
        actionBar = ((AuthorizedActivity) getActivity()).getCustomLayoutActionBar();

        View delBtn = actionBar.getCustomView().findViewById(R.id.inbox_delete);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // removeSelected returns how many rows it removed. Only a positive count refreshes
                // the list, shows the undo message and ends selection mode. The button is hidden
                // in every case.
                int deletesAmount = adapter.removeSelected();

                if (deletesAmount > 0) {
                    adapter.notifyDataSetChanged();
                    adapter.showUndoMessage();

                    adapter.longPressedAmount = 0;
                }

                View deleteButton = actionBar.getCustomView().findViewById(R.id.inbox_delete);
                deleteButton.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        UiUtils.configureUndoView(undoView, activity);

        // The adapter starts with an empty list and is filled by the first download after
        // onResume.
        adapter = new InboxListAdapter(getActivity(), new ArrayList<Conversation>(), undoView, sadFaceView);
        inboxList.setAdapter(adapter);

        ((AuthorizedActivity)getActivity()).hideTabs();

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.configureUndoView(undoView, activity);
        adapter.onFragmentPause();
        // Stops future downloads only. A task that is already running is not cancelled and still
        // reaches onPostExecute.
        conversationDownloadHandler.removeCallbacks(downloadRunnable);

        View delBtn = actionBar.getCustomView().findViewById(R.id.inbox_delete);
        delBtn.setVisibility(View.GONE);

        // Resets the selection count and hides the delete button, so the fragment always resumes
        // outside selection mode.
        adapter.longPressedAmount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgress(true);
        // A delay of 0 runs the first download immediately. Later downloads follow every
        // DOWNLOAD_DELAY.
        conversationDownloadHandler.postDelayed(downloadRunnable, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == createButton) {
            Intent intent = new Intent(activity, ConversationActivity.class);
            // Unlike a row tap, this passes the isNewConv flag and no conversation id.
            intent.putExtra("isNewConv", true);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In selection mode a tap toggles the row, and the counter tracks how many rows are
        // selected. For example, with two rows selected, tapping one of them drops the count to 1
        // and the button stays visible. Tapping the last one drops it to 0, hides the button and
        // ends selection mode.
        if (adapter.longPressedAmount > 0) {

            if (adapter.getItem(position).isSelected()) {
                adapter.longPressedAmount--;
                adapter.getItem(position).setSelected(false);
                if (adapter.longPressedAmount == 0) {
                    View delBtn = actionBar.getCustomView().findViewById(R.id.inbox_delete);
                    delBtn.setVisibility(View.GONE);
                }
            } else {
                adapter.longPressedAmount++;
                adapter.getItem(position).setSelected(true);
            }
            adapter.notifyDataSetChanged();

        } else {
            // Outside selection mode a tap opens the conversation by its id and subject, then
            // marks it read.
            Intent intent = new Intent(activity, ConversationActivity.class);
            intent.putExtra("convId", adapter.getItem(position).getConversationId());
            intent.putExtra("subject", adapter.getItem(position).getConversationTitle());
            startActivity(intent);
            adapter.markConversationAsRead(adapter.getItem(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press only starts selection mode. Later long presses change nothing, so more rows
        // are added by tapping. Returning true in every case consumes the event, so a long press
        // never also fires a click.
        if (adapter.longPressedAmount == 0) {
            adapter.longPressedAmount++;

            View delBtn = actionBar.getCustomView().findViewById(R.id.inbox_delete);
            delBtn.setVisibility(View.VISIBLE);
            adapter.getItem(position).setSelected(true);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    private class DownloadConversationsTask extends MobileBankTask<List<Conversation>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Conversation> doInBackground(Void... params) {

            // Runs off the main thread. A MobileBankException is logged and null is returned,
            // which onPostExecute treats as a failed download.
            IBankService mbs = MobileBankService.getInstance();

            List<Conversation> res = null;
            try {
                res = mbs.getConversationList(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                logger.e(e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(List<Conversation> conversations) {
            // The progress indicator is hidden whatever the outcome.
            showProgress(false);
            // A failed download, or a fragment no longer attached, shows the empty-state view
            // instead of touching the list, unless conversations are already listed.
            if (conversations != null && activity != null && adapter != null && inboxList != null) {

                // When the adapter refuses to sync, the downloaded list is discarded and the next
                // periodic download tries again.
                if (adapter.shouldSyncData()) {
                    adapter.setConversationsList(conversations);
                    adapter.notifyDataSetChanged();
                } else {
                    logger.d("Can't sync inbox");
                }

            } else if (adapter == null || adapter.getCount() == 0) {
                sadFaceView.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Chat screen for one bank conversation: it shows its messages, polls for newer ones, loads older
 * ones when the list is scrolled to the top, and sends new messages. Polling runs through
 * messageHandler and messageDownloaderRunnable on the UI thread; onResume starts it, each finished
 * poll re-posts it five seconds later, and onPause stops it. messageList backs the adapter and is
 * kept oldest first; its last id is the cursor for polls and sends, and its first id is the cursor
 * for preloads. lastMessageSentTimeInMillis holds off polls and discards their results for five
 * seconds after a send starts, and conversationId comes from the intent or from the first send's
 * reply.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.adapters.ConversationListAdapter;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.ConversationInfo;
import org.dratevel.mbs.api.bean.Message;
import org.dratevel.mbs.api.exception.MobileBankException;

public class ConversationActivity extends CustomActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private EditText subjectET;
    private FrameLayout listViewFrame;
    private ListView conversationListView;
    /**
     * Shared by the adapter and the tasks; the poll, send and preload methods read its first or
     * last element as a cursor.
     */
    private List<Message> messageList = Collections.synchronizedList(new ArrayList<Message>());
    private View header;
    private ConversationListAdapter adapter;
    /**
     * preloadTask and syncTask are kept so that onPause and sendMessage can cancel them and
     * onScroll can tell whether a preload is still running.
     */
    private MobileBankTask<List<Message>> preloadTask;
    private MobileBankTask<List<Message>> syncTask;
    private MobileBankTask<ConversationInfo> sendMessageTask;
    private View contentView;
    private String conversationId;
    private ImageButton sendButton;
    private EditText chatEditText;
    private View footer;
    private TextView footerSendTV;
    private TextView footerSendName;
    /**
     * Stays true until the first successful send; until then a poll with an empty list shows no
     * progress overlay, and a send passes 0 as the last message id.
     */
    private boolean isNewConv = false;
    /**
     * Starts at 0, so polls run at once after opening; it is set on the send's background thread
     * when the request begins.
     */
    private long lastMessageSentTimeInMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        contentView = findViewById(R.id.activity_chat_content);
        subjectET = (EditText) findViewById(R.id.chat_subject_et);
        listViewFrame = (FrameLayout) findViewById(R.id.conversation_listview_frame);
        createProgressView(listViewFrame);
        // The caller passes either isNewConv, or subject plus convId for an existing conversation,
        // whose keyboard stays hidden at start.
        if (getIntent().getBooleanExtra("isNewConv", false)) {
            subjectET.setEnabled(true);
            isNewConv = true;
        } else {
            subjectET.setText(getIntent().getStringExtra("subject"));
            conversationId = getIntent().getStringExtra("convId");
            subjectET.clearFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // The keyboard is detected from the content height: a smaller height than at the last
        // layout means it opened, so the list jumps to the newest message.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                int newHeight = contentView.getHeight();
                // The first layout only records the height, because there is no earlier height to
                // compare with.
                if (mPreviousHeight != 0) {
                    if (mPreviousHeight > newHeight) {
                        // Height decreased: keyboard was shown
                        scrollToBottom();
                    } else {
                        if (mPreviousHeight < newHeight) {
                            // Height increased: keyboard was hidden
                        } else {
                            // No change
                        }
                    }
                }
                mPreviousHeight = newHeight;
            }
        });
        // The header is the spinner row shown while older messages load; the footer is a chat row,
        // shown at 40% opacity, that holds the pending outgoing text until the send finishes.
        header = View.inflate(this, R.layout.progress_footer_header_item, null);
        footer = View.inflate(this, R.layout.chat_list_item, null);
        footerSendTV = (TextView) footer.findViewById(R.id.chat_list_item_send_text);
        footerSendName = (TextView) footer.findViewById(R.id.chat_list_item_sender_name);
        sendButton = (ImageButton) findViewById(R.id.chat_send_button);
        chatEditText = (EditText) findViewById(R.id.chat_main_edit_text);

        conversationListView = (ListView) findViewById(R.id.conversation_listview);
        adapter = new ConversationListAdapter(this, messageList);
        // Header and footer are added before setAdapter, which older Android versions require.
        conversationListView.addHeaderView(header);
        conversationListView.addFooterView(footer);
        header.findViewById(R.id.progress_footer_header_divider).setVisibility(View.GONE);
        footer.findViewById(R.id.chat_list_item_received_layout).setVisibility(View.GONE);

        footer.setAlpha(0.4f);
        showFooterMessage(false);
        showLoadMessageProgress(false);
        conversationListView.setAdapter(adapter);
        scrollToBottom();
        conversationListView.setOnScrollListener(this);
        sendButton.setOnClickListener(this);
        initActionBarWithBackButton();
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UiUtils.hideKeyboard(ConversationActivity.this, chatEditText);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A delay of 0 still runs the first poll through the handler queue, after resume
        // completes.
        messageHandler.postDelayed(messageDownloaderRunnable, 0);
    }

    Handler messageHandler = new Handler();
    Runnable messageDownloaderRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: a send starting at T makes a tick at T+3000 fail this check (3000 is not
            // over 5000), so the poll is put off to T+8000.
            if (enoughTimePassedAfterSending()) {
                // A messageId of 0 means no message is loaded yet.
                long messageId = 0;
                if (messageList.size() > 0)
                    messageId = messageList.get(messageList.size() - 1).getMessageId();
                else if (!isNewConv) showProgress(true);
                getMessageList(messageId, false);
            } else {
                // postpone request
                messageHandler.postDelayed(this, 5000L);
            }
        }
    };

    /**
     * True when more than 5000 ms have passed since the last send began, based on the device
     * clock.
     */
    private boolean enoughTimePassedAfterSending() {
        return Calendar.getInstance().getTimeInMillis() - lastMessageSentTimeInMillis > 5000L;
    }

    private void scrollToBottom() {
        // Adapter positions are shifted by the header: with 3 messages the header is 0, the
        // messages are 1 to 3 and the footer is 4, so getCount() + 1 is the footer row.
        conversationListView.setSelection(adapter.getCount() + 1);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // A subject is required for every send; for an existing conversation it is prefilled
            // from the intent.
            if (subjectET.getText().toString().trim().length() == 0) {
                UiUtils.showToast(getString(R.string.please_enter_subject));
            } else if (chatEditText.getText().toString().trim().length() > 0) {
                showFooterMessage(true);
                // Re-enabled when the send task ends.
                sendButton.setEnabled(false);
                footerSendName.setText(app.getClientInfo().getClientName());
                footerSendTV.setText(chatEditText.getText().toString());
                scrollToBottom();
                String body = chatEditText.getText().toString();
                chatEditText.setText("");
                // An existing conversation passes the newest known message id; a new or still
                // empty one passes 0.
                if (!isNewConv && messageList.size() != 0) {
                    sendMessage(messageList.get(messageList.size() - 1).getMessageId(), body);
                } else {
                    sendMessage(0, body);
                }
            }
        }
    }

    /**
     * Sends body to the server in the background; on success the returned messages are appended
     * and the subject is locked, and on failure the text goes back into the input field.
     */
    private void sendMessage(final long lastMessageId, final String body) {
        // An in-flight poll is cancelled before sending, and the next poll is scheduled in its
        // place.
        Utils.cancelTasks(syncTask);
        messageHandler.removeCallbacks(messageDownloaderRunnable);
        messageHandler.postDelayed(messageDownloaderRunnable, 5000L);
        sendMessageTask = new MobileBankTask<ConversationInfo>(false) {

            @Override
            protected ConversationInfo doInBackground(Void... params) {
                logger.d("sending  message request");
                // Recorded before the request so that polls during the send, and for five seconds
                // after it starts, are postponed or discarded.
                lastMessageSentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                IBankService mbs = MobileBankService.getInstance();
                ConversationInfo convInfo = null;
                try {
                    convInfo = mbs.sendMessage(app.getClient().getSessionId(), subjectET.getText().toString(), body, conversationId, lastMessageId);
                } catch (MobileBankException e) {
                    // Stored in the task's exception field, which onPostExecute checks to choose
                    // the success or failure branch.
                    exception = e;
                    logger.e(e);

                }
                return convInfo;
            }

            @Override
            protected void onPostExecute(ConversationInfo convInfo) {
                super.onPostExecute(convInfo);
                if (exception == null) {
                    // For a new conversation this is where its id first becomes known, so later
                    // polls and sends target it.
                    conversationId = convInfo.getConversationId();
                    // The server's messages take the place of the pending copy in the footer,
                    // which is hidden next.
                    messageList.addAll(convInfo.getMessages());
                    showFooterMessage(false);
                    adapter.notifyDataSetChanged();
                    scrollToBottom();
                    sendButton.setEnabled(true);
                    if (subjectET.isEnabled())
                        subjectET.setEnabled(false);
                    if (isNewConv)
                        isNewConv = false;
                } else {
                    // A failed message goes back into the field, so the user can send it again.
                    showFooterMessage(false);
                    chatEditText.getText().insert(0, body);
                    sendButton.setEnabled(true);
                }
            };
        };
        // The thread pool lets a send, a poll and a preload run side by side instead of waiting
        // for each other.
        sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With isPreload, fetches messages older than messageId for the top of the list. Otherwise it
     * fetches newer ones to append. Every poll ends by scheduling the next one in 5 seconds.
     */
    private void getMessageList(final long messageId, final boolean isPreload) {

        // The task is created per call and stored in preloadTask or syncTask below, so only the
        // latest of each kind can be cancelled.
        MobileBankTask<List<Message>> task = new MobileBankTask<List<Message>>(false) {

            @Override
            protected List<Message> doInBackground(Void... params) {
                logger.d("get  message list request");
                IBankService mbs = MobileBankService.getInstance();
                List<Message> messages = null;
                try {
                    messages = mbs.getMessageList(app.getClient().getSessionId(), conversationId, isPreload,
                            messageId);
                } catch (MobileBankException e) {
                    exception = e;
                    logger.e(e);

                }
                return messages;
            }

            @Override
            protected void onPostExecute(List<Message> messages) {
                super.onPostExecute(messages);
                // The overlay and the header spinner are hidden whatever the outcome.
                showProgress(false);
                if (header.getVisibility() == View.VISIBLE) {
                    showLoadMessageProgress(false);
                }
                // Results are dropped if a send began less than five seconds ago, because that
                // send's reply adds those messages; the next poll is still scheduled.
                if (exception == null && messages != null && messages.size() > 0
                        && enoughTimePassedAfterSending()) {
                    if (isPreload) {
                        // older messages go to the top of the list
                        messageList.addAll(0, messages);
                        adapter.notifyDataSetChanged();
                        // Selecting position n (the header is 0) keeps the view on the newest
                        // preloaded message, just above the previous top: with 10 preloaded
                        // messages this is position 10.
                        conversationListView.setSelection(messages.size());
                    } else if (enoughTimePassedAfterSending() && (messageList.size() == 0 || messageId != 0)) {
                        // append only if the list was empty or messages newer
                        // than a known one were requested
                        messageList.addAll(messages);
                        adapter.notifyDataSetChanged();
                    }
                }
                // poll again after 5 seconds; a preload leaves the polls as they are
                if (!isPreload)
                    messageHandler.postDelayed(messageDownloaderRunnable, 5000L);
            };
        };

        if (isPreload) {
            preloadTask = task;

        } else {
            syncTask = task;
        }

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        messageHandler.removeCallbacks(messageDownloaderRunnable);// stop polling
        // Pending poll results are dropped so none arrive after the screen is paused. A send runs
        // on, so its result is still shown.
        Utils.cancelTasks(preloadTask, syncTask);

    }

    /**
     * Shows or hides the header row together with its spinner.
     */
    private void showLoadMessageProgress(boolean shouldShow) {
        if (shouldShow) {
            header.findViewById(R.id.progress_item_spinner).setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.progress_item_spinner).setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the pending message row and its sent-side layout.
     */
    private void showFooterMessage(boolean shouldShow) {
        if (shouldShow) {

            footer.setVisibility(View.VISIBLE);
            footer.findViewById(R.id.chat_list_item_send_layout).setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            footer.findViewById(R.id.chat_list_item_send_layout).setVisibility(View.GONE);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Preloading is considered only when the rows do not all fit on screen; the item counts
        // include the header and footer.
        if (totalItemCount != visibleItemCount && visibleItemCount > 0) {
            // there are already shown messages
            if (!messageList.get(0).isFirstMessage() && firstVisibleItem == 0) {
                // Only one preload runs at a time, so repeated scroll events at the top start no
                // duplicate requests.
                if (preloadTask == null || !isTaskRunning(preloadTask)) {
                    showLoadMessageProgress(true);
                    getMessageList(messageList.get(0).getMessageId(), true);
                }
            }
        }
    }
}

/*
 * Runs the chat for whichever group is stored in GroupDetailsFragment.group, so that field must be
 * set before this fragment is shown. On resume it loads the newest 20 messages and starts a daemon
 * timer that asks the server every 7.5 seconds for the unread count, then fetches that many from
 * position 0. Scrolling to the top of the list requests the next older page, and sending a message
 * fetches the newest one afterwards. Every load merges into groupMessages, skipping messages
 * already held and re-sorting by id, while firstRefresh and usesOnScroll control the first jump to
 * the bottom and the paging requests.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixredex.suzuki_app.Adapters.ChatListAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.ChatMessage;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupChatFragment extends BaseFragment {

    /**
     * Size of the first load in onResume; older pages use MAX_LINES_IN_REQUEST instead.
     */
    private static final int MAX_LINES_IN_FIRST_REQUEST = 20;
    /**
     * Maximum of messages to load at once
     */
    private static final int MAX_LINES_IN_REQUEST = 10;

    private ListView list;
    private EditText edit;
    /**
     * we need highest loaded line no to setup pagination
     */
    private int highestLineNoLoaded = 0;
    /**
     * Recreated in every onResume and cancelled in onPause, so at most one poller runs while the
     * fragment is resumed.
     */
    private Timer timer;
    /**
     * Detemines whether the Listener on scroll we set up, is actually represented by the listview content
     */
    private boolean usesOnScroll = true;
    private ChatListAdapter chatListAdapter;
    /**
     * Both receive methods add to this list and the adapter reads it directly, so it alone holds
     * the displayed rows, kept in ascending message id order.
     */
    private ArrayList<ChatMessage> groupMessages = new ArrayList<>();

    /**
     * Scroll handling and UI changes have to be delayed until end of first server - there is no assuming the amount of messages
     */
    private boolean firstRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_chat, container, false);
        list = ((ListView)view.findViewById(R.id.listview));
        chatListAdapter = new ChatListAdapter(getActivity(), R.layout.chat_list_item, groupMessages);
        list.setAdapter(chatListAdapter);
        edit = ((EditText)view.findViewById(R.id.edit));
        // The keyboard's send action and the send button share one rule: empty text is ignored,
        // otherwise the text is sent and the field cleared at once. Returning true consumes the
        // send action even when the text was empty.
        edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (edit.getText().toString().length() > 0) {
                    send(view, edit.getText().toString());
                    edit.setText("");
                }
                return true;
            }
            return false;
        });

        view.findViewById(R.id.send_button).setOnClickListener(view1 -> {
            if (edit.getText().toString().length() > 0) {
                send(view, edit.getText().toString());
                edit.setText("");
            }
        });

        if (LayoutUtility.isTablet(MainActivity.activity)) {
            LeftDrawerView.refreshFirst();
        }
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        edit.clearFocus();
        // Drops a timer left over from an earlier resume, so two pollers never run at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // First load, positions 0 to 20; because firstRefresh is still true, its success does the
        // initial jump to the bottom.
        receive(MAX_LINES_IN_FIRST_REQUEST);
        // A daemon timer does not keep the process alive; with delay 0 and period 7500 it polls at
        // once and then every 7.5 seconds.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Groups.checkChat(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(), new Callback<GroupResponse>() {
                    @Override
                    public void success(GroupResponse groupResponse, Response response) {
                        // Fetches exactly as many newest entries as are unread, e.g. 3 unread
                        // requests 0 to 3, which receive appends at the end. A failed check is
                        // ignored and the next tick tries again.
                        if (groupResponse.getUnreadMessages() > 0) {
                            receive(0, groupResponse.getUnreadMessages());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        },0, 7500);
        // Pans the window when the keyboard opens, keeping the input field visible instead of
        // resizing the list.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Leaving the chat refreshes the menu's news state, but only if the menu view is a
        // MenuOptionsView.
        View menu = MainActivity.activity.findViewById(R.id.menu_options_view);
        if (menu instanceof MenuOptionsView)
            ((MenuOptionsView) menu).refreshNewsState();
    }

    /**
     * Installed only 3 s after the first load, so the list sitting at its top before the jump to
     * the bottom does not request a page at once.
     */
    private void setupScrollListener() {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll callback while the first row is visible asks for an older page.
                // usesOnScroll drops to false first, so repeated callbacks send one request until
                // a success or failure reopens it. With 20 messages held, highestLineNoLoaded is
                // 19 and the request covers 20 to 30.
                if (firstVisibleItem == 0) {
                    if (usesOnScroll) {
                        usesOnScroll = false;
                        receive(highestLineNoLoaded + 1, (highestLineNoLoaded + 1) + MAX_LINES_IN_REQUEST);
                    }
                }
            }
        });
    }

    private void send(View view, String text) {
        final InputMethodManager inputManager = (InputMethodManager)MainActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the request goes out.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Groups.sendChat(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(), text, new Callback<ChatMessage>() {
            @Override
            public void success(ChatMessage chatMessage, Response response) {
                try {
                    // Fetches only the newest entry so the sent message shows up; an exception
                    // here is only logged.
                    receive(0, 1);
                } catch (Exception e) { e.printStackTrace(); }

            }

            @Override
            public void failure(RetrofitError error) {
                // The field was cleared on sending; the text that did not go out is put back.
                edit.setText(text);
            }
        });
    }

    /**
     * A from of 0 asks for the newest entries, which are appended; any other start asks for older
     * ones, which are prepended. New entries are those not already contained, by ChatMessage
     * equality. The whole list is then sorted by message id, so the final order does not depend on
     * where they were inserted.
     */
    private void receive(final int from, final int to) {
        Log.d("ReveicedMessages_", "Request from " + from + " to " + to);
        Groups.showChat(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(),from, to, new Callback<List<ChatMessage>>() {
            @Override
            public void success(List<ChatMessage> chatMessages, Response response) {

                boolean newData = false;
                int amountNewEntries = 0;

                for (ChatMessage message : chatMessages) {
                    if (!groupMessages.contains(message)) {
                        if (from == 0)
                            groupMessages.add(message);
                        else
                            groupMessages.add(0, message);
                        amountNewEntries++;
                        newData = true;
                    }
                }
                // Derived from the count, not from ids: 20 held gives 19, so the next older page
                // starts at 20.
                highestLineNoLoaded = groupMessages.size()-1;
                if (newData) {
                    Collections.sort(groupMessages, (m1, m2) -> {
                        return Integer.compare(m1.getMessageId(), m2.getMessageId());
                    });
                }
                // Once the first load is done, the adapter is notified and the list is
                // repositioned after the next layout pass.
                if (newData && !firstRefresh) {
                    chatListAdapter.notifyDataSetChanged();
                    final int added = amountNewEntries;
                    list.post(() -> {
                        if (list.getAdapter() != null && !list.getAdapter().isEmpty()) {
                            if (from == 0) {
                                list.setSelection(list.getAdapter().getCount() - 1);
                            } else {
                                // Selecting row "added" keeps the former top row in view, e.g. 10
                                // older messages prepended puts it at index 10. Reopening
                                // usesOnScroll after the jump lets the next scroll to the top page
                                // again.
                                list.setSelection(added);
                            }
                            usesOnScroll = true;
                        }
                    });
                }

                if (firstRefresh) {
                    // Whichever load returns first does the initial jump to the bottom and sets up
                    // paging, 3 s late as in receive(amount). The adapter wraps groupMessages
                    // directly, so its count is already current.
                    list.postDelayed(() -> {
                        setupScrollListener();
                    }, 3000);
                    if (! list.getAdapter().isEmpty()) {
                        list.setSelection(list.getAdapter().getCount()-1);
                    }
                    firstRefresh = false;
                }
                list.invalidate();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed older page reopens paging, so the next scroll to the top asks again.
                if (from != 0)
                    usesOnScroll = true;
            }
        });
    }

    /**
     * Used only for the first load in onResume. It works like receive(from, to) with from 0, never
     * prepends, and reopens paging whenever new data arrived.
     */
    private void receive(final int amount) {
        Log.d("ReveicedMessages_", "Request from " + 0 + " to " + amount);
        Groups.showChat(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(), 0, amount, new Callback<List<ChatMessage>>() {

            @Override
            public void success(List<ChatMessage> chatMessages, Response response) {
                boolean newData = false;

                for (ChatMessage message : chatMessages) {
                    if (!groupMessages.contains(message)) {
                        groupMessages.add(message);
                        newData = true;
                    }
                }
                highestLineNoLoaded = groupMessages.size()-1;
                if (newData) {
                    Collections.sort(groupMessages, (m1, m2) -> {
                        return Integer.compare(m1.getMessageId(), m2.getMessageId());
                    });
                }

                if (newData && !firstRefresh) {
                    chatListAdapter.notifyDataSetChanged();
                    list.post(() -> {
                        if (list.getAdapter() != null && !list.getAdapter().isEmpty()) {
                            list.setSelection(list.getAdapter().getCount() - 1);
                        }
                    });
                }

                if (firstRefresh) {
                    list.postDelayed(() -> {
                        setupScrollListener();
                    }, 3000);
                    if (! list.getAdapter().isEmpty()) {
                        list.setSelection(list.getAdapter().getCount()-1);
                    }
                    firstRefresh = false;
                }
                list.invalidate();
                // This also reopens paging that a pending older-page request had closed.
                if (newData) {
                    usesOnScroll = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}

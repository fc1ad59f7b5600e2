/*
 * Shared body of the message list pages. A subclass sets layout and msgType and supplies the
 * adapter and the part of the server answer it shows. onCreateView inflates the layout, wires the
 * back button and list taps, then fetches at once. getMessages shows the loading dialog and asks
 * ServerManager for messages and tickets. On success it refills the adapter from the TicketMessage
 * the application holds.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.ClubMessagesAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.Message;
import com.talvitix.chevrolet.objects.TicketMessage;
import com.talvitix.chevrolet.utils.Constants;

import java.util.List;

/**
 * A list of the user's messages. The list comes from MessageTicket, which HttpRequestTask keeps
 * in the application; a tap opens the message (screen 23) with the page's msgType.
 */
abstract class BaseMessagesFragment extends BaseFragment {

    Context mContext;
    RelativeLayout mBackRelativeLayout;
    ListView mMessagesListView;
    TextView mNoMessagesTextView;
    ClubMessagesAdapter mAdapter;
    /**
     * Set by the subclass before onCreateView inflates it. The layout must contain backButton,
     * noMessagesTextView and messagesListView.
     */
    int layout;
    /**
     * Put in the bundle of each opened message as msgType, next to the message's Id.
     */
    String msgType;

    abstract ClubMessagesAdapter createAdapter();

    /**
     * The page's messages in the answer, or null.
     */
    abstract List<Message> messagesOf(TicketMessage ticketMessage);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layout, container, false);
        mContext = getActivity();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mNoMessagesTextView = (TextView) findViewById(R.id.noMessagesTextView);
        mMessagesListView = (ListView) findViewById(R.id.messagesListView);
        // The adapter is created before getMessages runs, because its callback clears and fills
        // it.
        mAdapter = createAdapter();
        mMessagesListView.setAdapter(mAdapter);
        mMessagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = mAdapter.getItem(position);
                // Opening the message marks it read, so its unread marker goes at once.
                message.opened = true;
                mAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putString("msgType", msgType);
                bundle.putString("msgId", message.Id);
                displayFragment(Constants.FragmentTypes.MESSAGE, bundle);
            }
        });

        // Runs each time the view is created, so every new view fetches the list again.
        getMessages();
        return rootView;
    }

    private void getMessages() {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getMessageAndTicket(new HttpCallback() {
            @Override
            public void callback(int resCode, String message, String data) {
                // Once the user has left the screen, there is no activity to answer on.
                if (getActivity() == null) {
                    return;
                }
                hideDialog();
                if (resCode == Constants.ServerCodes.SUCCESS) {
                    // The data string is not read. The parsed answer is taken from the
                    // application, where the request stored it.
                    TicketMessage ticketMessage = ((CarLeasingApplication) getActivity().getApplication()).getTicketMessageResponse();
                    mAdapter.clear();
                    // messagesOf is called twice, once to test and once to add. A null result
                    // leaves the adapter empty, and the no-messages text then shows.
                    if (messagesOf(ticketMessage) != null) {
                        mAdapter.addAll(messagesOf(ticketMessage));
                    }
                    mNoMessagesTextView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // On failure the earlier entries stay in the adapter, since clear runs only on
                    // success.
                    displayErrorDialog(message);
                }
            }
        });
    }

    @Override
    public boolean back() {
        // False leaves the back press to the host.
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

/*
 * Shows one message fetched from the server by the "msgType" and "msgId" arguments and then marks
 * it read. onCreateView records whether the screen sits alone on the back stack, which is taken to
 * mean it was opened from a push, and starts getMessage. A successful fetch parses a
 * SingleTicketMessage and fills the title, date, text and optional image in UpdateUI. Only after
 * that does it call updateMessageRead, whose success refreshes the side menu if the fragment is
 * still added. The back row and back() both go through close, which also opens the main screen
 * when the screen came from a push.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.Message;
import com.talvitix.chevrolet.objects.SingleTicketMessage;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.SingletonGson;

import java.text.ParseException;

/**
 * One guide (msgType "1") or club message (msgType "3"), fetched by msgType and msgId. Once shown
 * it is marked read on the server, and the side menu is refreshed so the unread badges drop.
 * Opened from a push, the screen is alone on the back stack and leaving it goes to the home
 * screen.
 */
public class MessageFragment extends BaseFragment {

    Context mContext;
    RelativeLayout mBackRelativeLayout;
    String mMsgType, mMsgID;
    Message mMessage;
    /**
     * True when the back stack held at most one entry at creation; it decides whether close also
     * opens the main screen.
     */
    private boolean mIsFromPush = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.message, container, false);
        mContext = getActivity();

        mMsgType = getArguments().getString("msgType");
        mMsgID = getArguments().getString("msgId");
        mIsFromPush = getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1;

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        getMessage();
        return rootView;
    }

    private void close() {
        // Popping first removes this screen, and for a push-opened screen the main fragment is
        // then shown in its place.
        getActivity().getSupportFragmentManager().popBackStack();
        if (mIsFromPush) {
            displayFragment(Constants.FragmentTypes.MAIN);
        }
    }

    private void getMessage() {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getSingleMessageAndTicket(mMsgType, mMsgID, new HttpCallback() {
            @Override
            public void callback(int resCode, String message, String response) {
                hideDialog();
                if (resCode == Constants.ServerCodes.SUCCESS) {
                    SingleTicketMessage messageObj = SingletonGson.getInstance().fromJson(response, SingleTicketMessage.class);
                    mMessage = messageObj.tblMessage;
                    // A successful response without a message object is treated as an error, so
                    // the read mark is sent only for a message that was actually shown.
                    if (mMessage == null) {
                        displayErrorDialog();
                    } else {
                        UpdateUI();
                        updateMessageRead();
                    }
                } else {
                    // On failure the server's own message text is shown rather than the generic
                    // error.
                    displayErrorDialog(message);
                }
            }
        });
    }

    private void updateMessageRead() {
        ServerManager.getInstance().updateMessageRead(mMsgID, new HttpCallback() {
            @Override
            public void callback(int resCode, String message, String response) {
                // The reply can arrive after the user has left; isAdded keeps the side menu from
                // being touched then.
                if (resCode == Constants.ServerCodes.SUCCESS && isAdded()) {
                    UpdateSideMenu();
                }
            }
        });
    }

    private void UpdateUI() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
        ImageView messageImageView = (ImageView) findViewById(R.id.messageImageView);

        titleTextView.setText(mMessage.title);
        messageTextView.setText(mMessage.text);
        String dateTxt = "";
        // A null SubmitDate and one that does not parse both leave the date empty.
        if (mMessage.SubmitDate != null) {
            try {
                dateTxt = DateUtils.getDisplayedDateFromISODate(mMessage.SubmitDate);
            } catch (ParseException e) {
                // an unparsable date is shown as empty text
            }
        }
        dateTextView.setText(dateTxt);
        // Only a non-empty mediaURL1 shows the image view; otherwise it is GONE, so it takes no
        // space in the layout.
        if (mMessage.mediaURL1 != null && mMessage.mediaURL1.length() != 0) {
            messageImageView.setVisibility(View.VISIBLE);
            GlideApp.with(mContext).load(mMessage.mediaURL1).into(messageImageView);
        } else {
            messageImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean back() {
        close();
        // True reports the back press as handled here, since close has already done the
        // navigation.
        return true;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

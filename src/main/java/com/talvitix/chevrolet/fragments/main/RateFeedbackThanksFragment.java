/*
 * Collects a free-text comment and sends it to the server with a ticket id, an answer, two ratings
 * and a flag, all read from the fragment arguments. onCreateView reads those arguments and wires
 * the back and send buttons. sendFeedback hides the keyboard, shows a loading dialog and calls
 * ServerManager.feedbackCall. On success the callback shows a thanks toast and leaves the screen;
 * on failure it shows an error dialog and the user stays. The caller must supply the arguments
 * Bundle before the view is created.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;

public class RateFeedbackThanksFragment extends BaseFragment implements View.OnClickListener {

     RelativeLayout mSendRelativeLayout;
     RelativeLayout mBackRelativeLayout;
     EditText mGeneralCommentEditText;

     Context mContext;

     int mRating1;
     int mRating2;
     String mTicketId;
     String answer1;
     boolean toggle1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_feedback_thanks, container, false);

        mContext = getActivity();

        // Missing keys in the Bundle give null for the strings, 0 for the ratings and false for
        // the flag, and those values are sent as they are.
        mTicketId = getArguments().getString("ticketId");
        answer1 = getArguments().getString("answer1");
        mRating1 = getArguments().getInt("rating1");
        mRating2 = getArguments().getInt("rating2");
        toggle1 = getArguments().getBoolean("toggle1");

        mBackRelativeLayout = (RelativeLayout)findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the screen without sending anything.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mSendRelativeLayout = (RelativeLayout)findViewById(R.id.nextButton);
        mSendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        mGeneralCommentEditText = (EditText)findViewById(R.id.generalCommentEditText);

        return rootView;
    }

    /**
     * Typed text is read only when Send is tapped, so whatever is in the field at that moment is
     * what gets sent.
     */
    public void sendFeedback() {
        hideKeyboard();

        displayDialog(R.string.loading);

        ServerManager.getInstance().feedbackCall(mTicketId, answer1, mGeneralCommentEditText.getText().toString(), mRating1, mRating2, toggle1, new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorMsg, String data) {
                // Once the user has left the screen, there is no activity to answer on.
                if (getActivity() == null) {
                    return;
                }
                // The loading dialog is closed before either outcome is shown, so it never stays
                // up after a reply.
                hideDialog();
                // 100 means the request succeeded
                if (errorCode == Constants.ServerCodes.SUCCESS) {
                    try {
                        // A failure to show the toast is swallowed so the back-stack pop below
                        // still runs.
                        Toast.makeText(getActivity(),
                                getString(R.string.thanks_for_feedback),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {

                    }

                    // This screen is removed from the back stack only after success; after an
                    // error it stays so the user can tap Send again.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Relies on mContext set in onCreateView and on the comment field's window token, so it works
     * only after the view has been created.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mGeneralCommentEditText.getWindowToken(), 0);
    }
}

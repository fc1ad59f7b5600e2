/*
 * Sends a free-text service call for a problem outside the road-service list and confirms it on
 * screen. onCreateView wires the back, send and confirmation OK rows and turns on address changes.
 * sendOtherCall rejects empty text, hides the keyboard and calls serviceCallFreeText with
 * getCurrentAddress and the text. On success the stored user's open ticket count goes up by one,
 * the send row is hidden, the confirmation panel appears and the side menu is refreshed. OK on
 * that panel hides it and pops back.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Opens a service call for a problem not in the road-service list: the user describes it in free
 * text, sent with the current address as an "other" call.
 */
public class OtherFragment extends BaseFragment {

    Context mContext;
    EditText mOtherEditText;
    RelativeLayout mSendRelativeLayout, mBackRelativeLayout;
    /**
     * The confirmation panel and its OK row; sendOtherCall makes the panel visible only after a
     * successful send.
     */
    RelativeLayout mCallReceivedRelativeLayout, mTicketReceivedOkRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.other_call, container, false);
        mContext = getActivity();

        mOtherEditText = (EditText) findViewById(R.id.otherEditText);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mSendRelativeLayout = (RelativeLayout) findViewById(R.id.nextButton);
        mSendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtherCall();
            }
        });

        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        mTicketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        mTicketReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallReceivedRelativeLayout.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The address is taken from the location fix, as the road-service call does.
        changeAddressEnabled(true);
        return rootView;
    }

    private void sendOtherCall() {
        String text = mOtherEditText.getText().toString();
        // Only an empty string is rejected, so text made only of spaces is still sent.
        if (text.length() == 0) {
            Toast.makeText(getActivity(), R.string.fill_other_problem, Toast.LENGTH_SHORT).show();
            return;
        }
        hideSoftKeyboard(mOtherEditText);
        displayDialog(R.string.loading);
        // The address is read at send time, after changeAddressEnabled(true) in onCreateView, with
        // the text as the call's description.
        ServerManager.getInstance().serviceCallFreeText(getCurrentAddress(), text, null, new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorString, String serverOutput) {
                hideDialog();
                if (errorCode == Constants.ServerCodes.SUCCESS) {
                    // Counted at once, as after a road-service call; init then brings the server's count.
                    PersonalDetails user = UserManager.getExistingUser();
                    // The count is raised on the stored user and written back with storeUser
                    // before the side menu is refreshed.
                    user.OpenTicketCount++;
                    UserManager.storeUser(user);
                    // Hiding the send row keeps the same call from being sent twice from this
                    // screen.
                    mSendRelativeLayout.setVisibility(View.GONE);
                    mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                    UpdateSideMenu();
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    @Override
    public boolean back() {
        // Returning false leaves the back press unhandled here; only MessageFragment in this
        // package returns true.
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

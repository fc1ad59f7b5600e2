/*
 * Lets the user cancel the ticket named by the "ticketId" argument and give a typed reason. The
 * cancel button reads the reason and rejects an empty one with a toast. Otherwise sendCancelTicket
 * hides the keyboard, packs the ticket id and reason into a TicketCloseData and posts it. Success
 * reveals a confirmation panel whose OK button hides it and pops one back-stack entry; a failure
 * shows the error string from the callback.
 */
package com.talvitix.chevrolet.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.TicketCloseData;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;

public class TicketCancelFragment extends BaseFragment {
	Context mContext;
	TextView mHelloTextView;
	RelativeLayout mCallReceivedRelativeLayout;

	RelativeLayout mIdeaReceivedOkRelativeLayout;

	int mIconFromApp;

    private String mCancelReason;
	
	String mTicketId;

    private EditText mTicketCancelEditText;

    private RelativeLayout cancelTicketButton;
    private RelativeLayout backButton;

    Activity mActivity;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated through a cloned inflater wrapped in AppBaseThemeNoActionBar, so
		// its styling comes from that theme rather than the activity's.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppBaseThemeNoActionBar);
		LayoutInflater layoutInflater = inflater.cloneInContext(contextThemeWrapper);
		rootView = layoutInflater.inflate(R.layout.ticket_cancel, container, false);

		mContext = getActivity();
        // Kept for hideKeyboard, which needs the activity's system service and focused view.
        mActivity = getActivity();


		mTicketId = getArguments().getString("ticketId");
		mIconFromApp = getArguments().getInt("IconFromApp");
		UserManager.getExistingUser();

        mHelloTextView = (TextView) findViewById(R.id.helloTextView);

        mTicketCancelEditText = (EditText) findViewById(R.id.ticketCancelEditText);




        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        cancelTicketButton = (RelativeLayout) findViewById(R.id.cancelTicketButton);
        cancelTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCancelReason = mTicketCancelEditText.getText().toString();
                // Only an empty string is rejected; a reason made only of spaces passes and is
                // sent.
                if(mCancelReason.length()==0){
                    Toast.makeText(getActivity(), R.string.fill_cancel_ticket_reason, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendCancelTicket();
            }
        });

		mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
		mIdeaReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ideaReceivedOkRelativeLayout);
		mIdeaReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mIdeaReceivedOkRelativeLayout.setVisibility(View.GONE);
				// Pops only this screen, returning to whatever screen opened the cancel form.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return rootView;
	}

    private void hideKeyboard()
    {
        // Hides the soft keyboard using the focused view's window token. When nothing has focus it
        // uses a new View, so v is never null at the call.
        InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = mActivity.getCurrentFocus();
        if (v == null)
            v = new View(mActivity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void sendCancelTicket()
    {
        hideKeyboard();
        TicketCloseData data = new TicketCloseData();
        // mCancelReason is set by the cancel click handler just before this call, so this method
        // relies on being called from there.
        data.TicketId = mTicketId;
        data.User_Close_Details = mCancelReason;



        displayDialog(R.string.loading);

        ServerManager.getInstance().sendCloseTicket(data, new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorString, String serverOutput) {
                hideDialog();
                try {
                    if (errorCode == Constants.ServerCodes.SUCCESS) {
                        mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Shows the error string passed to the callback, so the message is
                        // whatever the server call reports.
                        DialogHelper.getInstance().showAlertDialog(errorString);
                    }
                }
                catch (Exception e){

                }
            }
        });

	}

	@Override
	public void setHeaderTitle(String text) {
		
		
	}
	

	@Override
	public boolean back() {	
		return false;
	}
}

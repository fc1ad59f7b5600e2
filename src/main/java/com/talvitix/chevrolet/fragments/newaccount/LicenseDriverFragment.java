/*
 * Collects only a first and last name and submits an invite with type code 11 for the car ID taken
 * from the fragment arguments, passing null in the slot after it. Validation, the loading dialog
 * and the server call follow the same shape as the leasing form. Here, though, success just
 * reveals successRelativeLayout in place, with no second server call. The send button and
 * approveTextView share onClick, which dispatches on view ID. Tapping approve on the success
 * overlay finishes the host activity.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

public class LicenseDriverFragment extends BaseFragment implements ImagesInterface, View.OnClickListener
{
    Activity mActivity;
    Context mContext;

    RelativeLayout sendRequestRelativeLayout;
    RelativeLayout backRelativeLayout;
    EditText firstNameEditText;
    EditText lastNameEditText;
    RelativeLayout successRelativeLayout;
    TextView approveTextView;

    /**
     * Set from the "carID" argument, which must be present. Bundle.getInt gives 0 if the key is
     * absent.
     */
    int carID;

    @Override
    public void setHeaderTitle(String title)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.license_driver, container, false);
        mActivity = getActivity();
        mContext = getActivity();

        SharedData sharedData = SharedData.getInstance();
        final InitResponse initResponse = sharedData.getObject("initData", InitResponse.class);

        Bundle args = getArguments();
        carID = args.getInt("carID");

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sendRequestRelativeLayout = (RelativeLayout) findViewById(R.id.sendRequestRelativeLayout);
        // Unlike the leasing form, the send button goes through the shared onClick rather than its
        // own listener.
        sendRequestRelativeLayout.setOnClickListener(this);

        firstNameEditText = (EditText) findViewById(R.id.privateNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.familyNameEditText);

        successRelativeLayout = (RelativeLayout) findViewById(R.id.successRelativeLayout);

        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean back()
    {
        // Always false. This screen has no overlay that a back press should close first.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public void sendRequest()
    {
        // Hiding the keyboard first means it closes even when validation fails.
        hideKeyboard();
        // Only emptiness is checked. The first empty field shows its toast and returns before any
        // server call.
        String first_name = firstNameEditText.getText().toString();
        if(first_name.length() == 0)
        {
            Toast.makeText(getActivity(),R.string.fill_first_name,Toast.LENGTH_SHORT).show();
            return;
        }
        String last_name = lastNameEditText.getText().toString();
        if(last_name.length() == 0)
        {
            Toast.makeText(getActivity(),R.string.fill_last_name,Toast.LENGTH_SHORT).show();
            return;
        }

        displayDialog(R.string.loading);
        SharedData sharedData = SharedData.getInstance();
        final InitResponse initResponse = sharedData.getObject("initData", InitResponse.class);
        // Takes the phone number from the cached init data. No VIN, ID number or email is sent;
        // the argument after carID is null.
        ServerManager.getInstance().invite(initResponse.vwUserDetail.PhoneNumber, first_name, last_name, 11, carID, null, new HttpCallback() {
            @Override
            public void callback(int statusCode, String message, String data)
            {
                // The dialog is hidden before branching, so both outcomes clear it.
                hideDialog();
                if(statusCode == Constants.ServerCodes.SUCCESS)
                {
                    // The success overlay stays on screen. Its approve button is the way onward,
                    // finishing the activity.
                    successRelativeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Both clickable views are told apart by ID. Any other view that used this listener would
        // do nothing.
        if (id == R.id.approveTextView)
        {
            getActivity().finish();
        }
        else if(id == R.id.sendRequestRelativeLayout)
        {
            sendRequest();
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the last-name field's window token, which closes the keyboard for any field in the
        // same window.
        imm.hideSoftInputFromWindow(lastNameEditText.getWindowToken(), 0);
    }

    @Override
    public void refreshImages()
    {

    }
}

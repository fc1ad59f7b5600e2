/*
 * Collects a driver's first name, last name, ID number, email and VIN, requires the EULA toggle to
 * be on, then sends an invite to the server for the car whose ID came in the fragment arguments. A
 * successful invite is followed by a second server call, initCall; if that also succeeds,
 * MainActivity is brought up and the host activity finishes. Failures at either step show an error
 * dialog. A help overlay explains the VIN field, and while it is open back() closes it instead of
 * leaving. Most views route their taps through the single onClick, which dispatches on view ID,
 * and the EULA choice lives in mIsEulaApproved between taps.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.FontAwesome5FreeRegularTextView;

public class LeasingDriverFragment extends BaseFragment implements ImagesInterface ,View.OnClickListener
{
    Activity mActivity;
    Context mContext;

    RelativeLayout sendRequestRelativeLayout;
    RelativeLayout backRelativeLayout;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText idEditText;
    EditText emailEditText;
    EditText vinEditText;
    TextView vinQuestionTextView;
    RelativeLayout helpRelativeLayout;
    RelativeLayout helpOkRelativeLayout;
    RelativeLayout successRelativeLayout;
    TextView approveTextView;
    FontAwesome5FreeRegularTextView eulaApproveTextView;
    TextView agreementTextView;
    /**
     * True while the help overlay is visible. showHelp sets it, hideHelp clears it, and back()
     * reads it to decide whether a back press only closes the overlay.
     */
    boolean isHelpShow = false;

    /**
     * Starts false, so the user must tap the EULA toggle once before sendRequest will submit. Each
     * tap on eulaApproveTextView flips it.
     */
    boolean mIsEulaApproved = false;

    /**
     * Filled from the "carID" argument in onCreateView and sent with the invite.
     */
    int carID;

    /**
     * Shared ImageManager singleton, fetched in onCreateView. back() uses it to delete its files
     * when the screen is left without the help overlay open.
     */
    ImageManager imageManager;

    @Override
    public void setHeaderTitle(String title)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leasing_driver, container, false);
        mActivity = getActivity();
        mContext = getActivity();

        SharedData sharedData = SharedData.getInstance();
        final InitResponse initResponse = sharedData.getObject("initData", InitResponse.class);

        Bundle args = getArguments();
        // The arguments bundle must be present. Bundle.getInt returns 0 when the "carID" key is
        // missing, and that 0 would then be sent as the car ID.
        carID = args.getInt("carID");

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sendRequestRelativeLayout = (RelativeLayout) findViewById(R.id.sendRequestRelativeLayout);
        sendRequestRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        firstNameEditText = (EditText) findViewById(R.id.first_name);
        lastNameEditText = (EditText) findViewById(R.id.last_name);
        idEditText = (EditText) findViewById(R.id.idNumberEditText);
        emailEditText = (EditText) findViewById(R.id.email_name);
        vinEditText = (EditText) findViewById(R.id.vinEditText);


        vinQuestionTextView = (TextView) findViewById(R.id.vinQuestionTextView);
        // vinQuestion, helpOk, approve, eulaApprove and agreement all share this fragment's
        // onClick, which tells them apart by view ID.
        vinQuestionTextView.setOnClickListener(this);

        helpRelativeLayout = (RelativeLayout) findViewById(R.id.helpRelativeLayout);

        helpOkRelativeLayout = (RelativeLayout) findViewById(R.id.helpOkRelativeLayout);
        helpOkRelativeLayout.setOnClickListener(this);

        successRelativeLayout = (RelativeLayout) findViewById(R.id.successRelativeLayout);

        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(this);

        eulaApproveTextView = (FontAwesome5FreeRegularTextView) findViewById(R.id.eulaApproveTextView);
        eulaApproveTextView.setOnClickListener(this);

        agreementTextView = (TextView) findViewById(R.id.agreementTextView);
        agreementTextView.setOnClickListener(this);

        imageManager = ImageManager.getInstance();
        return rootView;
    }

    @Override
    public boolean back()
    {
        // With help open, the first back press only hides it and returns true. Only a later press
        // reaches the file cleanup and returns false.
        if(this.isHelpShow)
        {
            hideHelp();
            return true;
        }

        // Clears the ImageManager's files before returning false.
        imageManager.deleteAllFiles();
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
        // The keyboard is hidden before validation, so it closes whether or not the checks below
        // pass.
        hideKeyboard();
        // Fields are checked in screen order. The first failure shows one toast and returns, so
        // each tap reports at most one problem. Only empty strings fail, so whitespace-only input
        // passes.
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
        String idNumber = idEditText.getText().toString();
        if(idNumber.length() == 0)
        {
            Toast.makeText(getActivity(),R.string.fill_id_number,Toast.LENGTH_SHORT).show();
            return;
        }
        String email = emailEditText.getText().toString();
        // An empty string fails here before Utils.isValidEmail is consulted.
        if(email.length() == 0 || !Utils.isValidEmail(email))
        {
            Toast.makeText(getActivity(),R.string.fill_valid_mail,Toast.LENGTH_SHORT).show();
            return;
        }
        String vin = vinEditText.getText().toString();
        if(vin.length() == 0)
        {
            Toast.makeText(getActivity(),R.string.fill_car_vin,Toast.LENGTH_SHORT).show();
            return;
        }

        // The EULA toggle is checked only after every text field has passed.
        if(!this.mIsEulaApproved)
        {
            Toast.makeText(getActivity(),R.string.approve_eula,Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog stays up across both server calls. Every branch of the callbacks
        // below hides it.
        displayDialog(R.string.loading);
        SharedData sharedData = SharedData.getInstance();
        // Reads the cached init data stored under "initData". Its user phone number is passed
        // first to invite.
        final InitResponse initResponse = sharedData.getObject("initData", InitResponse.class);
        // Sends the literal type code 12, the car ID, the VIN, the ID number and the email with
        // the names. LicenseDriverFragment passes 11 and leaves out the VIN, ID and email.
        ServerManager.getInstance().invite(initResponse.vwUserDetail.PhoneNumber, first_name, last_name, 12, carID, vin, idNumber,email, new HttpCallback() {
            @Override
            public void callback(int statusCode, String message, String data)
            {
                if(statusCode == Constants.ServerCodes.SUCCESS)
                {
                    // initCall runs only after a successful invite, and the move to MainActivity
                    // waits for its result.
                    ServerManager.getInstance().initCall(new HttpCallback() {
                        @Override
                        public void callback(int statusCode, String message, String data)
                        {
                            hideDialog();
                            if (statusCode == Constants.ServerCodes.SUCCESS) {
                                Intent mainIntent = new Intent(getActivity(),MainActivity.class);
                                // FLAG_ACTIVITY_SINGLE_TOP reuses a MainActivity that is already
                                // at the top of the task instead of creating another. Finishing
                                // the host activity then removes this form.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainIntent);
                                getActivity().finish();
                            }
                            else {
                                // Any exception from DialogHelper is swallowed, so the callback
                                // does not crash, but no alert appears in that case.
                                try
                                {
                                    DialogHelper.getInstance().hideDialog();
                                    DialogHelper.getInstance().showAlertDialog(message);
                                }
                                catch (Exception ex)
                                {

                                }
                            }
                        }
                    });
                }
                else
                {
                    hideDialog();
                    // An invite failure shows a fixed literal message, not the server's message.
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.vinQuestionTextView)
        {
            showHelp();
        }
        else if(id == R.id.helpOkRelativeLayout)
        {
            hideHelp();
        }
        else if(id == R.id.addPhotoTextView)
        {
            createCapturePhotoSelector(Constants.ImageTypes.CarLicenseImage);
        }
        else if (id == R.id.approveTextView)
        {
            // Closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
        else if(id == R.id.eulaApproveTextView)
        {
            // Each tap flips the flag and swaps the icon between approve_icon and circle_icon,
            // keeping the visible state in step with mIsEulaApproved.
            if(!mIsEulaApproved)
            {
                mIsEulaApproved = true;
                eulaApproveTextView.setText(getString(R.string.approve_icon));
            }
            else
            {
                mIsEulaApproved = false;
                eulaApproveTextView.setText(getString(R.string.circle_icon));
            }
        }
        else if(id == R.id.agreementTextView)
        {
            openAgreement();
        }
    }

    private void openAgreement()
    {
        // Opens the agreement page in whichever app handles ACTION_VIEW for the URL. startActivity
        // throws ActivityNotFoundException if no app can handle it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/content/LeasingUMI.html"));
        startActivity(browserIntent);
    }

    private void showHelp()
    {
        // The keyboard is hidden first so it does not cover the overlay.
        hideKeyboard();
        this.isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideHelp()
    {
        this.isHelpShow = false;
        // GONE takes the overlay out of the layout as well as hiding it.
        helpRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void refreshImages()
    {
        displayImage();
    }

    private void hideKeyboard()
    {
        // Uses the VIN field's window token. Any view in the same window yields the same token, so
        // this hides the keyboard whichever field has focus.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vinEditText.getWindowToken(), 0);
    }

    private void displayImage()
    {

    }
}

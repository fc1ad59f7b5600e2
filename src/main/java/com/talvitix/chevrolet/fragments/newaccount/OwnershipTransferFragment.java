/*
 * Collects a new owner's first and last name, ID number, email and VIN, a car license image and an
 * agreement tick for the car given by the "carID" argument, then submits them through
 * ServerManager.invite. onCreateView binds each control either to an inline listener or to the
 * shared onClick. sendRequest checks the fields in a fixed order and stops at the first gap. Image
 * state arrives through refreshImages, which asks the shared ImageManager whether a license file
 * is stored. The stored files are deleted after a successful submit, or when back() runs with no
 * help shown. A help overlay and a success panel sit over the form, and isHelpShow tracks whether
 * the help overlay is open.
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
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.FontAwesome5FreeRegularTextView;
import com.talvitix.chevrolet.views.FontAwesomeTextView;

public class OwnershipTransferFragment extends BaseFragment implements  ImagesInterface, View.OnClickListener {


    RelativeLayout backRelativeLayout, sendRequestRelativeLayout;
    EditText firstNameEditText, lastNameEditText, idEditText, vinEditText, emailEditText;

    RelativeLayout helpRelativeLayout, successRelativeLayout;

    FontAwesomeTextView addPhotoTextView;
    TextView vinQuestionTextView, licensePhotoQuestionTextView;
    RelativeLayout helpOkRelativeLayout;

    Activity mActivity;
    Context mContext;

    ImageManager imageManager;
    /**
     * Read once from the arguments and passed unchanged to the invite call.
     */
    int carID;

    /**
     * Set only through displayImage, from whether ImageManager holds a license file path;
     * sendRequest refuses to submit while it is false.
     */
    boolean isUpdatedImage = false;
    /**
     * Mirrors the help overlay's visibility so back() can close the overlay instead of leaving the
     * screen.
     */
    boolean isHelpShow = false;

    TextView approveTextView;
    FontAwesome5FreeRegularTextView eulaApproveTextView;
    /**
     * Starts false, so the user must tick the agreement icon before sendRequest will submit.
     */
    boolean mIsEulaApproved = false;
    TextView agreementTextView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ownership_transfer, container, false);

        mActivity = getActivity();
        mContext = getActivity();
        final InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        // Bundle.getInt yields 0 when the "carID" key is absent.
        carID = getArguments().getInt("carID");

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack directly without calling back(), so this path leaves
                // ImageManager's files in place.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        sendRequestRelativeLayout = (RelativeLayout) findViewById(R.id.sendRequestRelativeLayout);
        sendRequestRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });

        firstNameEditText = (EditText) findViewById(R.id.first_name);
        lastNameEditText = (EditText) findViewById(R.id.last_name);
        idEditText = (EditText) findViewById(R.id.idNumberEditText);
        emailEditText = (EditText) findViewById(R.id.email_name);
        vinEditText = (EditText) findViewById(R.id.vinEditText);

        addPhotoTextView = (FontAwesomeTextView) findViewById(R.id.addPhotoTextView);
        addPhotoTextView.setOnClickListener(this);

        vinQuestionTextView = (TextView) findViewById(R.id.vinQuestionTextView);
        vinQuestionTextView.setOnClickListener(this);
        licensePhotoQuestionTextView = (TextView) findViewById(R.id.licensePhotoQuestionTextView);
        licensePhotoQuestionTextView.setOnClickListener(this);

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

        // The ImageManager singleton is shared; displayImage reads the license path from it and
        // back() and the success callback clear it.
        imageManager = ImageManager.getInstance();
        return rootView;
    }

    /**
     * Returns true only when it closed the help overlay; otherwise it deletes all image files held
     * by ImageManager and returns false.
     */
    public boolean back() {
        if(isHelpShow)
        {
            hideHelp();
            return true;
        }
        else {
            imageManager.deleteAllFiles();
            return false;
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    public void sendRequest()
    {
        // Hides the keyboard before any toast or loading dialog appears.
        hideKeyboard();

        // Each check shows its own toast and returns, so only the first missing item is reported;
        // the order is first name, last name, ID, email, VIN, image, agreement.
        String firstName = firstNameEditText.getText().toString();
        if(firstName.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.fill_first_name, Toast.LENGTH_SHORT).show();
            return;
        }

        String lastName = lastNameEditText.getText().toString();
        if(lastName.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.fill_last_name, Toast.LENGTH_SHORT).show();
            return;
        }
        String id = idEditText.getText().toString();
        if(id.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.fill_id_number, Toast.LENGTH_SHORT).show();
            return;
        }
        String email = emailEditText.getText().toString();
        // The empty check short-circuits, so Utils.isValidEmail only sees non-empty text.
        if(email.length() == 0 || !Utils.isValidEmail(email))
        {
            Toast.makeText(getActivity(), R.string.fill_valid_mail, Toast.LENGTH_SHORT).show();
            return;
        }
        String vin = vinEditText.getText().toString();
        if(vin.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.fill_car_vin, Toast.LENGTH_SHORT).show();
            return;
        }
        if(isUpdatedImage == false)
        {
            Toast.makeText(getActivity(), R.string.fill_car_license_image, Toast.LENGTH_SHORT).show();
            return;
        }
        if(mIsEulaApproved == false)
        {
            Toast.makeText(getActivity(), R.string.approve_eula, Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog is hidden in the callback on both success and failure.
        displayDialog(R.string.loading);
        final InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // Arguments go as phone number from the cached init data, first name, last name, the fixed
        // 20, carID, VIN, ID and email.
        ServerManager.getInstance().invite(
                initResponse.vwUserDetail.PhoneNumber,
                firstName, lastName, 20, carID, vin, id, email,
                new HttpCallback() {
                    @Override
                    public void callback(int res, String description, String data) {
                        hideDialog();
                        // On success the stored images are deleted and the success panel is shown;
                        // its approve text finishes the host activity.
                        if(res == Constants.ServerCodes.SUCCESS) {
                            imageManager.deleteAllFiles();
                            successRelativeLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Any other result code shows a fixed error message and leaves the
                            // form filled, so the user can press send again.
                            displayErrorDialog("מצטערים, ארעה תקלה בשמירה. נא לנסות שוב מאוחר יותר");
                        }
                    }
                });

    }



    /**
     * A non-empty path gives a green check icon; null or "" gives a blue plus icon. isUpdatedImage
     * takes the same outcome, so a null path sets it to false.
     */
    private void displayImage(){
        String filePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarLicenseImage);
        if(filePath != null && filePath.length() > 0) {
            addPhotoTextView.setText(getString(R.string.v2_icon));
            addPhotoTextView.setTextColor(getResources().getColor(R.color.green25));
        }
        else{
            addPhotoTextView.setText(getString(R.string.plus_icon));
            addPhotoTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
        isUpdatedImage = filePath != null && filePath.length() > 0;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Both question icons open the same help overlay; its OK button closes it again.
        if(id == R.id.vinQuestionTextView)
        {
            showHelp();
        }
        else if(id == R.id.licensePhotoQuestionTextView)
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
        else if(id == R.id.approveTextView)
        {
            getActivity().finish();
        }
        else if(id == R.id.eulaApproveTextView)
        {
            // Each tap flips the flag and its icon: false shows the approve icon and sets true,
            // and a second tap restores the circle icon and false.
            if(mIsEulaApproved == false)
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

    /**
     * Hands the agreement page to whichever app handles ACTION_VIEW for that URI.
     */
    private void openAgreement() {
        String url = "http://content.example/content/Leasing.html";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void showHelp()
    {
        hideKeyboard();
        isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideHelp()
    {
        isHelpShow = false;
        helpRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * The flag set here is recomputed at once by displayImage from ImageManager's stored path.
     */
    @Override
    public void refreshImages() {
        isUpdatedImage = true;
        displayImage();
    }

    @Override
    public void setHeaderTitle(String title) {

    }
    private void hideKeyboard()
    {
        // Any view's window token identifies the window to hide the keyboard from; vinEditText is
        // just the view used.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vinEditText.getWindowToken(), 0);
    }
}

/*
 * Shows a connection screen for the user's default car. It displays the stored phone number and
 * the car's licence number, and a WebView holds the EULA overlay. The login button calls
 * ServerManager.ituranConnect behind a loading dialog. Success moves to the SMS verification
 * fragment, and failure reveals an error panel that offers a support call or closing the activity.
 * mIsEulaOpen records whether the overlay is showing, so back() can close it first. A support call
 * needs CALL_PHONE, and onRequestCallPermissions calls openCall again.
 */
package com.talvitix.chevrolet.fragments.ituran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

public class IturanLoginFragment extends BaseFragment implements PermissionInterface
{
    TextView mAgreementTextView, phoneNumberTextView, carNumberTextView, approveTextView, callSupportTextView;
    /**
     * True only while the EULA overlay is visible; the agreement link, the close button and back()
     * keep it in step with the overlay.
     */
    boolean mIsEulaOpen = false;
    /**
     * Resolved once in onCreateView. sendRequest later parses its Id, so it must be set before the
     * login button is tapped.
     */
    CarDetail mCar;
    Context mContext;
    WebView eulaWebView;
    RelativeLayout loginRelativeLayout, eulaRelativeLayout, closeEulaRelativeLayout, backRelativeLayout, errorRelativeLayout;
    Activity mActivity;

    /**
     * Request code passed with the CALL_PHONE request in openCall.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.ituran_login, container, false);
        mActivity = getActivity();
        mContext = getActivity();

        //Get back button
        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        // Back closes the whole host activity, not just this fragment.
        backRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });

        //Phone number
        PersonalDetails user = UserManager.getExistingUser();
        phoneNumberTextView = (TextView) findViewById(R.id.phoneNumberTextView);
        // UserManager.getExistingUser must return a user here, since its PhoneNumber is read at
        // once.
        phoneNumberTextView.setText(user.PhoneNumber);

        //Car number
        mCar = (SharedData.getInstance().getObject("initData", InitResponse.class)).getCarById(SharedData.getInstance().getPrefString("default_car_id", ""));
        carNumberTextView = (TextView) findViewById(R.id.carNumberTextView);
        // The car is looked up from the cached "initData" object using the stored "default_car_id"
        // preference, with "" as the fallback id. The result is used directly, so a lookup that
        // finds no car would fail on this line.
        carNumberTextView.setText(mCar.licenceNumber);

        //Login button
        loginRelativeLayout = (RelativeLayout) findViewById(R.id.loginRelativeLayout);
        loginRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendRequest();
            }
        });

        mAgreementTextView = (TextView) findViewById(R.id.agreementTextView);
        mAgreementTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // eulaRelativeLayout is looked up further down, but this listener only runs on a
                // later tap, by which time the field is set.
                eulaRelativeLayout.setVisibility(View.VISIBLE);
                mIsEulaOpen = true;
            }

        });

        //WebView
        eulaWebView = (WebView) findViewById(R.id.eulaWebView);
        eulaWebView.loadUrl("http://app.example/content/eulaforIturan.html");

        //Eula Layout
        eulaRelativeLayout = (RelativeLayout) findViewById(R.id.eulaRelativeLayout);

        //Close EULA button
        closeEulaRelativeLayout = (RelativeLayout) findViewById(R.id.closeEulaRelativeLayout);
        closeEulaRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                eulaRelativeLayout.setVisibility(View.GONE);
                mIsEulaOpen = false;
            }

        });


        //Error message
        errorRelativeLayout = (RelativeLayout) findViewById(R.id.errorRelativeLayout);
        callSupportTextView = (TextView) findViewById(R.id.callSupportTextView);
        callSupportTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openCall();
            }
        });
        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Approving the error closes the activity, the same as the back button.
                getActivity().finish();
            }
        });


        return rootView;
    }

    private void openCall()
    {
        //check permission
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            // Without the permission, the call is skipped and only the request is made.
            // onRequestCallPermissions calls openCall again to place it.
            ActivityCompat.requestPermissions(getActivity(), new String[] {android.Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);
            return;
        }

        //call
        String uri = "tel:" + "035550000";
        // ACTION_CALL dials directly, without a confirmation screen, which is why the permission
        // check above is needed. A failure to start the call shows the general error.
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(uri));
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when it consumed back by closing the EULA overlay. Otherwise it returns false,
     * leaving back to the host.
     */
    @Override
    public boolean back()
    {
        //check if eula is open
        if (mIsEulaOpen)
        {
            eulaRelativeLayout.setVisibility(View.GONE);
            mIsEulaOpen = false;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shows the loading dialog, then sends the car id with an empty second argument. The callback
     * always hides the dialog before branching on the result code.
     */
    public void sendRequest()
    {
        //Display loading screen
        displayDialog(R.string.loading);

        // mCar.Id must be a numeric string; Integer.parseInt throws before any request is sent
        // otherwise.
        ServerManager.getInstance().ituranConnect(Integer.parseInt(mCar.Id), "", new HttpCallback()
        {
            @Override
            public void callback(int code, String message, String data)
            {
                //Hide loading screen
                hideDialog();

                //Display the next page
                if (code == Constants.ServerCodes.SUCCESS)
                {
                    displayFragment(Constants.FragmentTypes.ITURAN_SMS_VERIFICATION);
                }
                else
                {
                    // Any code other than SUCCESS shows the error panel, whose buttons offer a
                    // support call or closing the activity.
                    errorRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Left empty, so titles set through the base class do not change this screen.
     */
    @Override
    public void setHeaderTitle(String title)
    {
    }

    @Override
    public void onRequestCameraPermissions()
    {

    }

    /**
     * The only permission callback with behaviour; it retries the support call. The other
     * permission callbacks do nothing on this screen.
     */
    @Override
    public void onRequestCallPermissions()
    {
        openCall();
    }

    @Override
    public void onRequestStoragePermissions()
    {

    }

    @Override
    public void onRequestLocationPermissions()
    {

    }

    @Override
    public void onRequestPhonePermissions()
    {

    }
}

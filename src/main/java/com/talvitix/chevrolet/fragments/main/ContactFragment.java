/*
 * Offers two ways to reach support: a phone call to the support number and a browser view of the
 * website, plus a back row that pops the back stack. onCreateView shows
 * Constants.SUPPORT_CALL_NUMBER and wires the rows, and a call tap goes through callSupport. On
 * API 23 and up, callSupport asks for CALL_PHONE and stops if it is not yet granted. When the
 * grant arrives, the PermissionInterface callback onRequestCallPermissions runs callSupport again,
 * which now passes the check and places the call; the other permission callbacks do nothing here.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.utils.Constants;

/**
 * The ways to reach the company: a call to the support centre (after the CALL_PHONE grant) and
 * its website.
 */
public class ContactFragment extends BaseFragment implements PermissionInterface {

    /**
     * Request code handed to requestPermissions with the CALL_PHONE request.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;
    RelativeLayout mBackRelativeLayout;
    RelativeLayout mCallRelativeLayout;
    RelativeLayout mWebsiteRelativeLayout;
    TextView mSupportNumberTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact, container, false);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mSupportNumberTextView = (TextView) findViewById(R.id.supportNumberTextView);
        // The same constant is dialled in callSupport, so the number shown is the number called.
        mSupportNumberTextView.setText(Constants.SUPPORT_CALL_NUMBER);
        mCallRelativeLayout = (RelativeLayout) findViewById(R.id.callRelativeLayout);
        mCallRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSupport();
            }
        });
        mWebsiteRelativeLayout = (RelativeLayout) findViewById(R.id.websiteRelativeLayout);
        mWebsiteRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the website URI lets the system choose the app that opens it, and
                // this fragment stays on the back stack.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEBSITE_URL)));
            }
        });
        return rootView;
    }

    private void callSupport() {
        // Without the grant the call waits for onRequestCallPermissions, which MainActivity
        // invokes once the user allows it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);
                return;
            }
        }
        // Reached below API 23, where CALL_PHONE is granted at install, or once the runtime grant
        // is held; ACTION_CALL dials at once without stopping in the dialler.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Constants.SUPPORT_CALL_NUMBER));
        startActivity(callIntent);
    }

    @Override
    public void onRequestCallPermissions() {
        // Going back through callSupport checks the permission again before dialling instead of
        // assuming the grant.
        callSupport();
    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public boolean back() {
        // Returning false means this screen does not handle the back press itself, unlike
        // MessageFragment, which returns true after closing.
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

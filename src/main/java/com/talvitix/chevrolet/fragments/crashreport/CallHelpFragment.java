/*
 * Shows a screen of three tappable rows, each placing a phone call through an ACTION_CALL intent
 * to a fixed number, plus a call-center dialer whose number comes from the default car and depends
 * on weekday and hour. Every dial method first checks the CALL_PHONE runtime permission on API
 * levels above 22. When the permission is missing, the method records the wanted call in callType
 * and asks the activity for the permission instead of dialing. When the PermissionInterface
 * callback onRequestCallPermissions arrives, the switch on callType re-runs the matching dial
 * method, which then checks the permission again before calling. Most other overrides are empty or
 * return fixed values.
 */
package com.talvitix.chevrolet.fragments.crashreport;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.CrashFlowBaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.Calendar;

public class CallHelpFragment extends CrashFlowBaseFragment implements PermissionInterface {
    private RelativeLayout mFireRelativeLayout;
    private RelativeLayout mMdaRelativeLayout;
    /**
     * Request code sent with every CALL_PHONE request from this screen; all four dial methods
     * share it, so the pending call is told apart by callType rather than by the code.
     */
    private static final int HELP_PHONE_CALL_PERMISSION_REQUEST = 60;
    private RelativeLayout mPoliceRelativeLayout;

    /**
     * Remembers which dial method asked for permission: 1 dialCallCenter, 2 dialMDA, 3 dialPolice,
     * 4 dialFireFighter. It starts at -1, which matches no case in onRequestCallPermissions, so a
     * callback before any tap dials nothing.
     */
    private int callType = -1;

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.crash_call_help, container, false);

        // Each row's listener only calls its dial method; the permission check and any deferred
        // call happen inside that method.
        mFireRelativeLayout = (RelativeLayout) findViewById(R.id.fireRelativeLayout);
        mFireRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialFireFighter();
            }
        });

        mMdaRelativeLayout = (RelativeLayout) findViewById(R.id.mdaRelativeLayout);
        mMdaRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialMDA();
            }
        });

        mPoliceRelativeLayout = (RelativeLayout) findViewById(R.id.policeRelativeLayout);
        mPoliceRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPolice();
            }
        });

        refreshActionbar(1);
        hideSoftKeyboard(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionIndicator(1);
        setHeaderTitle(getString(R.string.casualties_n_witnesses));
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void enableMyCar(boolean enabled) {

    }

    @Override
    public void openDrawer() {

    }

    @Override
    public boolean shouldProceed() {
        return true;
    }

    @Override
    public void requestCameraPermission() {

    }

    @Override
    public void saveSignature() {

    }

    private void dialCallCenter() {
        // Runtime permissions exist only above Lollipop MR1 (API 22); on older devices the else
        // branch dials straight away because the permission was granted at install time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callType = 1;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, HELP_PHONE_CALL_PERMISSION_REQUEST);
        } else {
            // Reads the cached init response stored under "initData" and takes its default car,
            // whose four call-center fields supply the number dialed below.
            CarDetail defaultCar = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
            Intent intent = new Intent(Intent.ACTION_CALL);
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int time = calendar.get(Calendar.HOUR_OF_DAY);
            // Friday and Saturday use the weekend number, other days dial by shift
            if (day != Calendar.FRIDAY && day != Calendar.SATURDAY) {
                if (time >= 8 && time < 18) {
                    intent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_shift1));
                } else if (time >= 18 && time < 23) {
                    intent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_shift2));
                } else {
                    intent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_shift3));
                }
            } else {
                intent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_weekend));
            }
            startActivity(intent);

        }

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public void refreshImages() {

    }

    private void dialMDA() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callType = 2;
            // No call is placed on this path; once the permission callback arrives,
            // onRequestCallPermissions calls dialMDA again through the stored callType 2.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    HELP_PHONE_CALL_PERMISSION_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:101"));
            startActivity(intent);
        }
    }

    private void dialPolice() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callType = 3;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    HELP_PHONE_CALL_PERMISSION_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:100"));
            startActivity(intent);
        }
    }

    private void dialFireFighter() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callType = 4;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    HELP_PHONE_CALL_PERMISSION_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:102"));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestCallPermissions() {
        // Replays the dial method recorded before the permission request; each of them checks the
        // permission again, so if it is still not granted the request is simply made once more.
        switch (callType) {
            case 1: {
                dialCallCenter();
                break;
            }
            case 2: {
                dialMDA();
                break;
            }
            case 3: {
                dialPolice();
                break;
            }
            case 4: {
                dialFireFighter();
                break;
            }
        }
    }

}

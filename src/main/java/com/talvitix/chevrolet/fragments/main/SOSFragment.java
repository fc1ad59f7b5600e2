/*
 * Emergency screen with a rotating SOS button and three buttons that dial fixed numbers. The SOS
 * button sends the current address, location and time to the server, then dials a call centre
 * whatever the reply was. Before calling, each dial method checks CALL_PHONE on API levels above
 * 22. If the permission is missing, it saves its code in callType and requests the permission.
 * onRequestCallPermissions later runs the same dial method again. The call-centre number comes
 * from the default car in the shared init data and depends on the weekday and hour.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.Calendar;

public class SOSFragment extends BaseFragment
        implements PermissionInterface {

    private RelativeLayout mBackRelativeLayout;
    private RelativeLayout mSosRelativeLayout;
    private ImageView mSosCircleImageView;
    private RelativeLayout mFireRelativeLayout;
    private RelativeLayout mMdaRelativeLayout;
    private RelativeLayout mPoliceRelativeLayout;

    /**
     * Request code passed with each CALL_PHONE permission request from the dial methods.
     */
    private final static int PHONE_CALL_PERMISSION_REQUEST = 50;

    /**
     * 1=call center
     * 2=fire fighter
     * 3=mda
     * 4=police
     */
    private int callType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sos, container, false);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mSosRelativeLayout = (RelativeLayout) findViewById(R.id.sosRelativeLayout);
        mSosRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSOS();
            }
        });

        mSosCircleImageView = (ImageView) findViewById(R.id.sosCircleImageView);
        // The rotation starts once, when the view is created.
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.sos_circle_rotation);
        mSosCircleImageView.startAnimation(rotate);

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

        changeAddressEnabled(true);
        return rootView;
    }

    /**
     * Address, coordinates and DateUtils' current time are sent together, and a loading dialog
     * stays up until the callback runs.
     */
    public void sendSOS() {
        displayDialog(R.string.loading);

        ServerManager.getInstance().sosCall(getCurrentAddress()
                , getCurrentLocationLatLong()
                , DateUtils.getCurrentTime()
                , new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorMsg, String data) {
                hideDialog();
                // 100 means the request succeeded
                if (errorCode == Constants.ServerCodes.SUCCESS) {
                    try {
                        Toast.makeText(getActivity(),
                                R.string.success_service_call,
                                Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {

                    }
                } else {
                    displayErrorDialog();
                }
                // Runs after both success and error, so a failed server report still puts the user
                // through to the call centre.
                dialCallCenter();
            }
        });
    }

    private void dialCallCenter() {
        // Only API levels above LOLLIPOP_MR1 (22) grant this permission at run time, so older
        // devices skip the check and call straight away.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Remembers that the call centre was wanted and returns without calling;
            // onRequestCallPermissions calls this method again later.
            callType = 1;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    PHONE_CALL_PERMISSION_REQUEST);

            return;
        }

        // The numbers come from the InitResponse saved under "initData" and its default car.
        CarDetail defaultCar = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();

        Intent callIntent = new Intent(Intent.ACTION_CALL);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Friday and Saturday always use the weekend number. On other days, hours 8–17 use shift1,
        // 18–22 use shift2, and 23 or 0–7 use shift3. For example, Tuesday at 23:30 gives hour 23
        // and shift3, and Friday at 10:00 gives the weekend number.
        if (day == Calendar.FRIDAY || day == Calendar.SATURDAY) {
            callIntent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_weekend));
        } else {
            if (hour >= 8 && hour < 18) {
                callIntent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_shift1));
            } else if (hour >= 18 && hour < 23) {
                callIntent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_shift2));
            } else {
                callIntent.setData(Uri.parse("tel:" + defaultCar.Call_center_phone_shift3));
            }
        }

        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is needed.
        startActivity(callIntent);
    }

    private void dialFireFighter() {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            callType = 2;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    PHONE_CALL_PERMISSION_REQUEST);

            return;
        }

        // Same permission handling as dialCallCenter, but with a fixed number and no lookup of
        // shared data.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:102"));
        startActivity(callIntent);
    }

    private void dialMDA() {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            callType = 3;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    PHONE_CALL_PERMISSION_REQUEST);

            return;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:101"));
        startActivity(callIntent);
    }

    private void dialPolice() {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && ActivityCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            callType = 4;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    PHONE_CALL_PERMISSION_REQUEST);

            return;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:100"));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPhonePermissions() {

    }

    /**
     * Replays the dial method that was stopped, based on callType. Each dial method checks the
     * permission again, so if it is still not granted another request is made. A callType of -1 or
     * any other value matches no case and does nothing.
     */
    @Override
    public void onRequestCallPermissions() {
        switch (callType) {
            case 1:
                dialCallCenter();
                break;
            case 2:
                dialFireFighter();
                break;
            case 3:
                dialMDA();
                break;
            case 4:
                dialPolice();
                break;
        }
    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

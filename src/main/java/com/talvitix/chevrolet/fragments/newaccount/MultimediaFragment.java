/*
 * Scans a QR code with the back camera to link a multimedia unit to the user's default car. Each
 * decoded code is parsed as JSON for AAGDeviceID, VersionID and FBToken. The first code with all
 * three non-empty stops the camera and sends them, with the car's ID, to the server; success shows
 * a confirmation overlay. The connect_multimedia argument picks between two modes. When true, the
 * skip button is hidden and back, the back button and confirmation all finish the host activity.
 * When false, back pops the fragment, and skip or confirmation bring up MainActivity. The camera
 * reader is released in onPause and restarted in onResume, and a permission result recreates the
 * fragment.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.Barcode.QRDataListener;
import com.talvitix.chevrolet.Barcode.QREader;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class MultimediaFragment extends BaseFragment implements PermissionInterface {

    Context mContext;
    RelativeLayout skipButton;
    RelativeLayout callReceivedRelativeLayout;
    RelativeLayout receivedOkRelativeLayout;
    RelativeLayout mBackRelativeLayout;

    private TextView text;
    private SurfaceView mySurfaceView;
    private QREader qrReader;

    private static final String cameraPerm = Manifest.permission.CAMERA;

    boolean hasCameraPermission = false;
    /**
     * Set from the "connect_multimedia" argument. It stays false when no arguments bundle is
     * given.
     */
    boolean mIsConnectMultimedia = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multimedia, container, false);
        mContext = getActivity();

        Bundle args = getArguments();
        if(args != null)
            mIsConnectMultimedia = args.getBoolean("connect_multimedia",false);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In connect mode there is no earlier fragment to return to here, so the activity
                // is finished instead.
                if(mIsConnectMultimedia)
                {
                    getActivity().finish();
                }
                else
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        // In connect mode skipping is not offered, so the button is hidden and gets no listener.
        if(mIsConnectMultimedia)
        {
            skipButton.setVisibility(View.GONE);
        }
        else
        {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(getActivity(),MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    getActivity().finish();
                }
            });
        }

        // Permission is read once, at creation. qrReader is built only when this flag is true, and
        // onPause and onResume rely on the flag.
        hasCameraPermission = ActivityCompat.checkSelfPermission(getActivity(), cameraPerm) == PackageManager.PERMISSION_GRANTED;

        text = (TextView) findViewById(R.id.code_info);

        // Declared final so the click listener can relabel it.
        final Button stateBtn = (Button) findViewById(R.id.btn_start_stop);
        stateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles scanning and relabels the button with the opposite action. Without the
                // camera permission there is no reader to toggle.
                if (qrReader == null)
                    return;
                if (qrReader.isCameraRunning()) {
                    stateBtn.setText("Start QREader");
                    qrReader.stop();
                } else {
                    stateBtn.setText("Stop QREader");
                    qrReader.start();
                }
            }
        });
        stateBtn.setVisibility(View.VISIBLE);

        Button restartActivityBtn = (Button) findViewById(R.id.btn_restart_activity);
        restartActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Recreating the fragment reruns onCreateView, which rereads the permission and
               // builds the reader if it is now granted.
               restartFragment();
            }
        });

        // The surface must be found before setupQREader, which hands it and its current size to
        // the reader builder.
        mySurfaceView = (SurfaceView) findViewById(R.id.camera_view);
        // Init QREader
        if (hasCameraPermission) {
            setupQREader();
        } else {
            // Without permission no reader is built. Once permission is granted,
            // onRequestCameraPermissions restarts the fragment.
            requestCameraPermission();
        }


        callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        receivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.receivedOkRelativeLayout);
        receivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Mirrors the back button: connect mode finishes the activity, and otherwise
                // MainActivity is shown and this activity finishes.
                if(mIsConnectMultimedia)
                {
                    getActivity().finish();
                }
                else
                {
                    Intent mainIntent = new Intent(getActivity(),MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    getActivity().finish();
                }
            }
        });

        return rootView;
    }

    /**
     * Pops this fragment and displays fragment 68 with the same arguments. That reruns
     * onCreateView and its permission check.
     */
    void restartFragment()
    {
        getActivity().getSupportFragmentManager().popBackStack();
        displayFragment(Constants.FragmentTypes.MULTIMEDIA, getArguments());
    }

    void setupQREader() {
        // Init qrReader with a callback when detecting a qr Code
        qrReader = new QREader.Builder(mContext, mySurfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {
                // Posting through the text view runs the parsing, the camera stop and the server
                // request from the main thread's queue.
                text.post(new Runnable() {
                    @Override public void run() {
                        try
                        {
                            JSONObject jsonrootobject = new JSONObject(data);
                            // JSONObject.getString throws JSONException when a key is missing, so
                            // codes lacking any of the three keys go to the catch and are skipped.
                            final String AAGDeviceID = jsonrootobject.getString("AAGDeviceID");
                            final String  VersionID = jsonrootobject.getString("VersionID");
                            final String  FBToken = jsonrootobject.getString("FBToken");
                            if(AAGDeviceID != null && VersionID != null && FBToken != null)
                            {
                                // Empty values are also ignored, and the camera keeps scanning for
                                // another code. A code read before an earlier one stopped the
                                // camera is ignored too.
                                if(!AAGDeviceID.equals("") && !VersionID.equals("") && !FBToken.equals("") && qrReader.isCameraRunning())
                                {
                                    // Stopping first makes later detections fail the
                                    // isCameraRunning check, so one scanned code sends one
                                    // request.
                                    qrReader.stop();
                                    connectMultimedia(FBToken,AAGDeviceID,VersionID);
                                }
                            }
                        } catch (JSONException e)
                        {
                            // Codes that are not valid JSON, or lack a key, are only logged, and
                            // the camera keeps scanning.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).facing(Camera.CameraInfo.CAMERA_FACING_BACK).enableAutofocus(true).height(mySurfaceView.getHeight()).width(mySurfaceView.getWidth()).build();
    }

    private void connectMultimedia(String FBToken, String AAGDeviceID, String VersionID)
    {
        // The progress dialog covers the request, and the callback hides it on both outcomes.
        DialogHelper.getInstance().showProgressDialog();
        SharedData sharedData = SharedData.getInstance();
        InitResponse initResponse = sharedData.getObject("initData", InitResponse.class);

        // The default car's Id is a string parsed to int. A non-numeric Id throws
        // NumberFormatException.
        String vehicleID = initResponse.getDefaultCar().Id;
        ServerManager.getInstance().connectMultimedia(Integer.parseInt(vehicleID), FBToken, AAGDeviceID, VersionID, new HttpCallback() {
            @Override
            public void callback(int statusCode, String message, String data) {
                DialogHelper.getInstance().hideDialog();
                if(statusCode == Constants.ServerCodes.SUCCESS)
                {
                    callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // After a failure the camera stays stopped. The restart button, or a pause and
                    // resume, starts scanning again.
                    displayErrorDialog();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag set at creation guards this, because qrReader exists only when permission was
        // granted then.
        if (hasCameraPermission) {
            // Clean up qrReader
            qrReader.releaseAndCleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the release in onPause, so each resume rebuilds the camera on the same
        // surface.
        if (hasCameraPermission) {
            // Init and Start with SurfaceView
            qrReader.initAndStart(mySurfaceView);
        }
    }

    // Call Backs (Permission)
    // -----------------------
    @Override
    public void onRequestCameraPermissions() {
        // Recreates the fragment so the new permission state is read and the reader is built.
        restartFragment();
    }

    @Override
    public boolean back()
    {
        // In connect mode back finishes the activity and returns true. Otherwise it returns false.
        if(mIsConnectMultimedia)
        {
            getActivity().finish();
            return true;
        }

        return false;
    }

    @Override
    public void onRequestCallPermissions() {
        //  EMPTY
    }

    @Override
    public void onRequestLocationPermissions() {
        //  EMPTY
    }

    @Override
    public void onRequestPhonePermissions() {
        //  EMPTY
    }

    @Override
    public void onRequestStoragePermissions() {
        //  EMPTY
    }

    @Override
    public void setHeaderTitle(String title)
    {

    }
}

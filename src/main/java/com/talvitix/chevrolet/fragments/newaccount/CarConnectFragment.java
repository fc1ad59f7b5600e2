/*
 * Lets the user enter a car number, checks it with the server and routes the result. An unknown
 * car or a failed request shows an error panel. A car already owned by the signed-in user closes
 * the activity with a success toast, and any other car moves on to the driver-type screen with its
 * carID. The field starts with the saved car number, and the keyboard's Done action and the add
 * button run the same check. Two help views place a phone call, first asking for the call
 * permission on newer Android versions.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.models.CarCheck;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

public class CarConnectFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener,ImagesInterface,PermissionInterface {
    /**
     * Request code that openCall passes with its phone-call permission request.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 60;
    RelativeLayout backButton;
    RelativeLayout addCarRelativeLayout;
    EditText carNumberEditText;
    LinearLayout mNeedHelpLinearLayout;
    RelativeLayout mRelativeLayoutError;
    TextView approveTextView;
    TextView mContactServiceTextView;
    Context mContext;
    /**
     * Set from the "add_car" argument; it only decides whether the back button is shown and wired
     * to finish the activity.
     */
    boolean mIsAddCar = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_connect, container, false);
        mContext = getActivity();
        // With no arguments, or no "add_car" key, mIsAddCar stays false and no back listener is
        // attached.
        if(getArguments()==null)
            mIsAddCar = false;
        else
            mIsAddCar = getArguments().getBoolean("add_car",false);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        if (mIsAddCar) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        // Prefills the field with the car number stored under "car_number", if one was saved.
        String carNumber = SharedData.getInstance().getPrefString("car_number", "");
        carNumberEditText = (EditText)findViewById(R.id.carNumberEditText);
        carNumberEditText.setText(carNumber);
        carNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; other actions return false so the editor's
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    LaunchAddCar();
                    return true;
                }
                return false;
            }
        });
        addCarRelativeLayout = (RelativeLayout)findViewById(R.id.addCarRelativeLayout);
        addCarRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                LaunchAddCar();

            }
        });
        mNeedHelpLinearLayout = (LinearLayout) findViewById(R.id.needHelpLinearLayout);
        mNeedHelpLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCall();
            }
        });
        // Error panel shared by a failed request and an unknown car; the approve text only hides
        // it again.
        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.RelativeLayoutError);
        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRelativeLayoutError.setVisibility(View.GONE);
            }
        });
        mContactServiceTextView = (TextView) findViewById(R.id.callSupportTextView);
        mContactServiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  openCall();
            }
        });
        return rootView;
    }

    /**
     * Uses the field's window token, so it works only while the view is attached.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                carNumberEditText.getWindowToken(), 0);
    }

    /**
     * An empty field gets an inline error and nothing is sent. Otherwise a loading dialog stays up
     * until the server callback, which hides it before branching on the result code.
     */
    private void LaunchAddCar(){
        final String carNumber = carNumberEditText.getText().toString();
        if(carNumber.length()==0){
            carNumberEditText.setError(getResources().getString(R.string.missing_valid_car_number));
            return;
        }

        displayDialog(R.string.loading);
        ServerManager.getInstance().carCheck(carNumber, new HttpCallback() {
            @Override
            public void callback(int code, String error, String data) {
                hideDialog();
                if (code == Constants.ServerCodes.SUCCESS){
                   // The cached init data holds the signed-in user's Id as a string, parsed to
                   // compare with carCheck.ownerID. For example, Id "42" and ownerID 42 means the
                   // user already owns this car.
                   final InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                   final CarCheck carCheck = SingletonGson.getInstance().fromJson(data, CarCheck.class);
                   // A carID of 0 means the server found no such car, shown with the same panel as
                   // a failed request.
                   if(carCheck.carID==0){
                       mRelativeLayoutError.setVisibility(View.VISIBLE);

                   }else {
                       if(carCheck.ownerID==Integer.parseInt(initResponse.vwUserDetail.Id)){
                           Toast.makeText(mContext,getString(R.string.process_success),Toast.LENGTH_SHORT).show();
                           getActivity().finish();
                       }
                       else {
                           // The car belongs to someone else, so its carID goes on to the
                           // driver-type screen, which reads it under the same key.
                           Bundle bundle = new Bundle();
                           bundle.putInt("carID",carCheck.carID);
                           displayFragment(Constants.FragmentTypes.DRIVER_TYPE, bundle);
                       }

                   }
                }else{
                    mRelativeLayoutError.setVisibility(View.VISIBLE);
                }
            }


        });
    }
    private void openCall() {
        // The runtime check applies only above API 22. When the permission is missing, the request
        // is sent and no call is placed now; the call happens only if openCall runs again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);
            return;
        }
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:035550100")));
    }
    @Override
    public void onRequestStoragePermissions(){}
    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {}

    @Override
    public void onRequestCallPermissions() {
        // Re-enters openCall, which places the call if the permission is now granted and otherwise
        // asks again.
        openCall();
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void refreshImages() {

    }
}

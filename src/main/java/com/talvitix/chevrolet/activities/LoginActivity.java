/*
 * Collects a phone number and a car number, checks them and sends them to the server through
 * ServerManager together with a device id generated per attempt. On success it stores the phone
 * number through UserManager, saves the car number in SharedData and moves on to
 * SmsVerificationActivity. A wrong-app-source reply shows a blocking dialog that closes the
 * activity, and any other reply reveals an inline error panel. The support entry points place a
 * phone call, requesting CALL_PHONE first and retrying from onRequestPermissionsResult once it is
 * granted.
 */
package com.talvitix.chevrolet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.UUID;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    /**
     * A grant under this request code retries handleLogin.
     */
    private static final int READ_PHONE_STATE_REQUEST = 10;
    /**
     * Passed by openCall when asking for CALL_PHONE; a grant under this code retries openCall.
     */
    private static final int CALL_PHONE_REQUEST = 20;

    EditText phoneNumberEditText;
    EditText carNumberEditText;
    TextView approveTextView;

    RelativeLayout login;
    LinearLayout loginLayout;

    private String mPhoneNumberStr;
    private String mCarNumberStr;
    private Context mContext;

    RelativeLayout mRelativeLayoutError;

    TextView mContactServiceTextView;

    LinearLayout mNeedHelpLinearLayout;

    ImageView mBuyImageView;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        DialogHelper.init(this);

        mContext = this;

        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        // Blue stroke while the field is focused, gray background once it loses focus; the car
        // number field follows the same rule.
        phoneNumberEditText.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneNumberEditText.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                } else {
                    phoneNumberEditText.setBackgroundResource(R.drawable.gray_round_corner_login);
                }
            }
        });

        carNumberEditText = (EditText) findViewById(R.id.carNumberEditText);

        carNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done IME action submits; returning false for other actions leaves them
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handleLogin();
                    return true;
                }
                return false;
            }
        });

        carNumberEditText.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    carNumberEditText.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                } else {
                    carNumberEditText.setBackgroundResource(R.drawable.gray_round_corner_login);
                }
            }
        });

        login = (RelativeLayout) findViewById(R.id.loginRelativeLayout);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                handleLogin();
            }
        });

        // A message passed in by the launching screen is shown in an alert and then removed from
        // this activity's intent.
        if (getIntent().hasExtra("msg")) {
            String message = getIntent().getStringExtra("msg");
            getIntent().removeExtra("msg");

            DialogHelper.getInstance().showAlertDialog(message);
        }

        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.RelativeLayoutError);

        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses the inline error panel that failed logins reveal.
                mRelativeLayoutError.setVisibility(View.GONE);
            }
        });

        mContactServiceTextView = (TextView) findViewById(R.id.callSupportTextView);
        mContactServiceTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCall();
            }
        });


        mNeedHelpLinearLayout = (LinearLayout) findViewById(R.id.needHelpLinearLayout);
        mNeedHelpLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCall();
            }
        });

        // The tracker comes from the application object, so sendScreenName must run after this
        // assignment.
        mTracker = ((CarLeasingApplication) getApplication()).getDefaultTracker();
        sendScreenName();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The phone field's window token stands for the whole window, so this closes the keyboard
        // whichever field has focus.
        imm.hideSoftInputFromWindow(phoneNumberEditText.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each case retries the action that triggered the request; a denied or cancelled request,
        // which yields an empty grantResults, does nothing.
        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    handleLogin();
                }

                return;
            }

            case CALL_PHONE_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCall();
                }

                return;
            }

        }
    }

    private void handleLogin() {

        mPhoneNumberStr = phoneNumberEditText.getText().toString();
        // The phone number must be exactly 10 characters: an empty entry gets missing_valid_phone,
        // a 9-character one gets no_valid_phone. Only the length is checked, not that the
        // characters are digits.
        if (mPhoneNumberStr.length() == 0) {
            phoneNumberEditText.setError(getResources().getString(R.string.missing_valid_phone));
            return;
        } else if (mPhoneNumberStr.length() != 10) {
            phoneNumberEditText.setError(getResources().getString(R.string.no_valid_phone));
            return;
        }

        mCarNumberStr = carNumberEditText.getText().toString();
        // The car number only has to be non-empty.
        if (mCarNumberStr.length() == 0) {
            carNumberEditText.setError(getResources().getString(R.string.missing_car_number));
            return;
        }

        DialogHelper.getInstance().showProgressDialog();

        // A new random UUID is made on every attempt and saved before the request is sent, so even
        // a failed attempt replaces the stored device_id.
        String deviceId = UUID.randomUUID().toString();

        SharedData.getInstance().setPrefString("device_id", deviceId);

        ServerManager.getInstance().login(mPhoneNumberStr, mCarNumberStr, deviceId, new HttpCallback() {
            @Override
            public void callback(int responseCode, String errorMessage, String data) {
                if (responseCode == Constants.ServerCodes.SUCCESS) {

                    // Only the phone number is set on the new PersonalDetails before it is stored;
                    // its other fields keep their defaults.
                    PersonalDetails personalDetails = new PersonalDetails();
                    personalDetails.PhoneNumber = mPhoneNumberStr;
                    UserManager.storeUser(personalDetails);

                    SharedData.getInstance().setPrefString("car_number", mCarNumberStr);

                    DialogHelper.getInstance().hideDialog();

                    // finish removes the login screen from the back stack, so back from SMS
                    // verification does not return here.
                    Intent intent = new Intent(getBaseContext(), SmsVerificationActivity.class);
                    startActivity(intent);
                    finish();
                } else if (responseCode == Constants.ServerCodes.WRONG_APP_SOURCE) {

                    DialogHelper.getInstance().hideDialog();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Falls back to the generic error text when the server sends no message.
                    if(errorMessage!=null&&errorMessage.length()>0)
                        builder.setMessage(errorMessage);
                    else
                        builder.setMessage(R.string.general_error);

                    builder.setTitle("");
                    builder.setPositiveButton(R.string.accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    // Accepting closes the login screen as well as the dialog.
                                    finish();
                                }
                            });

                    Dialog dialog = builder.create();
                    // Neither back nor an outside touch closes it, so the accept button is the
                    // only way out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    try {
                        // show() may throw if the activity window is gone by the time the reply
                        // arrives; the exception is printed and ignored.
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Every other response code reveals the inline error panel; exceptions here
                    // are swallowed for the same late-reply case.
                    try{
                        DialogHelper.getInstance().hideDialog();
                        mRelativeLayoutError.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex){

                    }
                }
            }
        });

    }

    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void openServiceMail(){

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mContext.getString(R.string.support_email),  mContext.getString(R.string.shmulik_email) });

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.support_subject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getString(R.string.support_body));

        startActivity(emailIntent);
    }

    private void openCall() {

        // Without CALL_PHONE the permission is requested and the method returns;
        // onRequestPermissionsResult calls openCall again on grant.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        CALL_PHONE_REQUEST);
            return;
        }

        // ACTION_CALL dials straight away without the dialer's confirmation, which is why
        // CALL_PHONE is checked first; if no activity handles it, the exception is ignored.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:035550123"));
        try {
            startActivity(intent);
        } catch (Exception ex) {
        }

    }

    private void openWebsite() {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carleasing.example/"));
        startActivity(i);
    }

    private void sendScreenName() {
        // The screen name is the fixed TAG string rather than one derived from the class at
        // runtime.
        String name = TAG;

        Log.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}

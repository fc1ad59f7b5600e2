/*
 * Collects a code typed one character per field across five pin fields and sends it to the server
 * with the stored user's licence, phone and email plus the saved device id. A successful check
 * starts a second init request, and only when that succeeds does the flow open EulaActivity and
 * finish. Each field has a text watcher linked to its neighbours and a focus listener that toggles
 * a placeholder icon over it. A resend link repeats the login request. Permission results re-enter
 * the call, verify or resend actions by request code, so a granted permission continues what the
 * user started.
 */
package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.FontAwesomeTextView;
import com.talvitix.chevrolet.views.pinview.PinViewTextWatcherListener;

public class SmsVerificationActivity extends AppCompatActivity {

    /**
     * Request codes routed by onRequestPermissionsResult; a granted result reruns the action tied
     * to that code.
     */
    private static final int READ_PHONE_STATE_SMS_REQUEST = 20;
    private static final int READ_PHONE_STATE_REQUEST = 10;
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;
    EditText mPin1EditText;
    EditText mPin2EditText;
    EditText mPin3EditText;
    EditText mPin4EditText;
    EditText mPin5EditText;

    /**
     * Placeholder icons, one per pin field, shown over a field only while it is empty and
     * unfocused.
     */
    FontAwesomeTextView pin1FontAwesomeTextView;
    FontAwesomeTextView pin2FontAwesomeTextView;
    FontAwesomeTextView pin3FontAwesomeTextView;
    FontAwesomeTextView pin4FontAwesomeTextView;
    FontAwesomeTextView pin5FontAwesomeTextView;
    RelativeLayout mSubmitRelativeLayout;
    RelativeLayout mOkRelativeLayout;
    TextView mSubmitTextView;
    LinearLayout mResendSmsLinearLayout;
    TextView mResendSmsTextView;
    ImageView mResendSmsImageView;
    /**
     * Holds this activity so the server callbacks can build a Toast and read strings without
     * naming the outer class.
     */
    Context mContext;
    /**
     * Error panel shown when verification is rejected; tapping approveTextView hides it again.
     */
    RelativeLayout mRelativeLayoutError;
    TextView mContactServiceTextView;
    Button mOkButton;
    TextView approveTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_verification);
        // Registers this activity with DialogHelper ahead of the progress and alert dialogs the
        // handlers show through getInstance().
        DialogHelper.init(this);
        mContext = this;
        mPin1EditText = (EditText) findViewById(R.id.pin1editText);

        mPin2EditText = (EditText) findViewById(R.id.pin2editText);

        mPin3EditText = (EditText) findViewById(R.id.pin3editText);

        mPin4EditText = (EditText) findViewById(R.id.pin4editText);

        mPin5EditText = (EditText) findViewById(R.id.pin5editText);

        pin1FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin1FontAwesomeTextView);
        pin2FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin2FontAwesomeTextView);
        pin3FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin3FontAwesomeTextView);
        pin4FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin4FontAwesomeTextView);
        pin5FontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.pin5FontAwesomeTextView);

        // Each watcher gets the previous field, its own field, the next field and its icon; the
        // first has no previous field and the last has no next field, so both ends pass null.
        mPin1EditText.addTextChangedListener(new PinViewTextWatcherListener(this, null, mPin1EditText, mPin2EditText, pin1FontAwesomeTextView));
        mPin2EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin1EditText, mPin2EditText, mPin3EditText, pin2FontAwesomeTextView));
        mPin3EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin2EditText, mPin3EditText, mPin4EditText, pin3FontAwesomeTextView));
        mPin4EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin3EditText, mPin4EditText, mPin5EditText, pin4FontAwesomeTextView));
        mPin5EditText.addTextChangedListener(new PinViewTextWatcherListener(this, mPin4EditText, mPin5EditText, null, pin5FontAwesomeTextView));

        // A focused field always hides its icon; on losing focus the icon returns only if the
        // field is still empty, so a filled field keeps its icon hidden. Fields 2 to 5 repeat this
        // pattern.
        mPin1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin1FontAwesomeTextView.setVisibility(View.GONE);
                } else {
                    if (mPin1EditText.getText().toString().length() == 0) {
                        pin1FontAwesomeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPin2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin2FontAwesomeTextView.setVisibility(View.GONE);
                } else {
                    if (mPin2EditText.getText().toString().length() == 0) {
                        pin2FontAwesomeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPin3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin3FontAwesomeTextView.setVisibility(View.GONE);
                } else {
                    if (mPin3EditText.getText().toString().length() == 0) {
                        pin3FontAwesomeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPin4EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin4FontAwesomeTextView.setVisibility(View.GONE);
                } else {
                    if (mPin4EditText.getText().toString().length() == 0) {
                        pin4FontAwesomeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPin5EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin5FontAwesomeTextView.setVisibility(View.GONE);
                } else {
                    if (mPin5EditText.getText().toString().length() == 0) {
                        pin5FontAwesomeTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mSubmitRelativeLayout = (RelativeLayout) findViewById(R.id.submitRelativeLayout);
        // The keyboard is hidden before verifying, so it is out of the way of the progress dialog
        // and any error field.
        mSubmitRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handleSMSVerification();
            }
        });

        // Pressing Done on the last field acts like the submit button; returning true consumes
        // that action, while any other action returns false and keeps default handling.
        mPin5EditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handleSMSVerification();
                    return true;
                }
                return false;
            }
        });


        mResendSmsLinearLayout = (LinearLayout) findViewById(R.id.resendSmsLinearLayout);
        // Disabled while the screen is set up and enabled again at the end of onCreate, so it is
        // usable by the time onCreate returns.
        mResendSmsLinearLayout.setEnabled(false);
        mResendSmsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handleResendSMS();
            }
        });

        mOkRelativeLayout = (RelativeLayout) findViewById(R.id.okRelativeLayout);
        mRelativeLayoutError = (RelativeLayout) findViewById(R.id.RelativeLayoutError);
        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only the error panel; the pin fields keep what was typed.
                mRelativeLayoutError.setVisibility(View.GONE);
            }
        });

        mContactServiceTextView = (TextView) findViewById(R.id.callSupportTextView);
        mContactServiceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCall();
            }
        });


        // Focuses the first field and asks for the soft keyboard so typing can start at once.
        enablePins();
        mResendSmsLinearLayout.setClickable(true);
        mResendSmsLinearLayout.setEnabled(true);

    }

    /**
     * Runtime permission is needed only above LOLLIPOP_MR1 (API 22). Without CALL_PHONE the
     * request's result comes back with PHONE_CALL_PERMISSION_REQUEST, and
     * onRequestPermissionsResult calls this method again, now taking the else branch; a denial
     * does nothing.
     */
    private void openCall() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ActivityCompat.checkSelfPermission(SmsVerificationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SmsVerificationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);
        } else {
            // ACTION_CALL places the call directly instead of opening the dialer with the number
            // filled in.
            Uri uri = Uri.parse("tel:" + "035550100");
            startActivity(new Intent(Intent.ACTION_CALL, uri));
        }
    }


    /**
     * Builds an email with two recipients, a subject and a body, all taken from string resources.
     */
    private void openServiceMail() {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.support_email), mContext.getString(R.string.shmulik_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.support_subject));
        intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.support_body));
        startActivity(intent);

    }

    /**
     * Returns null if any field is empty, otherwise the fields joined in order:
     * "1","2","3","4","5" gives "12345". Only emptiness is checked, so a field holding two
     * characters makes a longer key.
     */
    private String getKey() {
        if (mPin1EditText.getText().toString().length() == 0 || mPin2EditText.getText().toString().length() == 0 || mPin3EditText.getText().toString().length() == 0 || mPin4EditText.getText().toString().length() == 0 || mPin5EditText.getText().toString().length() == 0) {
            return null;
        }
        String value = mPin1EditText.getText().toString();
        value += mPin2EditText.getText().toString();
        value += mPin3EditText.getText().toString();
        value += mPin4EditText.getText().toString();
        value += mPin5EditText.getText().toString();
        return value;
    }

    private void enablePins() {
        mPin1EditText.setEnabled(true);
        mPin1EditText.requestFocus();
        mPin2EditText.setEnabled(true);
        mPin3EditText.setEnabled(true);
        mPin4EditText.setEnabled(true);
        mPin5EditText.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPin1EditText, 0);

    }

    /**
     * All views in a window share one window token, so using the last field's token hides the
     * keyboard whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPin5EditText.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty grantResults means the request was interrupted. Any result other than a grant
        // falls through and nothing is retried.
        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    handleResendSMS();

                }
                break;
            }

            case READ_PHONE_STATE_SMS_REQUEST: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    handleSMSVerification();

                }
                break;
            }

            case PHONE_CALL_PERMISSION_REQUEST: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                    openCall();

                }
                break;
            }
        }
    }

    /**
     * Stops at the first empty field in order 1 to 5, marks it with an error and focuses it, and
     * returns with no request sent. With all five filled, a progress dialog is shown and the
     * server check starts.
     */
    private void handleSMSVerification() {

        final String key = getKey();
        if (key == null) {
            if (mPin1EditText.getText().toString().length() == 0) {
                mPin1EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin1EditText.setText("");
                mPin1EditText.requestFocus();
            } else if (mPin2EditText.getText().toString().length() == 0) {
                mPin2EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin2EditText.setText("");
                mPin2EditText.requestFocus();
            } else if (mPin3EditText.getText().toString().length() == 0) {
                mPin3EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin3EditText.setText("");
                mPin3EditText.requestFocus();
            } else if (mPin4EditText.getText().toString().length() == 0) {
                mPin4EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin4EditText.setText("");
                mPin4EditText.requestFocus();
            } else if (mPin5EditText.getText().toString().length() == 0) {
                mPin5EditText.setError(getResources().getString(R.string.missing_valid_key));
                mPin5EditText.setText("");
                mPin5EditText.requestFocus();
            }
            return;
        }
        DialogHelper.getInstance().showProgressDialog();
        final String device_id = SharedData.getInstance().getPrefString("device_id", "");
        // The licence, phone and email sent come from the stored user. The device id falls back to
        // an empty string when none was saved.
        PersonalDetails details = UserManager.getExistingUser();

        ServerManager.getInstance().sms_verification(details.LicenseNumber, details.PhoneNumber, details.Email, device_id, key, "1", new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                if (code == Constants.ServerCodes.SUCCESS) {
                    // The progress dialog stays up through this second request and is hidden only
                    // in its callback.
                    ServerManager.getInstance().initCall(new HttpCallback() {
                        @Override
                        public void callback(int code, String message, String data) {
                            DialogHelper.getInstance().hideDialog();
                            if (code == Constants.ServerCodes.SUCCESS) {
                                startActivity(new Intent(getBaseContext(), EulaActivity.class));
                                // Finishing removes this screen, so Back from the EULA does not
                                // return to code entry.
                                finish();
                            } else {
                                // Exceptions from the dialog calls are swallowed, so a failure
                                // here never escapes the callback.
                                try {
                                    DialogHelper.getInstance().hideDialog();
                                    DialogHelper.getInstance().showAlertDialog(message);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                } else {
                    try {
                        DialogHelper.getInstance().hideDialog();
                        // A rejected code shows the error panel rather than an alert; the fields
                        // keep their text for correction.
                        mRelativeLayoutError.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }


    /**
     * Repeats the login request to get a new SMS. The licence comes from the "car_number"
     * preference, not from the stored user, and the device id defaults to an empty string. Success
     * hides the dialog and shows a toast; failure only hides the dialog, without a message.
     */
    private void handleResendSMS() {
        DialogHelper.getInstance().showProgressDialog();
        final String device_id = SharedData.getInstance().getPrefString("device_id", "");
        String licence_no = SharedData.getInstance().getPrefString("car_number", "");
        PersonalDetails details = UserManager.getExistingUser();
        ServerManager.getInstance().login(details.PhoneNumber, licence_no, device_id, new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                if (code == Constants.ServerCodes.SUCCESS) {
                    DialogHelper.getInstance().hideDialog();

                    Toast.makeText(mContext, getString(R.string.sms_sent_again), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        DialogHelper.getInstance().hideDialog();
                    } catch (Exception e) {

                    }
                }
            }
        });


    }
}

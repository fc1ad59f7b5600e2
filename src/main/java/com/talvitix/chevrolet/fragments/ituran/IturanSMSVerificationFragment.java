/*
 * Collects a five-digit SMS code through five single-character fields and sends it with the
 * default car's id to the Ituran connect endpoint, or asks that endpoint to send the SMS again.
 * onCreateView wires every view, linking the pin fields to their neighbours so typing and deleting
 * can move between them, and leaves the first field focused with the keyboard shown. Submit and
 * the Done action on the last field both go through handleSMSVerification, which checks the fields
 * with getKey before any request is made. The server's answer reveals either a success overlay or
 * an error overlay, and the error overlay can start a phone call to support after the call
 * permission is granted.
 */
package com.talvitix.chevrolet.fragments.ituran;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.FontAwesomeTextView;
import com.talvitix.chevrolet.views.pinview.PinViewTextWatcherListener;

/**
 * Also acts as a PermissionInterface so that the host can call back into onRequestCallPermissions
 * once the call permission is answered.
 */
public class IturanSMSVerificationFragment extends BaseFragment implements PermissionInterface {
    /**
     * Request code passed to ActivityCompat.requestPermissions; because the request goes through
     * the activity, the result arrives at the activity rather than at this fragment.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;

    RelativeLayout backRelativeLayout;
    RelativeLayout mSubmitRelativeLayout;
    LinearLayout mResendSmsLinearLayout;
    RelativeLayout mRequestReceivedRelativeLayout;
    RelativeLayout mRequestReceivedApproveRelativeLayout;

    RelativeLayout errorRelativeLayout;
    TextView callSupportTextView;
    TextView approveTextView;

    /*
    Views
     */
    EditText mPin1EditText;
    EditText mPin2EditText;
    EditText mPin3EditText;
    EditText mPin4EditText;
    EditText mPin5EditText;

    /* Font awesome  */
    FontAwesomeTextView pin1FontAwesomeTextView;
    FontAwesomeTextView pin2FontAwesomeTextView;
    FontAwesomeTextView pin3FontAwesomeTextView;
    FontAwesomeTextView pin4FontAwesomeTextView;
    FontAwesomeTextView pin5FontAwesomeTextView;

    /**
     * Set from getActivity() in onCreateView and used afterwards for system services, toasts and
     * the pin watchers, so it is null until the view has been created.
     */
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ituran_sms, container, false);

        mContext = getActivity();

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the fragment back stack rather than finishing the activity, unlike the
                // approve buttons further down.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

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

        // Each watcher receives the previous field, its own field and the next field; the first
        // has no previous field and the last has no next, so the chain has open ends at pin 1 and
        // pin 5.
        mPin1EditText.addTextChangedListener(new PinViewTextWatcherListener(mContext, null, mPin1EditText, mPin2EditText, pin1FontAwesomeTextView));
        mPin2EditText.addTextChangedListener(new PinViewTextWatcherListener(mContext, mPin1EditText, mPin2EditText, mPin3EditText, pin2FontAwesomeTextView));
        mPin3EditText.addTextChangedListener(new PinViewTextWatcherListener(mContext, mPin2EditText, mPin3EditText, mPin4EditText, pin3FontAwesomeTextView));
        mPin4EditText.addTextChangedListener(new PinViewTextWatcherListener(mContext, mPin3EditText, mPin4EditText, mPin5EditText, pin4FontAwesomeTextView));
        mPin5EditText.addTextChangedListener(new PinViewTextWatcherListener(mContext, mPin4EditText, mPin5EditText, null, pin5FontAwesomeTextView));

        // Hides the placeholder icon while a field has focus and brings it back on blur only when
        // the field is still empty, so a filled digit is never covered; the same rule repeats for
        // the other four fields.
        mPin1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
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
            @Override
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
            @Override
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
            @Override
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
            @Override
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
        mSubmitRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handleSMSVerification();
            }
        });

        // Lets the keyboard's Done key on the last field submit exactly like the submit button;
        // any other action returns false so the default handling still runs.
        mPin5EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
        // Disabled here, but the calls after enablePins() further down enable it and make it
        // clickable again before the view is returned, so its final state is enabled.
        mResendSmsLinearLayout.setEnabled(false);
        mResendSmsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handleResendSMS();
            }
        });

        mRequestReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.requestReceivedRelativeLayout);
        mRequestReceivedApproveRelativeLayout = (RelativeLayout) findViewById(R.id.requestReceivedApproveRelativeLayout);
        mRequestReceivedApproveRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the approve button on the success overlay and approveTextView close the
                // whole host activity, not just this fragment.
                getActivity().finish();

            }
        });

        // Must run after the pin fields are looked up, since it focuses pin 1 and asks the input
        // method to show the keyboard for it.
        enablePins();
        mResendSmsLinearLayout.setClickable(true);
        mResendSmsLinearLayout.setEnabled(true);

        // Made visible only by a failed verification response; callSupportTextView and
        // approveTextView give the user a way out of that state.
        errorRelativeLayout = (RelativeLayout) findViewById(R.id.errorRelativeLayout);

        callSupportTextView = (TextView) findViewById(R.id.callSupportTextView);
        callSupportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCall();
            }
        });

        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so without the permission this
     * only asks for it and returns; after the host reports the grant through
     * onRequestCallPermissions, this method runs again and dials.
     */
    private void openCall() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);
        }
        else {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constants.SUPPORT_CALL_NUMBER));
            try {
                startActivity(callIntent);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestCallPermissions() {
        openCall();
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Returns null unless all five fields contain text; otherwise it concatenates them in order,
     * e.g. "4","0","7","1","9" gives "40719".
     */
    private String getKey() {
        if (mPin1EditText.getText().toString().length() != 0 && mPin2EditText.getText().toString().length() != 0 &&
                mPin3EditText.getText().toString().length() != 0 && mPin4EditText.getText().toString().length() != 0 &&
                mPin5EditText.getText().toString().length() != 0) {
            String key = "";
            key += mPin1EditText.getText().toString();
            key += mPin2EditText.getText().toString();
            key += mPin3EditText.getText().toString();
            key += mPin4EditText.getText().toString();
            key += mPin5EditText.getText().toString();
            return key;
        }
        return null;
    }

    /**
     * Enables all five fields, focuses the first one and then shows the soft keyboard for it; the
     * focus request comes first so the keyboard opens on pin 1.
     */
    private void enablePins() {
        mPin1EditText.setEnabled(true);
        mPin1EditText.requestFocus();
        mPin2EditText.setEnabled(true);
        mPin3EditText.setEnabled(true);
        mPin4EditText.setEnabled(true);
        mPin5EditText.setEnabled(true);

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mPin1EditText, 0);
    }

    /**
     * Any view's window token works here because all the pin fields share one window; pin 5 is
     * simply the field that Done is pressed on.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mPin5EditText.getWindowToken(), 0);
    }

    private void handleSMSVerification() {
        final String key = getKey();
        // When the key is incomplete, only the first empty field in order 1 to 5 gets the error,
        // is cleared and takes focus; e.g. with pins 1 and 2 filled and 3 and 5 empty, only pin 3
        // is flagged. No request is sent.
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

        // The loading dialog stays up until the callback calls hideDialog, which happens before
        // either outcome is shown.
        displayDialog(R.string.loading);

        // Expects the cached "initData" object and the "default_car_id" preference to resolve to a
        // car whose Id is a decimal integer string, since it is passed through Integer.parseInt.
        InitResponse res = SharedData.getInstance().getObject("initData", InitResponse.class);
        String carId = SharedData.getInstance().getPrefString("default_car_id", "");
        CarDetail car = res.getCarById(carId);

        ServerManager.getInstance().ituranConnect(Integer.parseInt(car.Id), key, new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                hideDialog();
                // Only Constants.ServerCodes.SUCCESS counts as verified; any other code, including
                // other non-error codes, shows the error overlay rather than a message.
                if (code == Constants.ServerCodes.SUCCESS) {
                    mRequestReceivedRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    errorRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reuses the same connect call as verification with the same car lookup, but passes an empty
     * key in place of the entered pin; the fields are neither read nor cleared.
     */
    private void handleResendSMS() {
        displayDialog(R.string.loading);

        InitResponse res = SharedData.getInstance().getObject("initData", InitResponse.class);
        String carId = SharedData.getInstance().getPrefString("default_car_id", "");
        CarDetail car = res.getCarById(carId);

        ServerManager.getInstance().ituranConnect(Integer.parseInt(car.Id), "", new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                hideDialog();
                // Success is reported only with a toast, so the pin fields and overlays stay as
                // they were and the user can type the new code.
                if (code == Constants.ServerCodes.SUCCESS) {
                    Toast.makeText(mContext, getString(R.string.sms_sent_again), Toast.LENGTH_SHORT).show();
                } else {
                    // Failure shows a dialog with fixed Hebrew text written inline rather than a
                    // string resource, while the success path uses R.string.sms_sent_again.
                    displayErrorDialog("מצטערים, ארעה תקלה. נא לנסות שוב מאוחר יותר");
                }
            }
        });
    }
}

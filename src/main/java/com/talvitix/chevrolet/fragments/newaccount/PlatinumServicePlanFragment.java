/*
 * Shows a service plan's monthly price and lets the user join it or upgrade to it. onCreateView
 * reads the plan's id, name, description, type, price and "IsHavePaymentPlan" from the fragment
 * arguments. Both join controls call LaunchPayment. With an existing plan it asks the server to
 * update the package; otherwise it passes the plan details to PaymentActivity and finishes the
 * current activity. Six info icons share one onClick that fills a single question overlay with the
 * matching description, and that overlay's OK button hides it. A confirmation panel appears after
 * a successful update, and its OK button finishes the activity.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.PaymentActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.views.FontAwesomeTextView;

public class PlatinumServicePlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {
    Context mContext;
    Activity mActivity;

    TextView platinumPriceTextView, platinumPriceTextView2;
    LinearLayout joinPlatinumLinearLayout;
    RelativeLayout joinPlatinumRelativeLayout, backRelativeLayout;

    RelativeLayout callReceivedRelativeLayout, receivedOkRelativeLayout;

    RelativeLayout questionRelativeLayout, questionOkRelativeLayout;

    FontAwesomeTextView batteryQuestionTextView;
    FontAwesomeTextView tireQuestionTextView;
    FontAwesomeTextView fuelQuestionTextView;
    FontAwesomeTextView tireChangeQuestionTextView;
    FontAwesomeTextView winterQuestionTextView;
    FontAwesomeTextView tireReplaceQuestionTextView;

    TextView questionTextView;

    /**
     * Monthly price from the arguments; shown truncated but forwarded to PaymentActivity as the
     * full float.
     */
    float price = 0;

    TextView joinHeaderTextView, joinTextView;

    String id;
    String name;
    int type;
    String desc;
    /**
     * When true, the join texts read as an upgrade and LaunchPayment calls the server instead of
     * opening the payment screen.
     */
    boolean mIsHavePaymentPlan = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.platinum_plan, container, false);
        mContext = getActivity();
        mActivity = getActivity();

        price = getArguments().getFloat("price");
        id = getArguments().getString("id");
        name = getArguments().getString("name");
        desc = getArguments().getString("description");
        type = getArguments().getInt("type");
        mIsHavePaymentPlan = getArguments().getBoolean("IsHavePaymentPlan");

        platinumPriceTextView = (TextView) findViewById(R.id.platinumPriceTextView);
        platinumPriceTextView2 = (TextView) findViewById(R.id.platinumPriceTextView2);
        // The (int) cast drops the fraction, for example 49.9 shows as "49" followed by the
        // month_price text; both price views show the same string.
        platinumPriceTextView.setText(String.valueOf((int)price) + " " + getString(R.string.month_price));
        platinumPriceTextView2.setText(String.valueOf((int)price) + " " + getString(R.string.month_price));
        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        joinPlatinumRelativeLayout = (RelativeLayout) findViewById(R.id.joinPlatinumRelativeLayout);
        // The join layout and the join linear layout both start the same LaunchPayment flow.
        joinPlatinumRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchPayment();
            }
        });
        joinPlatinumLinearLayout = (LinearLayout) findViewById(R.id.joinPlatinumLinearLayout);
        joinPlatinumLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchPayment();
            }
        });
        // The confirmation panel is made visible only by a successful updatePackage call; its OK
        // button finishes the host activity.
        callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        receivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.receivedOkRelativeLayout);
        receivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        batteryQuestionTextView = (FontAwesomeTextView) findViewById(R.id.batteryQuestionTextView);
        tireQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireQuestionTextView);
        fuelQuestionTextView = (FontAwesomeTextView) findViewById(R.id.fuelQuestionTextView);
        tireChangeQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireChangeQuestionTextView);
        winterQuestionTextView = (FontAwesomeTextView) findViewById(R.id.winterQuestionTextView);
        tireReplaceQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireReplaceQuestionTextView);
        batteryQuestionTextView.setOnClickListener(this);
        tireQuestionTextView.setOnClickListener(this);
        fuelQuestionTextView.setOnClickListener(this);
        tireChangeQuestionTextView.setOnClickListener(this);
        winterQuestionTextView.setOnClickListener(this);
        tireReplaceQuestionTextView.setOnClickListener(this);

        // One overlay serves all six info icons, and onClick swaps its text before showing it.
        questionRelativeLayout =  (RelativeLayout) findViewById(R.id.questionRelativeLayout);
        questionOkRelativeLayout =  (RelativeLayout) findViewById(R.id.questionOkRelativeLayout);
        questionTextView =  (TextView) findViewById(R.id.questionTextView);

        questionOkRelativeLayout.setOnClickListener(this);

        joinHeaderTextView = (TextView) findViewById(R.id.joinHeaderTextView);
        joinTextView = (TextView) findViewById(R.id.joinTextView);

        // Only the upgrade case changes the texts; otherwise the layout's own join texts remain.
        if(mIsHavePaymentPlan)
        {
            joinHeaderTextView.setText(R.string.want_upgrade);
            joinTextView.setText(R.string.want_upgrade);
        }
        return rootView;
    }

    private void LaunchPayment()
    {
        // Existing plan: the server updates the package and no payment screen opens. New plan:
        // PaymentActivity is started with the argument values under the same keys, except
        // "IsHavePaymentPlan".
        if(mIsHavePaymentPlan)
        {
            displayDialog(R.string.loading);
            ServerManager.getInstance().updatePackage(
                    new HttpCallback() {
                        public void callback(int res, String message, String data) {
                            // The loading dialog is hidden before the result is checked, so it
                            // closes on both success and failure.
                            hideDialog();
                            if (res == Constants.ServerCodes.SUCCESS) {

                                // Any exception from showing the panel is discarded; the dialog is
                                // already hidden by then.
                                try {
                                    callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                                } catch (Exception de) {

                                }
                            } else
                                displayErrorDialog();
                        }
                    });
        }
        else {
            Intent payment = new Intent(getActivity(), PaymentActivity.class);
            payment.putExtra("id", id);
            payment.putExtra("name", name);
            payment.putExtra("description", desc);
            payment.putExtra("price", price);
            payment.putExtra("type", type);

            startActivity(payment);

            // The current activity finishes right after the start, so backing out of the payment
            // screen does not return to this plan screen.
            getActivity().finish();
        }
    }

    /**
     * Always returns false, so this fragment never handles the back press itself.
     */
    public boolean back() {
        return false;
    }

    /**
     * Required by FocusChangedListenerFragment; focus changes are ignored here.
     */
    @Override
    public void onFocusChanged(boolean focus) {
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onClick(View view)
    {
        // Each info icon maps to one description: tire replace shows tire_new_desc, tire change
        // shows tire_replace_desc, and battery, tire, fuel and winter show their own descriptions.
        int id = view.getId();
        if(id == R.id.tireReplaceQuestionTextView) {
            questionTextView.setText(R.string.tire_new_desc);
            questionRelativeLayout.setVisibility(View.VISIBLE);
        }
        else if(id == R.id.batteryQuestionTextView) {
            questionTextView.setText(R.string.battery_desc);
            questionRelativeLayout.setVisibility(View.VISIBLE);
        }
        else if(id == R.id.tireQuestionTextView) {
            questionTextView.setText(R.string.tire_fix_desc);
            questionRelativeLayout.setVisibility(View.VISIBLE);
        }
        else if(id == R.id.fuelQuestionTextView) {
            questionTextView.setText(R.string.fuel_supply_desc);
            questionRelativeLayout.setVisibility(View.VISIBLE);
        }else if(id == R.id.tireChangeQuestionTextView) {
            questionTextView.setText(R.string.tire_replace_desc);
            questionRelativeLayout.setVisibility(View.VISIBLE);
        }
        else if(id == R.id.winterQuestionTextView) {
            questionTextView.setText(R.string.winter_check_desc);
            questionRelativeLayout.setVisibility(View.VISIBLE);
        }

        else if(id == R.id.questionOkRelativeLayout)
        {
            // Hiding the overlay keeps its last text; the next icon tap replaces that text before
            // showing it again.
            questionRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Required by ImagesInterface; this screen holds no images, so the refresh does nothing.
     */
    @Override
    public void refreshImages() {

    }
}

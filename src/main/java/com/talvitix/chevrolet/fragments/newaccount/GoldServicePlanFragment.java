/*
 * Presents a service plan with its monthly price, plus question icons that each open an
 * explanation panel, and handles joining the plan. All plan data comes from the arguments: price,
 * id, name, description, type and whether the user already has a payment plan. A user with a plan
 * sends an upgrade request to the server and sees a confirmation panel whose button finishes the
 * activity. A user without a plan goes to PaymentActivity with the plan details, and this activity
 * finishes. The five question views and the panel's OK button share the fragment's onClick, which
 * switches on the view id.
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

public class GoldServicePlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener,ImagesInterface {

    RelativeLayout backRelativeLayout;
    RelativeLayout callReceivedRelativeLayout;
    RelativeLayout receivedOkRelativeLayout;
    RelativeLayout joinGoldRelativeLayout;
    LinearLayout joinGoldLinearLayout;
    TextView goldPriceTextView;
    TextView goldPriceTextView2;
    FontAwesomeTextView batteryQuestionTextView;
    FontAwesomeTextView tireQuestionTextView;
    FontAwesomeTextView fuelQuestionTextView;
    FontAwesomeTextView tireChangeQuestionTextView;
    FontAwesomeTextView winterQuestionTextView;
    RelativeLayout questionRelativeLayout;
    RelativeLayout questionOkRelativeLayout;
    TextView questionTextView;
    Context mContext;
    Activity mActivity;
    /**
     * These plan fields are kept only to be passed as extras to PaymentActivity.
     */
    String id;
    String name;
    String desc;
    /**
     * Read from the float argument "price"; 0 when the argument is absent.
     */
    float price = 0 ;
    int type;
    /**
     * Set by the "IsHavePaymentPlan" argument. It switches the join texts to upgrade wording and
     * makes LaunchPayment call the server instead of opening payment.
     */
    boolean mIsHavePaymentPlan = false;
    TextView joinHeaderTextView;
    TextView joinTextView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gold_plan, container, false);
        mContext = getActivity();
        mActivity = getActivity();
        price = getArguments().getFloat("price");
        id = getArguments().getString("id");
        name = getArguments().getString("name");
        desc = getArguments().getString("description");
        type= getArguments().getInt("type");
        mIsHavePaymentPlan = getArguments().getBoolean("IsHavePaymentPlan");
        goldPriceTextView = (TextView) findViewById(R.id.goldPriceTextView);
        goldPriceTextView2 = (TextView) findViewById(R.id.goldPriceTextView2);
        // The int cast drops the fraction rather than rounding, so 49.9 shows as 49. The unrounded
        // float is what goes to payment.
        goldPriceTextView.setText(String.valueOf((int)price)+" "+getString(R.string.month_price));
        goldPriceTextView2.setText(String.valueOf((int)price)+" "+getString(R.string.month_price));
        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        joinGoldRelativeLayout = (RelativeLayout) findViewById(R.id.joinGoldRelativeLayout);
        // The join layout and the join linear layout both start the same flow.
        joinGoldRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchPayment();
            }
        });
        joinGoldLinearLayout = (LinearLayout) findViewById(R.id.joinGoldLinearLayout);
        joinGoldLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchPayment();
            }
        });
        // Confirmation panel shown after a successful upgrade; its OK button ends the activity.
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
        // All five question views route to this fragment's onClick.
        batteryQuestionTextView.setOnClickListener(this);
        tireQuestionTextView.setOnClickListener(this);
        fuelQuestionTextView.setOnClickListener(this);
        tireChangeQuestionTextView.setOnClickListener(this);
        winterQuestionTextView.setOnClickListener(this);
        questionRelativeLayout = (RelativeLayout) findViewById(R.id.questionRelativeLayout);
        questionOkRelativeLayout = (RelativeLayout) findViewById(R.id.questionOkRelativeLayout);
        questionTextView = (TextView) findViewById(R.id.questionTextView);
        questionOkRelativeLayout.setOnClickListener(this);
        joinHeaderTextView = (TextView) findViewById(R.id.joinHeaderTextView);
        joinTextView = (TextView) findViewById(R.id.joinTextView);
        // Only the wording changes; both price texts stay the same in either case.
        if(mIsHavePaymentPlan){
            joinHeaderTextView.setText(R.string.want_upgrade);
            joinTextView.setText(R.string.want_upgrade);
        }
        return rootView;
    }
    /**
     * Branches on mIsHavePaymentPlan. With a plan, updatePackage is sent, and the callback hides
     * the loading dialog. Success then shows the confirmation panel, and any other code shows the
     * error dialog. Without a plan, the details go to PaymentActivity as extras. Price travels as
     * a float and type as an int, so the receiver must read them with matching getters.
     */
    private void LaunchPayment() {
        if(mIsHavePaymentPlan){
            displayDialog(R.string.loading);
            ServerManager.getInstance().updatePackage(new HttpCallback() {
                @Override
                public void callback(int code, String error, String data) {
                    hideDialog();
                    if(code==Constants.ServerCodes.SUCCESS){
                        try {
                            callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                        }catch (Exception e){}
                    }
                    else {
                        displayErrorDialog();
                    }
                }
            });

        }
        else{
            final Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("name",name);
            intent.putExtra("description",desc);
            intent.putExtra("price",price);
            intent.putExtra("type",type);
            startActivity(intent);
            // Finishing this activity right after starting payment means Back from payment cannot
            // return here.
            getActivity().finish();
        }
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onClick(View v) {
        // Each question view puts its own text into the one shared panel, so only one answer shows
        // at a time; the panel's OK button hides it.
        switch (v.getId()){
            case R.id.batteryQuestionTextView:
                questionTextView.setText(R.string.battery_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tireQuestionTextView:
                questionTextView.setText(R.string.tire_fix_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.fuelQuestionTextView:
                questionTextView.setText(R.string.fuel_supply_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tireChangeQuestionTextView:
                questionTextView.setText(R.string.tire_replace_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.winterQuestionTextView:
                questionTextView.setText(R.string.winter_check_desc);
                questionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.questionOkRelativeLayout:
                questionRelativeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void refreshImages() {

    }
}

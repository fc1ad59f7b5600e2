package com.talvitix.chevrolet.fragments.newaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.PaymentActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;

/**
 * The starter service plan page. The price and description come from the arguments (price, id, name, description,
 * type, IsHavePaymentPlan), as on the gold and platinum pages. Joining upgrades an existing plan
 * through the server, or opens PaymentActivity for a new one. The tyre plan pages are this page
 * with their own layout and view ids.
 */
public class StarterServicePlanFragment extends BaseFragment {

    RelativeLayout backRelativeLayout;
    RelativeLayout joinRelativeLayout;
    RelativeLayout callReceivedRelativeLayout, receivedOkRelativeLayout;
    TextView priceTextView, descriptionTextView, joinTextView;
    int layout = R.layout.starter_plan, priceId = R.id.starterPriceTextView,
            descriptionId = R.id.starterDescriptionTextView, joinId = R.id.joinStarterRelativeLayout;
    String id;
    String name;
    String desc;
    float price = 0;
    int type;
    boolean mIsHavePaymentPlan = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layout, container, false);
        price = getArguments().getFloat("price");
        id = getArguments().getString("id");
        name = getArguments().getString("name");
        desc = getArguments().getString("description");
        type = getArguments().getInt("type");
        mIsHavePaymentPlan = getArguments().getBoolean("IsHavePaymentPlan");

        priceTextView = (TextView) findViewById(priceId);
        priceTextView.setText(String.valueOf((int) price) + " " + getString(R.string.month_price));
        descriptionTextView = (TextView) findViewById(descriptionId);
        descriptionTextView.setText(desc);
        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        joinRelativeLayout = (RelativeLayout) findViewById(joinId);
        joinRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchPayment();
            }
        });
        callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        receivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.receivedOkRelativeLayout);
        receivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        joinTextView = (TextView) findViewById(R.id.joinTextView);
        if (mIsHavePaymentPlan)
            joinTextView.setText(R.string.want_upgrade);
        return rootView;
    }

    /**
     * With a plan already held, code 100 from the upgrade shows the confirmation panel and any
     * other code the error dialog. Without one, PaymentActivity gets the plan's details and this
     * activity closes.
     */
    private void LaunchPayment() {
        if (mIsHavePaymentPlan) {
            displayDialog(R.string.loading);
            ServerManager.getInstance().updatePackage(new HttpCallback() {
                @Override
                public void callback(int code, String message, String data) {
                    hideDialog();
                    if (code == Constants.ServerCodes.SUCCESS)
                        callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                    else
                        displayErrorDialog();
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("description", desc);
            intent.putExtra("price", price);
            intent.putExtra("type", type);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

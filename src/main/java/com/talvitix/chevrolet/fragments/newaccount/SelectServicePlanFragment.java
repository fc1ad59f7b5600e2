package com.talvitix.chevrolet.fragments.newaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.models.Price;
import com.talvitix.chevrolet.models.PriceList;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SingletonGson;

/**
 * The service plans: starter (44), gold (46) and platinum (47), each with its monthly price from
 * the server's price list. A plan missing from the list stays hidden.
 */
public class SelectServicePlanFragment extends BaseFragment {

    Context mContext;
    RelativeLayout backRelativeLayout;
    RelativeLayout starterRelativeLayout, goldRelativeLayout, platinumRelativeLayout;
    TextView starterPriceTextView, goldPriceTextView, platinumPriceTextView;
    PriceList mPriceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_service_plan, container, false);
        mContext = getActivity();

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        starterRelativeLayout = (RelativeLayout) findViewById(R.id.starterRelativeLayout);
        goldRelativeLayout = (RelativeLayout) findViewById(R.id.goldRelativeLayout);
        platinumRelativeLayout = (RelativeLayout) findViewById(R.id.platinumRelativeLayout);
        starterPriceTextView = (TextView) findViewById(R.id.starterPriceTextView);
        goldPriceTextView = (TextView) findViewById(R.id.goldPriceTextView);
        platinumPriceTextView = (TextView) findViewById(R.id.platinumPriceTextView);
        starterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPlan(44, Constants.ProductsCodes.STARTER_PLAN);
            }
        });
        goldRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPlan(46, Constants.ProductsCodes.GOLD_PLAN);
            }
        });
        platinumRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPlan(47, Constants.ProductsCodes.PLATINUM_PLAN);
            }
        });
        getPrices();
        return rootView;
    }

    private void getPrices() {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                hideDialog();
                if (code == 100) {
                    mPriceList = SingletonGson.getInstance().fromJson(data, PriceList.class);
                    showPrice(starterRelativeLayout, starterPriceTextView, Constants.ProductsCodes.STARTER_PLAN);
                    showPrice(goldRelativeLayout, goldPriceTextView, Constants.ProductsCodes.GOLD_PLAN);
                    showPrice(platinumRelativeLayout, platinumPriceTextView, Constants.ProductsCodes.PLATINUM_PLAN);
                } else {
                    displayErrorDialog(message);
                }
            }
        });
    }

    private void showPrice(View planView, TextView priceTextView, int productCode) {
        Price price = SelectPlanFragment.getPrice(mPriceList, productCode);
        if (price != null) {
            priceTextView.setText(String.valueOf((int) price.Price) + " " + getString(R.string.month_price));
            planView.setVisibility(View.VISIBLE);
        }
    }

    private void displayPlan(int fragmentId, int productCode) {
        Price price = SelectPlanFragment.getPrice(mPriceList, productCode);
        if (price != null)
            displayFragment(fragmentId, SelectPlanFragment.getPlanArgs(price));
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

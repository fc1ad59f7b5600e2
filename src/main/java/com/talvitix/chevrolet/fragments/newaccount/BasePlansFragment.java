/*
 * Base for the plan pages. Each subclass sets layout and the four parallel arrays, and
 * onCreateView reads them. onCreateView inflates the layout, makes back pop the back stack, gives
 * every plan row a click listener, and then getPrices fetches the price list. On success the list
 * is parsed into mPriceList, and each plan found in it gets its price text and is made visible. A
 * tap resolves its plan's Price again through getPrice, so taps before the list arrives, or after
 * a failed fetch, do nothing. The static helpers getPrice and getPlanArgs work without an
 * instance.
 */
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
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

/**
 * A page of plans, each with its monthly price from the server's price list; a tap opens the
 * plan's page. A plan missing from the list stays hidden.
 */
abstract class BasePlansFragment extends BaseFragment {

    Context mContext;
    RelativeLayout backRelativeLayout;
    PriceList mPriceList;
    /**
     * Must be set before onCreateView runs. planIds, priceIds, screens and productCodes are
     * indexed together by plan position, so every array must be at least as long as planIds.
     */
    int layout;
    // Each plan's row, price view, page (screen) and product code (Constants.ProductsCodes).
    int[] planIds, priceIds, screens, productCodes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layout, container, false);
        mContext = getActivity();

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        for (int i = 0; i < planIds.length; i++) {
            // A final copy of the index lets each listener open its own plan's screen and product
            // code.
            final int plan = i;
            findViewById(planIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayPlan(screens[plan], productCodes[plan]);
                }
            });
        }
        getPrices();
        return rootView;
    }

    private void getPrices() {
        displayDialog(R.string.loading);
        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                hideDialog();
                if (code == Constants.ServerCodes.SUCCESS) {
                    // The whole list is replaced on every successful fetch, and later taps use it.
                    mPriceList = SingletonGson.getInstance().fromJson(data, PriceList.class);
                    for (int i = 0; i < planIds.length; i++)
                        showPrice(findViewById(planIds[i]), (TextView) findViewById(priceIds[i]), productCodes[i]);
                } else {
                    displayErrorDialog(message);
                }
            }
        });
    }

    private void showPrice(View planView, TextView priceTextView, int productCode) {
        Price price = getPrice(mPriceList, productCode);
        if (price != null) {
            // The price is truncated to an int, so a price of 49.9 shows as "49 " followed by the
            // month label.
            priceTextView.setText(String.valueOf((int) price.Price) + " " + getString(R.string.month_price));
            planView.setVisibility(View.VISIBLE);
        }
    }

    private void displayPlan(int fragmentId, int productCode) {
        Price price = getPrice(mPriceList, productCode);
        // A product code missing from the list, or a list that has not loaded, leaves the tap
        // ignored.
        if (price != null)
            displayFragment(fragmentId, getPlanArgs(price));
    }

    /**
     * The price list entry whose id is the product code (Constants.ProductsCodes), or null.
     */
    static Price getPrice(PriceList priceList, int productCode) {
        if (priceList == null || priceList.PriceList == null)
            return null;
        // A linear search that returns the first entry with a matching id, so if an id appears
        // twice the earlier entry wins.
        for (int i = 0; i < priceList.PriceList.size(); i++) {
            if (priceList.PriceList.get(i).id == productCode)
                return priceList.PriceList.get(i);
        }
        return null;
    }

    /**
     * The arguments the plan pages read. A user who already holds a plan (a Purchase in the init
     * data) upgrades on the page instead of paying.
     */
    static Bundle getPlanArgs(Price price) {
        // Expects the init data to have been stored in SharedData under "initData" before any plan
        // is opened.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        Bundle args = new Bundle();
        args.putFloat("price", price.Price);
        // The id is passed on as a string, while the price is passed as a float.
        args.putString("id", String.valueOf(price.id));
        args.putString("name", price.Name);
        args.putString("description", price.Description);
        args.putInt("type", price.Type);
        // True only for a non-empty Purchase list; a null or empty list counts as holding no plan.
        args.putBoolean("IsHavePaymentPlan", initResponse.Purchase != null && initResponse.Purchase.size() > 0);
        return args;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

/*
 * Asks whether the car needs to be collected or will be brought in, shows a delivery price taken
 * from the server's price list, and routes to the next booking screen. onCreateView reads the
 * GarageServices argument, wires both choice tiles to onClick and starts getPrices. onClick turns
 * the tapped tile into a boolean for nextClick. nextClick records that boolean in mGarageServices
 * and chooses the next screen from it and from the care type.
 */
package com.talvitix.chevrolet.fragments.main;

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
import com.talvitix.chevrolet.models.PriceList;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SingletonGson;

public class CareDelivery extends BaseFragment implements View.OnClickListener {

    TextView titleTextView, serviceCostTextView;
    RelativeLayout mBackRelativeLayout, needDeliveryRelativeLayout, selfDeliveryRelativeLayout;
    Context mContext;
    GarageServices mGarageServices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_delivery, container, false);
        mContext = getActivity();

        mGarageServices = getArguments().getParcelable("garageServices");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        needDeliveryRelativeLayout = (RelativeLayout) findViewById(R.id.needDeliveryRelativeLayout);
        needDeliveryRelativeLayout.setOnClickListener(this);

        selfDeliveryRelativeLayout = (RelativeLayout) findViewById(R.id.selfDeliveryRelativeLayout);
        selfDeliveryRelativeLayout.setOnClickListener(this);

        serviceCostTextView = (TextView) findViewById(R.id.serviceCostTextView);
        getPrices();

        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    private void getPrices() {
        displayDialog(R.string.loading);

        // The price text is set only when the request succeeds and a matching entry exists.
        // Otherwise serviceCostTextView keeps its layout text.
        ServerManager.getInstance().getPriceList(new HttpCallback() {
            @Override
            public void callback(int status, String message, String data) {
                hideDialog();
                if (status == Constants.ServerCodes.SUCCESS) {
                    // parse data
                    PriceList priceList = SingletonGson.getInstance().fromJson(data,PriceList.class);

                    // set price
                    for (int i = 0; i < priceList.PriceList.size(); i++) {

                        // Each check pairs one price id with one care type, each with its own
                        // string: id 11 with type 165, and id 10 with type 175 or 170. The first
                        // match sets the text and ends the loop, and any other care type sets
                        // nothing. The (int) cast drops any fraction, so 99.5 shows as 99.
                        if (priceList.PriceList.get(i).id == 11 && mGarageServices.mCareType == 165) {
                            String price = getString(R.string.we_have_test_service, (int) priceList.PriceList.get(i).Price);
                            serviceCostTextView.setText(price);
                            break;
                        }
                        
                        if (priceList.PriceList.get(i).id == 10 && mGarageServices.mCareType == 175) {
                            String price = getString(R.string.winter_check_delivery, (int) priceList.PriceList.get(i).Price);
                            serviceCostTextView.setText(price);
                            break;
                        }

                        if (priceList.PriceList.get(i).id == 10 && mGarageServices.mCareType == 170) {
                            String price = getString(R.string.we_have_delivery_service, (int) priceList.PriceList.get(i).Price);
                            serviceCostTextView.setText(price);
                            break;
                        }


                    }
              } else {
                    hideDialog();
                    displayErrorDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4. \u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
    go to next screen
     */
    private void nextClick(boolean isNeedDelivery) {
        Bundle bundle = new Bundle();
        // Stored before bundling, so every later screen sees the choice through the same object.
        mGarageServices.mIsNeedDelivery = isNeedDelivery;
        bundle.putParcelable("garageServices", mGarageServices);

        // Delivery always goes to the address screen first. Without delivery, care type 150 goes
        // to the price offer screen and every other type goes to the date screen.
        if (isNeedDelivery) {
            displayFragment(Constants.FragmentTypes.ADDRESS, bundle);
        } else {
            if (mGarageServices.mCareType == 150)
                displayFragment(Constants.FragmentTypes.CARE_PRICE_OFFER, bundle);
            else
                displayFragment(Constants.FragmentTypes.CARE_DATE, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Of the two tiles registered with this listener, only needDeliveryRelativeLayout sets
        // this to true.
        boolean isNeedDelivery = false;
        if (id == R.id.needDeliveryRelativeLayout)
            isNeedDelivery = true;

        nextClick(isNeedDelivery);
    }
}

package com.talvitix.chevrolet.fragments.newaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Plan selection: the service plans (screen 45) and the two tyre plans, tyre fix (52) and tyre
 * deal (53). The tyre plans' prices come from the server's price list; a plan missing from the
 * list stays hidden.
 */
public class SelectPlanFragment extends BasePlansFragment {

    RelativeLayout servicePlansRelativeLayout;

    public SelectPlanFragment() {
        layout = R.layout.select_plan;
        planIds = new int[]{R.id.tyreFixRelativeLayout, R.id.tyreDealRelativeLayout};
        priceIds = new int[]{R.id.tyreFixPriceTextView, R.id.tyreDealPriceTextView};
        screens = new int[]{52, 53};
        productCodes = new int[]{Constants.ProductsCodes.TIRE_FIX, Constants.ProductsCodes.TIRE_DEAL_PLAN};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        servicePlansRelativeLayout = (RelativeLayout) findViewById(R.id.servicePlansRelativeLayout);
        servicePlansRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(Constants.FragmentTypes.SELECT_SERVICE_PLAN, new Bundle());
            }
        });
        return rootView;
    }
}

package com.talvitix.chevrolet.fragments.newaccount;

import com.talvitix.chevrolet.R;

/**
 * The tyre deal plan page: the starter plan page on its own layout.
 */
public class TyreDealServicePlanFragment extends StarterServicePlanFragment {

    public TyreDealServicePlanFragment() {
        layout = R.layout.tyre_deal_plan;
        priceId = R.id.tyreDealPriceTextView;
        descriptionId = R.id.tyreDealDescriptionTextView;
        joinId = R.id.joinTyreDealRelativeLayout;
    }
}

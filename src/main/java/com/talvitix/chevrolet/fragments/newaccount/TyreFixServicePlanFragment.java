package com.talvitix.chevrolet.fragments.newaccount;

import com.talvitix.chevrolet.R;

/**
 * The tyre fix plan page: the starter plan page on its own layout.
 */
public class TyreFixServicePlanFragment extends StarterServicePlanFragment {

    public TyreFixServicePlanFragment() {
        layout = R.layout.tyre_fix_plan;
        priceId = R.id.tyreFixPriceTextView;
        descriptionId = R.id.tyreFixDescriptionTextView;
        joinId = R.id.joinTyreFixRelativeLayout;
    }
}

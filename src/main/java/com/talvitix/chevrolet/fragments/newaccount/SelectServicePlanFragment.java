package com.talvitix.chevrolet.fragments.newaccount;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.utils.Constants;

/**
 * The service plans: starter (44), gold (46) and platinum (47), each with its monthly price from
 * the server's price list. A plan missing from the list stays hidden.
 */
public class SelectServicePlanFragment extends BasePlansFragment {

    public SelectServicePlanFragment() {
        layout = R.layout.select_service_plan;
        planIds = new int[]{R.id.starterRelativeLayout, R.id.goldRelativeLayout, R.id.platinumRelativeLayout};
        priceIds = new int[]{R.id.starterPriceTextView, R.id.goldPriceTextView, R.id.platinumPriceTextView};
        screens = new int[]{44, 46, 47};
        productCodes = new int[]{Constants.ProductsCodes.STARTER_PLAN, Constants.ProductsCodes.GOLD_PLAN,
                Constants.ProductsCodes.PLATINUM_PLAN};
    }
}

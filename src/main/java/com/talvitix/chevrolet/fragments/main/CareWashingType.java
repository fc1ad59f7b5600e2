/*
 * Lets the user pick one of three wash levels and carries that choice on to the city screen.
 * onCreateView inflates the layout and makes the fragment itself the click listener for all three
 * option rows, while the back row pops the back stack. onClick maps the tapped row's id to a
 * Constants.CarWashTypes value. It then copies the incoming arguments into a new Bundle and adds
 * the choice under "care_type", so whatever earlier screens put in the arguments goes on
 * unchanged.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Choice of wash: basic, plus or premium. The chosen Constants.CarWashTypes value goes on as
 * "care_type" to the city screen, with the other arguments it got.
 */
public class CareWashingType extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout, basicWashRelativeLayout, plusWashRelativeLayout, premiumWashRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_washing_type, container, false);

        mBackRelativeLayout = findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        basicWashRelativeLayout = findViewById(R.id.basicWashRelativeLayout);
        // All three option rows share this fragment's onClick, so the id of the tapped view is
        // what tells them apart.
        basicWashRelativeLayout.setOnClickListener(this);
        plusWashRelativeLayout = findViewById(R.id.plusWashRelativeLayout);
        plusWashRelativeLayout.setOnClickListener(this);
        premiumWashRelativeLayout = findViewById(R.id.premiumWashRelativeLayout);
        premiumWashRelativeLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int washType;
        // Only the three option rows use this listener, so any id other than the basic or plus row
        // can only be the premium row.
        if (v.getId() == R.id.basicWashRelativeLayout) {
            washType = Constants.CarWashTypes.BASIC_WASH;
        } else if (v.getId() == R.id.plusWashRelativeLayout) {
            washType = Constants.CarWashTypes.PLUS_WASH;
        } else {
            washType = Constants.CarWashTypes.PREMIUM_WASH;
        }
        // Copying getArguments leaves this fragment's own arguments as they were, so coming back
        // to this screen and picking again starts from the original set rather than one already
        // holding "care_type".
        Bundle bundle = new Bundle(getArguments());
        bundle.putInt("care_type", washType);
        displayFragment(Constants.FragmentTypes.CARE_CITY, bundle);
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

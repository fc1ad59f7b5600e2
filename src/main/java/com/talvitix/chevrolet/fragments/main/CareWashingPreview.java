/*
 * Intro screen for washing in the care flow. Back pops one back stack entry. Next hands this
 * screen's arguments on to the wash type screen, so the care data gathered earlier travels
 * forward.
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
 * Tells what the car wash service is. Next opens the wash types with the arguments it got.
 */
public class CareWashingPreview extends BaseFragment {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_washing_preview, container, false);

        mBackRelativeLayout = findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Bundle holding the same entries is passed. The wash type screen gets its
                // own bundle with the care data gathered so far.
                displayFragment(Constants.FragmentTypes.CARE_WASHING_TYPE, new Bundle(getArguments()));
            }
        });

        return rootView;
    }

    @Override
    public boolean back() {
        // False leaves the back press to the host.
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

/*
 * Shows a step of the new-account flow that offers adding a driver: continue opens the add-driver
 * screen, back pops this fragment off the back stack, and skip leaves the flow for MainActivity.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;

public class AddDriverPreviewFragment extends BaseFragment {

    RelativeLayout continueRelativeLayout, skipButton;
    Context mContext;
    RelativeLayout mBackRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_driver_preview, container,
                false);
        mContext = getActivity();
        initView();
        return rootView;
    }


    private void initView() {
        continueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        continueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 66 identifies the add driver screen
                displayFragment(Constants.FragmentTypes.ADD_DRIVER);
            }
        });

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same exit as the add-driver screen's next button: MainActivity is brought up
                // with FLAG_ACTIVITY_SINGLE_TOP, reusing an instance already on top, and this
                // activity is finished so back does not return to it.
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                getActivity().finish();

            }
        });
    }

    @Override
    public boolean back() {
        // Returns false for every back press, leaving it to the caller, unlike the add-driver
        // screen in management mode.
        return false;
    }

    @Override
    public void setHeaderTitle(String headerDescription) {
    }

}

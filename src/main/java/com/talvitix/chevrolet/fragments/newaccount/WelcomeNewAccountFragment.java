package com.talvitix.chevrolet.fragments.newaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

/**
 * First screen for a user who already has a car or a car on order. It greets the user by name
 * and continue opens screen 41, where the profile is completed.
 */
public class WelcomeNewAccountFragment extends BaseFragment {

    Context mContext;
    TextView welcomeNameTextView;
    RelativeLayout continueRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.welcome_new_account, container, false);
        mContext = getActivity();

        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        welcomeNameTextView = (TextView) findViewById(R.id.welcomeNameTextView);
        String firstName = initResponse.vwUserDetail.firstName;
        welcomeNameTextView.setText(getString(R.string.welcome_new_account_name, firstName != null ? firstName : ""));

        continueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        continueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 41 identifies the profile screen
                displayFragment(Constants.FragmentTypes.UPDATE_PROFILE);
            }
        });
        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}

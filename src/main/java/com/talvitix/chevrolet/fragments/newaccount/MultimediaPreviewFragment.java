/*
 * Introduces the multimedia connection step and offers three ways out. Continue shows the
 * MULTIMEDIA fragment through displayFragment with no bundle, so, unlike MultimediaFragment's own
 * restart, no connect_multimedia flag is passed. Back pops this fragment. Skip brings up
 * MainActivity with FLAG_ACTIVITY_SINGLE_TOP and finishes the host activity.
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

public class MultimediaPreviewFragment extends BaseFragment
{
    Context mContext;

    RelativeLayout continueRelativeLayout;
    RelativeLayout mBackRelativeLayout;
    RelativeLayout skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multimedia_preview, container, false);
        mContext = getActivity();

        continueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        continueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No arguments are passed here, so the scanner does not get a connect_multimedia
                // flag from this screen.
                displayFragment(Constants.FragmentTypes.MULTIMEDIA);
            }
        });

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        skipButton = (RelativeLayout) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getActivity(),MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                // Finishing the host activity after starting MainActivity removes this onboarding
                // flow from the task.
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public boolean back()
    {
        // Always false. This screen has nothing to close before leaving.
        return false;
    }

    @Override
    public void setHeaderTitle(String title)
    {

    }
}

/*
 * Offers three driver roles for the car chosen earlier. After a short pause in which the tapped
 * option shows as checked, it moves on to the matching follow-up screen. The carID from the
 * arguments is forwarded unchanged in that screen's bundle. Each option tap marks its own overlay
 * and border, then hands a role number to launchNext. launchNext keeps a single CountDownTimer and
 * the last chosen role, so a pending switch survives the fragment being stopped and started again.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.utils.Constants;

public class DriverTypeFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener,ImagesInterface {
    /**
     * Read from the "carID" argument that CarConnectFragment sets; this fragment must be created
     * with arguments holding it.
     */
    int carID;
    RelativeLayout carOwnerRelativeLayout;
    RelativeLayout licenseDriverRelativeLayout;
    RelativeLayout leasingDriverRelativeLayout;
    RelativeLayout carOwnerCheckedRelativeLayout;
    RelativeLayout licenseDriverCheckedRelativeLayout;
    RelativeLayout leasingDriverCheckedRelativeLayout;
    Context mContext;
    /**
     * The single pending timer, replaced on every launchNext call.
     */
    CountDownTimer timer;
    /**
     * Last tapped role from 1 to 3; 0 means nothing chosen yet, and onStart uses that to decide
     * whether to restart the timer.
     */
    int chosenType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.driver_type, container, false);
        mContext = getActivity();
        carID = getArguments().getInt("carID");

        carOwnerCheckedRelativeLayout = (RelativeLayout)findViewById(R.id.carOwnerCheckedRelativeLayout);
        carOwnerRelativeLayout = (RelativeLayout)findViewById(R.id.carOwnerRelativeLayout);
        carOwnerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this option as chosen before the delayed switch, so the user sees the
                // selection.
                carOwnerCheckedRelativeLayout.setVisibility(View.VISIBLE);
                carOwnerRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                launchNext(1);
            }
        });

        licenseDriverCheckedRelativeLayout = (RelativeLayout)findViewById(R.id.licenseDriverCheckedRelativeLayout);
        licenseDriverRelativeLayout = (RelativeLayout)findViewById(R.id.licenseDriverRelativeLayout);
        licenseDriverRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseDriverCheckedRelativeLayout.setVisibility(View.VISIBLE);
                licenseDriverRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                launchNext(2);
            }
        });

        leasingDriverCheckedRelativeLayout = (RelativeLayout)findViewById(R.id.leasingDriverCheckedRelativeLayout);
        leasingDriverRelativeLayout = (RelativeLayout)findViewById(R.id.leasingDriverRelativeLayout);
        leasingDriverRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leasingDriverCheckedRelativeLayout.setVisibility(View.VISIBLE);
                leasingDriverRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                launchNext(3);
            }
        });
      return rootView;
    }

    /**
     * After 1000 ms (the 500 ms ticks do nothing), opens the next screen with the same carID. Type
     * 1 goes to 58, type 2 to 60, and any other value to 61. A later tap cancels the timer of an
     * earlier one; the timer stops with the screen and starts again when it comes back.
     */
    private void launchNext(final int type) {
        // Stored before the timer starts so onStart can resume this choice.
        chosenType = type;
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                getActivity().getSupportFragmentManager().popBackStack();
                Bundle bundle = new Bundle();
                bundle.putInt("carID",carID);
                if(type==1)
                    displayFragment(Constants.FragmentTypes.OWNERSHIP_TRANSFER,bundle);
                else if(type==2)
                    displayFragment(Constants.FragmentTypes.LICENSE_DRIVER,bundle);
                else
                    displayFragment(Constants.FragmentTypes.LEASING_DRIVER,bundle);
            }
        };
        timer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the full one-second delay rather than the remaining time, since onStop already
        // cancelled the old timer.
        if (chosenType != 0)
            launchNext(chosenType);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps onFinish from running, and reaching getActivity(), while the
        // fragment is stopped.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void setHeaderTitle(String title) {}

    @Override
    public void onFocusChanged(boolean hasFocus) {}

    @Override
    public void onClick(View v) {}

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void refreshImages() {}
}

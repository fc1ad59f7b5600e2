/*
 * Starts a care request after the user chooses delivery or self delivery. onCreateView keeps the
 * care type, comment and the two app arrays from its arguments. Each click packs them with the
 * delivery flag into a fresh GarageServices. Delivery leads to the ADDRESS screen and self
 * delivery straight to CARE_SELECT_GARAGE.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Choice between delivery and self delivery. The incoming care arguments are passed on to the
 * next screen in a GarageServices under "garageServices".
 */
public class CareHome extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout,needDeliveryRelativeLayout,selfDeliveryRelativeLayout;

    Context mContext;


    int  mCareType;
    String mOtherComment;

    int[] mAppIdArray;
    String[] mAppNoteArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_home, container, false);
        mContext = getActivity();

        // A missing "care_type" reads as 0, and missing comment or arrays read as null; these
        // values are passed on unchanged.
        mCareType = getArguments().getInt("care_type");

        mOtherComment = getArguments().getString("other_comment");
        mAppIdArray = getArguments().getIntArray("app_id_array");
        mAppNoteArray = getArguments().getStringArray("app_note_array");

        mBackRelativeLayout = findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        needDeliveryRelativeLayout = findViewById(R.id.needDeliveryRelativeLayout);
        needDeliveryRelativeLayout.setOnClickListener(this);

        selfDeliveryRelativeLayout = findViewById(R.id.selfDeliveryRelativeLayout);
        selfDeliveryRelativeLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }





    public boolean back() {
        return false;
    }


    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * need_delivery is true only for the delivery layout, so any other click counts as self
     * delivery. Only the two choice layouts use this listener.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        boolean need_delivery=false;
        if (viewId==R.id.needDeliveryRelativeLayout) need_delivery=true;

        Bundle b = new Bundle();
        // A new object on each click, so going back and choosing again starts from the original
        // arguments. The arrays are assigned as references.
        GarageServices garageServices = new GarageServices();
        garageServices.mCareType = mCareType;
        garageServices.mIsNeedDelivery = need_delivery;

        garageServices.mOtherComment = mOtherComment;
        garageServices.mAppIdArray = mAppIdArray;
        garageServices.mAppNoteArray = mAppNoteArray;
        b.putParcelable("garageServices", garageServices);

        if (need_delivery)
            displayFragment(Constants.FragmentTypes.ADDRESS, b);
        else
            displayFragment(Constants.FragmentTypes.CARE_SELECT_GARAGE, b);

    }
}

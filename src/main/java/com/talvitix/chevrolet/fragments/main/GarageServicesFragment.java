/*
 * Presents a menu of six garage service options. Tapping one packs a numeric care-type code into a
 * GarageServices object and opens the next screen with it. All six options share this fragment as
 * their click listener: onClick maps the view id to a code, then maps the code to a destination.
 * Code 160 opens the ACCESSORIES fragment type and the other five open KILOMETER. A header bar
 * starts fully transparent and fades in as the scroll view moves down.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.utils.Constants;

public class GarageServicesFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mCheckingRelativeLayout;
    TextView mPleaseWaitTextView;
    RelativeLayout carMalfunction;
    RelativeLayout carCareSchedule;
    RelativeLayout testService;
    RelativeLayout carAccessory;
    RelativeLayout carPaint;
    RelativeLayout winterInspection;
    RelativeLayout mHeaderRelativeLayout;
    NestedScrollView mScrollView;

    private RelativeLayout mNext;
    Context mContext;
    EditText mKilometerEditText;
    ProgressBar mWaitProgressBar;
    String mKilometer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_type, container, false);
        mContext = getActivity();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the menu by popping the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        carMalfunction = (RelativeLayout) findViewById(R.id.carMalfunction);
        carMalfunction.setOnClickListener(this);

        carCareSchedule = (RelativeLayout) findViewById(R.id.carCareSchedule);
        carCareSchedule.setOnClickListener(this);

        testService = (RelativeLayout) findViewById(R.id.testService);
        testService.setOnClickListener(this);

        carAccessory = (RelativeLayout) findViewById(R.id.carAccessory);
        carAccessory.setOnClickListener(this);

        carPaint = (RelativeLayout) findViewById(R.id.carPaint);
        carPaint.setOnClickListener(this);

        winterInspection = (RelativeLayout) findViewById(R.id.winterInspection);
        winterInspection.setOnClickListener(this);

        mHeaderRelativeLayout = (RelativeLayout) findViewById(R.id.headerBackRelativeLayout);
        // The header starts invisible and stays transparent until the user scrolls; the listener
        // below raises its alpha.
        mHeaderRelativeLayout.setAlpha(0);

        mScrollView = (NestedScrollView) findViewById(R.id.scrollView1);
        // Fires on every scroll step, so the alpha tracks the current position both ways and
        // returns to 0 at the top.
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha is scrollY / 1340; for example, 670 gives 0.5. Scroll positions past 1340
                // count as 1340, so a fast fling beyond it still makes the header opaque.
                if (scrollY > 1340) scrollY = 1340;

                mHeaderRelativeLayout.setAlpha(scrollY/1340f);

            }
        });

        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String text) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        // 0 marks a click from a view that is not one of the six options, and the early return
        // below ignores it.
        int careType = 0;
        switch (view.getId()){
            case R.id.carMalfunction:
                careType = 155;
                break;
            case R.id.carCareSchedule:
                careType = 150;
                break;
            case R.id.testService:
                careType = 165;
                break;
            case R.id.carAccessory:
                careType = 160;
                break;
            case R.id.carPaint:
                careType = 170;
                break;
            case R.id.winterInspection:
                careType = 175;
                break;
        }

        if (careType == 0) return;

        // The next screen receives the chosen code inside a parcelable stored under the key
        // garageServices.
        Bundle bundle = new Bundle();
        GarageServices garageServices = new GarageServices();
        garageServices.mCareType = careType;
        bundle.putParcelable("garageServices",garageServices);

        // Every code set above except 160 leads to the KILOMETER screen, and 160 leads to
        // ACCESSORIES. A code added above also needs a case here; otherwise the click builds the
        // bundle and opens nothing.
        switch (careType){
            case 155:
            case 150:
            case 175:
            case 170:
            case 165:
                displayFragment(Constants.FragmentTypes.KILOMETER, bundle);
                break;
            case 160:
                displayFragment(Constants.FragmentTypes.ACCESSORIES, bundle);
                break;
        }
    }
}

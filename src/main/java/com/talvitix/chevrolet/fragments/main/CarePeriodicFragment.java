/*
 * Shows a car's periodic care choices. The first two entries of the argument list appear as
 * recommended mileage rows, and the remaining entries go into a spinner. Picking a row or a
 * spinner item highlights it. After a one-second delay, the chosen entry's code, mileage and
 * description are copied into the shared GarageServices object, and the garage-selection screen is
 * displayed with it. The pending delay is kept in mNextTimer: launchNext replaces it, and
 * onDestroyView cancels it.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CareKmObject;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.views.MySpinner;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CarePeriodicFragment extends BaseFragment implements OnClickListener {

    RelativeLayout firstCareRelativeLayout,secondCareRelativeLayout;
    TextView firstRecommendCareTextView,secondRecommendCareTextView;
    RelativeLayout firstCareCheckedRelativeLayout,secondCareCheckedRelativeLayout;

    /**
     * Full list from the arguments. Spinner position p maps to index p+2 here, so the two lists
     * must stay in step.
     */
    ArrayList<CareKmObject> mCareKmList;
    ArrayList<CareKmObject> mSpinnerList;

    GarageServices mGarageServices;

    RelativeLayout mBackRelativeLayout;

    MySpinner mTreatmentsSpinner;
    TextView otherTreatmentTextView;

    RelativeLayout mOtherTreatmentsRelativeLayout;
    ArrayAdapter<CareKmObject> mOtherTreatmentsAdapter;
    Context mContext;
    /**
     * At most one delayed navigation is pending at a time, because launchNext cancels the previous
     * timer before starting a new one.
     */
    CountDownTimer mNextTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.carcare_periodical, container, false);

        mContext =  getActivity();

        // Both argument keys are required. The list needs at least two entries: fewer gives a
        // negative ArrayList capacity, which throws, and get(0) and get(1) below would also fail.
        mGarageServices = getArguments().getParcelable("garageServices");

        mCareKmList = getArguments().getParcelableArrayList("care_treatment_array");

        for (CareKmObject object: mCareKmList){
        }
        // The first two entries are the recommended cares; the rest go into the spinner
        mSpinnerList = new ArrayList<CareKmObject>(mCareKmList.size()-2);
        // With five entries, the spinner holds the entries at indices 2, 3 and 4 as positions 0, 1
        // and 2. With exactly two entries, it stays empty.
        for (int i=0;i<mCareKmList.size()-2;i++){
            mSpinnerList.add(mCareKmList.get(i+2));
        }
        mTreatmentsSpinner = (MySpinner) findViewById(R.id.treatmentsSpinner);
        mOtherTreatmentsRelativeLayout = (RelativeLayout) findViewById(R.id.otherTreatmentsRelativeLayout);
        mOtherTreatmentsRelativeLayout.setOnClickListener(spinnersClickListener);
        // ArrayAdapter shows each CareKmObject through its toString(), so that method decides the
        // dropdown text.
        mOtherTreatmentsAdapter =
                new ArrayAdapter<CareKmObject>(getActivity(), android.R.layout.simple_dropdown_item_1line, mSpinnerList);
        mTreatmentsSpinner.setAdapter(mOtherTreatmentsAdapter);
        // Selected before the listener is attached, so the first layout does not pick an item.
        mTreatmentsSpinner.setSelection(0, false);
        mTreatmentsSpinner.setOnItemSelectedEvenIfUnchangedListener(OtherTreatmentSelected);
        otherTreatmentTextView = (TextView) findViewById(R.id.otherTreatmentTextView);

        mBackRelativeLayout = (RelativeLayout)findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back row leaves this screen by popping the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        // kmField must be a plain integer string, or parseInt throws NumberFormatException. For
        // example, "15000" is shown as "15,000" followed by the km string, with the separator
        // taken from the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###");
        int km1 = Integer.parseInt(mCareKmList.get(0).kmField);
        int km2 = Integer.parseInt(mCareKmList.get(1).kmField);
        firstRecommendCareTextView = (TextView) findViewById(R.id.firstRecommendCareTextView);
        firstRecommendCareTextView.setText(formatter.format(km1)+" "+getString(R.string.km));
        secondRecommendCareTextView = (TextView) findViewById(R.id.secondRecommendCareTextView);
        secondRecommendCareTextView.setText(formatter.format(km2)+" "+getString(R.string.km));

        firstCareRelativeLayout = (RelativeLayout) findViewById(R.id.firstCareRelativeLayout);
        firstCareRelativeLayout.setOnClickListener(this);
        secondCareRelativeLayout = (RelativeLayout) findViewById(R.id.secondCareRelativeLayout);
        secondCareRelativeLayout.setOnClickListener(this);

        firstCareCheckedRelativeLayout = (RelativeLayout) findViewById(R.id.firstCareCheckedRelativeLayout);
        secondCareCheckedRelativeLayout = (RelativeLayout) findViewById(R.id.secondCareCheckedRelativeLayout);

        return rootView;
    }

    /**
     * Tapping the surrounding row opens the spinner's dropdown through performClick(), and its
     * boolean result is logged.
     */
    private OnClickListener spinnersClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            CustomLogger.log("Other treatments", "isListener = "+mTreatmentsSpinner.performClick());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A choice whose screen is gone opens nothing.
        if (mNextTimer != null) {
            mNextTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        getResources();

        // The highlight and check mark are set at once and never cleared here. Tapping both rows
        // leaves both marked, but only the later tap's timer is still pending.
        switch (view.getId()) {
            case R.id.firstCareRelativeLayout:
                firstCareCheckedRelativeLayout.setVisibility(View.VISIBLE);
                firstCareRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);

                launchNext(0);
                break;
            case R.id.secondCareRelativeLayout:
                secondCareCheckedRelativeLayout.setVisibility(View.VISIBLE);
                secondCareRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);

                launchNext(1);
                break;
            default:
                break;
        }

    }

    private void launchNext(final int index) {
        // Waits 1000 ms before moving on, so the highlight set just before stays visible for about
        // a second. The 500 ms tick does nothing. A later choice replaces a pending one.
        if (mNextTimer != null) {
            mNextTimer.cancel();
        }
        mNextTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onFinish() {
                Bundle arg = new Bundle();

                // The GarageServices instance received in the arguments is modified in place and
                // then passed on to the next fragment.
                mGarageServices.mCareCode = mCareKmList.get(index).codeField;
                mGarageServices.mKmField = mCareKmList.get(index).kmField;
                mGarageServices.mCareDesField = mCareKmList.get(index).desField;

                arg.putParcelable("garageServices", mGarageServices);
                displayFragment(Constants.FragmentTypes.CARE_SELECT_GARAGE, arg);
            }
            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Spinner positions are offset by the two recommended entries. For example, position 0 selects
     * mCareKmList index 2, so launchNext gets 2.
     */
    private OnItemSelectedListener OtherTreatmentSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            CareKmObject careKmObject = (CareKmObject) parentView.getItemAtPosition(position);

            mOtherTreatmentsRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
            // The label shows the chosen entry's raw kmField, without the thousands grouping used
            // for the recommended rows.
            otherTreatmentTextView.setText(getString(R.string.care)+" "+careKmObject.kmField+" "+getString(R.string.km));

            launchNext(position+2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    };

    /**
     * Returns false for every back request and takes no other action.
     */
    @Override
    public boolean back() {
        return false;
    }

    /**
     * The title passed in is ignored, so this screen's header is not changed through this call.
     */
    @Override
    public void setHeaderTitle(String title) {

    }
}

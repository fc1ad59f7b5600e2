/*
 * Shows one page of a car pager, built from a CarAdapterData that newInstance stores as JSON in
 * the arguments and onCreateView parses back. When type is 1 the page shows the car's details, its
 * image, a pulsing view and, if ituranConnected is set and the grade is positive, a safety score
 * coloured by band and counted up by a CounterView. Any other type shows a purchase order page
 * instead. Taps on the score and car areas open other screens through displayFragment.
 * setUserVisibleHint replays the pulse and score animations each time the page becomes visible,
 * but only once onCreateView has created the views.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CarAdapterData;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.views.PulsatorLayout;
import com.github.premnirmal.textcounter.CounterView;
import com.google.gson.Gson;


public class CarViewFragment extends BaseFragment {

    View itemView;
    RelativeLayout scoreRelativeLayout;
    CarAdapterData carAdapterData;
    PulsatorLayout pulsator;
    CounterView counterView;

    public CarViewFragment() {
    }

    /**
     * The data is turned into a JSON string with Gson under the key "carAdapterData", and
     * onCreateView reads that same key back, so the two keys must stay equal.
     */
    public static CarViewFragment newInstance(int num, CarAdapterData carAdapterData) {
        CarViewFragment f = new CarViewFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("carAdapterData", new Gson().toJson(carAdapterData));
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            getArguments().getInt("num");
        }

        String carAdapterDataString = getArguments().getString("carAdapterData");
        carAdapterData = new Gson().fromJson(carAdapterDataString, CarAdapterData.class);

        itemView = inflater.inflate(R.layout.car_pager_item, container, false);

        scoreRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.scoreRelativeLayout);

        // The score area opens HOW_I_DRIVE only for a type 1 page with ituranConnected set; on any
        // other page the tap does nothing.
        scoreRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(carAdapterData.type == 1 && carAdapterData.carDetail.ituranConnected) {
                    displayFragment(Constants.FragmentTypes.HOW_I_DRIVE);
                }
            }
        });


        RelativeLayout carRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.carRelativeLayout);
        // The car area opens MY_CAR only on type 1 pages; order pages ignore the tap.
        carRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(carAdapterData.type == 1) {
                    displayFragment(Constants.FragmentTypes.MY_CAR);
                }
            }
        });


        ImageView scoreImageView = (ImageView) itemView.findViewById(R.id.scoreImageView);
        ImageView carImageView = (ImageView) itemView.findViewById(R.id.carImageView);

        TextView nameAndYearTextView = (TextView) itemView.findViewById(R.id.nameAndYearTextView);
        TextView licenseNumberTextView = (TextView) itemView.findViewById(R.id.licenseNumberTextView);
        TextView myScoreTextView = (TextView) itemView.findViewById(R.id.myScoreTextView);

        RelativeLayout infoRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.infoRelativeLayout);

        pulsator = (PulsatorLayout) itemView.findViewById(R.id.pulsator);

        // Type 1 pages read only carDetail and the other pages read only purchaseOrder, so each
        // type needs its own object to be non-null.
        if (carAdapterData.type == 1) {

            infoRelativeLayout.setVisibility(View.VISIBLE);

            nameAndYearTextView.setText(carAdapterData.carDetail.Model);
            licenseNumberTextView.setText(carAdapterData.carDetail.licenceNumber);
            pulsator.start();

            // counterView is assigned only on type 1 pages, and setUserVisibleHint uses it only
            // when type is 1.
            counterView = (CounterView) itemView.findViewById(R.id.scoreCounterView);

            // The image is loaded only for a non-null, non-empty URL; otherwise whatever image the
            // layout sets stays in place.
            if (carAdapterData.carDetail.ModelImage != null && !"".equals(carAdapterData.carDetail.ModelImage)) {
                GlideApp.with(getContext()).load(carAdapterData.carDetail.ModelImage).into(carImageView);
            }

            if (carAdapterData.carDetail.ituranConnected && carAdapterData.carDetail.currSafetyGrade > 0) {

                // Grades fall into three bands: below 60 is red, 60 to 79 is yellow, and 80 or
                // more is green. For example, 59 is red, 75 is yellow and 80 is green.
                if(carAdapterData.carDetail.currSafetyGrade < 60) {
                    scoreImageView.setImageResource(R.drawable.img_score_red);
                    myScoreTextView.setTextColor(getResources().getColor(R.color.red18));
                }
                else if(carAdapterData.carDetail.currSafetyGrade < 80) {
                    scoreImageView.setImageResource(R.drawable.img_score_yellow);
                    myScoreTextView.setTextColor(getResources().getColor(R.color.orange15));
                }
                else {
                    scoreImageView.setImageResource(R.drawable.img_score_green);
                    myScoreTextView.setTextColor(getResources().getColor(R.color.green28));
                }

                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                scoreRelativeLayout.startAnimation(a);

                // After a 500 ms delay the counter runs from 1 up to the grade in steps of 1, so a
                // grade of 85 shows 1, 2, and so on up to 85.
                counterView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        counterView.setAutoStart(false);
                        counterView.setStartValue(1f);
                        counterView.setEndValue(carAdapterData.carDetail.currSafetyGrade);
                        counterView.setIncrement(1f);
                        counterView.setTimeInterval(2);
                        counterView.start();
                    }
                }, 500);

            }
            else {
                // INVISIBLE hides the score text but keeps its space in the layout.
                scoreImageView.setImageResource(R.drawable.img_score_off);
                myScoreTextView.setVisibility(View.INVISIBLE);
            }

        }
        else {

            // GONE removes the info block from the layout, so it takes no space.
            infoRelativeLayout.setVisibility(View.GONE);

            nameAndYearTextView.setText(carAdapterData.purchaseOrder.ModelTypeName + " " + carAdapterData.purchaseOrder.ProductionYear);
            // The order label and the order number are joined with no separator, so any spacing
            // has to come from the string resource.
            licenseNumberTextView.setText(getString(R.string.order) + carAdapterData.purchaseOrder.purchaseOrder);

            scoreImageView.setImageResource(R.drawable.img_balloons);

            carImageView.setImageResource(R.drawable.img_car_profile_neworder);

            myScoreTextView.setVisibility(View.INVISIBLE);
        }

        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The pager may call this before onCreateView has run, while pulsator is still null. Checking
     * pulsator first stops carAdapterData from being read before it is set. The animation steps
     * repeat the ones in onCreateView, so the two copies must be kept in step.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if(pulsator != null && carAdapterData.type == 1 && isVisibleToUser) {
            pulsator.start();

            if(carAdapterData.carDetail.ituranConnected && carAdapterData.carDetail.currSafetyGrade > 0) {
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                scoreRelativeLayout.startAnimation(a);

                counterView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        counterView.setAutoStart(false);
                        counterView.setStartValue(1f);
                        counterView.setEndValue(carAdapterData.carDetail.currSafetyGrade);
                        counterView.setIncrement(1f);
                        counterView.setTimeInterval(2);
                        counterView.start();
                    }
                }, 500);
            }

        }
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        // Every back press gets false here.
        return false;
    }
}

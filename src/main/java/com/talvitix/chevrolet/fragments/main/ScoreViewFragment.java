/*
 * Shows one car's safety grade on its own page. newInstance stores the CarAdapterData as JSON in
 * the arguments, and onCreateView parses it back. The grade chooses a red, yellow or green image
 * and text colour. The panel then fades in, and after half a second a counter counts up from 1 to
 * the grade.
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

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CarAdapterData;
import com.github.premnirmal.textcounter.CounterView;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class ScoreViewFragment extends BaseFragment {

    RelativeLayout scoreRelativeLayout;
    CounterView counterView;
    CarAdapterData carAdapterData;
    View v;

    /**
     * The car data is sent through the Bundle as a Gson JSON string and rebuilt in onCreateView.
     * The page index is stored alongside it under "num".
     */
    public static ScoreViewFragment newInstance(int num, CarAdapterData carAdapterData) {
        ScoreViewFragment f = new ScoreViewFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putString("carAdapterData", new Gson().toJson(carAdapterData));
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().getInt("num");
        }

        // Expects the fragment to have been created by newInstance, so that this key holds the
        // JSON written there.
        String cardetail = getArguments().getString("carAdapterData");
        carAdapterData = new Gson().fromJson(cardetail, CarAdapterData.class);

        v = inflater.inflate(R.layout.how_i_dirive_item, container, false);

        scoreRelativeLayout = (RelativeLayout) v.findViewById(R.id.scoreRelativeLayout);

        ImageView scoreImageView = (ImageView) v.findViewById(R.id.scoreImageView);
        TextView monthTextView = (TextView) v.findViewById(R.id.monthTextView);
        TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
        TextView myScoreTextView = (TextView) v.findViewById(R.id.myScoreTextView);
        counterView = (CounterView) v.findViewById(R.id.scoreCounterView);

        // Below 60 is red, 60 to 79 is yellow, and 80 or more is green. For example, 75 fails the
        // first test and passes the second, so it is yellow; 80 fails both and is green.
        if (carAdapterData.carDetail.currSafetyGrade < 60) {
            scoreImageView.setImageResource(R.drawable.img_score_red);
            myScoreTextView.setTextColor(getResources().getColor(R.color.red18));
        } else if (carAdapterData.carDetail.currSafetyGrade < 80) {
            scoreImageView.setImageResource(R.drawable.img_score_yellow);
            myScoreTextView.setTextColor(getResources().getColor(R.color.orange15));
        } else {
            scoreImageView.setImageResource(R.drawable.img_score_green);
            myScoreTextView.setTextColor(getResources().getColor(R.color.green28));
        }

        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        scoreRelativeLayout.startAnimation(fadeInAnimation);

        // The task runs once, 500 ms after scheduling, on the Timer's own thread rather than the
        // UI thread.
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Counts from 1 to the grade in steps of 1 with a time interval of 2. For example,
                // a grade of 75 gives 74 steps before the counter stops.
                counterView.setAutoStart(false);
                counterView.setStartValue(1f);
                counterView.setEndValue(carAdapterData.carDetail.currSafetyGrade);
                counterView.setIncrement(1f);
                counterView.setTimeInterval(2);
                counterView.start();
            }
        }, 500);

        return v;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}

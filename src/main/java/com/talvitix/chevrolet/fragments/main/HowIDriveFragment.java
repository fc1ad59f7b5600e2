/*
 * Shows the driving summary for the car whose id is stored under default_car_id: seven event
 * counts, a safety grade with a colored image and text, and the current month and year.
 * onCreateView binds the views and the links to the definitions screen and the drives log, then
 * calls updateData, which fills everything from the cached init data. Only when the car is
 * connected and its grade is above zero does updateData fade in the score area and start a counter
 * running from 1 up to the grade.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.FontAwesome5FreeSolidTextView;
import com.github.premnirmal.textcounter.CounterView;

import java.util.Calendar;

public class HowIDriveFragment extends BaseFragment {

    RelativeLayout mBackRelativeLayout,
            definitionButton,
            scoreRelativeLayout;
    LinearLayout driveLogLinearLayout;
    TextView accelerationTextView,
            brakesTextView,
            bypassTextView,
            trafficCircleTextView,
            turnLeftTextView,
            turnRightTextView,
            exceedingTravelSpeedTextView,
            monthTextView,
            dateTextView,
            myScoreTextView,
            titleTextView,
            descTextView;
    ImageView scoreImageView;
    FontAwesome5FreeSolidTextView howTextView;

    /**
     * Animated grade number; its start, end and pace are set only inside the delayed runnable in
     * updateData.
     */
    CounterView counterView;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.how_i_drive, container, false);

        mBackRelativeLayout = findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        definitionButton = findViewById(R.id.definitionButton);
        definitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(Constants.FragmentTypes.HOW_I_DRIVE_DEFINITION);
            }
        });

        driveLogLinearLayout = findViewById(R.id.driveLogLinearLayout);
        driveLogLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(Constants.FragmentTypes.DRIVES_LOG);
            }
        });

        accelerationTextView = findViewById(R.id.accelerationTextView);
        brakesTextView = findViewById(R.id.brakesTextView);
        bypassTextView = findViewById(R.id.bypassTextView);
        trafficCircleTextView = findViewById(R.id.trafficCircleTextView);
        turnLeftTextView = findViewById(R.id.turnLeftTextView);
        turnRightTextView = findViewById(R.id.turnRightTextView);
        exceedingTravelSpeedTextView = findViewById(R.id.exceedingTravelSpeedTextView);
        scoreRelativeLayout = findViewById(R.id.scoreRelativeLayout);
        scoreImageView = findViewById(R.id.scoreImageView);
        monthTextView = findViewById(R.id.monthTextView);
        dateTextView = findViewById(R.id.dateTextView);
        myScoreTextView = findViewById(R.id.myScoreTextView);
        counterView = findViewById(R.id.scoreCounterView);
        titleTextView = findViewById(R.id.titleTextView);
        descTextView = findViewById(R.id.descTextView);
        howTextView = findViewById(R.id.howTextView);

        // Must run after all the findViewById calls, since it writes to every bound view.
        updateData();

        return rootView;
    }

    private void updateData()
    {
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // An empty string is the fallback when no id is stored. The car fields are read right
        // away, so getCarById is expected to return a car for this id. car is final so the delayed
        // runnable below can read its grade.
        String id = SharedData.getInstance().getPrefString("default_car_id", "");
        final CarDetail car = initResponse.getCarById(id);

        // A count of -1 marks a value that is not available; the view then keeps the text from its
        // layout. For example, an accelerationCount of 3 shows "3".
        if(car.accelerationCount != -1)
        {
            accelerationTextView.setText(car.accelerationCount+"");
        }

        if(car.bearkCount != -1)
        {
            brakesTextView.setText(car.bearkCount+"");
        }

        if(car.passCount != -1)
        {
            bypassTextView.setText(car.passCount+"");
        }

        if(car.laneCount != -1)
        {
            trafficCircleTextView.setText(car.laneCount+"");
        }

        if(car.leftTurnCount != -1)
        {
            turnLeftTextView.setText(car.leftTurnCount+"");
        }

        if(car.rightTurnCount != -1)
        {
            turnRightTextView.setText(car.rightTurnCount+"");
        }

        if(car.speedCount != -1)
        {
            exceedingTravelSpeedTextView.setText(car.speedCount+"");
        }

        // First pass over the grade. A negative grade gives the off image and hides the score. 0
        // to 59 gives red, 60 to 79 yellow, and 80 or more green. For example, 75 gives the yellow
        // image and orange15 text.
        if(car.currSafetyGrade < 0) {
            scoreImageView.setImageResource(R.drawable.img_score_off);

            myScoreTextView.setVisibility(View.INVISIBLE);
        }
        else if(car.currSafetyGrade < 60) {
            scoreImageView.setImageResource(R.drawable.img_score_red);

            myScoreTextView.setTextColor(getResources().getColor(R.color.red18));
        }
        else if(car.currSafetyGrade < 80) {
            scoreImageView.setImageResource(R.drawable.img_score_yellow);

            myScoreTextView.setTextColor(getResources().getColor(R.color.orange15));
        }
        else {
            scoreImageView.setImageResource(R.drawable.img_score_green);

            myScoreTextView.setTextColor(getResources().getColor(R.color.green28));
        }

        // A grade of 0 counts as ready here and shows its title and description. A negative grade
        // hides the title, shows a placeholder description and changes howTextView's icon text.
        if(car.currSafetyGrade >= 0)
        {
            titleTextView.setText(car.currSafetyGradeTitle);
            descTextView.setText(car.currSafetyGradeDes);
        }
        else
        {
            titleTextView.setVisibility(View.INVISIBLE);
            descTextView.setText(R.string.score_will_present_when_ready);
            howTextView.setText(R.string.marker_icon);
        }

        // Calendar.MONTH is zero-based and is compared with the Calendar constants. Each case
        // writes the short month resource, a space and the four-digit year. The default case
        // leaves dateTextView as it is.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        switch (calendar.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                dateTextView.setText(getString(R.string.january_short) + " " + year);
                break;
            case Calendar.FEBRUARY:
                dateTextView.setText(getString(R.string.february_short) + " " + year);
                break;
            case Calendar.MARCH:
                dateTextView.setText(getString(R.string.march_short) + " " + year);
                break;
            case Calendar.APRIL:
                dateTextView.setText(getString(R.string.april_short) + " " + year);
                break;
            case Calendar.MAY:
                dateTextView.setText(getString(R.string.may_short) + " " + year);
                break;
            case Calendar.JUNE:
                dateTextView.setText(getString(R.string.june_short) + " " + year);
                break;
            case Calendar.JULY:
                dateTextView.setText(getString(R.string.july_short) + " " + year);
                break;
            case Calendar.AUGUST:
                dateTextView.setText(getString(R.string.august_short) + " " + year);
                break;
            case Calendar.SEPTEMBER:
                dateTextView.setText(getString(R.string.september_short) + " " + year);
                break;
            case Calendar.OCTOBER:
                dateTextView.setText(getString(R.string.october_short) + " " + year);
                break;
            case Calendar.NOVEMBER:
                dateTextView.setText(getString(R.string.november_short) + " " + year);
                break;
            case Calendar.DECEMBER:
                dateTextView.setText(getString(R.string.december_short) + " " + year);
                break;
            default:
                break;
        }

        // This second pass decides the final image. A car that is not connected, or has a grade of
        // 0 or below, gets the off image and a hidden score, and the method returns before any
        // animation. For example, a grade of 0 first set red above, then switches to off here.
        if(!car.ituranConnected || car.currSafetyGrade <= 0)
        {
            scoreImageView.setImageResource(R.drawable.img_score_off);

            myScoreTextView.setVisibility(View.INVISIBLE);

            return;
        }

        // Reached only for a connected car with a positive grade. The same thresholds are applied
        // again, so the image and color match the value about to be counted.
        if(car.currSafetyGrade < 60) {
            scoreImageView.setImageResource(R.drawable.img_score_red);

            myScoreTextView.setTextColor(getResources().getColor(R.color.red18));
        }
        else if(car.currSafetyGrade < 80) {
            scoreImageView.setImageResource(R.drawable.img_score_yellow);

            myScoreTextView.setTextColor(getResources().getColor(R.color.orange15));
        }
        else {
            scoreImageView.setImageResource(R.drawable.img_score_green);

            myScoreTextView.setTextColor(getResources().getColor(R.color.green28));
        }

        // The score container fades in while the counter waits 500 ms.
        Animation a = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
        scoreRelativeLayout.startAnimation(a);

        // The counter starts 500 ms after the fade-in begins, on the main thread.
        Runnable t = new Runnable() {
            @Override
            public void run() {
                // With autoStart off, counting waits for start() below, after all the values are
                // set. It goes from 1 to the grade in steps of 1 every 2 ms, so a grade of 85
                // takes 84 steps, about 168 ms.
                counterView.setAutoStart(false);
                counterView.setStartValue(1);
                counterView.setEndValue(car.currSafetyGrade);
                counterView.setIncrement(1.0f); // the amount the number increments at each time interval
                counterView.setTimeInterval(2); // the time interval (ms) at which the text changes
                counterView.start();
            }
        };
        counterView.postDelayed(t, 500);
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back()
    {
        return false;
    }
}

/*
 * Runs a two-page onboarding flow in a pager that cannot be swiped. It opens on page 1, where
 * approve stores the "eula" preference as false, reports the choice to the server and scrolls to
 * page 0. Cancel reports true and closes. The page listener swaps the continue and finish footers
 * and the step indicator backgrounds to match the visible page. Continue goes to
 * NewAccountActivity when a token exists, and to LoginActivity otherwise. Skip goes straight to
 * MainActivity. Each navigation finishes this activity, so back does not return here.
 */
package com.talvitix.chevrolet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.GreetingFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.NonSwipeableViewPager;

public class GreetingActivity extends FragmentActivity {

    /**
     * Returned by the adapter's getCount, so pages are numbered 0 and 1.
     */
    private static final int NUM_PAGES = 2;
    private NonSwipeableViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Context mContext;

    private RelativeLayout approveRelativeLayout;
    private RelativeLayout cancelRelativeLayout;
    private RelativeLayout mContinueRelativeLayout;
    private RelativeLayout mSkipRelativeLayout;
    private LinearLayout mStep1LinearLayout;
    private LinearLayout mStep2LinearLayout;
    private LinearLayout mFinishLinearLayout;
    private LinearLayout mContinueLinearLayout;

    private int mStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.greeting);

        mContext = this;

        mPager = (NonSwipeableViewPager) findViewById(R.id.greetingViewPager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The listener is attached only afterwards, so this first selection does not run
        // onPageSelected, and the starting footer state comes from the layout.
        mPager.setCurrentItem(1);
        // The limit is larger than the page count, so both pages stay in memory.
        mPager.setOffscreenPageLimit(6);
        // The listener uses views that are looked up further down in onCreate; this works because
        // pages only change later, from button clicks.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    // Page 0 shows the continue footer and marks both steps as selected.
                    case 0:
                        mFinishLinearLayout.animate().alpha(0.0f).setDuration(200);
                        mFinishLinearLayout.setVisibility(View.GONE);
                        // Fading back to 1 restores full opacity, because the other case faded
                        // this view to 0 before hiding it.
                        mContinueLinearLayout.animate().alpha(1.0f).setDuration(500);
                        mContinueLinearLayout.setVisibility(View.VISIBLE);
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        break;
                    // Page 1 shows the finish footer, with step 2 in the unselected style.
                    case 1:
                        mContinueLinearLayout.animate().alpha(0.0f).setDuration(200);
                        mContinueLinearLayout.setVisibility(View.GONE);
                        mFinishLinearLayout.animate().alpha(1.0f).setDuration(500);
                        mFinishLinearLayout.setVisibility(View.VISIBLE);
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mStep1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
        mStep2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
        mFinishLinearLayout = (LinearLayout) findViewById(R.id.finishLinearLayout);

        approveRelativeLayout = (RelativeLayout) findViewById(R.id.approveRelativeLayout);
        approveRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local preference is written before the server call, so it is set even if
                // that call fails.
                SharedData.getInstance().setPrefBoolean("eula", false);
                UpdateEula(false);
                // The smooth scroll to page 0 triggers onPageSelected case 0, which switches the
                // footer to continue.
                mPager.setCurrentItem(0, true);
            }
        });

        cancelRelativeLayout = (RelativeLayout) findViewById(R.id.cancelRelativeLayout);
        cancelRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateEula(true);
                finish();
            }
        });

        mContinueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
        mContinueRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNextActivity();

            }
        });
        mContinueLinearLayout = (LinearLayout) findViewById(R.id.continueLinearLayout);

        mSkipRelativeLayout = (RelativeLayout) findViewById(R.id.skipRelativeLayout);
        mSkipRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
            }
        });
    }

    /**
     * Same fire-and-forget update as on the EULA screen; the reply is discarded.
     */
    private void UpdateEula(boolean value) {

        ServerManager.getInstance().updateEula(value, new HttpCallback() {
            @Override
            public void callback(int statusCode, String message, String data) {

            }
        });
    }

    private void launchNextActivity() {

        // The token decides the route: for example, an empty token has length 0 and goes to
        // LoginActivity.
        if(UserManager.getToken().length() > 0){
            Intent intent = new Intent(getBaseContext(), NewAccountActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Skipping bypasses both account creation and login.
     */
    private void launchMainActivity() {

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }


    /**
     * Builds a GreetingFragment for each position; the state adapter lets the pager destroy and
     * recreate pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GreetingFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}

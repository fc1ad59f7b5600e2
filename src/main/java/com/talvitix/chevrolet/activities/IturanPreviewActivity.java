/*
 * Shows a two-page introduction in a pager that the user cannot swipe, driven instead by an
 * approve button and mirrored by two step indicators. The pager starts on page 1; approve there
 * animates it to page 0, and the page-change listener updates the button text, the indicators and
 * mStep. Approve on page 0 opens IturanConnectActivity and closes this screen, while cancel just
 * closes it.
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
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.ituran.IturanPreviewFragment;
import com.talvitix.chevrolet.views.NonSwipeableViewPager;

public class IturanPreviewActivity extends FragmentActivity {

    /**
     * Page count returned by the adapter; onPageSelected and the approve handler only distinguish
     * positions 0 and 1.
     */
    private static final int NUM_PAGES = 2;

    private Context mContext;

    private NonSwipeableViewPager mPager;

    private PagerAdapter mPagerAdapter;

    private LinearLayout mStep1LinearLayout;

    private LinearLayout mStep2LinearLayout;

    private LinearLayout mFinishLinearLayout;

    /**
     * Mirror of the current pager position, set in onCreate and in onPageSelected; the approve
     * button branches on it.
     */
    private int mStep;

    private RelativeLayout approveRelativeLayout;
    private RelativeLayout cancelRelativeLayout;

    private TextView approveTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ituran_preview);

        mContext = this;

        mPager = (NonSwipeableViewPager) findViewById(R.id.ituranPreviewViewPager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Page 1 is the first step shown and page 0 the last, so the flow runs from the higher
        // index to the lower. The listener is added after this call, so the initial indicator and
        // button state come from the layout, not from onPageSelected.
        mPager.setCurrentItem(1);
        mStep = 1;
        // A limit of 6 exceeds the two pages, so both page fragments stay alive once built.
        mPager.setOffscreenPageLimit(6);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 marks both indicators selected and relabels approve as connect;
                // position 1 marks only the first indicator and shows more info.
                switch (position) {
                    case 0:
                        approveTextView.setText(R.string.connect_to_services);
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep = 0;
                        break;
                    case 1:
                        approveTextView.setText(R.string.more_info);
                        mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                        mStep2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                        mStep = 1;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These views are looked up after the listener is registered, which works because the
        // listener only fires on a later page change.
        mStep1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
        mStep2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
        mFinishLinearLayout = (LinearLayout) findViewById(R.id.finishLinearLayout);


        approveTextView = (TextView) findViewById(R.id.approveTextView);
        approveRelativeLayout = (RelativeLayout) findViewById(R.id.approveRelativeLayout);
        approveRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mStep 0 means the last page is showing, so approve moves on to the connection
                // screen; otherwise it animates to page 0.
                if(mStep == 0){
                    launchNextActivity();
                }
                else{
                    mPager.setCurrentItem(0, true);
                }
            }
        });

        cancelRelativeLayout = (RelativeLayout) findViewById(R.id.cancelRelativeLayout);
        cancelRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built by IturanPreviewFragment from its position alone;
            // FragmentStatePagerAdapter may destroy it and recreate it from saved state.
            return IturanPreviewFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    private void launchNextActivity() {
        Intent intent = new Intent(getBaseContext(), IturanConnectActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an IturanConnectActivity already at the top of the task
        // instead of stacking another; finishing here keeps back from returning to the preview.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows a five-page swipeable tutorial and then sends the user on to either the main screen or
 * login. The pager starts on its last page, and the continue button walks the index down toward 0,
 * so page 4 is the first step shown and page 0 is the last. onPageSelected repaints the five step
 * indicators and swaps the skip, finish and back buttons to match the page. Skip, finish and
 * continue on page 0 all end in launchNextActivity, which picks the next screen by whether a user
 * token exists and closes this activity.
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
import com.talvitix.chevrolet.fragments.TutorialFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.utils.SharedData;

public class TutorialActivity extends FragmentActivity 
{
	/**
	 * The number of pages (wizard steps) to show.
	 */
	private static final int NUM_PAGES = 5;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next wizard steps.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;
	
	/**
	 * Step indicators in display order: only step 1 is lit on page 4, each lower page lights one
	 * more, and page 0 lights all five.
	 */
	private LinearLayout mStep1LinearLayout, 
		mStep2LinearLayout, 
		mStep3LinearLayout, 
		mStep4LinearLayout, 
		mStep5LinearLayout;
	
	private TextView mContinueTextView;
	
	private RelativeLayout mContinueRelativeLayout,
		mSkipRelativeLayout,
		backRelativeLayout,
		finishRelativeLayout;
	
	private Context mContext;
	
	/**
	 * Scratch index shared by the continue and back handlers; each handler reloads it from the
	 * pager before changing it, so it carries no state from one click to the next.
	 */
	private int mStep;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		mContext = this;
		
		// The seen flag is written as soon as the screen is created, before any page is viewed, so
		// it is set however the user leaves.
		SharedData.getInstance().setPrefBoolean("is_saw_tutorial", true);

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.tutorialViewPager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// ViewPager clamps an index past the end to the last page, so 5 with five pages lands on
		// page 4, the first tutorial step.
		mPager.setCurrentItem(5);
		// A limit of 6 is more than the four neighbours any page can have, so all five fragments
		// stay alive and are not rebuilt while swiping.
		mPager.setOffscreenPageLimit(6);

		// Registered after setCurrentItem, so the first jump to page 4 reports no selection and
		// the indicators and buttons start as the layout defines them. The listener reads view
		// fields that are assigned further down; this works only because callbacks arrive after
		// onCreate has filled those fields.
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Cases set only some buttons, so visibility depends on the path taken: back
				// appears at 3 and hides at 4, page 0 hides skip and shows finish, page 1 reverses
				// that, and page 2 leaves all three as the previous page left them.
				switch(position)
				{
					case 0:
						// All steps were seen.
						mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep4LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep5LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						
						mSkipRelativeLayout.setVisibility(View.GONE);
						finishRelativeLayout.setVisibility(View.VISIBLE);


						mContinueTextView.setText(R.string.finish);
						break;	
						
					case 1:
						mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep4LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						
						mSkipRelativeLayout.setVisibility(View.VISIBLE);
						finishRelativeLayout.setVisibility(View.GONE);


						mContinueTextView.setText(R.string.next_tutorial);
						break;
						
					case 2:
						mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep4LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						

						mContinueTextView.setText(R.string.next_tutorial);
						break;
						
					case 3:
						mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						mStep4LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						
						backRelativeLayout.setVisibility(View.VISIBLE);



						mContinueTextView.setText(R.string.next_tutorial);
						break;
						
					case 4:
						mStep1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
						mStep2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						mStep3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						mStep4LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						mStep5LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
						

						mContinueTextView.setText(R.string.next_tutorial);
						backRelativeLayout.setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) 
			{

			}
		});
		
		mStep1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
		mStep2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
		mStep3LinearLayout = (LinearLayout) findViewById(R.id.step3LinearLayout);
		mStep4LinearLayout = (LinearLayout) findViewById(R.id.step4LinearLayout);
		mStep5LinearLayout = (LinearLayout) findViewById(R.id.step5LinearLayout);
		mContinueTextView = (TextView) findViewById(R.id.continueTextView);	
		
		mContinueRelativeLayout = (RelativeLayout) findViewById(R.id.continueRelativeLayout);
		mContinueRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Continue moves toward page 0, and on page 0 it acts as finish. Example: on page
				// 4 a click scrolls smoothly to page 3.
				mStep = mPager.getCurrentItem();
				
				if(mStep == 0)
				{
					launchNextActivity();
				}
				else
				{
					mStep--;
					mPager.setCurrentItem(mStep, true);		
				}
		
			}
		});
		
		mSkipRelativeLayout = (RelativeLayout) findViewById(R.id.skipRelativeLayout);
		mSkipRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchNextActivity();
			}
		});
		
		backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		backRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back moves to the higher index, which is the earlier step. On page 4 the target
				// 5 is clamped by ViewPager, so the page does not change.
				mStep = mPager.getCurrentItem();
				mStep++;
				mPager.setCurrentItem(mStep, true);				
			}
		});
		
		finishRelativeLayout = (RelativeLayout) findViewById(R.id.finishRelativeLayout);
		finishRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchNextActivity();
			}
		});
	}
	
	private void launchNextActivity()
	{
		// A non-empty token goes to MainActivity and an empty one to LoginActivity. Either way
		// finish() removes this screen, so pressing Back does not return to the tutorial.
		if (UserManager.getToken().length() > 0)
		{
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			// FLAG_ACTIVITY_SINGLE_TOP reuses the target activity when it is already at the top of
			// the task instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			TutorialActivity.this.finish();
		}
		else
		{
			Intent intent = new Intent(getBaseContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			TutorialActivity.this.finish();
		}
	}

	/**
	 * A simple pager adapter that represents the tutorial pages as
	 * {@link TutorialFragment} objects, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
	{
		public ScreenSlidePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position) 
		{
			// Each page gets a new TutorialFragment built from its index alone.
			// FragmentStatePagerAdapter may destroy and recreate pages, and the index is the only
			// page state passed in.
			return TutorialFragment.newInstance(position);
		}

		@Override
		public int getCount() 
		{
			return NUM_PAGES;
		}
	}
}

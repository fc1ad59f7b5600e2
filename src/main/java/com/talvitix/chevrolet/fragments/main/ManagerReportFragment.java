/*
 * Shows the entries of a ManagerReport as ViewPager pages, one SingleManagerReportItem per entry,
 * with the adapter reading count and items from ManagerReportHelper. The report from the arguments
 * is handed to the helper at creation. The IManagerReport methods (next, previous, add, moveTo,
 * dataChanged) let outside code drive the pager. next() moves to the lower index and previous() to
 * the higher, each saving the current page first. The action-bar number counts down as the index
 * rises, and the current position goes into saved state and to the helper on pause.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.IManagerReport;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ManagerReportHelper;
import com.talvitix.chevrolet.models.ManagerReport;

public class ManagerReportFragment extends BaseFragment implements IManagerReport, ImagesInterface
{
	
	ViewPager pager;
	int currentPosition;
	ScreenSlidePagerAdapter adapter;
	ManagerReport report;
	
	/**
	 * Rebuilds the tag FragmentPagerAdapter gives each page it adds, so a live page can be found
	 * with findFragmentByTag. With the default getItemId, pager id 7 and index 2 give
	 * "android:switcher:7:2".
	 */
	private String makeFragmentName(int index)
	{
	     return "android:switcher:" + pager.getId() + ":" + adapter.getItemId(index);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	    super.onSaveInstanceState(savedInstanceState);
	    // Stored under "currentPosition", the key onCreateView reads back.
	    savedInstanceState.putInt("currentPosition", pager.getCurrentItem());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 
		rootView = inflater.inflate(R.layout.manager_report, container, false);
		
		showManagerReportActionbar();
		
		report = getArguments().getParcelable("reportEntry");
		ManagerReportHelper.init(report, this);
		// The pager opens on position 0, which onPageSelected never hears of: its buttons and
		// title are set here.
		showNext(false);
		// Previous is shown only when the report has more than one entry, so a single-entry report
		// starts with neither button.
		showPrevious(report.Entries.size() > 1);
		initPager();
		
		changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " " + report.Entries.size());
		// The restored value only sets currentPosition. The pager has already been set up above
		// and is not moved by this.
		if(savedInstanceState != null)
		{
			currentPosition = savedInstanceState.getInt("currentPosition");
		}
		return rootView;
	}
	private void initPager()
	{
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to two pages on each side of the current one alive, so nearby pages stay
		// findable by their adapter tag.
		pager.setOffscreenPageLimit(2);
		adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			
			@Override
			public void onPageSelected(int position) 
			{
				currentPosition = position;
				// The title number is the entry count minus the position. With 5 entries, position
				// 0 shows 5 and position 4 shows 1.
				changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " " + (ManagerReportHelper.getInstance().getEntries().size() - position));
				// Position 0 always takes the first branch, since the size test only excludes an
				// empty list. With 3 entries, position 0 shows previous only, 2 shows next only,
				// and 1 shows both.
				if (position == 0 && report.Entries.size() > position)
				  	{
					 	showNext(false); 
					 	showPrevious(true);
				  	}
			   	else if (position == (report.Entries.size() - 1))
			   	{
			   		showNext(true);
				  	showPrevious(false);
			   	}
			   	else
			   	{
			   		showNext(true);
				  	showPrevious(true);
			   	}	
				
				// The page now current is found by its tag, given the entry at this position, and
				// told to reload its views through restoreData.
				FragmentManager sfm = getChildFragmentManager();
				SingleManagerReportItem page = (SingleManagerReportItem)sfm.findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
				page.reportEntry = report.Entries.get(position);
				page.restoreData();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			
			}
		});
	}

	public static Fragment newInstance(ManagerReport entry)
	{
		ManagerReportFragment fragment = new ManagerReportFragment();
		Bundle args = new Bundle();
		args.putParcelable("reportEntry", entry);
		fragment.setArguments(args);
		return fragment;
	}
	
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter 
	{
        public ScreenSlidePagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) 
        {
        	// The count and the pages both come from the helper's entry list, so
        	// notifyDataSetChanged picks up entries the helper adds.
        	return SingleManagerReportItem.getInstance(ManagerReportHelper.getInstance().getEntries().get(position));
        }

        @Override
        public int getCount() {
            return ManagerReportHelper.getInstance().getEntries().size();
        }

    }

	@Override
	public boolean back() {
		return false;
	}
	
	@Override
	public void setHeaderTitle(String title) 
	{
		//need to override this method		
	}

	/**
	 * Saves the current page with saveData(false) before moving, so its edits are kept. It then
	 * steps to the lower index.
	 */
	@Override
	public void next() 
	{		
		((SingleManagerReportItem)getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()))).saveData(false);
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
	
	/**
	 * Saves the current page the same way as next(), then steps to the higher index.
	 */
	@Override
	public void previous() 
	{
		((SingleManagerReportItem)getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()))).saveData(false);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	@Override
	public void add() 
	{
		// Only asks the helper for a new entry. The pager refreshes when dataChanged() is called.
		ManagerReportHelper.getInstance().addNewEntry();
	}

	@Override
	public void delete() 
	{
		
	}
	
	@Override
	public void onPause() 
	{
	    super.onPause();
		// Hands the last selected position to the helper on every pause.
		ManagerReportHelper.getInstance().storeCurrentIndex(currentPosition);
	}
	
	/**
	 * Moves the pager and then fills in the page, title and buttons itself. Unlike onPageSelected,
	 * a single-entry report at index 0 hides both buttons here.
	 */
	@Override
	public void moveTo(int index) 
	{
		pager.setCurrentItem(index);
		SingleManagerReportItem page = (SingleManagerReportItem)getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
		page.reportEntry = report.Entries.get(index);
		page.restoreData();
		changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " " + (ManagerReportHelper.getInstance().getEntries().size() - index));
		if (index == 0 && report.Entries.size() > index)
	  	{
			if (report.Entries.size() > 1)
			{
				showNext(false); 
				showPrevious(true);
			}		
			else
			{
				showNext(false); 
				showPrevious(false);
			}
	  	}
	   	else if (index == (report.Entries.size() - 1))
	   	{
	   		showNext(true);
		  	showPrevious(false);
	   	}
	   	else
	   	{
	   		showNext(true);
		  	showPrevious(true);
	   	}	
	}
	

	@Override
	public void dataChanged() 
	{
		// Makes the adapter re-read getCount and its pages from the helper's entries.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Forwards the image refresh to the current page only, found by its adapter tag.
	 */
	@Override
	public void refreshImages() 
	{
		((SingleManagerReportItem)getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()))).refreshImages();		
	}
}

/*
 * Shows bookable hours as a single-choice list and reports the chosen hour to CareDateFragment.
 * The selection lives in a boolean array parallel to the hour array. A tap on an unselected row
 * makes it the only true entry, redraws the list and calls hourSelected. getView turns each hour's
 * string form into a display time through DateUtils.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.main.CareDateFragment;
import com.talvitix.chevrolet.objects.CareHour;
import com.talvitix.chevrolet.utils.DateUtils;

import java.text.ParseException;

public class CareHoursAdapter extends ArrayAdapter<CareHour>
{
	Context mContext;
	
	/**
	 * At most one entry is true, and all start false.
	 */
	Boolean[] mIsCheckedArray;

	CareDateFragment mCareDateFragment;
	
	CareHour[] mHoursArray;
	
	/**
	 * Attached to each newly inflated row as its tag; getView refreshes its fields on every call.
	 */
	class ViewHolder
	{
		RelativeLayout checkedRelativeLayout, hourRelativeLayout;
		
		TextView hourTextView;
		
		ImageView unCheckedImageView;
	}
	
	public CareHoursAdapter(Context context, int textViewResourceId, CareHour[] objects, CareDateFragment careDateFragment)
	{
		super(context, textViewResourceId, objects);
		this.mCareDateFragment = careDateFragment;
		this.mHoursArray = objects;
		mContext = context;
		mIsCheckedArray = new Boolean[objects.length];
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			mIsCheckedArray[i] = false;
		}
	}
	
	public CareHoursAdapter(Context context, int resource)
	{
		super(context, resource);
		mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		ViewHolder holder;
		 
        View view = convertView;
        if (view == null) 
        {
            holder = new ViewHolder();
             
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.open_hour_item, parent, false);
             
            view.setTag(holder);
            
        } 
        else 
        {
            holder = (ViewHolder) view.getTag();
        }
         
        holder.hourRelativeLayout = (RelativeLayout) view.findViewById(R.id.hourRelativeLayout);
        
        holder.hourTextView = (TextView) view.findViewById(R.id.hourTextView);
         
        holder.unCheckedImageView = (ImageView) view.findViewById(R.id.unCheckedImageView);
         
        holder.checkedRelativeLayout = (RelativeLayout) view.findViewById(R.id.checkedRelativeLayout);

		// Read from the array passed to the constructor, which is the same array the superclass
		// was given.
		CareHour o = mHoursArray[position];
		if (o != null) 
		{
			try
			{
				// If the string form does not parse as an ISO date, the raw string is shown
				// instead.
				holder.hourTextView.setText(DateUtils.getDisplayedHourFromISODate(o.toString()));
			}
			catch(ParseException e)
			{				
				holder.hourTextView.setText(o.toString());
			}			
			
			if(mIsCheckedArray[position] == false)
			{
				holder.unCheckedImageView.setVisibility(View.VISIBLE);
				holder.checkedRelativeLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.unCheckedImageView.setVisibility(View.GONE);
				holder.checkedRelativeLayout.setVisibility(View.VISIBLE);				
			}
			
			holder.hourRelativeLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Not selected.
					if(mIsCheckedArray[position] == false)
					{
						// Select only this hour.
						resetBoolArray(position);
						// Redraws every visible row so the previously chosen hour loses its mark.
						// Tapping an hour that is already selected does nothing, so a choice
						// cannot be cleared from here.
						notifyDataSetChanged();
						mCareDateFragment.hourSelected(mHoursArray[position]);
					}
				}
			});
		}
		return view;
	}
	
	/**
	 * Sets the given index to true and every other index to false. Example: with three hours,
	 * position 1 gives [false, true, false].
	 */
	private void resetBoolArray(int position)
	{
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			if(i == position)
				mIsCheckedArray[i] = true;
			else
				mIsCheckedArray[i] = false;
		}
	}
}

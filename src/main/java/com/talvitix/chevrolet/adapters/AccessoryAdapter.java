/*
 * Lists accessories as rows that can be ticked and given a free-text note, keeping each row's tick
 * and note in two parallel arrays indexed by list position. getView rebuilds a row's look from
 * those arrays and installs listeners that toggle the tick and save the note when focus is lost.
 * The two getters walk the arrays in list order and return the ids and the notes of ticked items
 * only, with equal length and order, so their entries pair up.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.main.CareAccessoriesFragment;
import com.talvitix.chevrolet.objects.IconFromAppItem;

public class AccessoryAdapter extends ArrayAdapter<IconFromAppItem>
{
	/**
	 * Tick state for each position, all false at start, with the same length as the item array.
	 */
	Boolean mIsCheckedArray[];
	
	/**
	 * Note for each position. An entry stays null until that row's note field first loses focus,
	 * and it is kept when the row is unticked.
	 */
	String mNoteArray[];

	CareAccessoriesFragment careAccessoriesFragment;

	Context mContext;

	public AccessoryAdapter(Context context, int textViewResourceId, IconFromAppItem[] objects, CareAccessoriesFragment careAccessoriesFragment)
	{
		super(context, textViewResourceId, objects);

		this.careAccessoriesFragment = careAccessoriesFragment;
		this.mContext = context;
		
		// Both arrays are created only by this constructor and are sized to the items.
		mIsCheckedArray = new Boolean[objects.length];
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			mIsCheckedArray[i] = false;
		}
		
		mNoteArray = new String[objects.length];
	}
	
	public AccessoryAdapter(Context context, int resource)
	{
		super(context, resource);
		mContext = context;
	}
	
	/**
	 * Counts the ticked rows first to size the result, then fills it in list order. Example: ticks
	 * [false, true, true] give the ids of items 1 and 2, and no ticks give an empty array.
	 */
	public int[] getIconFromAppIdArray()
	{
		int counter = 0;
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			if(mIsCheckedArray[i] == true)
			{
				counter++;
			}
		}
		
		int[] iconFromAppIdArray = new int[counter];
		int index = 0;
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			if(mIsCheckedArray[i] == true)
			{
				iconFromAppIdArray[index++] = getItem(i).id;
			}
		}
		
		return iconFromAppIdArray;
	}
	
	/**
	 * Uses the same two-pass walk as the id array, so entry i here is the note for id i there. A
	 * ticked row whose note was never saved yields null.
	 */
	public String[] getIconFromAppNoteArray()
	{
		int counter = 0;
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			if(mIsCheckedArray[i] == true)
			{
				counter++;
			}
		}
		
		String[] noteArray = new String[counter];
		int index = 0;
		
		for(int i = 0; i < mIsCheckedArray.length; i++)
		{
			if(mIsCheckedArray[i] == true)
			{
				noteArray[index++] = mNoteArray[i];
			}
		}
		
		return noteArray;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null) 
		{
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.accessory_item, null);
		}
		final IconFromAppItem o = getItem(position);
		if (o != null) 
		{
			final TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			titleTextView.setText(o.name);
			
			final EditText noteEditText = (EditText) v.findViewById(R.id.noteEditText);
			
			RelativeLayout buttonRelativeLayout = (RelativeLayout) v.findViewById(R.id.buttonRelativeLayout);
			
			final TextView uncheckTextView = (TextView) v.findViewById(R.id.uncheckTextView);
			final TextView checkTextView = (TextView) v.findViewById(R.id.checkTextView);
			
			final LinearLayout expandLinearLayout = (LinearLayout) v.findViewById(R.id.expandLinearLayout);

			// A recycled row still holding focus stores its note under the row it showed before.
			noteEditText.clearFocus();
			// Rows are recycled, so both branches set every view. An unticked row shows an empty
			// field even though its stored note is kept.
			if(mIsCheckedArray[position] == false)
			{
				expandLinearLayout.setVisibility(View.GONE);
				uncheckTextView.setVisibility(View.VISIBLE);
				checkTextView.setVisibility(View.GONE);
				noteEditText.setText("");
			}
			else
			{
				expandLinearLayout.setVisibility(View.VISIBLE);
				uncheckTextView.setVisibility(View.GONE);
				checkTextView.setVisibility(View.VISIBLE);
				
				if(mNoteArray[position] != null && mNoteArray[position].length() > 0)
				{
					noteEditText.setText(mNoteArray[position]);
				}
				else
				{
					noteEditText.setText("");
				}
			}
			
			// The new listener replaces the one a recycled row held, so clicks act on the current
			// position. A toggle changes only the array and this row's views, without
			// notifyDataSetChanged.
			buttonRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(mIsCheckedArray[position] == false)
					{
						mIsCheckedArray[position] = true;
						
						expandLinearLayout.setVisibility(View.VISIBLE);
						uncheckTextView.setVisibility(View.GONE);
						checkTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						mIsCheckedArray[position] = false;
						
						expandLinearLayout.setVisibility(View.GONE);
						uncheckTextView.setVisibility(View.VISIBLE);
						checkTextView.setVisibility(View.GONE);
					}
				}
			});
			
			noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Store the note once the edit text loses focus.
					if(hasFocus == false)
					{
						mNoteArray[position] = noteEditText.getText().toString();
					}
				}
			});
		}
		return v;
	}
}

/*
 * Spinner adapter for the user's cars. The cars are kept in this adapter's own list rather than in
 * the superclass, which is why getCount is overridden to return that list's size. The closed
 * spinner always shows the same prompt layout with no car data bound. Each drop-down row shows the
 * model and licence number and marks the car flagged as default.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.models.CarDetail;

import java.util.List;

public class CarsSpinnerAdapter extends ArrayAdapter
{

	private Context context;
	private List<CarDetail> cars;

	public CarsSpinnerAdapter(Context context, int resource, int textViewResourceId,List<CarDetail> Cars)
	{
		// Only the context and layout reach the superclass, so it holds no items, and every count
		// and lookup goes through the cars list.
		super(context, resource);
		this.context = context;
		this.cars = Cars;
	}

	@Override
	public int getCount()
	{
		return this.cars.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.mycar_prompt, null);
		}
		// The view is returned without binding any car, so the closed spinner looks the same
		// whichever item is selected.
		return v;
	}

	@Override
	public View getDropDownView(int position,
			View convertView,
			ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.mycar_item, null);
		}
		
		CarDetail p = cars.get(position);

		TextView carNameTextView = (TextView) v.findViewById(R.id.carNameTextView);
		TextView carNumberTextView = (TextView) v.findViewById(R.id.carNumberTextView);

		RelativeLayout selectedImageRelativeLayout = (RelativeLayout) v.findViewById(R.id.selectedCarImageRelativeLayout);
		
		// The marker follows each car's defaultCar flag, so it can differ from the row the spinner
		// currently has selected.
		if(p.defaultCar == true)
		{
			selectedImageRelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			selectedImageRelativeLayout.setVisibility(View.GONE);
		}
		carNameTextView.setText(p.Model);
		carNumberTextView.setText(p.licenceNumber);
		return v;
	}
}

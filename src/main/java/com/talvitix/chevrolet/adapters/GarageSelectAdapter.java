/*
 * Lists service providers for the user to choose from, one row each, backed by the ArrayAdapter's
 * list. A row shows the provider's type name, name, address, distance, opening hours for each day
 * group and an underlined phone number. The type name is looked up in the serviceType list taken
 * from the stored init data when the adapter is built. Tapping the phone calls dialGarage on the
 * CareGarageSelect with the row position. Tapping the select area passes the provider's id, name,
 * address and transport services to garageSelected.
 */
package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.main.CareGarageSelect;
import com.talvitix.chevrolet.models.ServiceProviderTyreShop;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.List;

public class GarageSelectAdapter extends ArrayAdapter<ServiceProvider> {

	CareGarageSelect mCareGarageSelect;
    /**
     * Leaves mCareGarageSelect and serviceType null, and getView uses both for any non-null item.
     */
    public GarageSelectAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }
	/**
	 * The type list read from SharedData's init data when the adapter is built; later changes to
	 * the stored data are not picked up.
	 */
	public List<ServiceProviderTyreShop> serviceType;
    public GarageSelectAdapter(Context context, int layoutResourceId, List<ServiceProvider> items, CareGarageSelect mCareGarageSelect) {
        super(context, layoutResourceId, items);
        this.mCareGarageSelect = mCareGarageSelect;
        serviceType = SharedData.getInstance().getObject("initData", InitResponse.class).serviceType;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No parent is passed, so the item layout's root layout attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.garage_select_item, null);
        }
        final ServiceProvider serviceProvider = getItem(position);
        if (serviceProvider != null) {
            TextView typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
            TextView fullNameTextView = (TextView) convertView.findViewById(R.id.fullNameTextView);
            TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            TextView distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);

			// Linear search for the first type whose id equals Service_Type. If none matches, the
			// type text stays empty.
			typeTextView.setText("");
			for(int i = 0; i < serviceType.size(); i++) {
				if((serviceType.get(i).id.compareTo(serviceProvider.Service_Type)) == 0) {
					typeTextView.setText(serviceType.get(i).name);
					break;
				}
			}

			fullNameTextView.setText(serviceProvider.Service_name);
            // Shows "address, city"; for example, "1 Main St" and "Town" give "1 Main St, Town",
            // the same text later passed to garageSelected.
            addressTextView.setText(serviceProvider.Service_Address + ", " + serviceProvider.Service_City);
            // A null distance shows empty text. Otherwise it is the value, a space and the
            // R.string.km text.
            if(serviceProvider.DistanceCalc != null) {
                distanceTextView.setText(serviceProvider.DistanceCalc + " " + getContext().getString(R.string.km));
            } else {
                distanceTextView.setText("");
            }

            TextView sunThurTextView = (TextView) convertView.findViewById(R.id.sunThurTextView);
			TextView saturdayTextView = (TextView) convertView.findViewById(R.id.saturdayTextView);
			TextView holidayTextView = (TextView) convertView.findViewById(R.id.holidayTextView);
			TextView phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
			TextView fridayTextView = (TextView) convertView.findViewById(R.id.fridayTextView);
			sunThurTextView.setText(serviceProvider.Open_Time_Sunday_Thursday);
			saturdayTextView.setText(serviceProvider.Open_Time_Saturday);
			holidayTextView.setText(serviceProvider.Open_Time_holoday);
			// OR adds the underline while keeping the other paint flags, and repeating it on a
			// recycled view changes nothing.
			phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			phoneTextView.setText(serviceProvider.Telephone_Number);
			fridayTextView.setText(serviceProvider.Open_Time_Friday);
            // Replaced on each bind, so the captured position is the row's current one; dialGarage
            // receives the position, not the provider.
            phoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCareGarageSelect.dialGarage(position);

                }
            });


        }
        RelativeLayout selectGarageRelativeLayout=(RelativeLayout)convertView.findViewById(R.id.selectGarageRelativeLayout);
		// Also set on every bind, so the captured serviceProvider belongs to the position the row
		// now shows.
		selectGarageRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCareGarageSelect.garageSelected(serviceProvider.id, serviceProvider.Service_name, serviceProvider.Service_Address + ", " + serviceProvider.Service_City,
                        serviceProvider.TransportServices);
			}
		});
        return convertView;
    }
}

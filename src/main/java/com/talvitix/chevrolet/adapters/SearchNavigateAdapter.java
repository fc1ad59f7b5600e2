package com.talvitix.chevrolet.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.main.SearchNavigateRsltFragment;
import com.talvitix.chevrolet.models.ServiceProviderTypeWithCity;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.List;

/**
 * Lists the search results. Each row shows the type name, name, address, distance and a phone
 * number; the phone calls through the fragment and navigate opens Waze on the address.
 */
public class SearchNavigateAdapter extends ArrayAdapter<ServiceProvider> {

    private int mLayoutResourceId;
    private SearchNavigateRsltFragment mSearchNavigateRsltFragment;
    private List<ServiceProviderTypeWithCity> mServiceTypes;

    public SearchNavigateAdapter(Context context, int layoutResourceId, List<ServiceProvider> items, SearchNavigateRsltFragment fragment) {
        super(context, layoutResourceId, items);
        mLayoutResourceId = layoutResourceId;
        mSearchNavigateRsltFragment = fragment;
        // The type names are read from SharedData once, at construction.
        mServiceTypes = SharedData.getInstance().getObject("initData", InitResponse.class).serviceTypeWithCity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        final ServiceProvider serviceProvider = getItem(position);

        TextView typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
        TextView fullNameTextView = (TextView) convertView.findViewById(R.id.fullNameTextView);
        TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
        TextView distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
        TextView phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
        TextView navigateTextView = (TextView) convertView.findViewById(R.id.navigateTextView);

        // The first type whose id equals Service_Type names the row; none leaves it empty.
        typeTextView.setText("");
        for (ServiceProviderTypeWithCity type : mServiceTypes) {
            if (type.id.equals(serviceProvider.Service_Type)) {
                typeTextView.setText(type.name);
                break;
            }
        }

        fullNameTextView.setText(serviceProvider.Service_name);
        final String address = serviceProvider.Service_Address + ", " + serviceProvider.Service_City;
        addressTextView.setText(address);
        // A null distance (no location fix was sent) shows as empty text.
        if (serviceProvider.DistanceCalc != null) {
            distanceTextView.setText(serviceProvider.DistanceCalc + " " + getContext().getString(R.string.km));
        } else {
            distanceTextView.setText("");
        }

        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phoneTextView.setText(serviceProvider.Telephone_Number);
        phoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment looks the provider up by position and asks for CALL_PHONE first.
                mSearchNavigateRsltFragment.dialServiceProvider(position);
            }
        });

        navigateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "waze://?q=" + Uri.encode(address) + "&navigate=yes";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Waze is not installed, open its store page instead
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    getContext().startActivity(intent);
                }
            }
        });

        return convertView;
    }
}

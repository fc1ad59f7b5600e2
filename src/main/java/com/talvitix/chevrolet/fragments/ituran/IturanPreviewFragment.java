package com.talvitix.chevrolet.fragments.ituran;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitix.chevrolet.R;

/**
 * One page of the Ituran intro. IturanPreviewActivity opens on page 1, what the services offer,
 * and moves to page 0, how the connection is made.
 */
public class IturanPreviewFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    public static Fragment newInstance(int page) {
        IturanPreviewFragment fragment = new IturanPreviewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ituran_preview_fragment, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);

        if (getArguments().getInt(ARG_PAGE) == 1) {
            titleTextView.setText(R.string.ituran_preview_services_title);
            descriptionTextView.setText(R.string.ituran_preview_services_text);
        } else {
            titleTextView.setText(R.string.ituran_preview_connect_title);
            descriptionTextView.setText(R.string.ituran_preview_connect_text);
        }

        return rootView;
    }
}

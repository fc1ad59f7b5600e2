package com.talvitix.chevrolet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitix.chevrolet.R;

/**
 * One greeting page. GreetingActivity opens on page 1, the terms to approve, and moves to page 0,
 * the welcome, once they are approved.
 */
public class GreetingFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    public static Fragment newInstance(int page) {
        GreetingFragment fragment = new GreetingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.greeting_fragment, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);

        if (getArguments().getInt(ARG_PAGE) == 1) {
            titleTextView.setText(R.string.greeting_terms_title);
            descriptionTextView.setText(R.string.greeting_terms_text);
        } else {
            titleTextView.setText(R.string.greeting_welcome_title);
            descriptionTextView.setText(R.string.greeting_welcome_text);
        }

        return rootView;
    }
}

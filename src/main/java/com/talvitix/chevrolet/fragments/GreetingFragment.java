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
 * the welcome, once they are approved. The Ituran intro pages are these pages with their own texts.
 */
public class GreetingFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    // The title and text of page 1 and of the other page.
    protected int pageOneTitle = R.string.greeting_terms_title, pageOneText = R.string.greeting_terms_text,
            otherTitle = R.string.greeting_welcome_title, otherText = R.string.greeting_welcome_text;

    public static Fragment newInstance(int page) {
        return withPage(new GreetingFragment(), page);
    }

    protected static Fragment withPage(Fragment fragment, int page) {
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
            titleTextView.setText(pageOneTitle);
            descriptionTextView.setText(pageOneText);
        } else {
            titleTextView.setText(otherTitle);
            descriptionTextView.setText(otherText);
        }

        return rootView;
    }
}

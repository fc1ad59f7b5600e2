package com.talvitix.chevrolet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitix.chevrolet.R;

/**
 * One tutorial page. TutorialActivity walks the pages from index 4 down to 0, so index 4 shows
 * step 1 and index 0 shows step 5.
 */
public class TutorialFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    public static Fragment newInstance(int page) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tutorial_fragment, container, false);

        // The arrays are in step order, so page 4 reads item 0.
        int step = 4 - getArguments().getInt(ARG_PAGE);
        String[] titles = getResources().getStringArray(R.array.tutorial_titles);
        String[] texts = getResources().getStringArray(R.array.tutorial_texts);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        titleTextView.setText(titles[step]);
        descriptionTextView.setText(texts[step]);

        return rootView;
    }
}

package com.talvitix.chevrolet.fragments.ituran;

import android.support.v4.app.Fragment;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.GreetingFragment;

/**
 * One page of the Ituran intro. IturanPreviewActivity opens on page 1, what the services offer,
 * and moves to page 0, how the connection is made.
 */
public class IturanPreviewFragment extends GreetingFragment {

    public IturanPreviewFragment() {
        pageOneTitle = R.string.ituran_preview_services_title;
        pageOneText = R.string.ituran_preview_services_text;
        otherTitle = R.string.ituran_preview_connect_title;
        otherText = R.string.ituran_preview_connect_text;
    }

    public static Fragment newInstance(int page) {
        return withPage(new IturanPreviewFragment(), page);
    }
}

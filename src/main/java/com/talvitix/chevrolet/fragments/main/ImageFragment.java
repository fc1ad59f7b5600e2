/*
 * Shows one image, loaded from the URL passed in the fragment's arguments, with a back button that
 * pops the fragment off the stack.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;

public class ImageFragment extends BaseFragment
{
    RelativeLayout mClose;

    Context mContext;

    ImageView mImageView;

    String mImageUrl;

    @Override
    public void setHeaderTitle(final String title) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image, container, false);

        mContext = getActivity();

        // The fragment must be created with an arguments Bundle holding "image_url", because
        // extras is used directly.
        Bundle extras = getArguments();

        mImageUrl = extras.getString("image_url");

        mClose = findViewById(R.id.backButton);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mImageView = findViewById(R.id.imageView1);

        // Glide loads the image in the background and sets it into mImageView when it is ready.
        // Passing the activity as the context ties the request to that activity's lifecycle.
        GlideApp
                .with(mContext)
                .load(mImageUrl)
                .into(mImageView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean back() {
        return false;
    }
}

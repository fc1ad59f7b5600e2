/*
 * Collects a written problem description and up to four photos for a care request, then forwards
 * the request to garage selection. The GarageServices from the "garageServices" argument receives
 * the comment and is passed on under the same key. The photos live in the ImageManager singleton,
 * one slot per image type. Their thumbnails are redrawn on every onResume and whenever
 * refreshImages is called. Leaving through the back button or back() deletes all files held by
 * ImageManager, so photos do not carry over to a later request.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.utils.Constants;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class CareOtherFragment extends BaseFragment implements ImagesInterface {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;

    Context mContext;

    EditText mOtherCommentEditText;

    String mOtherComment;

    ImageView mImageOne, mImageTwo, mImageThree, mImageFour, image1dot, image2dot, image3dot, image4dot;
    ImageManager imageManager;
    ImageView serviceCallImageView;
    TextView serviceCallTextView;

    GarageServices mGarageServices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_other, container, false);
        mContext = getActivity();

        mGarageServices = getArguments().getParcelable("garageServices");

        imageManager = ImageManager.getInstance();

        mBackRelativeLayout = findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The stored photos are deleted before the screen is popped, the same as in
                // back().
                imageManager.deleteAllFiles();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        mNext = findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The edit text is looked up later in onCreateView; this runs only on a click,
                // after onCreateView has returned.
                mOtherComment = mOtherCommentEditText.getText().toString();

                // Only empty text is refused; the text is not trimmed, so two spaces have length 2
                // and pass.
                if (mOtherComment.length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_problem, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    Bundle b = new Bundle();
                    // Written into the object received from the arguments, which is then passed
                    // on.
                    mGarageServices.mOtherComment = mOtherComment;

                    b.putParcelable("garageServices", mGarageServices);
                    displayFragment(Constants.FragmentTypes.CARE_SELECT_GARAGE, b);

                }

            }
        });

        mOtherCommentEditText = findViewById(R.id.otherCommentEditText);

        mImageOne = findViewById(R.id.image1);
        mImageOne.setOnClickListener(imagesOnclick);

        mImageTwo = findViewById(R.id.image2);
        mImageTwo.setOnClickListener(imagesOnclick);

        mImageThree = findViewById(R.id.image3);
        mImageThree.setOnClickListener(imagesOnclick);

        mImageFour = findViewById(R.id.image4);
        mImageFour.setOnClickListener(imagesOnclick);

        image1dot = findViewById(R.id.image1dot);
        image2dot = findViewById(R.id.image2dot);
        image3dot = findViewById(R.id.image3dot);
        image4dot = findViewById(R.id.image4dot);

        serviceCallTextView = findViewById(R.id.serviceCallTextView);
        serviceCallImageView = findViewById(R.id.serviceCallImageView);

        // Care type 170 swaps the title text and icon; every other type keeps the layout's
        // defaults.
        if (mGarageServices.mCareType==170){//paint
            serviceCallTextView.setText(getString(R.string.car_paint));
            serviceCallImageView.setImageResource(R.drawable.ic_maintenance_color_big);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        displayImages();

    }


    public boolean back() {
        imageManager.deleteAllFiles();
        return false;
    }


    @Override
    public void setHeaderTitle(String title) {

    }




    /**
     * Each thumbnail opens the photo selector for its own slot, CarCareOther_1 to CarCareOther_4.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            if (viewId == R.id.image1) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCareOther_1);
            } else if (viewId == R.id.image2) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCareOther_2);

            } else if (viewId == R.id.image3) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCareOther_3);

            } else if (viewId == R.id.image4) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCareOther_4);
            }

        }
    };

    /**
     * Runs the same steps for each of the four slots. A non-null, non-empty path is loaded by
     * Glide as a circle with the disk and memory caches skipped, so each call reads the file
     * again, and the slot's dot is shown. Otherwise the add-photo drawable is set and the dot
     * hidden.
     */
    private void displayImages() {

        ImageManager imageManager = ImageManager.getInstance();

        String imagePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarCareOther_1);

        if (imagePath != null && imagePath.length() > 0) {

            GlideApp.with(mContext).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(mImageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            mImageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        imagePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarCareOther_2);

        if (imagePath != null && imagePath.length() > 0) {

            GlideApp.with(mContext).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(mImageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            mImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }


        imagePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarCareOther_3);

        if (imagePath != null && imagePath.length() > 0) {

            GlideApp.with(mContext).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(mImageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            mImageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }


        imagePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarCareOther_4);

        if (imagePath != null && imagePath.length() > 0) {

            GlideApp.with(mContext).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(mImageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            mImageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws all four slots from ImageManager's current paths.
     */
    @Override
    public void refreshImages() {
        displayImages();
    }

    /**
     * Uses the comment field's window token to close the soft keyboard before the next screen
     * opens.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mOtherCommentEditText.getWindowToken(), 0);
    }
}

/*
 * Collects the service details for a booking: four toggle tiles, four photo slots and a free-text
 * note, sent on with the GarageServices object passed in as "garageServices". A tile tap goes to
 * onClick, which flips that tile's boolean flag along with its check mark and background. A photo
 * slot tap goes to imagesOnclick, which opens the photo chooser for that slot's ImageTypes key.
 * Thumbnails are redrawn from ImageManager's stored paths in onResume and again in refreshImages.
 * Next copies the flags and the note into mGarageServices and opens the thanks screen, while both
 * back paths call imageManager.deleteAllFiles() first.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.views.FontAwesome5FreeSolidTextView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class CareDetailsFragment extends BaseFragment implements ImagesInterface, View.OnClickListener {

    RelativeLayout mBackRelativeLayout, mNext;
    Context mContext;
    GarageServices mGarageServices;
    EditText otherEditText;

    RelativeLayout lightsRelativeLayout, wipersRelativeLayout, acRelativeLayout, brakesRelativeLayout;
    FontAwesome5FreeSolidTextView lightsSelectTextView, wiperSelectTextView, acSelectTextView, brakesSelectTextView;
    ImageView mImageOne, mImageTwo, mImageThree, mImageFour;
    ImageManager imageManager;

    TextView brakesTextView;
    ImageView brakesImageView;

    ImageView image1dot, image2dot, image3dot, image4dot;

    /**
     * The tile flags start false and are the only record of what is selected. onClick updates the
     * views to match each change.
     */
    boolean isNeedDelivery, isLights = false, isWipers = false, isAC = false, isBrakes = false;

    /**
     * A single listener serves all four photo slots. The view id picks the ImageTypes key, and a
     * view with any other id does nothing.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Each slot has its own key, CarCare_1 to CarCare_4, and displayImages reads them back
            // in the same order.
            if (id == R.id.careImageView1) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCare_1);
            } else if (id == R.id.careImageView2) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCare_2);
            } else if (id == R.id.careImageView3) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCare_3);
            } else if (id == R.id.careImageView4) {
                createCapturePhotoSelector(Constants.ImageTypes.CarCare_4);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_details, container, false);
        mContext = getActivity();

        mGarageServices = getArguments().getParcelable("garageServices");

        // This is the same singleton that displayImages reads, so the back handlers and the
        // thumbnails work on one store of photos.
        imageManager = ImageManager.getInstance();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before popping, so this exit clears the stored photos. back() calls it as
                // well.
                imageManager.deleteAllFiles();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = (RelativeLayout) findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No input is required here. With nothing selected and no note, Next still sends
                // four false flags and an empty note.
                Bundle bundle = new Bundle();
                // move data on next screen
                mGarageServices.mLights = isLights;
                // The per-item comment fields are always sent as empty strings; only the flags
                // carry the choice.
                mGarageServices.mLightsComment = "";

                mGarageServices.mWipers = isWipers;
                mGarageServices.mWipersComment = "";

                mGarageServices.mAc = isAC;
                mGarageServices.mAcComment = "";

                mGarageServices.mBrakes = isBrakes;
                mGarageServices.mBrakesComment = "";

                mGarageServices.mNote = otherEditText.getText().toString();

                bundle.putParcelable("garageServices", mGarageServices);
                // THANKS follows directly, and this screen makes no server request of its own.
                displayFragment(Constants.FragmentTypes.THANKS, bundle);
            }
        });

        // For care type 150 the fourth tile gets a different icon and label, but its choice is
        // still stored in isBrakes and mBrakes.
        if (mGarageServices.mCareType == 150) {
            brakesImageView = (ImageView) findViewById(R.id.brakesImageView);
            brakesImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_adjfront));

            brakesTextView = (TextView) findViewById(R.id.brakesTextView);
            brakesTextView.setText(R.string.front_adjust);
        }

        lightsRelativeLayout = (RelativeLayout) findViewById(R.id.lightsRelativeLayout);
        lightsRelativeLayout.setOnClickListener(this);

        wipersRelativeLayout = (RelativeLayout) findViewById(R.id.wipersRelativeLayout);
        wipersRelativeLayout.setOnClickListener(this);

        acRelativeLayout = (RelativeLayout) findViewById(R.id.acRelativeLayout);
        acRelativeLayout.setOnClickListener(this);

        brakesRelativeLayout = (RelativeLayout) findViewById(R.id.brakesRelativeLayout);
        brakesRelativeLayout.setOnClickListener(this);

        lightsSelectTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.lightsSelectTextView);
        wiperSelectTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.wiperSelectTextView);
        acSelectTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.acSelectTextView);
        brakesSelectTextView = (FontAwesome5FreeSolidTextView) findViewById(R.id.brakesSelectTextView);

        otherEditText = (EditText) findViewById(R.id.otherEditText);

        // image views
        mImageOne = (ImageView) findViewById(R.id.careImageView1);
        mImageOne.setOnClickListener(imagesOnclick);

        mImageTwo = (ImageView) findViewById(R.id.careImageView2);
        mImageTwo.setOnClickListener(imagesOnclick);

        mImageThree = (ImageView) findViewById(R.id.careImageView3);
        mImageThree.setOnClickListener(imagesOnclick);

        mImageFour = (ImageView) findViewById(R.id.careImageView4);
        mImageFour.setOnClickListener(imagesOnclick);

        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);

        return rootView;
    }

    @Override
    public boolean back() {
        // The system back path clears the stored photos in the same way as the back button, then
        // returns false.
        imageManager.deleteAllFiles();
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Thumbnails are redrawn on each resume, so photos added while this screen was covered
        // appear when it returns.
        displayImages();
    }

    /**
     * All four slots are handled the same way. A null or empty path resets the slot to the
     * add-photo button and hides its dot; otherwise the photo is loaded circle-cropped and the dot
     * is shown.
     */
    private void displayImages() {
        ImageManager imageManager = ImageManager.getInstance();
        String imagePathStr = imageManager.getImageToDisplay(Constants.ImageTypes.CarCare_1);

        if (imagePathStr == null || imagePathStr.length()== 0) {
            mImageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        } else {
            // Both the disk and the memory cache are skipped, so a file rewritten at the same path
            // is read again rather than shown from an old cached copy.
            GlideApp.with(mContext)
                    .load(imagePathStr)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImageOne);
            image1dot.setVisibility(View.VISIBLE);
        }

        // image two
        imagePathStr = imageManager.getImageToDisplay(Constants.ImageTypes.CarCare_2);
        if (imagePathStr == null || imagePathStr.length()== 0) {
            mImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        } else {
            GlideApp.with(mContext)
                    .load(imagePathStr)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImageTwo);
            image2dot.setVisibility(View.VISIBLE);
        }

        // image three
        imagePathStr = imageManager.getImageToDisplay(Constants.ImageTypes.CarCare_3);
        if (imagePathStr == null || imagePathStr.length()== 0) {
            mImageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        } else {
            GlideApp.with(mContext)
                    .load(imagePathStr)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImageThree);
            image3dot.setVisibility(View.VISIBLE);
        }

        // image four
        imagePathStr = imageManager.getImageToDisplay(Constants.ImageTypes.CarCare_4);
        if (imagePathStr == null || imagePathStr.length()== 0) {
            mImageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        } else {
            GlideApp.with(mContext)
                    .load(imagePathStr)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImageFour);
            image4dot.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        getResources();

        // Each case flips its flag, then either shows the check mark with the blue outlined
        // background or hides it with the gray one. Two taps return a tile to where it started.
        switch (view.getId()) {
            case R.id.lightsRelativeLayout:
                if (isLights) {
                    isLights = false;
                    lightsSelectTextView.setVisibility(View.GONE);
                    lightsRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_acc);
                } else {
                    isLights = true;
                    lightsSelectTextView.setVisibility(View.VISIBLE);
                    lightsRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                }
                break;

            case R.id.wipersRelativeLayout:
                if (isWipers) {
                    isWipers = false;
                    wiperSelectTextView.setVisibility(View.GONE);
                    wipersRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_acc);
                } else {
                    isWipers = true;
                    wiperSelectTextView.setVisibility(View.VISIBLE);
                    wipersRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                }
                break;

            case R.id.acRelativeLayout:
                if (isAC) {
                    isAC = false;
                    acSelectTextView.setVisibility(View.GONE);
                    acRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_acc);
                } else {
                    isAC = true;
                    acSelectTextView.setVisibility(View.VISIBLE);
                    acRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                }
                break;

            case R.id.brakesRelativeLayout:
                if (isBrakes) {
                    isBrakes = false;
                    brakesSelectTextView.setVisibility(View.GONE);
                    brakesRelativeLayout.setBackgroundResource(R.drawable.gray_round_corner_acc);
                } else {
                    isBrakes = true;
                    brakesSelectTextView.setVisibility(View.VISIBLE);
                    brakesRelativeLayout.setBackgroundResource(R.drawable.blue_round_corner_stroke);
                }
                break;
        }
    }

    @Override
    public void refreshImages() {
        displayImages();
    }
}

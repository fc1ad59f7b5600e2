/*
 * Collects damage remarks and up to eight photos for a crash report, with four slots for the
 * user's car and four for the other driver's car. Tapping a photo slot hands the matching image
 * type to createCapturePhotoSelector. Whenever the fragment resumes or refreshImages is called,
 * displayImages asks ImageManager for each type's path and shows either the photo or an add-photo
 * placeholder, together with that slot's dot indicator. In DAMAGE_ACCIDENT_MODE the third-party
 * header, remarks and damage layout are hidden. Remarks survive recreation through the saved-state
 * bundle, and shouldProceed copies both texts into the shared crash report object.
 */
package com.talvitix.chevrolet.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.CrashReportActivity;
import com.talvitix.chevrolet.fragments.CrashFlowBaseFragment;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.utils.Constants;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class CarDamageFragment extends CrashFlowBaseFragment {

    /**
     * Remarks about the user's own car; its text is saved, restored and finally written to
     * CustomerDamge.
     */
    EditText myRemarks;
    /**
     * Remarks about the other party's car; shouldProceed still reads it when its layout is hidden
     * in damage-only mode.
     */
    EditText thirdPartyRemarks;
    /**
     * Slots 1 to 4 map to My_Car_1..4 and slots 5 to 8 to Other_Driver_Car_1..4, both in
     * imagesOnclick and in displayImages, so the two mappings must change together.
     */
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;
    ImageView imageFive;
    ImageView imageSix;
    ImageView imageSeven;
    ImageView imageEight;
    /**
     * Dot indicators, one per slot, visible only while that slot has a non-empty stored image
     * path.
     */
    ImageView image1dot;
    ImageView image2dot;
    ImageView image3dot;
    ImageView image4dot;
    ImageView image5dot;
    ImageView image6dot;
    ImageView image7dot;
    ImageView image8dot;
    /**
     * Last value read from getAccidentMode; it is re-read in both onCreateView and onResume.
     */
    int mAccidentMode;

    /**
     * Activity captured in onCreateView and used as the Glide context in displayImages.
     */
    Context mContext;
    /**
     * Tap areas beside the remark fields; tapping one moves focus into the matching EditText and
     * raises the keyboard.
     */
    View stub1;
    View stub2;

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // These keys must match the ones read back in restoreState.
        savedState.putString("myRemarks", myRemarks.getText().toString());
        savedState.putString("thirdPartyRemarks", thirdPartyRemarks.getText().toString());
    }

    /**
     * Must run only after both EditTexts have been looked up, because it dereferences them; a key
     * missing from the bundle yields null from getString.
     */
    private void restoreState(@NonNull Bundle savedInstanceState) {
        myRemarks.setText(savedInstanceState.getString("myRemarks"));
        thirdPartyRemarks.setText(savedInstanceState.getString("thirdPartyRemarks"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        // Inflate the layout for this fragment
         rootView = inflater.inflate(R.layout.car_damage, container, false);
        // Hide soft keyboard
        hideSoftKeyboard(rootView);
        // Stored before anything needs it; displayImages runs from onResume, which comes after
        // onCreateView.
        mContext = getActivity();

        stub1 = findViewById(R.id.remarks_stub1);
        stub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(myRemarks);
            }
        });

        stub2 = findViewById(R.id.remarks_stub2);
        stub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(thirdPartyRemarks);
            }
        });

        myRemarks = (EditText) findViewById(R.id.my_remarks);
        thirdPartyRemarks = (EditText) findViewById(R.id.third_party_remarks);

        /**
         * Image 1 Section
         **/
        imageOne = (ImageView) findViewById(R.id.image1);
        // All eight slots share one listener, which tells them apart by view id.
        imageOne.setOnClickListener(imagesOnclick);

        /**
         * Image 2 Section
         **/
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);

        /**
         * Image 3 Section
         **/
        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);

        /**
         * Image 4 Section
         **/
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);

        /**
         * Image 5 Section
         **/
        imageFive = (ImageView) findViewById(R.id.image5);
        imageFive.setOnClickListener(imagesOnclick);

        /**
         * Image 6 Section
         **/
        imageSix = (ImageView) findViewById(R.id.image6);
        imageSix.setOnClickListener(imagesOnclick);

        /**
         * Image 7 Section
         **/
        imageSeven = (ImageView) findViewById(R.id.image7);
        imageSeven.setOnClickListener(imagesOnclick);

        /**
         * Image 8 Section
         **/
        imageEight = (ImageView) findViewById(R.id.image8);
        imageEight.setOnClickListener(imagesOnclick);

        /**
         * Image dot Section
         **/
        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);
        image5dot = (ImageView) findViewById(R.id.image5dot);
        image6dot = (ImageView) findViewById(R.id.image6dot);
        image7dot = (ImageView) findViewById(R.id.image7dot);
        image8dot = (ImageView) findViewById(R.id.image8dot);


        refreshActionbar(5);
        // Restoring here, after both EditTexts are found, puts back typed remarks after a
        // recreation; on first creation the bundle is null and the fields keep the layout's text.
        if (savedState != null) {
            restoreState(savedState);
        }

        // Layout visibility for the mode is set only when the view is created; onResume re-reads
        // the mode for the header title alone.
        mAccidentMode = getAccidentMode();
        // Damage-only mode hides the third-party header, the third-party remarks block and the
        // third-party damage layout.
        if (mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE) {
            TextView header2 = (TextView) findViewById(R.id.header2);
            header2.setVisibility(View.GONE);
            LinearLayout remarks_layout2 = (LinearLayout) findViewById(R.id.remarks_layout2);
            remarks_layout2.setVisibility(View.GONE);
            LinearLayout thirdPartyDamageLayout = (LinearLayout) findViewById(R.id.thirdPartyDamageLayout);
            thirdPartyDamageLayout.setVisibility(View.GONE);
        } else {
            TextView header2 = (TextView) findViewById(R.id.header2);
            header2.setVisibility(View.VISIBLE);
            LinearLayout remarks_layout2 = (LinearLayout) findViewById(R.id.remarks_layout2);
            remarks_layout2.setVisibility(View.VISIBLE);
            LinearLayout thirdPartyDamageLayout = (LinearLayout) findViewById(R.id.thirdPartyDamageLayout);
            thirdPartyDamageLayout.setVisibility(View.VISIBLE);
        }

        return rootView;

    }

    /**
     * Runs the same check for every slot: a non-null, non-empty path loads the file through Glide
     * with a circle crop and shows the dot; anything else sets the add-photo drawable and hides
     * the dot. For example, an empty path has length 0, so that slot shows btn_add_photo.
     */
    private void displayImages() {
        ImageManager im = ImageManager.getInstance();
        String image1path = im.getImageToDisplay(Constants.ImageTypes.My_Car_1);
        if (image1path != null && image1path.length() > 0) {
            // Disk and memory caching are both turned off, so each refresh reads the file again
            // and a photo replaced at the same path is not served from a cached entry.
            GlideApp
                    .with(mContext)
                    .load(image1path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            // The placeholder is set explicitly because the ImageView could still hold a photo
            // loaded earlier for this slot.
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }
        String image2path = im.getImageToDisplay(Constants.ImageTypes.My_Car_2);
        if (image2path != null && image2path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image2path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }
        String image3path = im.getImageToDisplay(Constants.ImageTypes.My_Car_3);
        if (image3path != null && image3path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image3path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }
        String image4path = im.getImageToDisplay(Constants.ImageTypes.My_Car_4);
        if (image4path != null && image4path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image4path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }
        // Slot 5 starts the other driver's photos with Other_Driver_Car_1.
        String image5path = im.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_1);
        if (image5path != null && image5path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image5path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageFive);
            image5dot.setVisibility(View.VISIBLE);
        } else {
            imageFive.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image5dot.setVisibility(View.GONE);
        }
        String image6path = im.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_2);
        if (image6path != null && image6path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image6path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageSix);
            image6dot.setVisibility(View.VISIBLE);
        } else {
            imageSix.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image6dot.setVisibility(View.GONE);
        }
        String image7path = im.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_3);
        if (image7path != null && image7path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image7path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageSeven);
            image7dot.setVisibility(View.VISIBLE);
        } else {
            imageSeven.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image7dot.setVisibility(View.GONE);
        }
        String image8path = im.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_4);
        if (image8path != null && image8path.length() > 0) {
            GlideApp
                    .with(mContext)
                    .load(image8path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageEight);
            image8dot.setVisibility(View.VISIBLE);
        } else {
            imageEight.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image8dot.setVisibility(View.GONE);
        }
    }

    /**
     * Show soft key board
     *
     * @param et Edittext
     */
    public void showKeyboard(final EditText et) {
        et.requestFocus();
        et.requestFocusFromTouch();
        et.setSelection(et.getText().length()); //at end of text
        // The keyboard request is posted on the field to run on the UI thread 200 ms later, after
        // the focus calls above, rather than in the same pass.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags of 0 ask for the keyboard without the implicit or forced options.
                inputMethodManager.showSoftInput(et, 0);
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionIndicator(4);
        // The mode is re-read on every resume so the title matches the current accident mode.
        mAccidentMode = getAccidentMode();
        if (mAccidentMode == CrashReportActivity.DAMAGE_ACCIDENT_MODE) {
            setHeaderTitle(getString(R.string.damage_details_report));
        } else {
            setHeaderTitle(getString(R.string.car_damage));
        }
        // Refreshing on every resume lets a photo stored while another screen was in front appear
        // when this one returns.
        refreshImages();
    }

    /**
     * Public entry point for reloading all eight slots; it reruns displayImages.
     */
    @Override
    public void refreshImages() {
        displayImages();
    }

    @Override
    public boolean shouldProceed() {
        // Writes both remarks into the crash report object that CrashReportManager returns for
        // this activity. Third-party text is copied even in damage-only mode, where its field is
        // hidden. The method always returns true, so nothing here blocks the next step.
        CrashReportManager.getInstance().getCrashReportObject(getActivity()).CustomerDamge = myRemarks.getText().toString();
        CrashReportManager.getInstance().getCrashReportObject(getActivity()).ThirdPartDamage = thirdPartyRemarks.getText().toString();
        return true;
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public boolean back() {
        return true;
    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public void enableMyCar(boolean enabled) {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void openDrawer() {

    }

    @Override
    public void requestCameraPermission() {

    }

    @Override
    public void saveSignature() {

    }

    /**
     * Initialised along with the instance, so it already exists when onCreateView attaches it to
     * the eight slots; a view id with no matching case does nothing.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image1:
                    // Each case opens the photo selector for one image type, and displayImages
                    // reads that same type back for the slot.
                    createCapturePhotoSelector(Constants.ImageTypes.My_Car_1);
                    break;
                case R.id.image2:
                    createCapturePhotoSelector(Constants.ImageTypes.My_Car_2);
                    break;
                case R.id.image3:
                    createCapturePhotoSelector(Constants.ImageTypes.My_Car_3);
                    break;
                case R.id.image4:
                    createCapturePhotoSelector(Constants.ImageTypes.My_Car_4);
                    break;
                case R.id.image5:
                    createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Car_1);
                    break;
                case R.id.image6:
                    createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Car_2);
                    break;
                case R.id.image7:
                    createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Car_3);
                    break;
                case R.id.image8:
                    createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Car_4);
                    break;
            }

        }
    };

}

/*
 * Shows a crash-report step with one free-text note row and a grid of eighteen photo slots, each
 * paired with a marker image. Tapping a slot maps its view id to an ImageTypes constant and opens
 * the capture selector for that type. On every resume, refreshImages calls displayImages, which
 * asks the ImageManager singleton for each type's stored uri. It then either loads the photo
 * circle-cropped with Glide and shows the marker, or restores the add-photo drawable and hides the
 * marker. When the flow asks to proceed, the note adapter saves its data and the shared crash
 * report gets crash type "1" and RealTime set to true.
 */
package com.talvitix.chevrolet.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.CrashDetailsAdapter;
import com.talvitix.chevrolet.fragments.CrashFlowBaseFragment;
import com.talvitix.chevrolet.interfaces.LocationListenerFragment;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.CrashAdapterListItem;
import com.talvitix.chevrolet.utils.Constants;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class RealTimeFragment extends CrashFlowBaseFragment implements LocationListenerFragment
{
    /**
     * The note list together with its single-row array and adapter. The array and adapter are
     * built in onCreate, and the ListView is bound in onCreateView.
     */
    ListView list;
    CrashAdapterListItem[] items;
    CrashDetailsAdapter adapter;

    /**
     * Set from getActivity in onCreateView and used as the Glide context in displayImages, so
     * images can only be drawn after the view has been created.
     */
    Context mContext;

    /**
     * Slot n pairs the tappable photo view imageN with the marker imageNdot. Slots 1 to 6 hold the
     * other driver's licence, car licence and insurance (two each), 7 to 10 the My_Car types, 11
     * to 14 the Other_Driver_Car types and 15 to 18 the Accident_Place types. The slot-to-type
     * mapping is written out twice, in imagesOnclick and in displayImages, and both must change
     * together.
     */
    ImageView image1;
    ImageView image1dot;
    ImageView image2;
    ImageView image2dot;
    ImageView image3;
    ImageView image3dot;
    ImageView image4;
    ImageView image4dot;
    ImageView image5;
    ImageView image5dot;
    ImageView image6;
    ImageView image6dot;
    ImageView image7;
    ImageView image7dot;
    ImageView image8;
    ImageView image8dot;
    ImageView image9;
    ImageView image9dot;
    ImageView image10;
    ImageView image10dot;
    ImageView image11;
    ImageView image11dot;
    ImageView image12;
    ImageView image12dot;
    ImageView image13;
    ImageView image13dot;
    ImageView image14;
    ImageView image14dot;
    ImageView image15;
    ImageView image15dot;
    ImageView image16;
    ImageView image16dot;
    ImageView image17;
    ImageView image17dot;
    ImageView image18;
    ImageView image18dot;

    // Maps each photo slot view to the image index used by the capture selector
    private View.OnClickListener imagesOnclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // One listener serves all eighteen slots, so it tells them apart only by view id.
            int curId = v.getId();
            int imageType;

            // Each branch pairs R.id.imageN with the same ImageTypes constant that displayImages
            // reads for slot n. For example, tapping image7 selects My_Car_1, the type whose uri
            // is later drawn into image7.
            if (curId == R.id.image1)
            {
                imageType = Constants.ImageTypes.Other_Driver_Licence;
            }
            else if (curId == R.id.image2)
            {
                imageType = Constants.ImageTypes.Other_Driver_Licence_2;
            }
            else if (curId == R.id.image3)
            {
                imageType = Constants.ImageTypes.Other_Driver_Car_Licence;
            }
            else if (curId == R.id.image4)
            {
                imageType = Constants.ImageTypes.Other_Driver_Car_Licence_2;
            }
            else if (curId == R.id.image5)
            {
                imageType = Constants.ImageTypes.Other_Driver_insurance;
            }
            else if (curId == R.id.image6)
            {
                imageType = Constants.ImageTypes.Other_Driver_insurance_2;
            }
            else if (curId == R.id.image7)
            {
                imageType = Constants.ImageTypes.My_Car_1;
            }
            else if (curId == R.id.image8)
            {
                imageType = Constants.ImageTypes.My_Car_2;
            }
            else if (curId == R.id.image9)
            {
                imageType = Constants.ImageTypes.My_Car_3;
            }
            else if (curId == R.id.image10)
            {
                imageType = Constants.ImageTypes.My_Car_4;
            }
            else if (curId == R.id.image11)
            {
                imageType = Constants.ImageTypes.Other_Driver_Car_1;
            }
            else if (curId == R.id.image12)
            {
                imageType = Constants.ImageTypes.Other_Driver_Car_2;
            }
            else if (curId == R.id.image13)
            {
                imageType = Constants.ImageTypes.Other_Driver_Car_3;
            }
            else if (curId == R.id.image14)
            {
                imageType = Constants.ImageTypes.Other_Driver_Car_4;
            }
            else if (curId == R.id.image15)
            {
                imageType = Constants.ImageTypes.Accident_Place_1;
            }
            else if (curId == R.id.image16)
            {
                imageType = Constants.ImageTypes.Accident_Place_2;
            }
            else if (curId == R.id.image17)
            {
                imageType = Constants.ImageTypes.Accident_Place_3;
            }
            else if (curId == R.id.image18)
            {
                imageType = Constants.ImageTypes.Accident_Place_4;
            }
            else
            {
                // An id outside the eighteen slots returns without opening the selector, so
                // imageType is never used unassigned.
                return;
            }

            // Only the chosen type is passed on; the tapped view itself is not.
            createCapturePhotoSelector(imageType);
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the note row when state is saved, the same call shouldProceed makes.
        adapter.saveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        items = new CrashAdapterListItem[1];
        // Read with the argument order documented in MyDetailsFragment, this is the only row in
        // either step built with checked true. It uses row type 3 and data key 5, outside the 19
        // to 32 range used by the details step.
        items[0] = new CrashAdapterListItem(1, R.string.note_or_other_details, 3, true, "", 5, false);
        // Passes null for the callback, unlike each details adapter, which receives one that
        // forwards GPS toggles.
        adapter = new CrashDetailsAdapter(null, getActivity(), items);
    }

    @Override
    public void UpdateSideMenu()
    {
    }

    @Override
    public boolean back()
    {
        // Returns false without navigating, whereas MyDetailsFragment.back displays the
        // third-party step and returns true.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.crash_realtime, container, false);

        // Assigned here rather than in onCreate, so displayImages must not run before
        // onCreateView.
        mContext = getActivity();

        // The note list reuses the id name list1 within this step's own layout.
        list = (ListView) findViewById(R.id.list1);
        list.setAdapter(adapter);

        image1 = (ImageView) findViewById(R.id.image1);
        // Every photo view shares imagesOnclick, which relies on these exact ids.
        image1.setOnClickListener(imagesOnclick);
        image2 = (ImageView) findViewById(R.id.image2);
        image2.setOnClickListener(imagesOnclick);
        image3 = (ImageView) findViewById(R.id.image3);
        image3.setOnClickListener(imagesOnclick);
        image4 = (ImageView) findViewById(R.id.image4);
        image4.setOnClickListener(imagesOnclick);
        image5 = (ImageView) findViewById(R.id.image5);
        image5.setOnClickListener(imagesOnclick);
        image6 = (ImageView) findViewById(R.id.image6);
        image6.setOnClickListener(imagesOnclick);
        image7 = (ImageView) findViewById(R.id.image7);
        image7.setOnClickListener(imagesOnclick);
        image8 = (ImageView) findViewById(R.id.image8);
        image8.setOnClickListener(imagesOnclick);
        image9 = (ImageView) findViewById(R.id.image9);
        image9.setOnClickListener(imagesOnclick);
        image10 = (ImageView) findViewById(R.id.image10);
        image10.setOnClickListener(imagesOnclick);
        image11 = (ImageView) findViewById(R.id.image11);
        image11.setOnClickListener(imagesOnclick);
        image12 = (ImageView) findViewById(R.id.image12);
        image12.setOnClickListener(imagesOnclick);
        image13 = (ImageView) findViewById(R.id.image13);
        image13.setOnClickListener(imagesOnclick);
        image14 = (ImageView) findViewById(R.id.image14);
        image14.setOnClickListener(imagesOnclick);
        image15 = (ImageView) findViewById(R.id.image15);
        image15.setOnClickListener(imagesOnclick);
        image16 = (ImageView) findViewById(R.id.image16);
        image16.setOnClickListener(imagesOnclick);
        image17 = (ImageView) findViewById(R.id.image17);
        image17.setOnClickListener(imagesOnclick);
        image18 = (ImageView) findViewById(R.id.image18);
        image18.setOnClickListener(imagesOnclick);

        // Marker views get no listener; displayImages only switches their visibility.
        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);
        image5dot = (ImageView) findViewById(R.id.image5dot);
        image6dot = (ImageView) findViewById(R.id.image6dot);
        image7dot = (ImageView) findViewById(R.id.image7dot);
        image8dot = (ImageView) findViewById(R.id.image8dot);
        image9dot = (ImageView) findViewById(R.id.image9dot);
        image10dot = (ImageView) findViewById(R.id.image10dot);
        image11dot = (ImageView) findViewById(R.id.image11dot);
        image12dot = (ImageView) findViewById(R.id.image12dot);
        image13dot = (ImageView) findViewById(R.id.image13dot);
        image14dot = (ImageView) findViewById(R.id.image14dot);
        image15dot = (ImageView) findViewById(R.id.image15dot);
        image16dot = (ImageView) findViewById(R.id.image16dot);
        image17dot = (ImageView) findViewById(R.id.image17dot);
        image18dot = (ImageView) findViewById(R.id.image18dot);

        // Same actionbar refresh and keyboard hiding as the details step, done after all views are
        // bound.
        refreshActionbar(1);

        hideSoftKeyboard(rootView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs before refreshImages on every resume, so the grid is redrawn from ImageManager each
        // time the fragment comes back to the foreground.
        setActionIndicator(1);

        refreshImages();
    }

    /**
     * Repeats one pattern per slot: read the stored uri for the slot's type, then either draw it
     * or reset the slot. For example, if My_Car_2 has a non-empty uri, image8 gets the cropped
     * photo and image8dot becomes visible. If the uri is null or "", image8 gets btn_add_photo and
     * image8dot is set to GONE.
     */
    private void displayImages()
    {
        // A single singleton lookup serves all eighteen slots.
        ImageManager imageManager = ImageManager.getInstance();

        String uri1 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Licence);
        // Null and empty strings both count as no photo for the slot.
        if (uri1 != null && uri1.length() > 0)
        {
            // DiskCacheStrategy.NONE and skipMemoryCache(true) make Glide load the file again on
            // each call instead of reusing a cached bitmap, so a photo replaced at the same uri
            // shows its new content. circleCropTransform crops the photo to a circle.
            GlideApp.with(mContext).load(uri1).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image1);
            image1dot.setVisibility(View.VISIBLE);
        }
        else
        {
            // The placeholder is set explicitly because the view may still show a photo drawn by
            // an earlier call. Without this, a slot whose uri became empty would keep showing the
            // old image.
            image1.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            // GONE rather than INVISIBLE, so the hidden marker takes no layout space.
            image1dot.setVisibility(View.GONE);
        }

        String uri2 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Licence_2);
        if (uri2 != null && uri2.length() > 0)
        {
            GlideApp.with(mContext).load(uri2).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image2);
            image2dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image2.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        String uri3 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_Licence);
        if (uri3 != null && uri3.length() > 0)
        {
            GlideApp.with(mContext).load(uri3).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image3);
            image3dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image3.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        String uri4 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_Licence_2);
        if (uri4 != null && uri4.length() > 0)
        {
            GlideApp.with(mContext).load(uri4).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image4);
            image4dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image4.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

        String uri5 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_insurance);
        if (uri5 != null && uri5.length() > 0)
        {
            GlideApp.with(mContext).load(uri5).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image5);
            image5dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image5.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image5dot.setVisibility(View.GONE);
        }

        String uri6 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_insurance_2);
        if (uri6 != null && uri6.length() > 0)
        {
            GlideApp.with(mContext).load(uri6).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image6);
            image6dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image6.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image6dot.setVisibility(View.GONE);
        }

        // Slots 7 to 10 read the My_Car types.
        String uri7 = imageManager.getImageToDisplay(Constants.ImageTypes.My_Car_1);
        if (uri7 != null && uri7.length() > 0)
        {
            GlideApp.with(mContext).load(uri7).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image7);
            image7dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image7.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image7dot.setVisibility(View.GONE);
        }

        String uri8 = imageManager.getImageToDisplay(Constants.ImageTypes.My_Car_2);
        if (uri8 != null && uri8.length() > 0)
        {
            GlideApp.with(mContext).load(uri8).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image8);
            image8dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image8.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image8dot.setVisibility(View.GONE);
        }

        String uri9 = imageManager.getImageToDisplay(Constants.ImageTypes.My_Car_3);
        if (uri9 != null && uri9.length() > 0)
        {
            GlideApp.with(mContext).load(uri9).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image9);
            image9dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image9.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image9dot.setVisibility(View.GONE);
        }

        String uri10 = imageManager.getImageToDisplay(Constants.ImageTypes.My_Car_4);
        if (uri10 != null && uri10.length() > 0)
        {
            GlideApp.with(mContext).load(uri10).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image10);
            image10dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image10.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image10dot.setVisibility(View.GONE);
        }

        // Slots 11 to 14 read the Other_Driver_Car types.
        String uri11 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_1);
        if (uri11 != null && uri11.length() > 0)
        {
            GlideApp.with(mContext).load(uri11).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image11);
            image11dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image11.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image11dot.setVisibility(View.GONE);
        }

        String uri12 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_2);
        if (uri12 != null && uri12.length() > 0)
        {
            GlideApp.with(mContext).load(uri12).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image12);
            image12dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image12.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image12dot.setVisibility(View.GONE);
        }

        String uri13 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_3);
        if (uri13 != null && uri13.length() > 0)
        {
            GlideApp.with(mContext).load(uri13).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image13);
            image13dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image13.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image13dot.setVisibility(View.GONE);
        }

        String uri14 = imageManager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_4);
        if (uri14 != null && uri14.length() > 0)
        {
            GlideApp.with(mContext).load(uri14).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image14);
            image14dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image14.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image14dot.setVisibility(View.GONE);
        }

        // Slots 15 to 18 read the Accident_Place types.
        String uri15 = imageManager.getImageToDisplay(Constants.ImageTypes.Accident_Place_1);
        if (uri15 != null && uri15.length() > 0)
        {
            GlideApp.with(mContext).load(uri15).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image15);
            image15dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image15.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image15dot.setVisibility(View.GONE);
        }

        String uri16 = imageManager.getImageToDisplay(Constants.ImageTypes.Accident_Place_2);
        if (uri16 != null && uri16.length() > 0)
        {
            GlideApp.with(mContext).load(uri16).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image16);
            image16dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image16.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image16dot.setVisibility(View.GONE);
        }

        String uri17 = imageManager.getImageToDisplay(Constants.ImageTypes.Accident_Place_3);
        if (uri17 != null && uri17.length() > 0)
        {
            GlideApp.with(mContext).load(uri17).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image17);
            image17dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image17.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image17dot.setVisibility(View.GONE);
        }

        String uri18 = imageManager.getImageToDisplay(Constants.ImageTypes.Accident_Place_4);
        if (uri18 != null && uri18.length() > 0)
        {
            GlideApp.with(mContext).load(uri18).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(image18);
            image18dot.setVisibility(View.VISIBLE);
        }
        else
        {
            image18.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image18dot.setVisibility(View.GONE);
        }
    }

    @Override
    public Location getCurrentLocationLatLong()
    {
        // Returns null, so this step supplies no location.
        return null;
    }

    @Override
    public void refreshImages()
    {
        // The only path that redraws the grid. onResume calls it, and because it is public, other
        // code holding this fragment can call it too.
        displayImages();
    }

    @Override
    public void onAddressChanged(Address address)
    {
    }

    @Override
    public void openDrawer()
    {
    }

    @Override
    public boolean shouldProceed()
    {
        // Saves the note before the report object is touched, so the entered text is kept once the
        // flow continues.
        adapter.saveData();

        // The crash type is set only on proceeding; leaving this step through back does not set
        // it.
        CrashReportManager.getInstance().setCrashType("1");
        // The report object is fetched with the activity on each call. RealTime is set to true
        // here, and nothing in this step sets it back.
        CrashReportManager.getInstance().getCrashReportObject(getActivity()).RealTime = true;

        // Always true, so no photo or note is required to proceed.
        return true;
    }

    @Override
    public void requestCameraPermission()
    {
    }

    /**
     * This and the other empty overrides give this step no behaviour for those hooks.
     */
    @Override
    public void enableMyCar(boolean enabled)
    {
    }

    @Override
    public void displayPermissionError()
    {

    }

    @Override
    public void saveSignature()
    {
    }
}

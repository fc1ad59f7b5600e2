/*
 * Builds the crash report screen for the other party. It has three lists (owner, car and insurance
 * details) and six photo slots. Each list has its own CrashDetailsAdapter, created in onCreate
 * before onCreateView attaches it to a ListView. An enableThirdParty toggle from any adapter is
 * passed through setEnable to all three adapters and to mIsEnable, which also decides whether
 * photo taps respond. Photo slots are redrawn from ImageManager paths on every onResume. Typed
 * values reach CrashReportManager through saveData, both when state is saved and when
 * shouldProceed is asked whether the flow may continue.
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
import com.talvitix.chevrolet.interfaces.OnEnableGpsClick;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.CrashAdapterListItem;
import com.talvitix.chevrolet.utils.Constants;
import com.bumptech.glide.request.RequestOptions;

public class ThirdPartyFragment extends CrashFlowBaseFragment
{
    /**
     * Shared on/off state for the whole screen. It starts true, so fields and photo taps are
     * active until an adapter reports otherwise.
     */
    boolean mIsEnable = true;
    Context mContext;
    ListView list, list2, list3;
    ImageView image1dot, image2dot, image3dot, image4dot, image5dot, image6dot;
    ImageView imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix;

    CrashAdapterListItem[] items, items2, items3;
    CrashDetailsAdapter adapter, adapter2, adapter3;

    /**
     * Needs the adapters built in onCreate. Saving here keeps typed values in the manager even if
     * the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        //save state to manager
        adapter.saveData();
        adapter2.saveData();
        adapter3.saveData();
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The three item arrays are held in fields so each adapter works on the same instances the
        // fragment created. The adapters are built here rather than in onCreateView, so they
        // survive view recreation.
        super.onCreate(savedInstanceState);

        //first table adapter
        //owner details
        items = new CrashAdapterListItem[] {
            new CrashAdapterListItem(1, R.string.car_owner_name, 1, true, " ", 9,  true),
            new CrashAdapterListItem(2, R.string.pid, 1, true, "", 10,  true),
            new CrashAdapterListItem(3, R.string.email, 1, true, "", 11,  false),
            new CrashAdapterListItem(1, R.string.address, 1, true, "", 13,  false),
            new CrashAdapterListItem(2, R.string.phone_or_mobile, 1, true, "", 14,  true)
        };

        // Only enableThirdParty does anything in each listener; the GPS callback is left empty
        // because this screen has no location step.
        adapter = new CrashDetailsAdapter(new OnEnableGpsClick()
        {
            @Override
            public void enableGps(boolean isEnable) {}

            @Override
            public void enableThirdParty(boolean isEnable)
            {
                // Whichever list raises the toggle, setEnable updates all three lists together.
                setEnable(isEnable);
            }
        }, getActivity(), items);


        //2nd table adapter
        //car details
        items2 = new CrashAdapterListItem[] {
            new CrashAdapterListItem(1, R.string.car_type, 1, true, "", 15,  false),
            new CrashAdapterListItem(2, R.string.car_registration_number, 1, true, "", 16,  true)
        };

        adapter2 = new CrashDetailsAdapter(new OnEnableGpsClick()
        {
            @Override
            public void enableGps(boolean isEnable) {}

            @Override
            public void enableThirdParty(boolean isEnable)
            {
                setEnable(isEnable);
            }
        }, getActivity(), items2);


        //3rd table adapter
        //insurance details
        items3 = new CrashAdapterListItem[] {
            new CrashAdapterListItem(1, R.string.insurance_company, 1, true, "", 17,  true),
            new CrashAdapterListItem(2, R.string.insurance_number, 1, true, "", 18,  true)
        };

        adapter3 = new CrashDetailsAdapter(new OnEnableGpsClick()
        {
            @Override
            public void enableGps(boolean isEnable) {}

            @Override
            public void enableThirdParty(boolean isEnable)
            {
                setEnable(isEnable);
            }
        }, getActivity(), items3);
    }

    /**
     * Keeps mIsEnable and the three adapters in step. The same flag also makes imagesOnclick
     * ignore taps while disabled.
     */
    private void setEnable(boolean isEnable)
    {
        mIsEnable = isEnable;
        adapter.setEnable(mIsEnable);
        adapter2.setEnable(mIsEnable);
        adapter3.setEnable(mIsEnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.third_party, container, false);
        mContext = getActivity();
        list = (ListView)findViewById(R.id.list1);
        list2 = (ListView)findViewById(R.id.listView2);
        list3 = (ListView)findViewById(R.id.listView3);

        // Adapters must already exist here, which onCreate guarantees since it runs before
        // onCreateView.
        list.setAdapter(adapter);

        // Reapplies the current flag to the third adapter before it is attached to its list.
        adapter3.setEnable(mIsEnable);

        list2.setAdapter(adapter2);
        list3.setAdapter(adapter3);

        imageOne = (ImageView)findViewById(R.id.image1);
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo= (ImageView)findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);
        imageThree= (ImageView)findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);
        imageFour= (ImageView)findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);
        imageFive= (ImageView)findViewById(R.id.image5);
        imageFive.setOnClickListener(imagesOnclick);
        imageSix= (ImageView)findViewById(R.id.image6);
        imageSix.setOnClickListener(imagesOnclick);

        image1dot = (ImageView)findViewById(R.id.image1dot);
        image2dot = (ImageView)findViewById(R.id.image2dot);
        image3dot = (ImageView)findViewById(R.id.image3dot);
        image4dot = (ImageView)findViewById(R.id.image4dot);
        image5dot = (ImageView)findViewById(R.id.image5dot);
        image6dot = (ImageView)findViewById(R.id.image6dot);

        //default state
        refreshActionbar(2);
        // Closes any open keyboard when the view is built.
        hideSoftKeyboard(rootView);

        return rootView;
    }

    /**
     * Handles six slots the same way. For each one, a non-empty path is loaded circle-cropped with
     * Glide and its dot indicator is shown. A null or empty path shows the add-photo drawable and
     * hides the dot. For example, if only Other_Driver_insurance has a path, imageFive shows that
     * photo with image5dot visible, and the other five show the add button.
     */
    private void displayImages()
    {
        String path;
        ImageManager manager = ImageManager.getInstance();

        path = manager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Licence);
        // Treats both null and "" as no photo, so either result falls through to the placeholder
        // branch.
        if(path != null  && path.length() > 0)
        {
            GlideApp.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageOne);
            image1dot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }
        path = manager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Licence_2);
        if(path != null  && path.length() > 0)
        {
            GlideApp.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageTwo);
            image2dot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }
        path = manager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_Licence);
        if(path != null  && path.length() > 0)
        {
            GlideApp.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageThree);
            image3dot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }
        path = manager.getImageToDisplay(Constants.ImageTypes.Other_Driver_Car_Licence_2);
        if(path != null  && path.length() > 0)
        {
            GlideApp.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageFour);
            image4dot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }
        path = manager.getImageToDisplay(Constants.ImageTypes.Other_Driver_insurance);
        if(path != null  && path.length() > 0)
        {
            GlideApp.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageFive);
            image5dot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageFive.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image5dot.setVisibility(View.GONE);
        }
        path = manager.getImageToDisplay(Constants.ImageTypes.Other_Driver_insurance_2);
        if(path != null  && path.length() > 0)
        {
            GlideApp.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageSix);
            image6dot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageSix.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image6dot.setVisibility(View.GONE);
        }
    }

    /**
     * A field initializer, so the listener already exists when onCreateView assigns it to the six
     * image views.
     */
    private View.OnClickListener imagesOnclick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int viewId;

            // While the screen is disabled, every photo tap is dropped before any view id is read.
            if(!mIsEnable)
            {
                return;
            }

            viewId = v.getId();

            // Each image id opens the capture selector for its matching image type, then returns.
            // A view with any other id does nothing.
            if(viewId == R.id.image1)
            {
                //open
                createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Licence);
                return;
            }
            if(viewId == R.id.image2)
            {
                //open
                createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Licence_2);
                return;
            }
            if(viewId == R.id.image3)
            {
                //open
                createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Car_Licence);
                return;
            }
            if(viewId == R.id.image4)
            {
                //open
                createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_Car_Licence_2);
                return;
            }
            if(viewId == R.id.image5)
            {
                //open
                createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_insurance);
                return;
            }
            if(viewId == R.id.image6)
            {
                //open
                createCapturePhotoSelector(Constants.ImageTypes.Other_Driver_insurance_2);
                return;
            }
        }
    };

    @Override
    public void onResume()
    {
        // Sets the step indicator and title, then redraws the photo slots. This way photos added
        // while the fragment was paused appear when it comes back.
        super.onResume();

        //set indicator
        setActionIndicator(2);

        //set title
        setHeaderTitle(getString(R.string.third_party));

        //display images
        refreshImages();
    }

    /**
     * Delegates to displayImages so the base class has one entry point for redrawing the photo
     * slots.
     */
    @Override
    public void refreshImages()
    {
        displayImages();
    }

    @Override
    public boolean shouldProceed()
    {
        CrashReportManager reportManager;

        // Saves all three lists first, so the manager holds the latest edits before it is asked
        // whether the report has a third party.
        adapter.saveData();
        adapter2.saveData();
        adapter3.saveData();

        reportManager = CrashReportManager.getInstance();

        // Proceeding depends only on the manager's isHaveThirdParty result after the save, not on
        // any field check made here.
        if(!reportManager.isHaveThirdParty())
        {
            return false;
        }

        return true;
    }

    /**
     * Always reports true; this screen keeps no overlay or inner state to unwind.
     */
    @Override
    public boolean back()
    {
        return true;
    }


    /**
     * This screen supplies no location, so it returns null.
     */
    @Override
    public Location getCurrentLocationLatLong()
    {
        return null;
    }

    /**
     * The remaining overrides are empty because this step shows no permission errors, drawer, car
     * toggle, side menu, camera request or signature.
     */
    @Override
    public void displayPermissionError()
    {
    }

    @Override
    public void openDrawer()
    {
    }

    @Override
    public void enableMyCar(boolean isEnabled)
    {
    }

    @Override
    public void UpdateSideMenu()
    {
    }

    @Override
    public void requestCameraPermission() {}

    @Override
    public void saveSignature() {}

}

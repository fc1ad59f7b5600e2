/*
 * Runs a road-assistance request screen where the user picks one of five problem tiles, fills four
 * photo slots, enters an address and a note, and sends the request through ServerManager.
 * onCreateView inflates the layout, clears the files held by ImageManager, reads the cached
 * InitResponse, and wires the tiles, photo slots, back button, location search and a horizontal
 * guide list whose taps open other fragments. A tile tap in onClick fills the shared form and sets
 * mCallType and mCallTypeStr. sendServiceCall checks the address, and uploadServiceCall posts the
 * request and, on success, raises the stored user's open-ticket count and shows a confirmation
 * overlay. The isServiceCallVisible flag is shared by back(), the header back button and the
 * upload callback, which read or set it to decide whether the form is open.
 */
package com.talvitix.chevrolet.fragments.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.RoadGuideAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.interfaces.LocationListenerFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.interfaces.RecyclerItemClickListener;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.models.PriceList;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.RoadGuide;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.SharedData;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ServiceCallFragment extends BaseFragment implements ImagesInterface, PermissionInterface,
        OnClickListener, LocationListenerFragment {

    /**
     * Request code matched in onRequestPermissionsResult; a grant under this code goes straight
     * into sendServiceCall.
     */
    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;
    /**
     * Request code matched in onActivityResult; a RESULT_OK under this code starts
     * uploadServiceCall.
     */
    private static final int PAYMENT_REQUEST_CODE = 100;

    Context mContext;
    TextView sendButton, descTextView;
    RelativeLayout buttonSend, mBackRelativeLayout, ticketReceivedOkRelativeLayout;
    Spinner time;
    Spinner day;

    LinearLayout serviceCallLinearLayout, picLinearLayout;
    ScrollView serviceCallScrollView;
    ImageView serviceCallImageView, imageOne, imageTwo, imageThree, imageFour;
    ImageView image1dot, image2dot, image3dot, image4dot;
    TextView serviceCallTextView, takePicTextView, trackLoctionTextView, compassTextView;

    EditText serviceCallNoteEditText, serviceCallAddressEditText;

    /**
     * True while a problem form is open. onClick sets it, and the success path of
     * uploadServiceCall keeps it true, so back() still resets the form after a send.
     */
    boolean isServiceCallVisible = false;
    RelativeLayout fuelRunOut, carNotStart, lockBrake, lightBulb, callReceivedRelativeLayout, roadCarStuck;

    ImageView backImageView;
    TextView backTextView;
    RelativeLayout mHeaderBackWhiteRelativeLayout;

    /**
     * Shared ImageManager singleton that owns the photo files for the four ServiceCall slots;
     * displayImages reads it and the back and success paths clear it.
     */
    ImageManager imageManager;

    String reason;

    InitResponse mInitResponse;
    CarDetail selectedCar;

    ProgressDialog mProgressDialog;

    //alerts
    RelativeLayout needPaymentReceivedRelativeLayout, goToPayRelativeLayout, cancelPayRelativeLayout;

    /**
     * Set by the tile handler in onClick and sent by uploadServiceCall. Before any tile is tapped
     * it is still 0. The value 105 also selects the tow wording on the success overlay.
     */
    int mCallType;
    /**
     * Text label sent alongside mCallType; each tile case assigns a fixed literal.
     */
    String mCallTypeStr;

    ProgressBar findLocationProgressBar;

    RelativeLayout findLocationRelativeLayout;
    /**
     * Guards the find-location tap so repeated taps are ignored until onAddressChanged clears it.
     */
    boolean mIsSearchLocation = false;

    RelativeLayout sendLayout, mHeaderRelativeLayout;

    TextView sentSuccessTextView;

    private RecyclerView mGuideRecyclerView;

    NestedScrollView mScrollView;
    String mPaymentDescription;
    Float mPaymentPrice;
    String mPaymentId;
    String mPaymentName;
    int mPaymentType;
    private PriceList mPriceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating through a clone wrapped in AppBaseThemeNoActionBar makes the layout use that
        // theme whatever theme the hosting activity has.
        final LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppBaseThemeNoActionBar));

        rootView = themedInflater.inflate(R.layout.service_call_new, container, false);

        rootView.getViewTreeObserver();

        mContext = getActivity();

        imageManager = ImageManager.getInstance();
        // Clears the photo files before any slot is drawn. Both back paths also call it and then
        // displayImages to redraw the empty slots.
        imageManager.deleteAllFiles();

        // Every later use of mInitResponse (default car, campaign ids) depends on this cached
        // object having been stored under "initData" beforehand.
        mInitResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        serviceCallScrollView = (ScrollView) findViewById(R.id.serviceCallScrollView);
        serviceCallLinearLayout = (LinearLayout) findViewById(R.id.serviceCallLinearLayout);
        mServiceCallImageView = (ImageView) findViewById(R.id.serviceCallImageView);

        serviceCallTextView = (TextView) findViewById(R.id.serviceCallTextView);

        serviceCallNoteEditText = (EditText) findViewById(R.id.serviceCallNoteEditText);
        serviceCallAddressEditText = (EditText) findViewById(R.id.serviceCallAddressEditText);

        imageOne = (ImageView) findViewById(R.id.image1);
        imageOne.setOnClickListener(imagesOnclick);

        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);

        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);

        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);

        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);

        descTextView = (TextView) findViewById(R.id.descTextView);

        callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);

        ticketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        // Dismisses the confirmation overlay shown after a successful send and leaves the screen
        // by popping the back stack.
        ticketReceivedOkRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callReceivedRelativeLayout.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonSend = (RelativeLayout) findViewById(R.id.nextButton);
        // Routes through sendServiceCall rather than uploadServiceCall so the empty-address check
        // and keyboard hiding run first.
        buttonSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendServiceCall();
            }
        });

        serviceCallImageView = (ImageView) findViewById(R.id.serviceCallImageView);

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a form open, this collapses it back to the tile list and stays on the
                // screen. It does not clear the photos, unlike back(). With no form open, it
                // clears the photos and leaves the fragment.
                if (isServiceCallVisible) {
                    serviceCallScrollView.setVisibility(View.GONE);
                    serviceCallLinearLayout.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.GONE);
                    serviceCallTextView.setText(R.string.open_call);
                    serviceCallTextView.setTextColor(getResources().getColor(R.color.white2));
                    isServiceCallVisible = false;
                    mHeaderBackWhiteRelativeLayout.setVisibility(View.GONE);
                } else {
                    imageManager.deleteAllFiles();
                    displayImages();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });


        // All five tiles share this fragment's onClick, which switches on the view id to pick the
        // call type.
        fuelRunOut = (RelativeLayout) findViewById(R.id.fuelRunOut);
        fuelRunOut.setOnClickListener(this);
        carNotStart = (RelativeLayout) findViewById(R.id.carNotStart);
        carNotStart.setOnClickListener(this);
        lockBrake = (RelativeLayout) findViewById(R.id.lockBrake);
        lockBrake.setOnClickListener(this);
        lightBulb = (RelativeLayout) findViewById(R.id.lightBulb);
        lightBulb.setOnClickListener(this);
        roadCarStuck = (RelativeLayout) findViewById(R.id.roadCarStuck);
        roadCarStuck.setOnClickListener(this);

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backTextView = (TextView) findViewById(R.id.backTextView);

        mHeaderBackWhiteRelativeLayout = (RelativeLayout) findViewById(R.id.headerBackWhiteRelativeLayout);

        picLinearLayout = (LinearLayout) findViewById(R.id.picLinearLayout);
        takePicTextView = (TextView) findViewById(R.id.takePicTextView);

        trackLoctionTextView = (TextView) findViewById(R.id.trackLoctionTextView);

        compassTextView = (TextView) findViewById(R.id.compassTextView);

        findLocationProgressBar = (ProgressBar) findViewById(R.id.findLocationProgressBar);

        findLocationRelativeLayout = (RelativeLayout) findViewById(R.id.findLocationRelativeLayout);
        // A tap starts a search only when none is running: it sets the flag, shows the progress
        // bar and hides the compass. The state is reverted in onAddressChanged when an address
        // arrives.
        findLocationRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSearchLocation) {

                    mIsSearchLocation = true;
                    changeAddressEnabled(true);
                    trackLoctionTextView.setText(R.string.searching_location);
                    compassTextView.setVisibility(View.GONE);
                    findLocationProgressBar.setVisibility(View.VISIBLE);

                }
            }
        });


        changeAddressEnabled(true);

        sentSuccessTextView = (TextView) findViewById(R.id.sentSuccessTextView);

        // The default car supplies the manual and dashboard URLs that guide items 0 and 1 open. It
        // is read when an item is tapped, not when the list is built.
        selectedCar = mInitResponse.getDefaultCar();

        mGuideRecyclerView = (RecyclerView) findViewById(R.id.guideRecyclerView);
        initRecyclerView();

        mHeaderRelativeLayout = (RelativeLayout) findViewById(R.id.headerBackRelativeLayout);
        // The header starts fully transparent and is faded in by the scroll listener below.
        mHeaderRelativeLayout.setAlpha(0);

        mScrollView = (NestedScrollView) findViewById(R.id.scrollView1);

        // Fade the header in over the first 1340 pixels of scrolling
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past the threshold no update is made, so alpha keeps its last set value. Within
                // it, for example, scrollY 670 gives 670 / 1340 = 0.5 and scrollY 1340 gives 1.0.
                if (scrollY > 1340) {
                    return;
                } else {
                    mHeaderRelativeLayout.setAlpha((float) scrollY / 1340);
                }
            }
        });

        return rootView;
    }


    private void initRecyclerView() {

        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mGuideRecyclerView.setLayoutManager(manager);

        // Items are stored in reverse of the order they are built (book at 0, wheel at 3), and
        // these indices are the positions the click switch below relies on.
        RoadGuide[] roadGuide = new RoadGuide[4];

        RoadGuide wheel = new RoadGuide();
        wheel.image = R.drawable.ic_guide_wheel;
        wheel.title = getString(R.string.guide);
        wheel.description = getString(R.string.wheel_change);
        roadGuide[3] = wheel;

        RoadGuide battery = new RoadGuide();
        battery.image = R.drawable.ic_guide_battery;
        battery.title = getString(R.string.guide);
        battery.description = getString(R.string.start_engine_assist);
        roadGuide[2] = battery;

        RoadGuide indicator = new RoadGuide();
        indicator.image = R.drawable.ic_guide_indicators;
        indicator.title = getString(R.string.ashaf);
        indicator.description = getString(R.string.indicators_bulbs);
        roadGuide[1] = indicator;

        RoadGuide book = new RoadGuide();
        book.image = R.drawable.ic_guide_book;
        book.title = getString(R.string.doc);
        book.description = getString(R.string.car_book);
        roadGuide[0] = book;

        RoadGuideAdapter adapter = new RoadGuideAdapter(mContext, roadGuide);
        mGuideRecyclerView.setAdapter(adapter);

        // Starts the horizontal list at the last item, the wheel guide.
        mGuideRecyclerView.scrollToPosition(3);

        mGuideRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, mGuideRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Position 0 opens the car manual PDF with an empty title, and 1 opens the
                        // dashboard URL with the indicators title; both go to CAR_BOOK. Position 2
                        // opens message campaign2 and 3 opens campaign1, both as MESSAGE with
                        // msgType "1".
                        switch (position) {

                            case 0: {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", selectedCar.ModelPdfURL);
                                bundle.putString("title", "");
                                displayFragment(Constants.FragmentTypes.CAR_BOOK, bundle);
                            }

                            break;

                            case 1: {

                                Bundle bundle = new Bundle();
                                bundle.putString("url", selectedCar.dashboardURL);
                                bundle.putString("title", getString(R.string.indicators_bulbs));
                                displayFragment(Constants.FragmentTypes.CAR_BOOK, bundle);
                            }

                            break;

                            case 2: {

                                Bundle bundle = new Bundle();
                                bundle.putString("msgType", "1");
                                // String.valueOf turns the campaign id into the string form the
                                // bundle key expects; mInitResponse.vwUserDetail must be present
                                // here.
                                bundle.putString("msgId", String.valueOf(mInitResponse.vwUserDetail.campaign2));
                                displayFragment(Constants.FragmentTypes.MESSAGE, bundle);

                            }
                            break;

                            case 3:{
                                Bundle bundle = new Bundle();
                                bundle.putString("msgType", "1");
                                bundle.putString("msgId", String.valueOf(mInitResponse.vwUserDetail.campaign1));
                                displayFragment(Constants.FragmentTypes.MESSAGE, bundle);
                            }

                            break;
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));


    }

    @Override
    public void onAddressChanged(Address address) {
        // Fills the address field with the geocoded address and resets the search state set by
        // the find-location tap, so the next tap can start a new search.
        mIsSearchLocation = false;
        // The address is written with address.toString(), so the text shown and later sent is
        // whatever that method produces.
        serviceCallAddressEditText.setText(address.toString());
        trackLoctionTextView.setText(R.string.click_for_location);
        compassTextView.setVisibility(View.VISIBLE);
        findLocationProgressBar.setVisibility(View.GONE);
    }

    private OnClickListener imagesOnclick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // Each slot view maps to its own ImageTypes key. The same key is later read by
            // displayImages to find that slot's picture, so slot and key must stay paired.
            switch (id) {
                case R.id.image1:
                    createCapturePhotoSelector(Constants.ImageTypes.ServiceCall_1);
                    break;
                case R.id.image2:
                    createCapturePhotoSelector(Constants.ImageTypes.ServiceCall_2);
                    break;
                case R.id.image3:
                    createCapturePhotoSelector(Constants.ImageTypes.ServiceCall_3);
                    break;
                case R.id.image4:
                    createCapturePhotoSelector(Constants.ImageTypes.ServiceCall_4);
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the slots on every resume, so photos taken in another activity appear when the
        // user returns.
        displayImages();
    }

    @Override
    public void refreshImages() {
        // ImagesInterface callback; it redraws all four slots from ImageManager's current state.
        displayImages();
    }

    /**
     * Repeats one pattern for slots 1 to 4. A non-null, non-empty path is loaded as a
     * circle-cropped image and the slot's dot is shown. A null or empty path restores the
     * add-photo drawable and hides the dot.
     */
    private void displayImages() {

        ImageManager im = ImageManager.getInstance();

        String imagePath = im.getImageToDisplay(Constants.ImageTypes.ServiceCall_1);

        if (imagePath != null && imagePath.length() > 0) {
            GlideApp.with(mContext)
                    .load(imagePath)
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageOne);
            image1dot.setVisibility(View.VISIBLE);
        } else {
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image1dot.setVisibility(View.GONE);
        }

        imagePath = im.getImageToDisplay(Constants.ImageTypes.ServiceCall_2);

        if (imagePath != null && imagePath.length() > 0) {
            GlideApp.with(mContext)
                    .load(imagePath)
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageTwo);
            image2dot.setVisibility(View.VISIBLE);
        } else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image2dot.setVisibility(View.GONE);
        }

        imagePath = im.getImageToDisplay(Constants.ImageTypes.ServiceCall_3);

        if (imagePath != null && imagePath.length() > 0) {
            GlideApp.with(mContext)
                    .load(imagePath)
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageThree);
            image3dot.setVisibility(View.VISIBLE);
        } else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image3dot.setVisibility(View.GONE);
        }

        imagePath = im.getImageToDisplay(Constants.ImageTypes.ServiceCall_4);

        if (imagePath != null && imagePath.length() > 0) {
            GlideApp.with(mContext)
                    .load(imagePath)
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageFour);
            image4dot.setVisibility(View.VISIBLE);
        } else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            image4dot.setVisibility(View.GONE);
        }

    }

    private void setSingleViewHeight(View view, int size) {
        // The cast assumes the view sits in a RelativeLayout; any other parent's LayoutParams
        // throws ClassCastException. size is used as a raw pixel height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.height = size;
        view.setLayoutParams(lp);
    }

    private void initSendViews() {
        time = (Spinner) findViewById(R.id.time_spinner);
        sendButton = (TextView) findViewById(R.id.send);
        day = (Spinner) findViewById(R.id.day_spinner);
        //listener
        day.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Day position 0 fills the time spinner from the hours array; any other day uses
                // hours_without_now. A new adapter is built on every selection, which resets the
                // time choice.
                if (position != 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_view_item, getResources().getStringArray(R.array.hours_without_now));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    time.setAdapter(adapter);
                } else {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_view_item, getResources().getStringArray(R.array.hours));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    time.setAdapter(adapter);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public boolean back() {

        // Returns true only when a form was open and has now been closed. That path also clears
        // the photos and redraws the slots. With no form open it returns false and leaves the back
        // press to the caller.
        if (isServiceCallVisible) {
            imageManager.deleteAllFiles();
            displayImages();
            serviceCallScrollView.setVisibility(View.GONE);
            serviceCallLinearLayout.setVisibility(View.GONE);
            buttonSend.setVisibility(View.GONE);
            serviceCallTextView.setText(R.string.open_call);
            serviceCallTextView.setTextColor(getResources().getColor(R.color.white2));
            isServiceCallVisible = false;
            mHeaderBackWhiteRelativeLayout.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Bound to the same view id as serviceCallImageView; the tile handler sets its image to the
     * chosen problem's large icon.
     */
    ImageView mServiceCallImageView;

    @Override
    public void onClick(View v) {

        // Set before the switch, so any view routed here marks the form as open even if its id
        // matches no case.
        isServiceCallVisible = true;

        // Each case fills the same shared form with its own icon, title, description, hint,
        // mCallType and mCallTypeStr, then makes the form and send button visible. lockBrake and
        // lightBulb reuse the same description string, and only roadCarStuck asks for location and
        // destination in the hint.
        switch (v.getId()) {
            case R.id.fuelRunOut:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_fuel_big);
                serviceCallTextView.setText(R.string.fueal_run_out);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
                mCallType = 100;
                mCallTypeStr = "נגמר לי הדלק";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                picLinearLayout.setVisibility(View.VISIBLE);
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);
                descTextView.setText(R.string.fuel_description);

                break;
            case R.id.carNotStart:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_rescue_big);
                serviceCallTextView.setText(R.string.car_not_start);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
                mCallType = 115;
                mCallTypeStr = "רכב לא מניע";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                picLinearLayout.setVisibility(View.VISIBLE);
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);
                descTextView.setText(R.string.rescue_description);
                break;
            case R.id.lockBrake:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_wheel_big);
                serviceCallTextView.setText(R.string.road_wheel_change);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
                mCallType = 120;
                mCallTypeStr = "שירותי פריצה";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                picLinearLayout.setVisibility(View.VISIBLE);
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);
                descTextView.setText(R.string.wheel_change_description);

                break;
            case R.id.lightBulb:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_light_big);
                serviceCallTextView.setText(R.string.service_light);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
                mCallType = 135;
                mCallTypeStr = "נורת חיווי";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                picLinearLayout.setVisibility(View.VISIBLE);
                serviceCallAddressEditText.setHint(R.string.type_your_location_hint);
                descTextView.setText(R.string.wheel_change_description);
                break;
            case R.id.roadCarStuck:
                mServiceCallImageView.setImageResource(R.drawable.ic_roadservices_towtruck_big);
                serviceCallTextView.setText(R.string.road_car_stuck);
                serviceCallTextView.setTextColor(getResources().getColor(R.color.gray35));
                serviceCallScrollView.setVisibility(View.VISIBLE);
                serviceCallLinearLayout.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
                // 105 is the value that uploadServiceCall checks to show the tow-specific success
                // message.
                mCallType = 105;
                mCallTypeStr = "רכב תקוע בצד הדרך";
                mHeaderBackWhiteRelativeLayout.setVisibility(View.VISIBLE);
                picLinearLayout.setVisibility(View.VISIBLE);
                serviceCallAddressEditText.setHint(R.string.type_your_location_and_destination_hint);
                descTextView.setText(R.string.tow_description);
                break;

        }
    }

    @Override
    public void onRequestPhonePermissions() {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestCallPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void setHeaderTitle(String title) {


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST:
                // An empty grantResults array, which is what a cancelled request yields, is
                // treated as not granted, so nothing is sent.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CustomLogger.log("ContentValues", "onRequestPermissionsResult() called");
                    sendServiceCall();
                }
                break;
        }
    }


    private void sendServiceCall() {

        String address = serviceCallAddressEditText.getText().toString();

        // The address is the only required field; the note and photos are not checked before
        // uploading.
        if (address.length() == 0) {
            Toast.makeText(getActivity(), R.string.fill_location, Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();
            uploadServiceCall();
        }
    }


    public void uploadServiceCall() {

        // A new non-cancelable dialog is made for each upload, so the user cannot dismiss it or
        // tap again while the request is in flight; the callback dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // If show() throws, for example because the window is no longer attached, the error is
        // only logged and the upload still proceeds.
        try {
            mProgressDialog.show();
        } catch (Exception ex) {
            CustomLogger.log("showProgressDialog exception = " + ex.getMessage());
        }

        ServerManager serverManager = ServerManager.getInstance();

        // Sends both the typed address and the location-derived getCurrentAddress and
        // getCurrentLocationLatLong, together with the note and the type set by the last tile tap.
        serverManager.sendServiceCall(serviceCallAddressEditText.getText().toString(), serviceCallNoteEditText.getText().toString(), mCallType, mCallTypeStr, getCurrentAddress(), getCurrentLocationLatLong(), new HttpCallback() {
            @Override
            public void callback(int errorCode, String message, String data) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // Only errorCode 100 counts as success. Any other value shows the error dialog and
                // leaves the form and photos in place.
                if (errorCode == Constants.ServerCodes.SUCCESS) {

                    // Raises the locally stored open-ticket count by one and writes it back, so
                    // the count changes without a new fetch from the server.
                    PersonalDetails user = UserManager.getExistingUser();
                    user.OpenTicketCount++;
                    UserManager.storeUser(user);


                    imageManager.deleteAllFiles();
                    buttonSend.setVisibility(View.GONE);
                    serviceCallTextView.setText(R.string.open_call);
                    // Kept true so that a later back() still collapses the form and clears the
                    // photos.
                    isServiceCallVisible = true;

                    // Only the tow call type swaps in its own confirmation text; the other types
                    // keep the layout's default message.
                    if (mCallType == 105) {
                        sentSuccessTextView.setText(R.string.ticket_received_tow_message);
                    }

                    callReceivedRelativeLayout.setVisibility(View.VISIBLE);

                    UpdateSideMenu();

                } else {
                    displayErrorDialog();
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYMENT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Calls uploadServiceCall directly, which skips the empty-address check and
                // keyboard hiding done in sendServiceCall.
                uploadServiceCall();
            }
        }
    }


    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The address field's window token identifies the window whose soft keyboard is closed;
        // flags 0 applies no extra conditions.
        inputManager.hideSoftInputFromWindow(serviceCallAddressEditText.getWindowToken(), 0);
    }

    private void enableButtons() {

    }


}

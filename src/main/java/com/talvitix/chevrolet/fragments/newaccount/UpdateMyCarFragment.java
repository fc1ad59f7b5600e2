/*
 * Shows the default car from the cached start-up data as an editable form and sends the edits to
 * the server. onCreateView binds the views, builds the garage and service-center spinners from
 * that data, and then calls initViews to fill the fields. The Next button runs
 * UpdateCarDetailsChange, which copies the form back into selectedCar, sends it, uploads any newly
 * captured photos and then navigates away. Photos are captured through createCapturePhotoSelector
 * and held in the ImageManager singleton. refreshImages reads that store to set the isUpdated
 * flags that choose which uploads run. Three overlays (help, explain and share) are tracked by
 * boolean flags, and back() reads those flags to close an overlay before the screen itself is
 * left.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.FontAwesomeTextView;
import com.talvitix.chevrolet.views.MySpinner;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the general click listener for the photo area, the question icons, the help and explain
 * dismiss controls and the policy date row, and as the ImagesInterface target whose refreshImages
 * is called to report captured photos.
 */
public class UpdateMyCarFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {

    RelativeLayout nextRelativeLayout;
    RelativeLayout backRelativeLayout;
    
    TextView licenseExpiration;
    ImageView carImageView;
    TextView myServiceCenterTextView;
    MySpinner serviceCenterSpinner;
    RelativeLayout myServiceCenterRelativeLayout;
    TextView myGarageTextView;
    MySpinner garageSpinner;
    RelativeLayout myGarageRelativeLayout;
    EditText insuranceCompanyEditText;
    EditText policyNumberEditText;
    TextView policyExpireDateTextView;
    TextView frontAirPressureTextView;
    TextView rearAirPressureTextView;
    TextView intervalTextView;
    RelativeLayout imageRelativeLayout;
    RelativeLayout licenseExpirationRelativeLayout;
    FontAwesomeTextView driverLicenseNumberQuestionTextView;
    FontAwesomeTextView frontAirPressureQuestionIconFontAwesomeTextView;
    FontAwesomeTextView rearAirPressureQuestionIconFontAwesomeTextView;
    FontAwesomeTextView treatmentIntervalQuestionIconFontAwesomeTextView;
    FontAwesomeTextView insuranceDetailsQuestionIconFontAwesomeTextView;
    FontAwesomeTextView carLicenseQuestionIconFontAwesomeTextView;
    FontAwesomeTextView carLicenseFontAwesomeTextView;
    FontAwesomeTextView insurancePolicyFontAwesomeTextView;
    FontAwesomeTextView docHelpQuestionIcon;
    RelativeLayout viewCarLicenseRelativeLayout;
    RelativeLayout viewInsurancePolicyRelativeLayout;
    RelativeLayout policyExpireDateRelativeLayout;
    RelativeLayout helpRelativeLayout;
    RelativeLayout helpOkRelativeLayout;
    RelativeLayout shareDocRelativeLayout;
    RelativeLayout explainRelativeLayout;
    TextView explainTitleTextView;
    TextView explainTextTextView;
    TextView approveExplainTextView;
    TextView modelHeaderTextView;
    TextView licenseNumHeaderTextView;

    /**
     * Holds the ImageManager singleton, assigned in onCreateView before initViews runs; other
     * methods also call ImageManager.getInstance() directly, so both reach the same store.
     */
    ImageManager imageManager;

    /**
     * Each flag is true only when refreshImages (or displayImage, for the car photo) found a
     * stored image of that type; after a successful save the flags decide which uploads are
     * started.
     */
    boolean isUpdatedImage = false;
    boolean isUpdatedDriverLicenceImage = false;
    boolean isUpdatedCarLicenceImage = false;
    boolean isUpdatedInsuranceImage = false;

    Context mContext;
    Activity mActivity;

    /**
     * Each of these flags mirrors the visibility of one overlay, so back() can close the open
     * overlay without querying the views.
     */
    boolean isShareVisible = false;
    boolean isHelpShow = false;
    String mDriverLicenceImage = null;

    boolean mIsHaveImage = false;

    /**
     * Garage choices, taken in onCreateView from the service type whose id compares equal to "11";
     * garagePos indexes into this same list.
     */
    List<ServiceProvider> tblServiceProvidersTireShops;
    ArrayAdapter<ServiceProvider> garagesAdapter;
    /**
     * Position of the chosen garage in tblServiceProvidersTireShops, or -1 when none is chosen;
     * initViews sets it from the car's saved garage id and the spinner listener overwrites it.
     */
    int garagePos = -1;
    /**
     * Service-center choices, taken from the service type whose id compares equal to "15";
     * serviceCenterPos indexes into this list.
     */
    List<ServiceProvider> tblServiceServiceCenter;
    ArrayAdapter<ServiceProvider> serviceCenterAdapter;
    /**
     * Same -1 rule as garagePos, but for tblServiceServiceCenter.
     */
    int serviceCenterPos = -1;

    boolean isExplainVisible = false;

    /**
     * The default car from the cached start-up data, set in initViews; the save step edits this
     * object in place and sends it, and null means there is nothing to save.
     */
    CarDetail selectedCar;

    /**
     * Records the spinner position and mirrors the item's name into the visible text view, because
     * the spinner itself is opened from the surrounding layout row rather than shown directly.
     */
    private AdapterView.OnItemSelectedListener garageItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View SelectedView, int position, long id) {
            ServiceProvider item = (ServiceProvider) adapterView.getItemAtPosition(position);
            // This position is used later as an index into tblServiceProvidersTireShops, which is
            // valid because the adapter was built from that same list.
            garagePos = position;

            myGarageTextView.setText(item.Service_name);
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Same as the garage listener, but it writes serviceCenterPos and the service-center label.
     */
    private AdapterView.OnItemSelectedListener serviceCenterItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View SelectedView, int position, long id) {
            ServiceProvider item = (ServiceProvider) adapterView.getItemAtPosition(position);
            serviceCenterPos = position;

            myServiceCenterTextView.setText(item.Service_name);
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Lets a tap anywhere on the visible row open the matching spinner's drop-down through
     * performClick.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.myGarageRelativeLayout:
                    garageSpinner.performClick();
                    break;

                case R.id.myServiceCenterRelativeLayout:
                    serviceCenterSpinner.performClick();
                    break;
            }
        }
    };

    /**
     * Opens a date picker seeded with the date already shown; if the text is empty, or DateUtils
     * throws while parsing it, the exception is swallowed and the picker opens on today's date.
     */
    private View.OnClickListener licenseExpirationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            String dateString = licenseExpiration.getText().toString();
            if (dateString.length() > 0) {
                try {
                    Date date = DateUtils.getDateFromDisplayDate(dateString);
                    // Date.getYear counts from 1900 and getMonth is zero-based, which is the same
                    // month base DatePickerDialog expects, so only the year needs the offset.
                    year = date.getYear() + 1900;
                    month = date.getMonth();
                    day = date.getDate();
                } catch (Exception e) {
                }
            }

            DatePickerDialog dateDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

                @Override

                public void onDateSet(DatePicker view, int year, int month, int day) {

                    // The picker's month is zero-based, so month index 2 with day 5 is written as
                    // "5.3." followed by the year; this day.month.year text is what the save step
                    // later passes to DateUtils.getISODateFromDate.
                    licenseExpiration.setText(day + "." + (month + 1) + "." + year);
                }
            }, year, month, day);
            dateDialog.setTitle(getResources().getString(R.string.select_license_expiration_date));

            dateDialog.show();
        }
    };

    /**
     * Builds the screen in a fixed order: views are bound, both provider lists and their adapters
     * are set up from the cached data, and only then is initViews called, because it searches
     * those lists for the car's saved providers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.update_car_details, container, false);

        mContext = getActivity();
        // hideKeyboard reads mActivity, so mActivity must be set here before the
        // Next button can be pressed.
        mActivity = getActivity();

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen without saving; edits in the form are not sent.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
        nextRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The keyboard is hidden first, and the loading dialog is then shown before the
                // request. The save step hides that dialog on every outcome.
                displayDialog(R.string.loading);
                UpdateCarDetailsChange();
            }
        });

        licenseExpiration = (TextView) findViewById(R.id.licenseExpirationTextView);

        modelHeaderTextView = (TextView) findViewById(R.id.modelHeaderTextView);
        licenseNumHeaderTextView = (TextView) findViewById(R.id.licenseNumHeaderTextView);

        imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
        imageRelativeLayout.setOnClickListener(this);
        carImageView = (ImageView) findViewById(R.id.carImageView);

        insuranceCompanyEditText = (EditText) findViewById(R.id.insuranceCompanyEditText);
        policyNumberEditText = (EditText) findViewById(R.id.policyNumberEditText);
        policyExpireDateTextView = (TextView) findViewById(R.id.policyExpireDateTextView);
        licenseExpirationRelativeLayout = (RelativeLayout) findViewById(R.id.licenseExpirationRelativeLayout);
        licenseExpirationRelativeLayout.setOnClickListener(licenseExpirationClickListener);

        driverLicenseNumberQuestionTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenseNumberQuestionTextView);
        driverLicenseNumberQuestionTextView.setOnClickListener(this);

        frontAirPressureQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.frontAirPressureQuestionIconFontAwesomeTextView);
        frontAirPressureQuestionIconFontAwesomeTextView.setOnClickListener(this);

        rearAirPressureQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.rearAirPressureQuestionIconFontAwesomeTextView);
        rearAirPressureQuestionIconFontAwesomeTextView.setOnClickListener(this);

        treatmentIntervalQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.treatmentIntervalQuestionIconFontAwesomeTextView);
        treatmentIntervalQuestionIconFontAwesomeTextView.setOnClickListener(this);

        insuranceDetailsQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.insuranceDetailsQuestionIconFontAwesomeTextView);
        insuranceDetailsQuestionIconFontAwesomeTextView.setOnClickListener(this);

        carLicenseQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.carLicenseQuestionIconFontAwesomeTextView);
        carLicenseQuestionIconFontAwesomeTextView.setOnClickListener(this);

        docHelpQuestionIcon = (FontAwesomeTextView) findViewById(R.id.docHelpQuestionIcon);
        docHelpQuestionIcon.setOnClickListener(this);

        helpRelativeLayout = (RelativeLayout) findViewById(R.id.helpRelativeLayout);
        helpOkRelativeLayout = (RelativeLayout) findViewById(R.id.helpOkRelativeLayout);
        helpOkRelativeLayout.setOnClickListener(this);

        carLicenseFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.carLicenseFontAwesomeTextView);
        insurancePolicyFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.insurancePolicyFontAwesomeTextView);

        viewCarLicenseRelativeLayout = (RelativeLayout) findViewById(R.id.viewCarLicenseRelativeLayout);
        viewCarLicenseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The car licence and insurance rows open the same capture selector as the car
                // photo, with a different image type; the result comes back through refreshImages.
                createCapturePhotoSelector(Constants.ImageTypes.CarLicenseImage);
            }
        });
        viewInsurancePolicyRelativeLayout = (RelativeLayout) findViewById(R.id.viewInsurancePolicyRelativeLayout);
        viewInsurancePolicyRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCapturePhotoSelector(Constants.ImageTypes.CarInsuranceImage);
            }
        });

        policyExpireDateRelativeLayout = (RelativeLayout) findViewById(R.id.policyExpireDateRelativeLayout);
        policyExpireDateRelativeLayout.setOnClickListener(this);


        // Read once here and used for both provider lists; the save callback reads it again to
        // decide where to go next.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);


        myGarageTextView = (TextView) findViewById(R.id.myGarageTextView);
        garageSpinner = (MySpinner) findViewById(R.id.garageSpinner);
        myGarageRelativeLayout = (RelativeLayout) findViewById(R.id.myGarageRelativeLayout);
        myGarageRelativeLayout.setOnClickListener(spinnersClickListener);

        // Takes the first service type whose id compares equal to "11"; if no entry matches, the
        // field keeps whatever value it already had.
        for(int i = 0; i < initResponse.serviceType.size(); i++) {
            if (initResponse.serviceType.get(i).id.compareTo("11") == 0) {
                tblServiceProvidersTireShops = initResponse.serviceType.get(i).tblServiceProvidersTireShops;
                break;
            }
        }
        // The adapter shows each ServiceProvider through its toString, in the order of the list,
        // so spinner positions match list indexes.
        garagesAdapter = new ArrayAdapter<ServiceProvider>(getActivity(), android.R.layout.simple_dropdown_item_1line, tblServiceProvidersTireShops);
        garageSpinner.setAdapter(garagesAdapter);
        // Registered through MySpinner's own method rather than the standard
        // setOnItemSelectedListener.
        garageSpinner.setOnItemSelectedEvenIfUnchangedListener(garageItemSelected);

        myServiceCenterTextView = (TextView) findViewById(R.id.myServiceCenterTextView);
        serviceCenterSpinner = (MySpinner) findViewById(R.id.serviceCenterSpinner);
        myServiceCenterRelativeLayout = (RelativeLayout) findViewById(R.id.myServiceCenterRelativeLayout);
        myServiceCenterRelativeLayout.setOnClickListener(spinnersClickListener);

        // The service-center list is also read from the entry's tblServiceProvidersTireShops
        // field, but for the entry whose id compares equal to "15".
        for(int i = 0; i < initResponse.serviceType.size(); i++) {
            if (initResponse.serviceType.get(i).id.compareTo("15") == 0) {
                tblServiceServiceCenter = initResponse.serviceType.get(i).tblServiceProvidersTireShops;
                break;
            }
        }
        // Built before initViews, which searches tblServiceServiceCenter for the car's saved
        // service center.
        serviceCenterAdapter = new ArrayAdapter<ServiceProvider>(getActivity(), android.R.layout.simple_dropdown_item_1line, tblServiceServiceCenter);
        serviceCenterSpinner.setAdapter(serviceCenterAdapter);
        serviceCenterSpinner.setOnItemSelectedEvenIfUnchangedListener(serviceCenterItemSelected);

        explainRelativeLayout = (RelativeLayout) findViewById(R.id.explainRelativeLayout);

        explainTitleTextView = (TextView) findViewById(R.id.explainTitleTextView);
        explainTextTextView = (TextView) findViewById(R.id.explainTextTextView);
        approveExplainTextView = (TextView) findViewById(R.id.approveExplainTextView);
        approveExplainTextView.setOnClickListener(this);

        frontAirPressureTextView = (TextView) findViewById(R.id.frontAirPressureTextView);
        rearAirPressureTextView = (TextView) findViewById(R.id.rearAirPressureTextView);
        intervalTextView = (TextView) findViewById(R.id.intervalTextView);

        // Assigned before initViews and before any capture can report back through refreshImages,
        // both of which work with the image store.
        imageManager = ImageManager.getInstance();

        initViews();

        return rootView;
    }

    /**
     * Copies the form into selectedCar and sends it. A missing garage or service center only shows
     * a toast, and the request is still sent with the ids already in selectedCar. On success,
     * photo uploads are started without waiting for them, and navigation happens in the same
     * callback.
     */
    private void UpdateCarDetailsChange() {

        // Without a default car (initViews returned early) there is no car to save.
        if (selectedCar == null) {
            hideDialog();
            displayErrorDialog();
            return;
        }

        // A date that fails to parse is only logged, so selectedCar keeps its previous licence
        // expiry value instead of the shown text.
        if (licenseExpiration.getText().toString().length() > 0) {
            try {
                String dateString = DateUtils.getISODateFromDate(licenseExpiration.getText().toString());
                selectedCar.licenseExpirationDate = dateString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (policyExpireDateTextView.getText().toString().length() > 0) {
            try {
                String dateString = DateUtils.getISODateFromDate(policyExpireDateTextView.getText().toString());
                selectedCar.InsuranceExpirationDate = dateString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // When garagePos is -1 a toast asks for a choice, but execution goes on, so
        // selectedCar.serviceProviderBrandTireShopGarage keeps its earlier id, which may be null.
        if (garagePos != -1) {
            selectedCar.serviceProviderBrandTireShopGarage = tblServiceProvidersTireShops.get(garagePos).id;
        } else {
            Toast.makeText(mContext, getString(R.string.please_select_garage), Toast.LENGTH_SHORT).show();
        }
        // Same rule for the service center: the toast does not stop the request.
        if (serviceCenterPos != -1) {
            selectedCar.serviceProviderBrandTireShopShow = tblServiceServiceCenter.get(serviceCenterPos).id;
        } else {
            Toast.makeText(mContext, getString(R.string.please_select_showroom), Toast.LENGTH_SHORT).show();
        }

        // The insurance fields are always overwritten from the edit texts, so clearing a field
        // sends an empty string.
        selectedCar.InsuranceCompany = insuranceCompanyEditText.getText().toString();
        selectedCar.PolicyNumber = policyNumberEditText.getText().toString();
        // The request object carries the car's id in carID as well as in Id, so the id is copied
        // across before sending.
        selectedCar.carID = selectedCar.Id;

        // The carId passed to this callback, not selectedCar.Id, is the id given to the car image
        // uploads below.
        ServerManager.getInstance().updateCarDetails(selectedCar, new HttpCallback() {

            @Override
            public void callback(int status, String message, final String carId) {

                // Only status 100 moves on; any other status hides the loading dialog shown by the
                // Next button and shows the error.
                if (status == Constants.ServerCodes.SUCCESS) {

                    // Stores a flag in the preferences so the new-account flow is recorded as seen
                    // once a save succeeds.
                    SharedData.getInstance().setPrefBoolean("is_saw_new_account", true);
                    hideDialog();
                    // Only the car photo upload shows a loading dialog again; the licence and
                    // insurance uploads below run with no dialog.
                    if (isUpdatedImage && ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarImage) != null) {
                        displayDialog(R.string.loading);
                        ServerManager.getInstance().updateCarImage(carId, Constants.carImageType.CAR_IMAGE_TYPE, Constants.ImageTypes.CarImage, new HttpCallback() {
                            @Override
                            public void callback(int statusCode, String message, String data) {
                                // The stored image is removed whatever statusCode comes back, so a
                                // later save will not send it again; the loading dialog goes with it.
                                hideDialog();
                                ImageManager.getInstance().remove(Constants.ImageTypes.CarImage);
                            }
                        });
                    }

                    // Each upload runs only if its flag is set and the image is still in the
                    // store; each callback removes that image type from the store regardless of
                    // the status code.
                    if (isUpdatedDriverLicenceImage && ImageManager.getInstance().getImageByType(Constants.ImageTypes.DriverLicenseImage) != null) {
                        ServerManager.getInstance().updateDriverLicenseImage(new HttpCallback() {
                            @Override
                            public void callback(int statusCode, String message, String data) {
                                ImageManager.getInstance().remove(Constants.ImageTypes.DriverLicenseImage);
                            }
                        });
                    }

                    // Car licence and insurance photos use the same updateCarImage call as the car
                    // photo, told apart by the carImageType value and the image type key.
                    if (isUpdatedCarLicenceImage && ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarLicenseImage) != null) {
                        ServerManager.getInstance().updateCarImage(carId, Constants.carImageType.CAR_LICENCE_TYPE, Constants.ImageTypes.CarLicenseImage, new HttpCallback() {
                            @Override
                            public void callback(int statusCode, String message, String data) {
                                ImageManager.getInstance().remove(Constants.ImageTypes.CarLicenseImage);
                            }
                        });
                    }

                    if (isUpdatedInsuranceImage && ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarInsuranceImage) != null) {
                        ServerManager.getInstance().updateCarImage(carId, Constants.carImageType.CAR_INSURANCE_TYPE, Constants.ImageTypes.CarInsuranceImage, new HttpCallback() {
                            @Override
                            public void callback(int statusCode, String message, String data) {
                                ImageManager.getInstance().remove(Constants.ImageTypes.CarInsuranceImage);
                            }
                        });
                    }

                    // Read again from SharedData rather than reusing the copy from onCreateView,
                    // so the choice uses whatever is stored now.
                    InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
                    // A non-empty vwCar list leads to the driver preview fragment; an empty one
                    // starts MainActivity and finishes this activity, so the new-account screens
                    // leave the back stack.
                    if (init.vwCar.size() > 0) {
                        displayFragment(Constants.FragmentTypes.ADD_DRIVER_PREVIEW);
                    } else {
                        // FLAG_ACTIVITY_SINGLE_TOP reuses an existing MainActivity if it is
                        // already at the top of the task, rather than adding another one.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // The server's message is passed to the error dialog; selectedCar keeps the
                    // edits already copied in, so a retry sends them again.
                    hideDialog();
                    displayErrorDialog(message);
                }
            }
        });
    }


    @Override
    public void setHeaderTitle(String str) {

    }
    @Override
    public void onFocusChanged(boolean isFocus) {

    }
    /**
     * Dispatches by view id. The question icons pass fixed indexes to showExplainDialog: front
     * pressure 1, rear pressure 2, interval 3, document help 4, car licence 5 and insurance 6.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageRelativeLayout) {
            createCapturePhotoSelector(Constants.ImageTypes.CarImage);
        } else if (id == R.id.driverLicenseNumberQuestionTextView) {
            showHelp();
        } else if (id == R.id.helpOkRelativeLayout) {
            hideHelp();
        } else if (id == R.id.frontAirPressureQuestionIconFontAwesomeTextView) {
            // Indexes 1 and 2 share the same explanation text and differ only in title.
            showExplainDialog(1);
        } else if (id == R.id.rearAirPressureQuestionIconFontAwesomeTextView) {
            showExplainDialog(2);
        } else if (id == R.id.treatmentIntervalQuestionIconFontAwesomeTextView) {
            showExplainDialog(3);
        } else if (id == R.id.insuranceDetailsQuestionIconFontAwesomeTextView) {
            showExplainDialog(6);
        } else if (id == R.id.carLicenseQuestionIconFontAwesomeTextView) {
            showExplainDialog(5);
        } else if (id == R.id.docHelpQuestionIcon) {
            showExplainDialog(4);
        } else if (id == R.id.approveExplainTextView) {
            closeExplainDialog();
        } else if (id == R.id.policyExpireDateRelativeLayout) {
            updatePolicyDate();
        }
    }
    /**
     * Works like the licence expiry picker: it seeds from the shown policy date or falls back to
     * today, and writes day.month.year with the month shifted from zero-based.
     */
    private void updatePolicyDate() {

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String dateString = policyExpireDateTextView.getText().toString();
        if (dateString.length() > 0) {
            try {
                // Any failure to parse the shown text is swallowed, so the picker opens on today's
                // date instead.
                Date date = DateUtils.getDateFromDisplayDate(dateString);
                year = date.getYear() + 1900;
                month = date.getMonth();
                day = date.getDate();
            } catch (Exception e) {
            }
        }

        DatePickerDialog dateDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override

            public void onDateSet(DatePicker view, int year, int month, int day) {

                // This text is what the save step passes to DateUtils.getISODateFromDate for
                // InsuranceExpirationDate.
                String dateString = day + "." + (month + 1) + "." + year;
                policyExpireDateTextView.setText(dateString);
            }
        }, year, month, day);
        dateDialog.setTitle(getResources().getString(R.string.select_policy_expiration_date));

        dateDialog.show();
    }

    /**
     * isHelpShow must change together with the visibility so that back() closes this overlay
     * first.
     */
    private void showHelp() {

        isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }
    private void hideHelp() {

        isHelpShow = false;
        helpRelativeLayout.setVisibility(View.GONE);
    }



    /**
     * Sets the title and body for the given index on one shared overlay; an index outside 1 to 6
     * keeps the previous texts but still shows the overlay.
     */
    private void showExplainDialog(int ind) {
        isExplainVisible = true;

        // Index 5 (car licence photo) and index 6 (insurance) take their body text from
        // driver-licence string resources.
        switch (ind) {
            case 1:
                explainTitleTextView.setText(R.string.front_air_pressure);
                explainTextTextView.setText(R.string.air_pressure_explain);
                break;
            case 2:
                explainTitleTextView.setText(R.string.rear_air_pressure);
                explainTextTextView.setText(R.string.air_pressure_explain);
                break;
            case 3:
                explainTitleTextView.setText(R.string.treatment_interval);
                explainTextTextView.setText(R.string.treatment_interval_explain);
                break;
            case 4:
                explainTitleTextView.setText(R.string.share_docs);
                explainTextTextView.setText(R.string.share_doc_explain);
                break;
            case 5:
                explainTitleTextView.setText(R.string.car_license_photo);
                explainTextTextView.setText(R.string.driver_license_detail_explai);
                break;
            case 6:
                explainTitleTextView.setText(R.string.insurance);
                explainTextTextView.setText(R.string.driver_licence_date_explain);
                break;
            default:
                break;
        }

        explainRelativeLayout.setVisibility(View.VISIBLE);
    }
    private void closeExplainDialog() {
        isExplainVisible = false;

        explainRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the car photo from the image store, or the default drawable when no path is available,
     * and in both cases marks the car photo as updated.
     */
    private void displayImage() {

        String imagePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarImage);
        if (imagePath != null && imagePath.length() > 0) {
            // Disk and memory caching are both turned off, so a new photo saved at a path already
            // loaded is read again instead of served from cache.
            GlideApp.with(mContext)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(carImageView);
        } else {
            carImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_trax_red));
        }
        // Set after either branch, so even the fallback drawable counts as an updated image; the
        // save step still checks the store before uploading.
        isUpdatedImage = true;
    }
    /**
     * Fills the form from the default car; it must run after both provider lists are set, because
     * it searches them by id to restore garagePos and serviceCenterPos.
     */
    private void initViews() {

        // Without a default car this returns early. The fields keep their layout defaults and
        // selectedCar stays null, so saving only shows the error.
        selectedCar = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
        if (selectedCar == null)
            return;

        // The model and licence number are only shown in the header; they are not editable here.
        modelHeaderTextView.setText(selectedCar.Model);
        licenseNumHeaderTextView.setText(selectedCar.licenceNumber);

        frontAirPressureTextView.setText(selectedCar.front_wheel_air_pressure);
        rearAirPressureTextView.setText(selectedCar.rear_wheel_air_pressure);
        // The interval value is shown with the localized km unit appended after a space.
        intervalTextView.setText(selectedCar.Differential_treatment_mile_series + " " + getString(R.string.km));

        // If the saved garage id matches no entry, garagePos stays -1 and the label keeps its
        // layout text, so the save step will show the garage toast.
        if (selectedCar.serviceProviderBrandTireShopGarage != null) {
            for(int i = 0; i < tblServiceProvidersTireShops.size(); i++) {
                if (tblServiceProvidersTireShops.get(i).id.compareTo(selectedCar.serviceProviderBrandTireShopGarage) == 0) {
                    myGarageTextView.setText(tblServiceProvidersTireShops.get(i).Service_name);
                    garagePos = i;
                    break;
                }
            }
        }

        if (selectedCar.serviceProviderBrandTireShopShow != null) {
            for(int i = 0; i < tblServiceServiceCenter.size(); i++) {
                if (tblServiceServiceCenter.get(i).id.compareTo(selectedCar.serviceProviderBrandTireShopShow) == 0) {
                    myServiceCenterTextView.setText(tblServiceServiceCenter.get(i).Service_name);
                    serviceCenterPos = i;
                    break;
                }
            }
        }

        insuranceCompanyEditText.setText(selectedCar.InsuranceCompany);
        policyNumberEditText.setText(selectedCar.PolicyNumber);
        // A date that DateUtils cannot parse is only logged, and the text view keeps its layout
        // default.
        try {
            policyExpireDateTextView.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.InsuranceExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            licenseExpiration.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.licenseExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This loads the car's model image, not any captured photo; refreshImages replaces it once
        // a new car photo is in the store.
        String imageName = selectedCar.ModelImage;
        if (imageName != null && imageName.length() > 0) {
            GlideApp.with(mContext)
                    .load(imageName)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(carImageView);
        } else {
            carImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_trax_red));
        }

        // The icons only mark whether the server already has a document photo: a check in green18
        // if so, a plus in blue12 if not.
        if (selectedCar.licenceImage != null && selectedCar.licenceImage.length() > 0) {
            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green18));
        } else {
            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
        if (selectedCar.InsuranceImage != null && selectedCar.InsuranceImage.length() > 0) {
            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green18));
        } else {
            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
    }

    /**
     * Closes at most one overlay per back press, checking help, then share, then explain; true
     * tells the caller the press was used here.
     */
    @Override
    public boolean back() {

        // Help is checked first, so if help and explain were both open, two presses are needed to
        // clear them.
        if (isHelpShow) {
            hideHelp();
            return true;
        }
        if (isShareVisible) {
            shareDocRelativeLayout.setVisibility(View.GONE);
            isShareVisible = false;
            return true;
        }
        if (isExplainVisible) {
            closeExplainDialog();
            return true;
        }

        // Returning false lets the caller go on with its normal back handling.
        return false;
    }

    /**
     * Recomputes all three update flags from the image store on every call, so a type removed from
     * the store clears its flag as well as setting it.
     */
    @Override
    public void refreshImages() {

        // The car photo area keeps its current image when the store holds no car photo, and only
        // the flag is cleared.
        if (ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarImage) != null) {
            isUpdatedImage = true;
            String imagePath = imageManager.getImageToDisplay(Constants.ImageTypes.CarImage);
            if (imagePath != null && imagePath.length() > 0) {
                GlideApp.with(mContext)
                        .load(imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(carImageView);
            } else {
                carImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_trax_red));
            }
        } else {
            isUpdatedImage = false;
        }

        // Newly captured documents use green22, while documents already on the server use green18
        // in initViews; a missing one goes back to the blue plus icon.
        if (ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarLicenseImage) != null) {
            isUpdatedCarLicenceImage = true;
            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            isUpdatedCarLicenceImage = false;
            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }

        if (ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarInsuranceImage) != null) {
            isUpdatedInsuranceImage = true;
            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        } else {
            isUpdatedInsuranceImage = false;
            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
    }

    /**
     * Hides the soft keyboard before the save starts, using mActivity, which onCreateView assigns.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // When nothing has focus, a new View stands in, so the call always has a view to take a
        // window token from.
        View currentFocusedView = mActivity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(mActivity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

}

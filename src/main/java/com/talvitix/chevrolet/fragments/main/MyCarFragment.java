/*
 * Shows and edits the user's default car on one screen: model and plate header, road and licence
 * dates, tyre pressures, service interval, insurance fields, the chosen garage and service centre,
 * licence and insurance document images, a guide carousel, and actions for drivers, multimedia,
 * advanced services, sharing documents, resetting the app and calling the call centre.
 * onCreateView binds the views, loads the cached init data stored under "initData", picks the two
 * provider lists and selectedCar, and only then calls initViews to fill the screen. Edits are
 * written into the shared selectedCar and pushed with UpdateCarDetailsChange, which re-caches the
 * init data when the server reports success. Several in-page overlays are opened and closed
 * through boolean flags, and back() closes them one at a time.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.IturanPreviewActivity;
import com.talvitix.chevrolet.activities.LoginActivity;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.adapters.RoadGuideAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.interfaces.RecyclerItemClickListener;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.DriverObject;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.RoadGuide;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.FontAwesomeTextView;
import com.talvitix.chevrolet.views.MySpinner;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for most controls through the central onClick switch. Through
 * ImagesInterface, refreshImages uploads whatever images ImageManager holds. Through
 * PermissionInterface, onRequestCallPermissions re-enters dialCallCenter. The focus-change
 * callback and most permission callbacks are left empty.
 */
public class MyCarFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener,
        ImagesInterface, PermissionInterface {

    /**
     * Request code passed to ActivityCompat.requestPermissions when CALL_PHONE has not been
     * granted yet.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;
    RelativeLayout mBackRelativeLayout;
    RelativeLayout changeCarButton,mMultimediaConnectRelativeLayout,
            advanceServiceConnectRelativeLayout,mManageDriverRelativeLayout;
    TextView modelHeaderTextView, licenseNumHeaderTextView,roadDateTextView,licenseExpiredDateTextView;
    TextView frontAirPressure, rearAirPressure, treatmentIntervalTextView,dialTextView;
    TextView advanceServiceConnectTitleTextView, myGarageTextView, myServiceCenterTextView,manageDriverNumberTextView;
    EditText serviceCodeEditText, insuranceCompanyEditText, policyNumberEditText, thirdPartyMailEditText;
    TextView policyExpireDateTextView;
    RelativeLayout optionsRelativeLayout,optionRelativeLayout;
    RelativeLayout viewCarLicense, viewInsurancePolicy, shareDocRelativeLayout,manageDriverBadgeRelativeLayout;
    RelativeLayout policyExpireDateRelativeLayout, sureResetRelativeLayout,explainRelativeLayout;
    private RecyclerView mGuideRecyclerView;
    RelativeLayout updateDetailsRelativeLayout,save,myGarageRelativeLayout,
            myServiceCenterRelativeLayout,sendRelativeLayout;
    TextView explainTitleTextView,explainTextTextView,approveExplainTextView,approveTextView;
    FontAwesomeTextView frontAirPressureQuestionIconFontAwesomeTextView,rearAirPressureQuestionIconFontAwesomeTextView,
            treatmentIntervalQuestionIconFontAwesomeTextView,shareQuestionIconFontAwesomeTextView,
            licensePhotoQuestionIconFontAwesomeTextView;
    FontAwesomeTextView carLicenseFontAwesomeTextView,insurancePolicyFontAwesomeTextView,multimediaConnectIconFontAwesomeTextView;
    TextView licenseNumberTitleTextView;
    EditText licenseNumber;
    ImageView userImageView;
    /**
     * car is set by initViews and read for the ownership, multimedia, advanced-services and
     * document-icon checks. selectedCar is set in onCreateView, and every edit is written into it
     * before it is sent. Each comes from its own getDefaultCar call.
     */
    CarDetail car, selectedCar;
    Context mContext;
    Activity mActivity;
    ImageManager imageManager;
    InitResponse initResponse;
    /**
     * Provider lists taken from the init data's service types with ids "11" and "15". Each serves
     * both as spinner data and as the lookup table initViews uses to turn a stored provider id
     * into a name.
     */
    List<ServiceProvider> tblServiceProvidersTireShops, tblServiceServiceCenter;
    /**
     * Each visibility flag mirrors whether its overlay layout is shown, so back() can tell what to
     * close without querying views.
     */
    boolean isUpdateDetailsVisible = false, isUpdatedImage = false,isShareVisible = false;
    MySpinner garageSpinner, serviceCenterSpinner;
    ArrayAdapter<ServiceProvider> garagesAdapter, serviceCenterAdapter;
    LinearLayout carOwnerActionLinearLayout;
    TextView ownerCarTextView;
    /**
     * mCarLicenceImage and mInsuranceImage receive the URLs the server returns in refreshImages.
     * They are used there to pick the matching status icon.
     */
    String mDriverLicenceImage = null, mCarLicenceImage = null, mInsuranceImage = null;
    /**
     * mIsOptionsOpen and mIsSureOpen track the two steps of the reset flow, and isExplainVisible
     * tracks the explanation panel. onClick and back() keep each flag in step with its layout.
     */
    boolean mIsOptionsOpen = false,mIsSureOpen=false,isExplainVisible = false;
    TextView resetPermissionsTextView,cancelOptionTextView,sureResetTextView,sureResetCancelTextView,cancelTextView,shareTextView;
    /**
     * Stays -1 until initViews finds the car's stored provider in the list, or the user picks an
     * entry.
     */
    int garagePos = -1, serviceCenterPos = -1;

    /**
     * Fires when the garage spinner reports a selection. It records the position, shows the
     * provider name in the row and stores the provider id on selectedCar. It then sends the whole
     * car to the server.
     */
    private AdapterView.OnItemSelectedListener garageItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The adapter holds ServiceProvider objects, so the item at the chosen position can be
            // cast directly.
            ServiceProvider sp = (ServiceProvider) parent.getItemAtPosition(pos);

            garagePos = pos;
            myGarageTextView.setText(sp.Service_name);
            selectedCar.serviceProviderBrandTireShopGarage = sp.id;

            // UpdateCarDetailsChange sends every field of selectedCar, not just the provider id
            // that was just changed.
            UpdateCarDetailsChange();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Same flow as the garage listener, but it writes into serviceProviderBrandTireShopShow and
     * updates the service-centre row.
     */
    private AdapterView.OnItemSelectedListener serviceCenterItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ServiceProvider sp = (ServiceProvider) parent.getItemAtPosition(pos);

            serviceCenterPos = pos;
            myServiceCenterTextView.setText(sp.Service_name);
            selectedCar.serviceProviderBrandTireShopShow = sp.id;

            UpdateCarDetailsChange();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Order matters here. initResponse must be loaded before the two provider loops, and both
     * lists and selectedCar must be assigned before initViews runs, because initViews reads all
     * three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_car, container, false);

        // Both fields hold the hosting activity. mContext is used for Glide, toasts and dialogs,
        // and mActivity for finishing the activity and reaching the input method manager.
        mContext = getActivity();
        mActivity = getActivity();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the activity's back stack, returning to the previous
                // screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        modelHeaderTextView = (TextView) findViewById(R.id.modelHeaderTextView);
        licenseNumHeaderTextView = (TextView) findViewById(R.id.licenseNumHeaderTextView);
        frontAirPressure = (TextView) findViewById(R.id.frontAirPressureTextView);
        rearAirPressure = (TextView) findViewById(R.id.rearAirPressureTextView);
        treatmentIntervalTextView = (TextView) findViewById(R.id.treatmentIntervalTextView);
        roadDateTextView = (TextView) findViewById(R.id.roadDateTextView);
        licenseExpiredDateTextView = (TextView) findViewById(R.id.licenseExpiredDateTextView);
        carLicenseFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.carLicenseFontAwesomeTextView);
        insurancePolicyFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.insurancePolicyFontAwesomeTextView);
        multimediaConnectIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.multimediaConnectIconFontAwesomeTextView);
        // The same "initData" entry is rewritten by UpdateCarDetailsChange and
        // UpdatePersonalDetailsChange. Other methods re-read it instead of using this field.
        initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        userImageView = (ImageView) findViewById(R.id.userImageView);
        serviceCodeEditText = (EditText) findViewById(R.id.serviceCodeEditText);
        insuranceCompanyEditText = (EditText) findViewById(R.id.insuranceCompanyEditText);
        policyNumberEditText = (EditText) findViewById(R.id.policyNumberEditText);
        policyExpireDateTextView = (TextView) findViewById(R.id.policyExpireDateTextView);
        imageManager = ImageManager.getInstance();
        shareQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.shareQuestionIconFontAwesomeTextView);
        shareQuestionIconFontAwesomeTextView.setOnClickListener(this);
        explainRelativeLayout = (RelativeLayout) findViewById(R.id.explainRelativeLayout);
        explainTitleTextView = (TextView) findViewById(R.id.explainTitleTextView);
        explainTextTextView = (TextView) findViewById(R.id.explainTextTextView);
        approveExplainTextView = (TextView) findViewById(R.id.approveExplainTextView);
        approveExplainTextView.setOnClickListener(this);
        frontAirPressureQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.frontAirPressureQuestionIconFontAwesomeTextView);
        frontAirPressureQuestionIconFontAwesomeTextView.setOnClickListener(this);
        rearAirPressureQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.rearAirPressureQuestionIconFontAwesomeTextView);
        rearAirPressureQuestionIconFontAwesomeTextView.setOnClickListener(this);
        treatmentIntervalQuestionIconFontAwesomeTextView = (FontAwesomeTextView) findViewById(R.id.treatmentIntervalQuestionIconFontAwesomeTextView);
        treatmentIntervalQuestionIconFontAwesomeTextView.setOnClickListener(this);
        licensePhotoQuestionIconFontAwesomeTextView=(FontAwesomeTextView) findViewById(R.id.licensePhotoQuestionIconFontAwesomeTextView);
        licensePhotoQuestionIconFontAwesomeTextView.setOnClickListener(this);
        mManageDriverRelativeLayout=(RelativeLayout)findViewById(R.id.manageDriverRelativeLayout);
        mManageDriverRelativeLayout.setOnClickListener(this);
        mMultimediaConnectRelativeLayout=(RelativeLayout)findViewById(R.id.multimediaConnectRelativeLayout);
        mMultimediaConnectRelativeLayout.setOnClickListener(this);
        advanceServiceConnectRelativeLayout=(RelativeLayout)findViewById(R.id.advanceServiceConnectRelativeLayout);
        advanceServiceConnectRelativeLayout.setOnClickListener(this);
        advanceServiceConnectTitleTextView=(TextView)findViewById(R.id.advanceServiceConnectTitleTextView);
        licenseNumberTitleTextView=(TextView)findViewById(R.id.licenseNumberTitleTextView);
        myGarageTextView = (TextView) findViewById(R.id.myGarageTextView);
        garageSpinner = (MySpinner) findViewById(R.id.garageSpinner);
        myGarageRelativeLayout=(RelativeLayout)findViewById(R.id.myGarageRelativeLayout);
        // Tapping the whole row opens the spinner's dropdown through spinnersClickListener.
        myGarageRelativeLayout.setOnClickListener(spinnersClickListener);

        // Linear scan for the service type with id "11"; the first match wins. If nothing matches,
        // tblServiceProvidersTireShops keeps whatever value it already had.
        for (int i = 0; i < initResponse.serviceType.size(); i++) {
            if (initResponse.serviceType.get(i).id.compareTo("11") == 0) {
                tblServiceProvidersTireShops = (initResponse.serviceType.get(i).tblServiceProvidersTireShops);
                break;
            }
        }

        // The adapter shows each ServiceProvider using the simple_dropdown_right row layout.
        garagesAdapter = new ArrayAdapter<ServiceProvider>(getActivity(),
                R.layout.simple_dropdown_right, tblServiceProvidersTireShops);
        garageSpinner.setAdapter(garagesAdapter);

        // Registers the listener through MySpinner's own setter instead of the standard
        // setOnItemSelectedListener.
        garageSpinner.setOnItemSelectedEvenIfUnchangedListener(garageItemSelected);

        myServiceCenterTextView = (TextView) findViewById(R.id.myServiceCenterTextView);
        serviceCenterSpinner = (MySpinner) findViewById(R.id.serviceCenterSpinner);
        myServiceCenterRelativeLayout=(RelativeLayout)findViewById(R.id.myServiceCenterRelativeLayout);
        myServiceCenterRelativeLayout.setOnClickListener(spinnersClickListener);
        // Second scan, for service type id "15". Its list is also read from that entry's
        // tblServiceProvidersTireShops field.
        for (int i = 0; i < initResponse.serviceType.size(); i++) {
            if (initResponse.serviceType.get(i).id.compareTo("15") == 0) {
                tblServiceServiceCenter = (initResponse.serviceType.get(i).tblServiceProvidersTireShops);
                break;
            }
        }

        serviceCenterAdapter = new ArrayAdapter<ServiceProvider>(getActivity(),
                R.layout.simple_dropdown_right, tblServiceServiceCenter);
        serviceCenterSpinner.setAdapter(serviceCenterAdapter);

        serviceCenterSpinner.setOnItemSelectedEvenIfUnchangedListener(serviceCenterItemSelected);
        carOwnerActionLinearLayout=(LinearLayout)findViewById(R.id.carOwnerActionLinearLayout);
        ownerCarTextView=(TextView)findViewById(R.id.ownerCarTextView);
        // The car edited on this screen; every listener below writes into this instance.
        selectedCar = initResponse.getDefaultCar();

        // Every view initViews touches is bound above this line. The views bound below it are used
        // only by click handlers, so moving this call earlier would leave fields null.
        initViews();

        viewCarLicense = (RelativeLayout) findViewById(R.id.viewCarLicenseRelativeLayout);
        // Tapping the licence row works in two ways. When the car already has a licence image URL,
        // it offers to view or delete it. Otherwise it opens the photo capture selector for
        // CarLicenseImage.
        viewCarLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty URL counts as "no document", the same test initViews uses to
                // choose the icon.
                if (selectedCar != null && selectedCar.licenceImage != null && selectedCar.licenceImage.length() > 0) {
                    final String[] items = new String[]{getString(R.string.watch_doc), getString(R.string.delete_doc)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                // Item 0 opens the IMAGE fragment with the stored URL under
                                // "image_url".
                                case 0:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("image_url", selectedCar.licenceImage);
                                    displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                                    break;
                                // Item 1 resets the icon to the plus sign at once, before the
                                // server answers. It then drops any pending local licence image
                                // and calls updateCarImage for the licence type.
                                case 1:
                                    carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
                                    carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));


                                    ImageManager.getInstance().remove(Constants.ImageTypes.CarLicenseImage);
                                    ServerManager.getInstance().updateCarImage(selectedCar.Id, Constants.carImageType.CAR_LICENCE_TYPE, Constants.ImageTypes.CarLicenseImage, new HttpCallback() {
                                        @Override
                                        public void callback(int status, String errorMessage, String result) {

                                            // The status is not checked here, so licenceImage is
                                            // cleared whatever the server answers. The side menu
                                            // is then refreshed.
                                            selectedCar.licenceImage = null;
                                            UpdateSideMenu();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // refreshImages uploads any image ImageManager holds under this type and
                    // updates the icon when the upload succeeds.
                    createCapturePhotoSelector(Constants.ImageTypes.CarLicenseImage);
                }

            }
        });

        // Insurance row, same two-way behaviour as the licence row, using InsuranceImage and the
        // insurance image types.
        viewInsurancePolicy = (RelativeLayout) findViewById(R.id.viewInsurancePolicyRelativeLayout);
        viewInsurancePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCar != null && selectedCar.InsuranceImage != null && selectedCar.InsuranceImage.length() > 0) {
                    final String[] items = new String[]{getString(R.string.watch_doc), getString(R.string.delete_doc)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("image_url", selectedCar.InsuranceImage);
                                    displayFragment(Constants.FragmentTypes.IMAGE, bundle);
                                    break;
                                case 1:

                                    insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
                                    insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
                                    ImageManager.getInstance().remove(Constants.ImageTypes.CarInsuranceImage);
                                    // Deletion request for the insurance document. The callback
                                    // clears InsuranceImage and refreshes the side menu, whatever
                                    // the status.
                                    ServerManager.getInstance().updateCarImage(selectedCar.Id, Constants.carImageType.CAR_INSURANCE_TYPE, Constants.ImageTypes.CarInsuranceImage, new HttpCallback() {
                                        @Override
                                        public void callback(int status, String errorMessage, String result) {

                                            selectedCar.InsuranceImage = null;
                                            UpdateSideMenu();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // No insurance document yet, so the user is offered capture or selection for
                    // CarInsuranceImage.
                    createCapturePhotoSelector(Constants.ImageTypes.CarInsuranceImage);
                }

            }
        });

        // Share panel flow: the send row opens it, cancel hides it, and the share button validates
        // the address and sends. isShareVisible is kept in step each time.
        shareDocRelativeLayout = (RelativeLayout) findViewById(R.id.shareDocRelativeLayout);
        sendRelativeLayout=(RelativeLayout)findViewById(R.id.sendRelativeLayout);
        sendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDocRelativeLayout.setVisibility(View.VISIBLE);
                isShareVisible = true;
            }
        });
        cancelTextView=(TextView)findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDocRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
            }
        });
        shareTextView=(TextView)findViewById(R.id.shareTextView);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // thirdPartyMailEditText is bound a few lines below this listener. That is enough,
                // because the click can only happen after onCreateView returns.
                String to = thirdPartyMailEditText.getText().toString();
                // An invalid address only shows a toast and leaves the panel open so the user can
                // correct it.
                if (Utils.isValidEmail(to) == false) {
                    Toast.makeText(mContext, R.string.bad_email, Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the loading dialog. The callback inside sendShareDocs hides it.
                    displayDialog(R.string.loading);
                    sendShareDocs(to);
                }
            }
        });

        thirdPartyMailEditText=(EditText)findViewById(R.id.thirdPartyMailEditText);

        // The save button is routed to onClick, where its case does nothing.
        save = (RelativeLayout) findViewById(R.id.nextButton);
        save.setOnClickListener(this);
        optionsRelativeLayout=(RelativeLayout)findViewById(R.id.optionsRelativeLayout);
        optionsRelativeLayout.setOnClickListener(this);
        optionRelativeLayout=(RelativeLayout)findViewById(R.id.optionRelativeLayout);
        resetPermissionsTextView=(TextView)findViewById(R.id.resetPermissionsTextView);
        resetPermissionsTextView.setOnClickListener(this);
        cancelOptionTextView=(TextView)findViewById(R.id.cancelOptionTextView);
        cancelOptionTextView.setOnClickListener(this);
        sureResetRelativeLayout=(RelativeLayout)findViewById(R.id.sureResetRelativeLayout);
        sureResetTextView=(TextView)findViewById(R.id.sureResetTextView);
        sureResetTextView.setOnClickListener(this);
        sureResetCancelTextView=(TextView)findViewById(R.id.sureResetCancelTextView);
        sureResetCancelTextView.setOnClickListener(this);
        policyExpireDateRelativeLayout = (RelativeLayout) findViewById(R.id.policyExpireDateRelativeLayout);
        policyExpireDateRelativeLayout.setOnClickListener(this);
        updateDetailsRelativeLayout=(RelativeLayout)findViewById(R.id.updateDetailsRelativeLayout);
        approveTextView=(TextView)findViewById(R.id.approveTextView);
        approveTextView.setOnClickListener(this);
        dialTextView=(TextView)findViewById(R.id.dialTextView);
        dialTextView.setOnClickListener(this);
        // Builds a descending list of twenty years ending at the current one. If the current year
        // is Y, it holds Y, Y-1, … Y-19.
        ArrayList<Integer> years = new ArrayList<Integer>();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        years.clear();
        for(int i =0; i < 20;i++){
            years.add(i,year);
            year--;
        }

        // The guide carousel needs mContext and selectedCar, both set above, because its click
        // handler reads selectedCar's URLs.
        mGuideRecyclerView=(RecyclerView)findViewById(R.id.guideRecyclerView);
        initRecyclerView();
        manageDriverBadgeRelativeLayout=(RelativeLayout)findViewById(R.id.manageDriverBadgeRelativeLayout);
        manageDriverNumberTextView=(TextView)findViewById(R.id.manageDriverNumberTextView);
        // Called last because the driver count arrives asynchronously and only touches the badge
        // views bound just above.
        getDriverCount();
        return rootView;
    }


    /**
     * Asks the server for the users of the default car and shows a badge with how many of them
     * have userStatus 20. The car id is read from the cached init data and parsed with
     * Integer.parseInt, which throws NumberFormatException if Id is not numeric.
     */
    private void getDriverCount() {
        int defaultCarId;
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        defaultCarId = Integer.parseInt(initData.getDefaultCar().Id);
        ServerManager.getInstance().getCarUsers(defaultCarId, new HttpCallback() {
            @Override
            public void callback(int status, String errorMessage, String result) {
                // Once the user has left the screen, there is no activity to answer on.
                if (getActivity() == null) {
                    return;
                }
                // Closes any loading dialog once the answer arrives, on success or failure.
                hideDialog();
                if(status == Constants.ServerCodes.SUCCESS){

                    // The result is a JSON array, parsed with Gson into DriverObject entries.
                    DriverObject[] response = SingletonGson.getInstance().fromJson(result, DriverObject[].class);
                    // With no drivers, the badge is hidden. When drivers exist but none has status
                    // 20, the badge keeps the visibility it already had.
                    if(response == null || response.length == 0){
                        manageDriverBadgeRelativeLayout.setVisibility(View.GONE);
                    }else {
                        // count drivers waiting for approval
                        int waitApprovalCount = 0;
                        // Example: statuses 20, 10, 20 give a count of 2, so the badge is shown
                        // with the text "2".
                        for(int i = 0 ; i < response.length;i++){
                            if(response[i].userStatus == 20){
                                waitApprovalCount++;
                            }
                        }
                        if(waitApprovalCount > 0){
                            manageDriverBadgeRelativeLayout.setVisibility(View.VISIBLE);
                            manageDriverNumberTextView.setText(String.valueOf(waitApprovalCount));
                        }
                    }

                }
            }
        });
    }

    /**
     * Fills a horizontal carousel with three fixed guide items. Array index 0 holds the quick
     * guides, 1 the car book and 2 the indicator bulbs. The touch listener maps the clicked
     * position back to these same indexes.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mGuideRecyclerView.setLayoutManager(layoutManager);
        RoadGuide[]roadGuides = new RoadGuide[3];
        RoadGuide roadGuide = new RoadGuide();
        roadGuide.image = R.drawable.ic_guide_indicators;
        roadGuide.title = getString(R.string.ashaf);
        roadGuide.description = getString(R.string.indicators_bulbs);
        // Items are filled from the last index down, but each one lands at the index its click
        // case expects.
        roadGuides[2] = roadGuide;
        roadGuide = new RoadGuide();
        roadGuide.image = R.drawable.ic_guide_book;
        roadGuide.title = getString(R.string.doc);
        roadGuide.description = getString(R.string.car_book);
        roadGuides[1] = roadGuide;
        roadGuide = new RoadGuide();
        roadGuide.image = R.drawable.ic_guide_tips;
        roadGuide.title = getString(R.string.ashaf);
        roadGuide.description = getString(R.string.quick_guides);
        roadGuides[0] = roadGuide;
        RoadGuideAdapter roadGuideAdapter = new RoadGuideAdapter(mContext, roadGuides);
        mGuideRecyclerView.setAdapter(roadGuideAdapter);
        // Starts the carousel scrolled to the indicator-bulbs item at index 2.
        mGuideRecyclerView.scrollToPosition(2);
        mGuideRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, mGuideRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens messages. Position 1 opens the model PDF with an empty title.
                // Position 2 opens the dashboard URL titled with the indicator-bulbs string.
                switch (position){
                    case 0:
                        displayFragment(Constants.FragmentTypes.MESSAGES);
                        break;
                    case 1:
                        Bundle args = new Bundle();
                        args.putString("url",selectedCar.ModelPdfURL);
                        args.putString("title", "");
                        displayFragment(Constants.FragmentTypes.CAR_BOOK,args);
                        break;
                    case 2:
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("url",selectedCar.dashboardURL);
                        bundle2.putString("title", getString(R.string.indicators_bulbs));
                        displayFragment(Constants.FragmentTypes.CAR_BOOK,bundle2);
                        break;
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    /**
     * Sends the car's documents to the given address. It hides the keyboard and shows the loading
     * dialog first. In the callback it always hides the dialog and closes the share panel,
     * whatever the status. Only on failure does it show the server's error message.
     */
    private void sendShareDocs(String to) {
        hideKeyboard();
        displayDialog(R.string.loading);
        ServerManager.getInstance().shareDocs(selectedCar.Id, to, new HttpCallback() {
            @Override
            public void callback(int status, String errorMessage, String result) {
                hideDialog();
                shareDocRelativeLayout.setVisibility(View.GONE);
                isShareVisible = false;
                if (status != Constants.ServerCodes.SUCCESS) {
                    // Any exception thrown while showing the error dialog is swallowed, so a
                    // failure there cannot crash the callback.
                    try {
                        DialogHelper.getInstance().showAlertDialog(errorMessage);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Lets a tap anywhere on a provider row open the matching spinner, by forwarding it as
     * performClick on that spinner.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myServiceCenterRelativeLayout:
                    serviceCenterSpinner.performClick();
                    break;
                case R.id.myGarageRelativeLayout:
                    garageSpinner.performClick();
                    break;
            }
        }
    };

    /**
     * Central handler for the views registered with this. Each case opens or closes one overlay
     * and keeps its flag matching, or starts an action.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.policyExpireDateRelativeLayout:
                updatePolicyDate();
                break;
            case R.id.nextButton:
                break;
            // A second tap while the options panel is already open is ignored.
            case R.id.optionsRelativeLayout:
                if(mIsOptionsOpen){
                    return;
                }
                mIsOptionsOpen =true;
                optionRelativeLayout.setVisibility(View.VISIBLE);
                break;
            // Moves from the options panel to the confirmation panel: it closes the first, opens
            // the second and swaps the two flags.
            case R.id.resetPermissionsTextView:
                mIsOptionsOpen=false;
                optionRelativeLayout.setVisibility(View.GONE);
                mIsSureOpen=true;
                sureResetRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.cancelOptionTextView:
                mIsOptionsOpen=false;
                optionRelativeLayout.setVisibility(View.GONE);
                break;
            // Confirmed reset: it clears SharedData's preferences and starts LoginActivity.
            // Finishing the host activity removes it from the task, so Back does not return here.
            case R.id.sureResetTextView:
                SharedData.getInstance().clearPreference();
                startActivity(new Intent(mActivity,LoginActivity.class));
                mActivity.finish();
                break;
            case R.id.sureResetCancelTextView:
                mIsSureOpen=false;
                sureResetRelativeLayout.setVisibility(View.GONE);
                break;
            // Each question icon opens the explanation panel with its own index, 1 to 5.
            // showExplainDialog maps each index to a title and a text.
            case R.id.frontAirPressureQuestionIconFontAwesomeTextView:
                showExplainDialog(1);
                break;
            case R.id.rearAirPressureQuestionIconFontAwesomeTextView:
                showExplainDialog(2);
                break;
            case R.id.treatmentIntervalQuestionIconFontAwesomeTextView:
                showExplainDialog(3);
                break;
            case R.id.shareQuestionIconFontAwesomeTextView:
                showExplainDialog(4);
                break;
            case R.id.licensePhotoQuestionIconFontAwesomeTextView:
                showExplainDialog(5);
                break;
            case R.id.approveExplainTextView:
                closeExplainDialog();
                break;
            case R.id.approveTextView:
                closeUpdateDialog();
                break;
            // Closes the update-details panel before starting the call flow.
            case R.id.dialTextView:
                closeUpdateDialog();
                dialCallCenter();
                break;
            case R.id.manageDriverRelativeLayout:
                launchDriverManager();
                break;
            case R.id.multimediaConnectRelativeLayout:
                launchMultimediaConnect();
                break;
            // Reads ituranConnected from car, the object initViews loaded, not from selectedCar. A
            // connected car goes to the driving screen, any other car to the connection preview.
            case R.id.advanceServiceConnectRelativeLayout:
                if(car.ituranConnected==true) {
                    launchAdvanceServices();
                }else{
                    launchConnectAdvanceServices();
                }

                break;
        }
    }

    /**
     * Opens NewAccountActivity with the "manage_driver" extra set to true.
     */
    private void launchDriverManager() {
        Intent intent = new Intent(getActivity(), NewAccountActivity.class);
        intent.putExtra("manage_driver", true);
        startActivity(intent);
    }

    /**
     * Opens NewAccountActivity with the "connect_multimedia" extra set to true.
     */
    private void launchMultimediaConnect() {
        Intent intent = new Intent(getActivity(), NewAccountActivity.class);
        intent.putExtra("connect_multimedia", true);
        startActivity(intent);
    }

    private void launchAdvanceServices() {

        displayFragment(Constants.FragmentTypes.HOW_I_DRIVE);
    }

    /**
     * Opens IturanPreviewActivity, passing the same "connect_multimedia" extra used for the
     * multimedia flow.
     */
    private void launchConnectAdvanceServices() {
        Intent intent = new Intent(getActivity(), IturanPreviewActivity.class);
        intent.putExtra("connect_multimedia", true);
        startActivity(intent);
    }

    /**
     * Calls the call centre number that fits the current day and hour. On API levels above
     * LOLLIPOP_MR1, CALL_PHONE is a runtime permission. When it is missing, the method requests it
     * and returns without calling, and onRequestCallPermissions calls back in.
     */
    private void dialCallCenter() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                    !=  PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQUEST);

                return;
            }
        }

        // Reads the default car again from the "initData" cache to get the phone numbers.
        CarDetail car = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
        Intent intent = new Intent(Intent.ACTION_CALL);

        // weekend and shift-based call center numbers
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Friday and Saturday always use the weekend number. On other days the hour picks the
        // shift: 8–17 use shift 1, 18–22 use shift 2, and 23–7 use shift 3. Example: a Tuesday at
        // 18:30 gives hour 18, so shift 2.
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.FRIDAY) {
            intent.setData(Uri.parse("tel:" + car.Call_center_phone_weekend));
        } else {
            if (hour >= 8 && hour < 18) {
                intent.setData(Uri.parse("tel:" + car.Call_center_phone_shift1));
            }else if(hour >= 18 && hour < 23){
                intent.setData(Uri.parse("tel:" + car.Call_center_phone_shift2));
            }else{
                intent.setData(Uri.parse("tel:" + car.Call_center_phone_shift3));
            }
        }

        // ACTION_CALL dials at once without showing a dialer, which is why CALL_PHONE must be
        // granted first.
        startActivity(intent);
    }

    /**
     * Opens the update-details panel and sets the flag that back() and closeUpdateDialog clear.
     */
    private void showUpdateDialog(){
        isUpdateDetailsVisible = true;
        updateDetailsRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void closeUpdateDialog(){
        isUpdateDetailsVisible = false;
        updateDetailsRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the shared explanation panel for the given index and shows it. Indexes 1 and 2 differ
     * only in their title and share the same air-pressure text. An index outside 1–5 shows the
     * panel with whatever text it last held.
     */
    private void showExplainDialog(int index){
        isExplainVisible = true;
        switch (index){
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
        }
        explainRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void closeExplainDialog(){
        isExplainVisible = false;
        explainRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a date picker for the policy expiry date. The picker starts at the date already shown
     * when it can be parsed, and at today otherwise. A picked date is shown, converted to ISO,
     * stored on selectedCar and sent to the server.
     */
    private void updatePolicyDate() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String lastDatePolicy = policyExpireDateTextView.getText().toString();
        if (lastDatePolicy.length() > 0) {
            try {
                // Date.getYear counts from 1900, hence the +1900 below. getMonth is zero-based,
                // like DatePickerDialog's month, so it is passed on unchanged.
                Date d = DateUtils.getDateFromDisplayDate(lastDatePolicy);
                year = d.getYear() + 1900;
                month = d.getMonth();
                day = d.getDate();
            } catch (Exception e) {
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear,
                                          int dayOfMonth) {

                        // The month is zero-based, hence the +1. Day 5 of month index 0 in year Y
                        // is shown as "5.1.Y".
                        String dateStr = dayOfMonth + "." + (monthOfYear + 1)
                                + "." + year;

                        policyExpireDateTextView.setText(dateStr);
                        if (dateStr.length() > 0) {
                            try {
                                // Converts the shown date back to ISO, re-reading the text view
                                // just set. If parsing fails, the stored date and the server are
                                // left unchanged.
                                String isoDate = DateUtils.getISODateFromDate(policyExpireDateTextView.getText().toString());
                                selectedCar.InsuranceExpirationDate = isoDate;

                                UpdateCarDetailsChange();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, year, month, day);
        dialog.setTitle(getResources().getString(R.string.select_policy_expiration_date));
        dialog.show();
    }

    /**
     * Sends the current state of selectedCar to the server. The licence expiry date is re-derived
     * from its text view each time. An empty view, or one whose text fails to parse, sends null.
     * Id is copied into carID before sending. Only on success is the car stored as the default in
     * initResponse and written back to the "initData" cache. On failure, the edits stay in
     * selectedCar in memory only.
     */
    private void UpdateCarDetailsChange() {

        String licenseExpirationDateStr = null;
        if(licenseExpiredDateTextView.getText().toString().length() > 0){
            try {
                licenseExpirationDateStr = DateUtils.getISODateFromDate(licenseExpiredDateTextView.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        selectedCar.licenseExpirationDate = licenseExpirationDateStr;
        selectedCar.carID = selectedCar.Id;

        ServerManager.getInstance().updateCarDetails(selectedCar, new HttpCallback() {
            @Override
            public void callback(int status, String errorMessage, String result) {
                if (status == Constants.ServerCodes.SUCCESS) {
                    // Uses the initResponse field loaded in onCreateView, so the cache written
                    // below is based on that snapshot.
                    initResponse.setDefaultCar(selectedCar);
                    SharedData.getInstance().setObject("initData", initResponse);
                }
            }
        });
    }

    /**
     * Saves the service code typed by the user. It updates the stored user through UserManager,
     * copies the user into the cached init data's vwUserDetail and writes that back. It then asks
     * the server to update personal details, passing false as the image flag. The callback only
     * hides the loading dialog.
     */
    private void UpdatePersonalDetailsChange() {
        PersonalDetails pd = UserManager.getExistingUser();
        pd.codeService=serviceCodeEditText.getText().toString();


        UserManager.storeUser(pd);

        // A local initResponse read fresh from the cache; it shadows the field of the same name.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        initResponse.vwUserDetail = pd;
        SharedData.getInstance().setObject("initData", initResponse);
        ServerManager.getInstance().updatePersonalDetailsWithImage(false, new HttpCallback() {
            @Override
            public void callback(int status, String errorMessage, String result) {
                hideDialog();

            }
        });

    }



    /**
     * Shows the car image ImageManager has for CarImage, cropped to a circle. Disk and memory
     * caching are skipped, so each load fetches the image anew. An empty or null URL falls back to
     * the default car drawable.
     */
    private void displayImage() {
        String imageUrl = imageManager.getImageToDisplay(Constants.ImageTypes.CarImage);
        if (imageUrl != null && imageUrl.length() > 0) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_mycar_profile_default));
        }

        isUpdatedImage = true;
    }

    /**
     * Writes the model and licence number into the header. The model is shown only when the brand
     * is null or differs from a fixed string constant, and the model itself is non-null and
     * differs from that same constant. Otherwise the header shows an empty string.
     */
    private void restoreCar() {
        String modelText = "";
        if ((selectedCar.ManufacturerBrand == null || selectedCar.ManufacturerBrand.compareTo("\u05d0\u05d7\u05e8") != 0)
                && (selectedCar.Model != null && selectedCar.Model.compareTo("\u05d0\u05d7\u05e8") != 0))
            modelText = selectedCar.Model;

        modelHeaderTextView.setText(modelText);
        licenseNumHeaderTextView.setText(selectedCar.licenceNumber);

    }

    /**
     * Fills every view from the cached default car and selectedCar, and attaches the focus
     * listeners that save edits. Date fields go through DateUtils. A ParseException is printed and
     * leaves that view's text as it was. The two provider lists must already be set, because the
     * stored provider ids are looked up in them.
     */
    private void initViews() {
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        car = initResponse.getDefaultCar();
        // owner-only actions
        if(car.userType != 10){
            carOwnerActionLinearLayout.setVisibility(View.GONE);
            ownerCarTextView.setVisibility(View.GONE);
        }
        modelHeaderTextView.setText(car.Model);
        licenseNumHeaderTextView.setText(car.licenceNumber);
        try {
            roadDateTextView.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.roadDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            licenseExpiredDateTextView.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.licenseExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        frontAirPressure.setText(selectedCar.front_wheel_air_pressure);
        rearAirPressure.setText(selectedCar.rear_wheel_air_pressure);
        treatmentIntervalTextView.setText(selectedCar.Differential_treatment_mile_series + " " + getString(R.string.km));

        // Looks up the stored garage id in the list; the first match sets the row text and
        // garagePos. An id not in the list leaves the row as it was.
        if (selectedCar.serviceProviderBrandTireShopGarage != null) {
            for (int i = 0; i < tblServiceProvidersTireShops.size(); i++) {
                if (tblServiceProvidersTireShops.get(i).id.compareTo(selectedCar.serviceProviderBrandTireShopGarage) == 0) {
                    myGarageTextView.setText(tblServiceProvidersTireShops.get(i).Service_name);
                    garagePos = i;
                    break;
                }
            }

        }

        if (selectedCar.serviceProviderBrandTireShopShow != null) {
            for (int i = 0; i < tblServiceServiceCenter.size(); i++) {
                if (tblServiceServiceCenter.get(i).id.compareTo(selectedCar.serviceProviderBrandTireShopShow) == 0) {
                    myServiceCenterTextView.setText(tblServiceServiceCenter.get(i).Service_name);
                    serviceCenterPos = i;
                    break;
                }
            }

        }

        // An existing service code is shown and locked. An empty or missing one leaves the field
        // editable.
        if (initResponse.vwUserDetail.codeService != null && initResponse.vwUserDetail.codeService.length() > 0) {
            serviceCodeEditText.setText(initResponse.vwUserDetail.codeService);
            serviceCodeEditText.setEnabled(false);
        } else {
            serviceCodeEditText.setEnabled(true);
        }



        // The service code is saved when the field loses focus, not on every keystroke.
        serviceCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    UpdatePersonalDetailsChange();
                }
            }

        });

        insuranceCompanyEditText.setText(selectedCar.InsuranceCompany);
        // Insurance company and policy number follow the same pattern: on losing focus, the text
        // is copied into selectedCar and the whole car is sent.
        insuranceCompanyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    selectedCar.InsuranceCompany = insuranceCompanyEditText.getText().toString();

                    UpdateCarDetailsChange();
                }
            }

        });

        policyNumberEditText.setText(selectedCar.PolicyNumber);

        policyNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    selectedCar.PolicyNumber = policyNumberEditText.getText().toString();

                    UpdateCarDetailsChange();
                }
            }

        });

        try {
            policyExpireDateTextView.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.InsuranceExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The header image comes from the model image URL, and img_trax_red is shown when it is
        // missing.
        String imageUrl = selectedCar.ModelImage;
        if (imageUrl != null && imageUrl.length() > 0) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_trax_red));
        }
        // Each status icon shows a green v2_icon when the feature or document is present and a
        // blue plus_icon otherwise. Multimedia uses green25, and the two documents use green22.
        if(car.multimedia){
            multimediaConnectIconFontAwesomeTextView.setText(R.string.v2_icon);
            multimediaConnectIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green25));
        }else{
            multimediaConnectIconFontAwesomeTextView.setText(R.string.plus_icon);
            multimediaConnectIconFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }

        if(car.ituranConnected==true) {
            advanceServiceConnectTitleTextView.setText(R.string.advance_service);
        }else{
            advanceServiceConnectTitleTextView.setText(R.string.advance_service_connect);
        }

        if(car.licenceImage!=null&&car.licenceImage.length()>0){
            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        }else{
            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
            carLicenseFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }

        if(car.InsuranceImage!=null&&car.InsuranceImage.length()>0){
            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.green22));
        }else{
            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
            insurancePolicyFontAwesomeTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
    }

    /**
     * Required by BaseFragment; this screen sets no header title.
     */
    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Closes at most one overlay per call, checking them in a fixed order: share, update details,
     * options, explanation, then reset confirmation. It returns true when it closed one and false
     * when none was open.
     */
    @Override
    public boolean back() {
        if(isShareVisible){
            shareDocRelativeLayout.setVisibility(View.GONE);
            isShareVisible = false;
            return true;
        }
        if(isUpdateDetailsVisible){
            updateDetailsRelativeLayout.setVisibility(View.GONE);
            isUpdateDetailsVisible = false;
            return true;
        }
        if(mIsOptionsOpen){
            optionRelativeLayout.setVisibility(View.GONE);
            mIsOptionsOpen=false;
            return true;
        }if(isExplainVisible){
            closeExplainDialog();
            return true;
        }
        if(mIsSureOpen){
            sureResetRelativeLayout.setVisibility(View.GONE);
            mIsSureOpen=false;
            return true;
        }
        return false;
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
    public void onRequestStoragePermissions() {

    }

    /**
     * Runs the call flow again. If the permission is now granted, it dials. Otherwise it requests
     * the permission again.
     */
    @Override
    public void onRequestCallPermissions() {
        dialCallCenter();
    }

    /**
     * Uploads whatever images ImageManager holds for this car; the car, licence and insurance
     * branches run independently. Each upload runs on its own callback, so the three may finish in
     * any order.
     */
    @Override
    public void refreshImages() {
        isUpdatedImage = true;

        // With a pending car image, it shows that image uncached and cropped to a circle, then
        // uploads it. The pending image is removed in the callback whatever the status. Without
        // one, it shows the model image instead.
        if (ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarImage) != null) {

            String imageUrl = imageManager.getImageToDisplay(Constants.ImageTypes.CarImage);
            if (imageUrl != null && imageUrl.length() > 0) {
                GlideApp.with(mContext)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImageView);
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.img_mycar_profile_default));
            }

            ServerManager.getInstance().updateCarImage(selectedCar.Id, Constants.carImageType.CAR_IMAGE_TYPE, Constants.ImageTypes.CarImage, new HttpCallback() {
                @Override
                public void callback(int status, String errorMessage, String result) {
                    ImageManager.getInstance().remove(Constants.ImageTypes.CarImage);
                }
            });
        }else{
            String imageUrl = selectedCar.ModelImage;
            if (imageUrl != null && imageUrl.length() > 0) {
                GlideApp.with(mContext)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImageView);
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.img_mycar_profile_default));
            }
        }

        // On success, the server's result is stored as the licence URL and the car is set as
        // default in initResponse. That object is not written back to the cache here. The icon is
        // updated and the pending image removed. On failure, a toast is shown and the image stays
        // in ImageManager, so a later refreshImages call sends it again.
        if (ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarLicenseImage) != null) {
            ServerManager.getInstance().updateCarImage(selectedCar.Id, Constants.carImageType.CAR_LICENCE_TYPE, Constants.ImageTypes.CarLicenseImage, new HttpCallback() {
                @Override
                public void callback(int status, String errorMessage, String result) {

                    if (status == Constants.ServerCodes.SUCCESS) {
                        selectedCar.licenceImage = result;
                        initResponse.setDefaultCar(selectedCar);

                        mCarLicenceImage = selectedCar.licenceImage;
                        if(mCarLicenceImage !=null&&mCarLicenceImage .length()>0){
                            carLicenseFontAwesomeTextView.setText(R.string.v2_icon);
                            carLicenseFontAwesomeTextView.setTextColor(mContext.getResources().getColor(R.color.green22));
                        }else{
                            carLicenseFontAwesomeTextView.setText(R.string.plus_icon);
                            carLicenseFontAwesomeTextView.setTextColor(mContext.getResources().getColor(R.color.blue12));
                        }
                        ImageManager.getInstance().remove(Constants.ImageTypes.CarLicenseImage);

                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.car_license_send_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Insurance upload, handled like the licence branch, with its own URL field, icon and
        // failure message.
        if (ImageManager.getInstance().getImageByType(Constants.ImageTypes.CarInsuranceImage) != null) {
            ServerManager.getInstance().updateCarImage(selectedCar.Id, Constants.carImageType.CAR_INSURANCE_TYPE, Constants.ImageTypes.CarInsuranceImage, new HttpCallback() {
                @Override
                public void callback(int status, String errorMessage, String result) {

                    if (status == Constants.ServerCodes.SUCCESS) {
                        selectedCar.InsuranceImage = result;
                        initResponse.setDefaultCar(selectedCar);

                        mInsuranceImage = selectedCar.InsuranceImage;
                        if(mInsuranceImage !=null&& mInsuranceImage.length()>0){
                            insurancePolicyFontAwesomeTextView.setText(R.string.v2_icon);
                            insurancePolicyFontAwesomeTextView.setTextColor(mContext.getResources().getColor(R.color.green22));
                        }else{
                            insurancePolicyFontAwesomeTextView.setText(R.string.plus_icon);
                            insurancePolicyFontAwesomeTextView.setTextColor(mContext.getResources().getColor(R.color.blue12));
                        }
                        ImageManager.getInstance().remove(Constants.ImageTypes.CarInsuranceImage);

                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.insurance_send_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }



    /**
     * Part of FocusChangedListenerFragment; this screen takes no action on it.
     */
    @Override
    public void onFocusChanged(boolean isChangingFocus) {
    }

    /**
     * When nothing has focus, a new View is created so there is still an object to take a window
     * token from.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = mActivity.getCurrentFocus();
        if (v == null)
            v = new View(mActivity);
        // Hides the soft keyboard for the window of the focused view, or of the fallback view,
        // using no extra flags.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}

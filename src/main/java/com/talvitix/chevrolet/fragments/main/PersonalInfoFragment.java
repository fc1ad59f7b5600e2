/*
 * Shows and edits the signed-in user's personal details and the default car's details, reading
 * both from the stored init data and user record and writing them back there and to the server.
 * onCreateView takes the car list from init data, binds the views in initViews, then fills them
 * through restoreData. The save button runs saveData, which stores the edited fields locally
 * through saveCurrentData before sending them to the server. Picking a car in the spinner replaces
 * selectedCar and refills the car fields through restoreCar. Date fields are edited in picker
 * dialogs that write display strings back into their text views, and saveCurrentData later parses
 * those strings to ISO dates. The first_launch preference decides whether back and a successful
 * save lead to the main screen or return to the previous one.
 */
package com.talvitix.chevrolet.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.LoginActivity;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.adapters.MultiSelectAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.Purchase;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.FontAwesomeTextView;
import com.talvitix.chevrolet.views.MyDatePicker;
import com.talvitix.chevrolet.views.MySpinner;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for most views that initViews registers, dispatching on view id in
 * onClick. As an ImagesInterface it also gets refreshImages, which marks the profile image as
 * changed and redraws it.
 */
public class PersonalInfoFragment extends BaseFragment implements ImagesInterface, View.OnClickListener {

    /**
     * Type codes passed to showDatePicker; in its onDateSet callback they choose which Calendar
     * field gets the picked date.
     */
    private static final int DRIVERS_LICENSE = 1;
    private static final int CAR_LICENSE = 2;
    private static final int INSURANCE_DATE = 3;
    private static final int DATE_OF_BIRTH = 4;

    RelativeLayout mBackRelativeLayout;
    /**
     * Both are set to the host activity in onCreateView. The logout dialog uses mActivity, and
     * Glide and the birth and anniversary pickers use mContext.
     */
    Activity mActivity;
    Context mContext;

    /**
     * Tapping the first name, last name, email or id holder label opens the keyboard on the
     * EditText it labels.
     */
    TextView carNumberHolder, policyNumberHolder, carModelHolder, carManufacturerHolder, carManufactureyearHolder;
    TextView insuranceCompanyNameHolder, firstNameHolder, lastNameHolder, emailHolder, phoneNumberHolder, idNumberHolder, driversLicenseNumberHolder;
    TextView date_of_birth, anniversaryTextView;
    RelativeLayout companyNameLayout, carOfficerMailLayout, save;
    EditText firstName;
    EditText lastName;
    EditText email;
    EditText phoneNumber;
    EditText idNumber;
    EditText driversLicenseNumber;
    TextView driversLicenseExpireDate;
    TextView carLicenseExpireDate;
    TextView licenseType;
    EditText carManufacturer;
    EditText carModel;
    EditText carNumber;
    EditText insuranceCompanyName;
    TextView carInsuranceExpireDate;
    EditText carManufactureTime;
    EditText policyNumber;
    TextView fullName;
    int year;
    /**
     * Taken from the init data in onCreateView, next to the car list.
     */
    List<Purchase> PurchaseArray;
    /**
     * Set by the showDatePicker callback to one month before the picked date when that date is
     * after now, and otherwise set to null.
     */
    Calendar insuranceExpireDate;
    Calendar dateOfBirthCalendar;

    /**
     * These follow the same rule as insuranceExpireDate, for the car licence and driver's licence
     * pickers.
     */
    Calendar carLicenseExpireDateChanged;
    Calendar driversLicenseExpireDateChanged;
    MySpinner carsSpinner;
    TextView switchCar;
    boolean isCompany;
    /**
     * Holds the licence type dialog so that the save button inside it can dismiss it.
     */
    Dialog dialog;

    /**
     * The car list from init data (vwCar). It backs the spinner adapter, so it must be assigned
     * before initViews builds that adapter.
     */
    private List<CarDetail> cars;
    ArrayAdapter<CarDetail> carsAdapter;
    /**
     * The car whose values fill the car fields. It stays null when init data has no default car
     * and none has been picked, and then saveCurrentData stores no car changes.
     */
    CarDetail selectedCar;

    RelativeLayout imageRelativeLayout;
    ImageView userImageView;
    ImageManager imageManager;
    /**
     * Read again from the first_launch preference on every onResume. It defaults to true when the
     * preference is missing.
     */
    boolean firstRun;

    FontAwesomeTextView driverLicenseNumberQuestionTextView;
    RelativeLayout helpRelativeLayout;
    TextView helpTextView;
    RelativeLayout helpOkRelativeLayout;


    /**
     * True while the help overlay is visible. back() uses it to spend one back press on hiding the
     * overlay.
     */
    boolean isHelpShow = false;

    /**
     * Binds every view and registers the click listeners. It is called from onCreateView after the
     * layout is inflated and after cars is assigned, because the spinner adapter is built from
     * that list.
     */
    private void initViews() {

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);

        fullName = (TextView) findViewById(R.id.fullNameTextView);

        email = (EditText) findViewById(R.id.email_name);
        phoneNumber = (EditText) findViewById(R.id.phone);
        idNumber = (EditText) findViewById(R.id.id);
        driversLicenseNumber = (EditText) findViewById(R.id.drivers_license_number);

        carManufacturer = (EditText) findViewById(R.id.car_manufacturer);
        carModel = (EditText) findViewById(R.id.car_model);
        carNumber = (EditText) findViewById(R.id.car_number);
        insuranceCompanyName = (EditText) findViewById(R.id.insurance_company);
        carManufactureTime = (EditText) findViewById(R.id.manufacture_year);
        policyNumber = (EditText) findViewById(R.id.policy_number);

        firstNameHolder = (TextView) findViewById(R.id.first_name_holder);
        firstNameHolder.setOnClickListener(this);
        lastNameHolder = (TextView) findViewById(R.id.last_name_holder);
        lastNameHolder.setOnClickListener(this);
        emailHolder = (TextView) findViewById(R.id.email_holder);
        emailHolder.setOnClickListener(this);
        phoneNumberHolder = (TextView) findViewById(R.id.phone_holder);
        phoneNumberHolder.setOnClickListener(this);
        idNumberHolder = (TextView) findViewById(R.id.id_holder);
        idNumberHolder.setOnClickListener(this);

        driversLicenseExpireDate = (TextView) findViewById(R.id.drivers_license_date);
        driversLicenseExpireDate.setOnClickListener(this);
        date_of_birth = (TextView) findViewById(R.id.date_of_birth);
        date_of_birth.setOnClickListener(this);
        anniversaryTextView = (TextView) findViewById(R.id.anniversaryTextView);
        anniversaryTextView.setOnClickListener(this);

        carLicenseExpireDate = (TextView) findViewById(R.id.car_license_expire_date);
        carLicenseExpireDate.setOnClickListener(this);


        carInsuranceExpireDate = (TextView) findViewById(R.id.insurance_expire_date);
        carInsuranceExpireDate.setOnClickListener(this);

        licenseType = (TextView) findViewById(R.id.driver_license_type);
        licenseType.setOnClickListener(this);

        insuranceCompanyNameHolder = (TextView) findViewById(R.id.insurance_company_holder);
        insuranceCompanyNameHolder.setOnClickListener(this);
        carManufactureyearHolder = (TextView) findViewById(R.id.manufacture_year_holder);
        carManufactureyearHolder.setOnClickListener(this);
        carManufacturerHolder = (TextView) findViewById(R.id.car_manufacturer_holder);
        carManufacturerHolder.setOnClickListener(this);
        carModelHolder = (TextView) findViewById(R.id.car_model_holder);
        carModelHolder.setOnClickListener(this);
        policyNumberHolder = (TextView) findViewById(R.id.policy_number_holder);
        policyNumberHolder.setOnClickListener(this);
        carNumberHolder = (TextView) findViewById(R.id.car_number_holder);
        carNumberHolder.setOnClickListener(this);

        save = (RelativeLayout) findViewById(R.id.nextButton);
        save.setOnClickListener(this);

        carsSpinner = (MySpinner) findViewById(R.id.companiesSpinner);
        switchCar = (TextView) findViewById(R.id.switchCar);
        switchCar.setOnClickListener(spinnersClickListener);
        // ArrayAdapter shows each CarDetail through its toString value in the dropdown rows.
        carsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, cars);
        carsSpinner.setAdapter(carsAdapter);
        // carItemSelected replaces selectedCar and overwrites the car fields whenever the spinner
        // reports a selection.
        carsSpinner.setOnItemSelectedEvenIfUnchangedListener(carItemSelected);

        imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
        imageRelativeLayout.setOnClickListener(this);
        userImageView = (ImageView) findViewById(R.id.userImageView);
        imageManager = ImageManager.getInstance();

        driverLicenseNumberQuestionTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenseNumberQuestionTextView);
        driverLicenseNumberQuestionTextView.setOnClickListener(this);

        helpRelativeLayout = (RelativeLayout) findViewById(R.id.helpRelativeLayout);
        helpOkRelativeLayout = (RelativeLayout) findViewById(R.id.helpOkRelativeLayout);
        helpOkRelativeLayout.setOnClickListener(this);
        helpTextView = (TextView) findViewById(R.id.helpTextView);
    }
    
    /**
     * helpId is a string resource id. The text is set before the overlay becomes visible, so the
     * overlay never shows stale help.
     */
    private void showHelp(int helpId) {
        helpTextView.setText(helpId);
        isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideHelp() {
        isHelpShow = false;
        helpRelativeLayout.setVisibility(View.GONE);

    }

    /**
     * Returns true only when the press was used to close the help overlay. In every other case it
     * returns false after deleting the images held by imageManager. On first run it also refreshes
     * the push token and shows the MAIN fragment.
     */
    @Override
    public boolean back()
    {
        if (isHelpShow) {
            hideHelp();
            return true;
        }

        if(firstRun){
            UpdatePushToken();
            displayFragment(Constants.FragmentTypes.MAIN);
        }
        // Drops any image picked on this screen and not saved, whether or not this is the first
        // run.
        imageManager.deleteAllFiles();
        return false;
    }

    /**
     * On first run the back button is hidden and gets no listener. Otherwise the button deletes
     * picked images and pops the fragment back stack. showSave here pairs with hideSave in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        showSave();
        firstRun = SharedData.getInstance().getPrefBoolean("first_launch", true);
        if (firstRun) {
            mBackRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            mBackRelativeLayout.setVisibility(View.VISIBLE);
            mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageManager.deleteAllFiles();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSave();
    }

    /**
     * The order of steps matters here: cars must be set before initViews creates the adapter, and
     * restoreData needs the views that initViews binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_profile_fragment, container, false);

        mActivity = getActivity();
        mContext = getActivity();

        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        cars = initResponse.vwCar;
        PurchaseArray = initResponse.Purchase;
        initViews();
        restoreData();
        UpdatePushToken();
        return rootView;
    }

    private void launchSelectPlanActivity() {
        Intent intent = new Intent(mContext, NewAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromUpdate", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true once the local save has passed and the server request has been sent. The server
     * result comes later in the callback, so true does not mean the server accepted the data. It
     * returns false when saveCurrentData reports an invalid email (code 1).
     */
    public boolean saveData() {
        UpdatePushToken();
        hideSoftKeyboard(rootView);
        int retVal = saveCurrentData();
        switch (retVal) {
            case 0: {
                displayDialog(R.string.loading);
                // isUpdatedImage tells the request whether to include the profile image. It
                // becomes true only after displayImage or refreshImages has run.
                ServerManager.getInstance().updatePersonalDetailsWithImage(isUpdatedImage, new HttpCallback() {
                    @Override
                    public void callback(int statusCode, String message, String response) {
                        hideDialog();
                        // On success the picked image files are deleted, because the server now
                        // holds the data.
                        if (statusCode == Constants.ServerCodes.SUCCESS) {
                            imageManager.deleteAllFiles();
                            Toast.makeText(getActivity(), R.string.your_details_saved, Toast.LENGTH_LONG).show();
                            // Asked before leaving: once popped, the screen has no host to ask.
                            UpdateSideMenu();
                            // On first run first_launch is set to false, so later visits show the
                            // back button, and back() and a save return to the previous screen
                            // instead of opening MAIN.
                            if (firstRun) {
                                SharedData.getInstance().setPrefBoolean("first_launch", false);
                                displayFragment(Constants.FragmentTypes.MAIN);
                            } else {
                                getActivity().onBackPressed();
                            }
                        } else {
                            hideDialog();
                            // On any non-success code a fixed alert appears and the user stays on
                            // the screen to retry. The local copy already holds the edits stored
                            // by saveCurrentData.
                            DialogHelper.getInstance().showAlertDialog("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d0\u05e8\u05e2\u05d4 \u05ea\u05e7\u05dc\u05d4 \u05d1\u05e9\u05de\u05d9\u05e8\u05d4.\n\u05e0\u05d0 \u05dc\u05e0\u05e1\u05d5\u05ea \u05e9\u05d5\u05d1 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8");
                        }
                    }
                });
                return true;
            }
            case 1: {
                Toast.makeText(getActivity(), R.string.bad_email, Toast.LENGTH_LONG).show();
                break;
            }
        }
        return false;

    }


    /**
     * Builds a new PersonalDetails from the stored user plus the edited views, then stores it
     * along with the default car in the user record and the init data. Returns 0 after storing, or
     * 1 when the email is invalid; on the email path nothing has been stored yet.
     */
    private int saveCurrentData() {

        PersonalDetails existingUser = UserManager.getExistingUser();
        PersonalDetails user = new PersonalDetails();

        // These fields have no view on this screen, so they are copied from the stored user to
        // carry them into the new object.
        user.Id = existingUser.Id;
        user.CarModule = existingUser.CarModule;
        user.BuildingModule = existingUser.BuildingModule;
        user.SafetyModule = existingUser.SafetyModule;
        user.MyMessagesModule = existingUser.MyMessagesModule;
        user.ServiceProviderCarModule = existingUser.ServiceProviderCarModule;
        user.ServiceProviderBuildingModule = existingUser.ServiceProviderBuildingModule;
        user.ServiceProviderSafetyModule = existingUser.ServiceProviderSafetyModule;
        user.UnreadMessagesCount1 = existingUser.UnreadMessagesCount1;
        user.UnreadMessagesCount2 = existingUser.UnreadMessagesCount2;
        user.OpenTicketCount = existingUser.OpenTicketCount;
        user.AndroidVersion = existingUser.AndroidVersion;
        user.IPhoneVersion = existingUser.IPhoneVersion;
        user.AccessToken = existingUser.AccessToken;
        user.codeService = existingUser.codeService;


        user.firstName = firstName.getText().toString();
        user.lastName = lastName.getText().toString();
        // When a date string cannot be parsed, only the stack trace is printed and the field stays
        // unset. The same holds for each date below.
        try {
            user.BirthDay = DateUtils.getISODateFromDate(date_of_birth.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            user.MarriageDate = DateUtils.getISODateFromDate(anniversaryTextView.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty or blank email passes and is stored as typed. A non-blank value that
        // Utils.isValidEmail rejects returns 1 here, before storeUser runs.
        if (email.getText().toString().trim().length() != 0 && !Utils.isValidEmail(email.getText().toString()))
            return 1;
        user.Email = email.getText().toString();

        user.PhoneNumber = phoneNumber.getText().toString();
        // The country code cannot be edited here, so it is carried over from the stored user.
        user.PhoneNumber_Country_Code = existingUser.PhoneNumber_Country_Code;
        user.IdNumber = idNumber.getText().toString();
        user.LicenseNumber = driversLicenseNumber.getText().toString();
        try {
            user.LicenseExpirationDate = DateUtils.getISODateFromDate(driversLicenseExpireDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        user.DriverLicenseType = licenseType.getText().toString();

        // The new CarDetail stays empty when no car is selected, and the null check before
        // setDefaultCar then keeps it out of storage.
        CarDetail carDetail = new CarDetail();
        if(selectedCar!=null){
            carDetail.Id = selectedCar.Id;
            carDetail.Call_center_car_Accident_mailbox = selectedCar.Call_center_car_Accident_mailbox;
            carDetail.Car_ownership = selectedCar.Car_ownership;
            carDetail.Insurance_email = selectedCar.Insurance_email;
            // Marks this copy as the default car, which is the one that restoreData later loads
            // through getDefaultCar.
            carDetail.defaultCar = true;
            carDetail.kilometer = selectedCar.kilometer;
            carDetail.kilometerDate = selectedCar.kilometerDate;
            carDetail.ModelWebURL = selectedCar.ModelWebURL;
            carDetail.ModelPdfURL = selectedCar.ModelPdfURL;
            carDetail.Differential_treatment_mile_series = selectedCar.Differential_treatment_mile_series;
            carDetail.front_wheel_air_pressure = selectedCar.front_wheel_air_pressure;
            carDetail.rear_wheel_air_pressure = selectedCar.rear_wheel_air_pressure;
            carDetail.userID = selectedCar.userID;
            carDetail.Call_center_phone_shift1 = selectedCar.Call_center_phone_shift1;
            carDetail.Call_center_phone_shift2 = selectedCar.Call_center_phone_shift2;
            carDetail.Call_center_phone_shift3 = selectedCar.Call_center_phone_shift3;
            carDetail.Call_center_phone_weekend = selectedCar.Call_center_phone_weekend;
            carDetail.Call_center_mailbox_shift1 = selectedCar.Call_center_mailbox_shift1;
            carDetail.Call_center_mailbox_shift2 = selectedCar.Call_center_mailbox_shift2;
            carDetail.Call_center_mailbox_shift3 = selectedCar.Call_center_mailbox_shift3;
            carDetail.Call_center_mailbox_weekend = selectedCar.Call_center_mailbox_weekend;
            carDetail.Call_center_manager_mailbox = selectedCar.Call_center_manager_mailbox;
            carDetail.Company = selectedCar.Company;
            carDetail.ModelImage = selectedCar.ModelImage;
            carDetail.Score = selectedCar.Score;

            // Only the licence and insurance dates, year, plate, brand, model, insurer and policy
            // come from views. Every other car field above is copied unchanged from selectedCar.
            try {
                carDetail.licenseExpirationDate = DateUtils.getISODateFromDate(carLicenseExpireDate.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            carDetail.productionYear = carManufactureTime.getText().toString();
            carDetail.licenceNumber = carNumber.getText().toString();
            carDetail.ManufacturerBrand = carManufacturer.getText().toString();
            carDetail.Model = carModel.getText().toString();
            carDetail.InsuranceCompany = insuranceCompanyName.getText().toString();
            try {
                carDetail.InsuranceExpirationDate = DateUtils.getISODateFromDate(carInsuranceExpireDate.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            carDetail.PolicyNumber = policyNumber.getText().toString();
        }


        // The user is written to both stores: the user record through UserManager and the
        // vwUserDetail field of the init data, which is read fresh from SharedData so that the
        // other stored parts are kept.
        UserManager.storeUser(user);
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        initResponse.vwUserDetail = user;

        if(selectedCar!=null){
            initResponse.setDefaultCar(carDetail);
        }

        SharedData.getInstance().setObject("initData", initResponse);
        return 0;

    }

    /**
     * Fills the personal fields from the stored user, the car fields from the default car, and the
     * image view from the user's image.
     */
    private void restoreData() {
        PersonalDetails user = UserManager.getExistingUser();
        
        firstName.setText(user.firstName);
        lastName.setText(user.lastName);

        // Builds the header name: first "X" with last "Y" gives "X Y", only a last name "Y" gives
        // "Y", and neither gives the personal_info string.
        String fullDisplayName;
        if (user.firstName != null && user.firstName.length() > 0) {
            fullDisplayName = user.firstName;
            if (user.lastName != null && user.lastName.length() > 0) {
                fullDisplayName += " ";
                fullDisplayName += user.lastName;
            }
        } else if (user.lastName != null && user.lastName.length() > 0) {
            fullDisplayName = user.lastName;
        } else {
            fullDisplayName = getString(R.string.personal_info);
        }

        fullName.setText(fullDisplayName);

        // A null or unparseable date leaves its text view as it was. The same applies to the
        // anniversary and licence dates below.
        if (user.BirthDay != null) {
            try {
                date_of_birth.setText(DateUtils.getDisplayedDateFromISODate(user.BirthDay));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        if (user.MarriageDate != null) {
            try {
                anniversaryTextView.setText(DateUtils.getDisplayedDateFromISODate(user.MarriageDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        idNumber.setText(user.IdNumber);
        phoneNumber.setText(user.PhoneNumber);
        email.setText(user.Email);

        driversLicenseNumber.setText(user.LicenseNumber);

        if (user.LicenseExpirationDate != null) {
            try {
                driversLicenseExpireDate.setText(DateUtils.getDisplayedDateFromISODate(user.LicenseExpirationDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        licenseType.setText(user.DriverLicenseType);

        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        // getDefaultCar may give null, and then the car fields stay empty and selectedCar stays
        // null.
        selectedCar = initResponse.getDefaultCar();
        if(selectedCar != null){
            restoreCar();
        }

        // image
        String userImage = user.userImage;
        // A non-empty image value is loaded by Glide with a circle crop. Otherwise the default
        // profile drawable is shown.
        if (userImage != null && userImage.length() > 0) {
            GlideApp.with(mContext).load(userImage).apply(RequestOptions.circleCropTransform()).into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
        }

    }

    /**
     * Copies selectedCar into the car fields, so the caller must make sure it is non-null. Each
     * date conversion has its own try block, so one bad date still lets the rest of the fields be
     * set.
     */
    private void restoreCar() {
        this.carManufacturer.setText(selectedCar.ManufacturerBrand);
        this.carModel.setText(selectedCar.Model);
        this.carManufactureTime.setText(selectedCar.productionYear);
        this.carNumber.setText(selectedCar.licenceNumber);
        try {
            this.carLicenseExpireDate.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.licenseExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.insuranceCompanyName.setText(selectedCar.InsuranceCompany);
        this.policyNumber.setText(selectedCar.PolicyNumber);
        try {
            this.carInsuranceExpireDate.setText(DateUtils.getDisplayedDateFromISODate(selectedCar.InsuranceExpirationDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the locally picked profile image with Glide's disk and memory caches turned off, so a
     * new picture at a reused location is loaded instead of a cached one. Without a file it falls
     * back to the default drawable.
     */
    private void displayImage() {
        String photoFileLocation = imageManager.getImageToDisplay(Constants.ImageTypes.ProfileImage);
        if (photoFileLocation != null && photoFileLocation.length() > 0) {
            GlideApp.with(mContext).load(photoFileLocation).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
        }

        // Flags the image as changed, so the next saveData sends it to the server.
        isUpdatedImage = true;
    }

    /**
     * Dispatches by view id. Ids that no branch matches are ignored.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.driver_license_type) {
            displayMultiSelectList(licenseType.getText().toString());
        } else if (viewId == R.id.drivers_license_date) {
            showDatePicker(driversLicenseExpireDate, DRIVERS_LICENSE);
        } else if (viewId == R.id.car_license_expire_date) {
            showDatePicker(carLicenseExpireDate, CAR_LICENSE);
        } else if (viewId == R.id.insurance_expire_date) {
            showDatePicker(carInsuranceExpireDate, INSURANCE_DATE);
        } else if (viewId == R.id.date_of_birth) {
            showBirthDatePicker();
        }else if (viewId == R.id.anniversaryTextView) {
            showMarriageDatePicker();
        } else if (viewId == R.id.nextButton) {
            saveData();
        } else if (viewId == R.id.first_name_holder) {
            showKeyboard(firstName);
        } else if (viewId == R.id.last_name_holder) {
            showKeyboard(lastName);
        } else if (viewId == R.id.email_holder) {
            showKeyboard(email);
        } else if (viewId == R.id.id_holder) {
            showKeyboard(idNumber);
        } else if (viewId == R.id.imageRelativeLayout) {
            // Starts choosing an image of the ProfileImage type. displayImage later reads images
            // of that same type from imageManager.
            createCapturePhotoSelector(Constants.ImageTypes.ProfileImage);
        } else if (viewId == R.id.driverLicenseNumberQuestionTextView) {
            showHelp(R.string.driver_licence_date_explain);
        } else if (viewId == R.id.driverLicenseTypeQuestionTextView) {
            showHelp(R.string.licence_type_explain);
        } else if (viewId == R.id.helpOkRelativeLayout) {
            hideHelp();
        }
    }

    /**
     * Asks for confirmation first. Yes clears all stored preferences, opens LoginActivity and
     * finishes the host activity. No only closes the dialog.
     */
    private void logOut() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.logout)
                .setMessage(R.string.really_logout)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedData.getInstance().clearPreference();
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * The adapter gets the current licence type text for its starting selection. The dialog's save
     * button writes getSelectedItems back into licenseType and dismisses the dialog stored in the
     * field.
     */
    private void displayMultiSelectList(String selected) {
        View customDialog = LayoutInflater.from(getActivity()).inflate(R.layout.license_type_list, null, false);
        final MultiSelectAdapter arrayAdapter = new MultiSelectAdapter(getActivity(), selected);
        ListView modeList = (ListView) customDialog.findViewById(R.id.list1);

        TextView save;
        save = (TextView) customDialog.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                licenseType.setText(arrayAdapter.getSelectedItems());
                dialog.dismiss();
            }
        });

        modeList.setAdapter(arrayAdapter);
        dialog = Utils.createCustomDialog(getActivity(), customDialog);
        dialog.show();
    }

    /**
     * Opens on the date parsed from dateView, then writes the picked date as a display string back
     * into that view. Example: picking a day three months from now stores a Calendar two months
     * from now in the field chosen by type, and picking a past day stores null.
     */
    private void showDatePicker(final TextView dateView, final int type) {

        Calendar c = DateUtils.getCalendarFromDate(dateView.getText().toString());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Show Date PickerDialog...

        DatePickerDialog dialog;
        dialog = new MyDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                String dateString = DateUtils.getDateString(selectedDay, selectedMonth, selectedYear);
                dateView.setText(dateString);
                // calSelected keeps the current time of day, so only its date part differs from
                // calToday.
                Calendar calToday = Calendar.getInstance();
                Calendar calSelected = Calendar.getInstance();
                calSelected.set(selectedYear, selectedMonth, selectedDay);
                switch (type) {
                    case DRIVERS_LICENSE:
                        if (calToday.before(calSelected)) {
                            driversLicenseExpireDateChanged = calSelected;
                            driversLicenseExpireDateChanged.add(Calendar.MONTH, -1);
                        } else driversLicenseExpireDateChanged = null;
                        break;
                    case CAR_LICENSE:
                        if (calToday.before(calSelected)) {
                            carLicenseExpireDateChanged = calSelected;
                            carLicenseExpireDateChanged.add(Calendar.MONTH, -1);
                        } else carLicenseExpireDateChanged = null;
                        break;
                    case INSURANCE_DATE:
                        if (calToday.before(calSelected)) {
                            insuranceExpireDate = calSelected;
                            insuranceExpireDate.add(Calendar.MONTH, -1);
                        } else insuranceExpireDate = null;
                        break;
                    case DATE_OF_BIRTH:
                        if (calToday.before(calSelected)) {
                            dateOfBirthCalendar = calSelected;
                            dateOfBirthCalendar.add(Calendar.MONTH, -1);
                        } else dateOfBirthCalendar = null;
                        break;
                    default:
                        break;
                }
            }
        }, year, month, day);

        dialog.show();
    }


    /**
     * Opens on today, or on the date already shown when it parses; parse errors are ignored and
     * today is kept. Date.getYear counts from 1900 and getMonth is zero-based like the picker. The
     * callback writes day.month.year with the month shifted up one, so picker month 0, day 5 of
     * year Y gives "5.1.Y". It does not set dateOfBirthCalendar.
     */
    private void showBirthDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String dateOfBirthString = date_of_birth.getText().toString();
        if (dateOfBirthString.length() > 0) {
            try {
                Date birthDate = DateUtils.getDateFromDisplayDate(dateOfBirthString);
                year = birthDate.getYear() + 1900;
                month = birthDate.getMonth();
                day = birthDate.getDate();
            } catch (Exception e) {
            }
        }

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {
                        date_of_birth.setText(selectedDay + "."
                                + (selectedMonth + 1) + "." + selectedYear);
                    }
                }, year, month, day);
        dpd.setTitle(getResources().getString(R.string.select_birth_date));
        dpd.show();
    }

    /**
     * Works like showBirthDatePicker but reads from and writes to the anniversary field, with its
     * own dialog title.
     */
    private void showMarriageDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String anniversaryString = anniversaryTextView.getText().toString();
        if (anniversaryString.length() > 0) {
            try {
                Date anniversary = DateUtils.getDateFromDisplayDate(anniversaryString);
                year = anniversary.getYear() + 1900;
                month = anniversary.getMonth();
                day = anniversary.getDate();
            } catch (Exception e) {
            }
        }

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {
                        anniversaryTextView.setText(selectedDay + "."
                                + (selectedMonth + 1) + "." + selectedYear);
                    }
                }, year, month, day);
        dpd.setTitle(getResources().getString(R.string.select_anniversary_date));
        dpd.show();

    }

    /**
     * Sends the current Firebase token to the server only when it is non-null, the UserManager
     * token is not empty, and it differs from the PushToken stored in init data. The callback
     * ignores the response.
     */
    private void UpdatePushToken(){
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        String current_token = initResponse.vwUserDetail.PushToken;

        String new_token = FirebaseInstanceId.getInstance().getToken();
        if(new_token == null)
            return;
        if("".equals(UserManager.getToken()))
            return;
        if(!new_token.equals(current_token)){
            CustomLogger.log("PersonalFragment", "UPDATE PUSH token");
            ServerManager.getInstance().pushTokenCall(new_token, new HttpCallback() {
                @Override
                public void callback(int statusCode, String message, String response) {

                }
            });
        }
    }

    /**
     * Marks the image as changed, then redraws it from imageManager. displayImage sets the same
     * flag again.
     */
    @Override
    public void refreshImages() {
        isUpdatedImage = true;
        displayImage();
    }

    /**
     * This implementation of the interface method does nothing.
     */
    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * The switchCar label opens the car spinner by simulating a click on it.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.switchCar) {
                carsSpinner.performClick();
            }
        }
    };

    /**
     * Any car picked in the spinner overwrites the car fields, so unsaved edits to those fields
     * are replaced by the new car's values.
     */
    private AdapterView.OnItemSelectedListener carItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            selectedCar = (CarDetail) adapterView.getItemAtPosition(position);
            carPos = position;
            restoreCar();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Position of the last car selected in the spinner, or -1 until the spinner reports one.
     */
    int carPos = -1;
    /**
     * Read by saveData for the server call. It stays false until a picked image has been
     * displayed.
     */
    boolean isUpdatedImage = false;

}

/*
 * Lets a signed-in user edit their personal details, profile photo and driver licence data, then
 * save them locally and send them to the server. onCreateView binds the views, fills them from the
 * cached "initData" object through restoreData, and sends the push token. The next button checks
 * the names and the email before calling saveData. saveData merges the form into a
 * PersonalDetails, stores it in UserManager and in the cached initData, then uploads it, and after
 * a successful upload moves on to the car update screen or the main activity. Image picks arrive
 * through refreshImages, which sets the flags that decide which images are uploaded.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.talvitix.chevrolet.activities.MainActivity;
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
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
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

public class UpdateProfileFragment extends BaseFragment implements ImagesInterface , View.OnClickListener  {
    /**
     * mContext and mActivity both hold getActivity() from onCreateView. mContext is the one used
     * for Glide, the date dialogs and the input method service.
     */
    Context mContext;
    Activity mActivity;

    TextView fullNameTextView;
    RelativeLayout backRelativeLayout;

    RelativeLayout imageRelativeLayout;
    RelativeLayout driverLicensePhotoRelativeLayout;

    RelativeLayout nextRelativeLayout;

    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText emailEditText;
    TextView phoneNumberTextView;
    TextView anniversaryTextView;
    TextView date_of_birth;

    TextView driversLicenseExpireDate;
    TextView licenseType;
    /**
     * Holds the licence-type dialog so that the save button's listener, created before the dialog
     * exists, can dismiss it.
     */
    Dialog dialog;
    MySpinner carsSpinner;
    /**
     * Loaded from the cached initData's vwCar in onCreateView.
     */
    private List<CarDetail> cars;
    CarDetail selectedCar;
    ArrayAdapter<CarDetail> carsAdapter;
    int carPos = -1;

    Calendar carLicenseExpireDateChanged;
    /**
     * dateOfBirthCalendar and driversLicenseExpireDateChanged are written only by showDatePicker's
     * listener. Each is set to the picked day minus one month when that day lies after the current
     * moment, and to null otherwise.
     */
    Calendar dateOfBirthCalendar;
    Calendar driversLicenseExpireDateChanged;
    Calendar insuranceExpireDate;

    /**
     * Type codes passed to showDatePicker to choose which Calendar field its listener updates; the
     * switch there has cases only for DRIVERS_LICENSE and DATE_OF_BIRTH.
     */
    private static final int DRIVERS_LICENSE = 1;
    private static final int CAR_LICENSE = 2;
    private static final int INSURANCE_DATE = 3;
    private static final int DATE_OF_BIRTH = 4;
    private static final int ANNIVERSARY = 5;

    /**
     * The next button's listener fills firstName, lastName and email while validating, but
     * saveCurrentData reads the views again instead of these fields.
     */
    String firstName;
    String lastName;
    String email;
    String phoneNumber;

    ImageView userImageView;
    FontAwesomeTextView driverLicensePhotoIconTextView;


    /**
     * Passed to updatePersonalDetailsWithImage to say whether a profile image goes along.
     * displayImage sets it from whether ImageManager holds a picked profile image.
     */
    boolean isUpdatedImage = false;
    /**
     * Decides whether a second upload of the licence image follows a successful save. displayImage
     * sets it from whether a picked licence image exists, and restoreData clears it when no stored
     * licence image exists.
     */
    boolean isUpdatedDriverLicenceImage = false;

    EditText driversLicenseNumber;
    EditText idNumber;

    RelativeLayout helpRelativeLayout;
    RelativeLayout helpOkRelativeLayout;
    TextView helpTextView;
    FontAwesomeTextView driverLicenseNumberQuestionTextView;
    /**
     * Kept in step with the help panel's visibility so back() can close the panel instead of
     * leaving the screen.
     */
    boolean isHelpShow = false;


    /**
     * The ImageManager singleton, holding picked images by type; back() deletes its files when
     * leaving.
     */
    ImageManager imageManager;

    /**
     * On create view event, getting the init page data and display it on the ui.
     * @param inflater      xml inflater.
     * @param container     The container to which the view will be attached.
     * @param savedInstanceState
     * @return the fragment view according to our layout setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.update_personal_details, container, false);

        mActivity = getActivity();
        mContext = getActivity();

        // The cached init response supplies the car list here; restoreData reads the user details
        // from the same cache.
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        cars = initResponse.vwCar;

        nextRelativeLayout = (RelativeLayout)findViewById(R.id.nextRelativeLayout);
        nextRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in order: first name, last name, non-empty email, valid email.
                // The first failure shows its toast and returns, so saveData runs only when all
                // four pass. An empty email and an invalid email show the same message.
                firstName = firstNameEditText.getText().toString();
                if (firstName.length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_first_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                lastName = lastNameEditText.getText().toString();
                if (lastName.length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_last_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                email = emailEditText.getText().toString();
                if (email.length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_valid_mail, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Utils.isValidEmail(email))
                {
                    Toast.makeText(getActivity(), R.string.fill_valid_mail, Toast.LENGTH_SHORT).show();
                    return;
                }

                hideKeyboard();
                saveData();

            }
        });

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack directly rather than going through back().
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);

        firstNameEditText = (EditText)findViewById(R.id.first_name);
        lastNameEditText = (EditText) findViewById(R.id.last_name);
        emailEditText = (EditText)findViewById(R.id.email_name);
        idNumber = (EditText)findViewById(R.id.idNumber);
        phoneNumberTextView = (TextView) findViewById(R.id.phone);

        date_of_birth = (TextView) findViewById(R.id.date_of_birth);
        // The date fields, licence controls, photo areas and help controls are all routed to this
        // fragment's onClick, which tells them apart by view id.
        date_of_birth.setOnClickListener(this);
        anniversaryTextView = (TextView) findViewById(R.id.anniversaryTextView);
        anniversaryTextView.setOnClickListener(this);
        driverLicenseNumberQuestionTextView = (FontAwesomeTextView) findViewById(R.id.driverLicenseNumberQuestionTextView);
        driverLicenseNumberQuestionTextView.setOnClickListener(this);

        driversLicenseNumber = (EditText) findViewById(R.id.drivers_license_number);
        driversLicenseExpireDate = (TextView) findViewById(R.id.drivers_license_date);
        driversLicenseExpireDate.setOnClickListener(this);
        licenseType = (TextView) findViewById(R.id.driver_license_type);
        licenseType.setOnClickListener(this);

        imageRelativeLayout = (RelativeLayout) findViewById(R.id.imageRelativeLayout);
        imageRelativeLayout.setOnClickListener(this);
        userImageView = (ImageView) findViewById(R.id.userImageView);
        driverLicensePhotoRelativeLayout = (RelativeLayout) findViewById(R.id.driverLicensePhotoRelativeLayout);
        driverLicensePhotoRelativeLayout.setOnClickListener(this);
        driverLicensePhotoIconTextView = (FontAwesomeTextView) findViewById(R.id.driverLicensePhotoIconTextView);

        helpRelativeLayout = (RelativeLayout) findViewById(R.id.helpRelativeLayout);
        helpOkRelativeLayout = (RelativeLayout) findViewById(R.id.helpOkRelativeLayout);
        helpOkRelativeLayout.setOnClickListener(this);
        helpTextView = (TextView) findViewById(R.id.helpTextView);

        imageManager = ImageManager.getInstance();

        // Must run after every view above is bound, since it writes into each of them.
        restoreData();

        UpdatePushToken();

        return rootView;
    }
    /**
     * Consumes the back press (returns true) while the help panel is open and only hides it.
     * Otherwise it deletes the picked image files and returns false, leaving the press unhandled
     * by this fragment.
     */
    @Override
    public boolean back() {
        if (isHelpShow)
        {
            hideHelp();
            return true;
        }
        imageManager.deleteAllFiles();
        return false;
    }
    @Override
    public void setHeaderTitle(String title) {

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Stores the form locally first, then uploads it. Returns false only when saveCurrentData
     * reports the email error code 1. In every other case it returns true at once, before the
     * server answers.
     */
    public boolean saveData() {
        int newAccountError = this.saveCurrentData();

        if (newAccountError != 0) {
            Toast.makeText(getActivity(), R.string.bad_email, Toast.LENGTH_LONG).show();
            return false;
        }
        // Update images.
        displayDialog(R.string.loading);
        // The loading dialog is shown before the request and is hidden first thing in the
        // callback, whatever code comes back.
        ServerManager.getInstance().updatePersonalDetailsWithImage(this.isUpdatedImage, new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                hideDialog();
                if (code == Constants.ServerCodes.SUCCESS) {

                    // Remove from cache.
                    ImageManager.getInstance().remove(Constants.ImageTypes.ProfileImage);

                    // Update driver license image if necessary.
                    if (isUpdatedDriverLicenceImage && ImageManager.getInstance().getImageByType(Constants.ImageTypes.DriverLicenseImage) != null) {
                        // Update.
                        ServerManager.getInstance().updateDriverLicenseImage(new HttpCallback() {
                            // The result code is ignored; the cached licence image is removed
                            // whether or not the upload succeeded. Navigation below does not wait
                            // for this request.
                            @Override
                            public void callback(int code, String message, String data) {
                                // Remove from cache.
                                ImageManager.getInstance().remove(Constants.ImageTypes.DriverLicenseImage);
                            }
                        });
                    }

                    // Check needing to update car.
                    InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                    // The null check runs first, so userType is read only when vwCar has a
                    // default car.
                    if (initResponse.getDefaultCar() != null && initResponse.getDefaultCar().userType == 10) {
                        // A default car whose userType is 10 leads to the car update step, and
                        // is_saw_new_account stays unset.
                        displayFragment(Constants.FragmentTypes.UPDATE_CAR);
                    } else {
                        // Otherwise the flag is stored first, MainActivity is started with
                        // SINGLE_TOP, and the hosting activity finishes so this screen leaves the
                        // task.
                        SharedData.getInstance().setPrefBoolean("is_saw_new_account", true);
                        Intent mainActIntent = new Intent(getActivity(), MainActivity.class);
                        mainActIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mainActIntent);
                        getActivity().finish();
                    }
                } else {
                    displayErrorDialog("מצטערים, ארעה תקלה בשמירה. נא לנסות שוב מאוחר יותר");
                }
            }
        });


        return true;
    }

    /**
     * Builds a fresh PersonalDetails. Server-owned fields (id, module flags, counters, app
     * versions, access token, image URLs) are copied from the stored user, and the editable fields
     * are taken from the views. The result is stored with UserManager and written into the cached
     * initData as vwUserDetail. Returns 1 when the email is invalid, in which case nothing is
     * stored; otherwise returns 0.
     */
    private int saveCurrentData() {

        PersonalDetails existingDetails = UserManager.getExistingUser( );

        PersonalDetails userDetails = new PersonalDetails();

        userDetails.Id = existingDetails.Id;
        userDetails.CarModule = existingDetails.CarModule;
        userDetails.BuildingModule = existingDetails.BuildingModule;
        userDetails.SafetyModule = existingDetails.SafetyModule;
        userDetails.MyMessagesModule = existingDetails.MyMessagesModule;
        userDetails.ServiceProviderCarModule = existingDetails.ServiceProviderCarModule;
        userDetails.ServiceProviderBuildingModule = existingDetails.ServiceProviderBuildingModule;
        userDetails.ServiceProviderSafetyModule = existingDetails.ServiceProviderSafetyModule;
        userDetails.UnreadMessagesCount1 = existingDetails.UnreadMessagesCount1;
        userDetails.UnreadMessagesCount2 = existingDetails.UnreadMessagesCount2;
        userDetails.OpenTicketCount = existingDetails.OpenTicketCount;
        userDetails.AndroidVersion = existingDetails.AndroidVersion;
        userDetails.IPhoneVersion = existingDetails.IPhoneVersion;
        userDetails.AccessToken = existingDetails.AccessToken;
        userDetails.licenceImage = existingDetails.licenceImage;
        userDetails.userImage = existingDetails.userImage;

        userDetails.firstName = firstNameEditText.getText().toString();
        userDetails.lastName = lastNameEditText.getText().toString();

        // An empty date field leaves its ISO field unassigned. A parse failure is only printed, so
        // that field is likewise unassigned and the save still goes ahead. The anniversary and
        // licence dates below follow the same rule.
        String dobDate = date_of_birth.getText().toString();
        if (dobDate.length() > 0)
        {
            try
            {
                userDetails.BirthDay = DateUtils.getISODateFromDate(date_of_birth.getText().toString());
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        if (anniversaryTextView.getText().toString().length() > 0)
        {
            try {
                userDetails.MarriageDate = DateUtils.getISODateFromDate(anniversaryTextView.getText().toString());
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        if (driversLicenseExpireDate.getText().toString().length() > 0)
        {
            try {
                userDetails.LicenseExpirationDate = DateUtils.getISODateFromDate(driversLicenseExpireDate.getText().toString());
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        // Only non-empty text after trimming is validated. For example, "   " passes this check,
        // and the untrimmed text is stored as Email.
        if (emailEditText.getText().toString().trim().length() != 0 && !Utils.isValidEmail(emailEditText.getText().toString()))
            return 1;
        userDetails.Email = emailEditText.getText().toString();
        userDetails.IdNumber = idNumber.getText().toString();
        userDetails.LicenseNumber = driversLicenseNumber.getText().toString();
        // The phone number comes from a read-only text view, and its country code is copied from
        // the stored user because the form does not show it.
        userDetails.PhoneNumber = phoneNumberTextView.getText().toString();
        userDetails.PhoneNumber_Country_Code = existingDetails.PhoneNumber_Country_Code;
        // Stores whatever text the multi-select dialog last wrote into licenseType.
        userDetails.DriverLicenseType = licenseType.getText().toString();

        UserManager.storeUser(userDetails);

        // initData is read again and written back so that restoreData, displayImage and saveData's
        // callback all see the new details.
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        init.vwUserDetail = userDetails;
        SharedData.getInstance().setObject("initData", init);
        return 0;
    }

    /**
     * Fills the form from the cached vwUserDetail. ISO dates are converted to display form,
     * skipped when null and only printed on a parse error. The profile image is loaded with Glide
     * with both caches skipped, so it is fetched fresh, and circle-cropped; the default drawable
     * is used when there is no URL. The licence icon becomes a green check when a licence image
     * URL exists and a blue plus otherwise.
     */
    private void restoreData() {
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        PersonalDetails details = initResponse.vwUserDetail;
        fullNameTextView.setText(details.firstName + " " + details.lastName);

        firstNameEditText.setText(details.firstName);
        lastNameEditText.setText(details.lastName);

        if (details.BirthDay != null) {
            try {
                date_of_birth.setText(DateUtils.getDisplayedDateFromISODate(details.BirthDay));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (details.MarriageDate != null) {
            try {
                anniversaryTextView.setText(DateUtils.getDisplayedDateFromISODate(details.MarriageDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (details.LicenseExpirationDate != null) {
            try
            {
                driversLicenseExpireDate.setText(DateUtils.getDisplayedDateFromISODate(details.LicenseExpirationDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        phoneNumberTextView.setText(details.PhoneNumber);
        emailEditText.setText(details.Email);
        idNumber.setText(details.IdNumber);
        driversLicenseNumber.setText(details.LicenseNumber);
        if (details.LicenseExpirationDate != null) {
            try
            {
                driversLicenseExpireDate.setText(DateUtils.getDisplayedDateFromISODate(details.LicenseExpirationDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        licenseType.setText(details.DriverLicenseType);

        String userImage = details.userImage;
        if (userImage != null && userImage.length() > 0){
            GlideApp.with(mContext)
                    .load(userImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache( true )
                    .apply(RequestOptions.circleCropTransform())
                    .into( userImageView );
        }else
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));

        String licenceImage = details.licenceImage;
        if (licenceImage != null && licenceImage.length() > 0) {
            driverLicensePhotoIconTextView.setText(getString(R.string.v2_icon));
            driverLicensePhotoIconTextView.setTextColor(getResources().getColor(R.color.green25));
        } else {
            isUpdatedDriverLicenceImage = false;
            driverLicensePhotoIconTextView.setText(getString(R.string.plus_icon));
            driverLicensePhotoIconTextView.setTextColor(getResources().getColor(R.color.blue12));
        }
    }
    private void displayImage()
    {

        // user image.
        String imageToDisplay = imageManager.getImageToDisplay(Constants.ImageTypes.ProfileImage);
        // A picked profile image takes priority over the stored URL and marks the profile image
        // for upload.
        if (imageToDisplay != null && imageToDisplay.length() > 0){
            isUpdatedImage = true;

            GlideApp.with(mContext)
                    .load(imageToDisplay)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache( true )
                    .apply(RequestOptions.circleCropTransform())
                    .into( userImageView );
        } else {
            isUpdatedImage = false;

            // Without a picked photo the stored one shows, and the default only without one.
            String userImage = SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail.userImage;
            if (userImage != null && userImage.length() > 0)
                GlideApp.with(mContext).load(userImage).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(userImageView);
            else
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_myprofile_default));
        }

        // Driver license image.
        String licenceImageToDisplay = imageManager.getImageToDisplay(Constants.ImageTypes.DriverLicenseImage);
        // A picked licence image marks it for upload and switches the icon to the green check.
        if (licenceImageToDisplay != null && licenceImageToDisplay.length() > 0) {
            isUpdatedDriverLicenceImage = true;
            driverLicensePhotoIconTextView.setText(getString(R.string.v2_icon));
            driverLicensePhotoIconTextView.setTextColor(getResources().getColor(R.color.green25));
        } else {
            isUpdatedDriverLicenceImage = false;
            // A stored licence image keeps the check icon.
            String licenceImage = SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail.licenceImage;
            if (licenceImage == null || licenceImage.length() == 0) {
                driverLicensePhotoIconTextView.setText(getString(R.string.plus_icon));
                driverLicensePhotoIconTextView.setTextColor(getResources().getColor(R.color.blue12));
            }
        }
    }

    /**
     * Dispatches clicks by view id. The two photo areas both open the capture selector and differ
     * only in the image type they pass.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.nextButton) {
            saveData();
        }  else if (id == R.id.drivers_license_date) {
            showDatePicker(driversLicenseExpireDate, DRIVERS_LICENSE);
        }  else if (id == R.id.imageRelativeLayout) {
            createCapturePhotoSelector(Constants.ImageTypes.ProfileImage);
        }   else if (id == R.id.driverLicensePhotoRelativeLayout) {
            createCapturePhotoSelector(Constants.ImageTypes.DriverLicenseImage);
        }   else if (id == R.id.date_of_birth) {
            showBirthDatePicker();
        }   else if (id == R.id.anniversaryTextView) {
            showMarriageDatePicker();
        }  else if (id == R.id.driverLicenseNumberQuestionTextView)
        {
            showHelp();
        }   else if (id == R.id.helpOkRelativeLayout)
        {
            hideHelp();
        }  else if (id == R.id.driver_license_type) {
            // The current text is passed as the already-selected items, so the dialog opens with
            // the present selection.
            displayMultiSelectList(licenseType.getText().toString());
        }
    }
    private void showHelp()
    {
        // The flag is set together with the visibility so that back() sees the panel's real state.
        isHelpShow = true;
        helpRelativeLayout.setVisibility(View.VISIBLE);
    }
    private void hideHelp()
    {
        isHelpShow = false;
        helpRelativeLayout.setVisibility(View.GONE);
    }
    /**
     * Inflates the licence type list inside a custom dialog. Save copies the adapter's selected
     * items into licenseType and dismisses the dialog. Closing the dialog any other way leaves
     * licenseType as it was.
     */
    private void displayMultiSelectList(String alreadySelectedItems)
    {
        final MultiSelectAdapter adapter;
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.license_type_list, null, false);
        adapter = new MultiSelectAdapter(getActivity(), alreadySelectedItems);
        ListView lv = (ListView) v.findViewById(R.id.list1);
        TextView save = (TextView) v.findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseType.setText(adapter.getSelectedItems());
                dialog.dismiss();
            }
        });

        lv.setAdapter(adapter);
        dialog = Utils.createCustomDialog(getActivity(), v);
        dialog.show();
    }
    private void showDatePicker( final TextView textView, final int type)
    {
        String componentsStr = textView.getText().toString();
        // The picker opens at the date parsed from the field's current text.
        Calendar calendar = DateUtils.getCalendarFromDate(componentsStr);
        final DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The field always receives the picked date. The Calendar fields are updated only
                // for the two handled type codes.
                String date = DateUtils.getDateString(dayOfMonth, monthOfYear, year);
                textView.setText(date);

                Calendar c = Calendar.getInstance();
                Calendar cSelected = Calendar.getInstance();
                // cSelected keeps the current time of day, so c, created just before it, compares
                // as earlier even when today is picked. Example: picking 10 March of a later year
                // stores 10 February of that year, while any day before today stores null.
                cSelected.set(year, monthOfYear, dayOfMonth);

                switch (type)
                {
                    case DRIVERS_LICENSE:
                        if (c.before(cSelected))
                        {
                            driversLicenseExpireDateChanged = cSelected;
                            driversLicenseExpireDateChanged.add(Calendar.MONTH, -1);
                        } else {
                            driversLicenseExpireDateChanged = null;
                        }
                        break;
                    case DATE_OF_BIRTH:

                        if (c.before(cSelected))
                        {
                            dateOfBirthCalendar = cSelected;
                            dateOfBirthCalendar.add(Calendar.MONTH, -1);
                        } else {
                            dateOfBirthCalendar = null;
                        }
                        break;
                }
            }
        };

        DatePickerDialog dialog = new MyDatePicker( getActivity(), d, calendar.get(Calendar.YEAR), calendar.get( Calendar.MONTH), calendar.get( Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Opens at today's date, or at the date shown in the field when it parses. Date.getYear counts
     * from 1900 and getMonth is zero-based like the picker's month. A parse failure is swallowed
     * and the picker stays at today.
     */
    private void showBirthDatePicker()
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String str = date_of_birth.getText().toString();
        if (str.length() > 0) {
            try {
                Date date = DateUtils.getDateFromDisplayDate(str);
                year = date.getYear() + 1900;
                month = date.getMonth();
                day = date.getDate();
            } catch (Exception e) {
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month is zero-based, hence the +1. For example, 5 January
                        // 1990 is written as "5.1.1990".
                        date_of_birth.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                    }
                }, year, month, day);
        dialog.setTitle(getResources().getString(R.string.select_birth_date));
        dialog.show();
    }
    /**
     * Works like showBirthDatePicker, but for anniversaryTextView and with its own title.
     */
    private void showMarriageDatePicker()
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        String str = anniversaryTextView.getText().toString();
        if (str.length() > 0) {
            try {
                Date date = DateUtils.getDateFromDisplayDate(str);
                year = date.getYear() + 1900;
                month = date.getMonth();
                day = date.getDate();
            } catch (Exception e) {
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        anniversaryTextView.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                    }
                }, year, month, day);
        dialog.setTitle(getResources().getString(R.string.select_anniversary_date));
        dialog.show();
    }

    private void UpdatePushToken() {
        // The token is null until Firebase has issued one, and in that case nothing is sent.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {  return; }

        // The server's reply is ignored, so a failed call is not retried here.
        ServerManager.getInstance().pushTokenCall(token, new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {

            }
        });
    }
    @Override
    public void refreshImages() {
        // displayImage sets both upload flags again from ImageManager's state, so its result
        // replaces the true set here.
        isUpdatedImage = true;
        displayImage();
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies the window token; the email field is used here.
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
    }
}

/*
 * Runs the new-account flow as one container that holds a single step fragment at a time.
 * displayFragment swaps in each step under the shared tag FRAGMENT_TAG, and the step fragments
 * call back through NewAccountFragmentInterface for navigation, dialogs, location, calendar
 * entries and photos. Permission results, activity results, window focus and back presses go to
 * whichever fragment holds that tag, cast to the interface each event needs. onSaveInstanceState
 * sets savedStateCalled, and onStart or onResume clears it; while it is set, displayFragment
 * commits nothing. Photo capture starts in createCapturePhotoSelector or its manager-report
 * variant and runs into chooseAction, which registers an ImageManager slot before it launches the
 * camera or gallery. onActivityResult then enables that slot or removes it.
 */
package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.MainDrawerAdapter;
import com.talvitix.chevrolet.async.AddressCallback;
import com.talvitix.chevrolet.async.GetLocationTask;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.fragments.main.ManagerReportFragment;
import com.talvitix.chevrolet.fragments.newaccount.AddDriverFragment;
import com.talvitix.chevrolet.fragments.newaccount.AddDriverPreviewFragment;
import com.talvitix.chevrolet.fragments.newaccount.CarConnectFragment;
import com.talvitix.chevrolet.fragments.newaccount.DriverTypeFragment;
import com.talvitix.chevrolet.fragments.newaccount.GoldServicePlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.LeasingDriverFragment;
import com.talvitix.chevrolet.fragments.newaccount.LicenseDriverFragment;
import com.talvitix.chevrolet.fragments.newaccount.MultimediaFragment;
import com.talvitix.chevrolet.fragments.newaccount.MultimediaPreviewFragment;
import com.talvitix.chevrolet.fragments.newaccount.OwnershipTransferFragment;
import com.talvitix.chevrolet.fragments.newaccount.PlatinumServicePlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.SelectPlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.SelectServicePlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.StarterServicePlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.TyreDealServicePlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.TyreFixServicePlanFragment;
import com.talvitix.chevrolet.fragments.newaccount.UpdateMyCarFragment;
import com.talvitix.chevrolet.fragments.newaccount.UpdateProfileFragment;
import com.talvitix.chevrolet.fragments.newaccount.WelcomeNewAccountFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.interfaces.LocationListenerFragment;
import com.talvitix.chevrolet.interfaces.NewAccountFragmentInterface;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.interfaces.SelectedInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.DrawerItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Implements NewAccountFragmentInterface so the step fragments can drive the screen. It also
 * implements LocationListener, so the LocationManager delivers GPS fixes and provider changes
 * straight to this activity.
 */
public class NewAccountActivity extends AppCompatActivity implements NewAccountFragmentInterface, LocationListener {

    private static final String TAG = "NewAccountActivity";

    /**
     * Request codes passed to ActivityCompat.requestPermissions. onRequestPermissionsResult
     * switches on them, so each value must stay distinct from the others.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 50;
    private static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;

    private static final int PHONE_CALL_PERMISSION_REQUEST = 60;
    private static final int LOCATION_PERMISSION_REQUEST = 20;

    private static final int STORAGE_PERMISSION_REQUEST = 30;

    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;
    /**
     * Every step fragment is added under this tag. Each transaction uses replace on the single
     * container, so a lookup by this tag always returns the current step, and all callback routing
     * depends on that.
     */
    public static String FRAGMENT_TAG = "fragment";
    ImageManager imageManager;
    RelativeLayout backRelativeLayout, nextRelativeLayout;
    TextView titleTextView, saveUser;
    LinearLayout step1LinearLayout, step2LinearLayout, step3LinearLayout;
    boolean displayEula;
    /**
     * Last fragment id passed to either displayFragment overload. onSaveInstanceState writes it
     * into the bundle under lastFragment.
     */
    int currentFragment;
    private Tracker mTracker;
    /**
     * Comes from the sendReport intent extra. While it is true, onBackPressed returns at once and
     * back presses are swallowed.
     */
    boolean sendingReport;
    Context context;
    ActionBar actionBar;
    LocationManager locationManager;
    /**
     * Set from the provider check in initLocationManager and set to true again by
     * onProviderEnabled. hasGpsEnabled and checkAndDisplayNoGPSDialog read it.
     */
    boolean hasGps = false;
    /**
     * Cleared by changeAddressEnabled(false). While it is false, initLocationManager skips
     * registering for GPS updates even when GPS is on.
     */
    boolean userEnabledGps = true;
    CarLeasingApplication app;
    AlertDialog alert;
    /**
     * Holds the single progress dialog. showProgressDialog dismisses the previous one before it
     * creates a new one, so dialogs never stack.
     */
    ProgressDialog mProgressDialog;
    List<DrawerItem> dataList;
    MainDrawerAdapter adapter;
    /**
     * True from onSaveInstanceState until the next onStart or onResume. displayFragment checks it
     * to avoid committing transactions after state has been saved.
     */
    boolean savedStateCalled;
    ImageView leftIndicator, middleIndicator, rightIndicator;
    Dialog dialog;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout mblueFrameLayout;
    private String[] mDrawerTitles;
    /**
     * Remembers the image type across the combined camera-and-storage permission request. The
     * chooser can then open with this type once both permissions are granted.
     */
    private int mPhotoType;
    /**
     * Entry-mode flags read from the manage_driver, connect_multimedia and add_car extras.
     * onCreate uses them to pick the first screen, and MULTIMEDIA_PREVIEW also checks
     * mIsManageDriver.
     */
    boolean mIsManageDriver = false;
    boolean mIsConnectMultimedia = false;
    boolean mIsAddCar = false;


    /**
     * Reads the entry extras, binds the step views and header views, then opens the first fragment
     * for the mode it was launched in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageManager = ImageManager.getInstance();
        sendingReport = getIntent().getBooleanExtra("sendReport", false);

        mIsManageDriver = getIntent().getBooleanExtra("manage_driver", false);
        mIsConnectMultimedia = getIntent().getBooleanExtra("connect_multimedia", false);
        mIsAddCar = getIntent().getBooleanExtra("add_car", false);

        setContentView(R.layout.new_account_activity);
        actionBar = getSupportActionBar();

        context = this;
        // displayErrorDialog later calls DialogHelper.getInstance(), so this init must run before
        // any fragment can report an error.
        DialogHelper.init(this);

        app = (CarLeasingApplication) getApplication();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mTracker = ((CarLeasingApplication) this.getApplication()).getDefaultTracker();

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        step1LinearLayout = (LinearLayout) findViewById(R.id.step1LinearLayout);
        step2LinearLayout = (LinearLayout) findViewById(R.id.step2LinearLayout);
        step3LinearLayout = (LinearLayout) findViewById(R.id.step3LinearLayout);

        // Reads the cached init response stored under initData. Its car and purchase-order lists
        // decide the default first screen.
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);

        // Entry precedence is manage_driver first, then connect_multimedia, then add_car, and each
        // passes its own flag on in the fragment arguments. Otherwise WELCOME_NEW_ACCOUNT opens
        // when the init data lists at least one car or purchase order, and CAR_ADD_TYPE opens when
        // both lists are empty. Example: with manage_driver=true and add_car=true in the extras,
        // only ADD_DRIVER is shown, with manage_driver in its arguments.
        if(mIsManageDriver) {
            Bundle args = new Bundle();
            args.putBoolean("manage_driver", true);
            displayFragment(Constants.FragmentTypes.ADD_DRIVER, args);
        } else if (mIsConnectMultimedia) {
            Bundle args = new Bundle();
            args.putBoolean("connect_multimedia", true);
            displayFragment(Constants.FragmentTypes.MULTIMEDIA, args);
        } else if(mIsAddCar) {
            Bundle args = new Bundle();
            args.putBoolean("add_car", true);
            displayFragment(Constants.FragmentTypes.CAR_ADD_TYPE, args);
        } else if (init.vwCar.size() > 0 || init.PurchaseOrder.size() > 0) {
                displayFragment(Constants.FragmentTypes.WELCOME_NEW_ACCOUNT);
            } else {
                displayFragment(Constants.FragmentTypes.CAR_ADD_TYPE);
            }

        // Reports the activity itself as a screen view. The fragment opened above has already
        // reported its own name from inside displayFragment.
        sendScreenName("NewAccountActivity");
    }

    /**
     * Most grants are forwarded to the fragment under FRAGMENT_TAG, cast to PermissionInterface.
     * Two cases are handled here instead: location reruns initLocationManager, and camera plus
     * storage reopens the photo chooser. A denial, or an empty result from a cancelled request,
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = ((PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                    fragment.onRequestPhonePermissions();
                }

                break;
            }

            case PHONE_CALL_PERMISSION_REQUEST : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = ((PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                    fragment.onRequestCallPermissions();
                }

                break;
            }

            case LOCATION_PERMISSION_REQUEST : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // initLocationManager checks the permission again, so on this second pass it
                    // gets past the request step and goes on to the GPS provider check.
                    initLocationManager();
                }

                break;
            }

            case STORAGE_PERMISSION_REQUEST : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = ((PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                    fragment.onRequestStoragePermissions();
                }

                break;
            }

            case CAMERA_STORAGE_PERMISSION_REQUEST : {
                // Both entries must be granted, in the order they were requested: camera at index
                // 0 and storage at index 1. Entry id 0 and position -1 only matter for a
                // non-positive type, and mPhotoType holds the type saved by
                // createCapturePhotoSelector.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    chooseAction(mPhotoType, 0, -1);
                }

                break;
            }

            case CAMERA_PERMISSION_REQUEST : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface fragment = ((PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                    fragment.onRequestCameraPermissions();
                }

                break;
            }
        }
    }


    /**
     * Copies the fragment's arguments into the extras of a PaymentActivity intent and starts it.
     * finish() then removes this flow, so pressing back from payment does not return here.
     */
    @Override
    public void LaunchNextActivity(Bundle args){

        Intent i = new Intent(getBaseContext(), PaymentActivity.class);
        i.putExtras(args);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public boolean isSendingReport()
    {
        return sendingReport;
    }

    /**
     * Sets savedStateCalled first so any displayFragment call from here on is dropped until
     * onStart. It also persists ImageManager state and asks the current fragment to write into the
     * same bundle. Any failure in that last step, such as no fragment under the tag, is printed
     * and skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate){
        super.onSaveInstanceState(outstate);
        savedStateCalled = true;
        outstate.putInt("lastFragment", currentFragment);
        ImageManager.getInstance().saveState();
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            fragment.onSaveInstanceState(outstate);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard for the window the given view is attached to, using the view's window
     * token.
     */
    @Override
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    /**
     * Finishes the ImageManager slot that chooseAction created. A camera result enables the
     * pending image, whose file path was set when the capture intent was built. A gallery result
     * enables it with the returned content Uri. Any result other than RESULT_OK, for any request
     * code, removes the last added image, so a cancelled capture leaves no empty slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageManager manager = ImageManager.getInstance();
        if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case Constants.CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE:
                        manager.enableImage();
                        ImagesInterface fragment = ((ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                        // Tells the current fragment to redraw its images now that the new one is
                        // enabled.
                        fragment.refreshImages();
                        break;
                    case Constants.AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE:
                        // The gallery returns the chosen image's Uri in the result intent's data;
                        // ImageManager stores that Uri in place of a file path.
                        Uri selectedImageUri = data.getData();
                        manager.enableImage(selectedImageUri);
                        fragment = ((ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                        fragment.refreshImages();
                        break;
                    // Builds a GarageServices with mCareType set to 170 and passes it under the
                    // key garageServices to the argument-taking displayFragment with the KILOMETER
                    // id.
                    case Constants.ACCIDENT_REPORT_ACTIVITY_REQUEST_CODE:
                        Bundle bundle = new Bundle();
                        GarageServices garageServices = new GarageServices();
                        garageServices.mCareType = 170;
                        bundle.putParcelable("garageServices", garageServices);
                        displayFragment(Constants.FragmentTypes.KILOMETER, bundle);
                        break;
                }

        }
        else
            manager.removeLastImage();
    }

    /**
     * Replaces the stored intent so later getIntent calls see the new extras. onCreate does not
     * run again, so the mode flags read there keep their earlier values.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Does nothing while a report is being sent. On ManagerReportFragment it asks for
     * confirmation, and only the accept button, wired as the negative button, performs the default
     * back. Any other fragment decides first through back(), where true means it handled the
     * press. If no BaseFragment is under the tag, the exception path falls back to the default
     * back.
     */
    @Override
    public void onBackPressed(){
        if(sendingReport)
            return;
        try {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

            if (fragment instanceof ManagerReportFragment) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.data_will_be_lost);
                builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                    .setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NewAccountActivity.super.onBackPressed();
                        }
                    }).show();
            } else {
                if (!fragment.back()) {
                    super.onBackPressed();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Fills the three step pills cumulatively, so step n selects pills 1 through n. For example,
     * step 2 selects the first two pills and leaves the third plain. Values outside 1 to 3 leave
     * all backgrounds unchanged.
     */
    @Override
    public void setActionIndicator(int step) {
        switch(step) {
            case 1:
                step1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step2LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                step3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                break;

            case 2:
                step1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step3LinearLayout.setBackgroundResource(R.drawable.step_round_corner);
                break;

            case 3:
                step1LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step2LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                step3LinearLayout.setBackgroundResource(R.drawable.step_selected_round_corner);
                break;
        }
    }


    /**
     * Replaces the container with a new fragment for the id, tags it FRAGMENT_TAG, pushes the
     * transaction onto the back stack and reports the fragment name to analytics. For an id with
     * no case, only currentFragment changes.
     */
    @Override
    public void displayFragment(int fragmentId){
        // Committing after onSaveInstanceState would throw IllegalStateException. Requests made in
        // that window are dropped, not queued, so the caller's navigation is lost.
        if(savedStateCalled)
            return;
        // Set before the switch, so an id with no matching case still becomes the value saved as
        // lastFragment.
        currentFragment = fragmentId;
        switch(fragmentId){
            case Constants.FragmentTypes.CAR_ADD_TYPE:
                CarConnectFragment carConnect = new CarConnectFragment();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, carConnect, FRAGMENT_TAG)
                    .addToBackStack(null).commit();
                sendScreenName("CarConnectFragment");
                break;
            case Constants.FragmentTypes.UPDATE_PROFILE:
                UpdateProfileFragment updateProfile = new UpdateProfileFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, updateProfile, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("UpdateProfileFragment");
                break;
            case Constants.FragmentTypes.UPDATE_CAR:
                UpdateMyCarFragment updateMyCar = new UpdateMyCarFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, updateMyCar, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("UpdateMyCarFragment");
                break;
            case Constants.FragmentTypes.STARTER_SERVICE_PLAN:
                StarterServicePlanFragment starterServicePlanFragment = new StarterServicePlanFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, starterServicePlanFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("StarterServicePlanFragment");
                break;
            case Constants.FragmentTypes.WELCOME_NEW_ACCOUNT:
                WelcomeNewAccountFragment welcome = new WelcomeNewAccountFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, welcome, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("WelcomeNewAccountFragment");
                break;

            case Constants.FragmentTypes.MULTIMEDIA:
                MultimediaFragment multimedia = new MultimediaFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, multimedia, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("MultimediaFragment");
                break;

            case Constants.FragmentTypes.ADD_DRIVER: //Add driver
                AddDriverFragment addDriverFragment = new AddDriverFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, addDriverFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("AddDriverFragment");
                break;

            case Constants.FragmentTypes.ADD_DRIVER_PREVIEW: //Preview driver
                AddDriverPreviewFragment addDriverViewFragment = new AddDriverPreviewFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, addDriverViewFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName("AddDriverPreviewFragment");
                break;

            // In manage-driver mode the flow ends here: MainActivity is brought up with SINGLE_TOP
            // and this activity finishes, and no preview is shown.
            case Constants.FragmentTypes.MULTIMEDIA_PREVIEW:
                if(mIsManageDriver) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                } else {
                    MultimediaPreviewFragment multimediaPreview = new MultimediaPreviewFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, multimediaPreview, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName("MultimediaPreviewFragment");
                }
                break;

            default:
                break;
        }


    }


    /**
     * Follows the same replace, tag, back-stack and analytics pattern as the one-argument
     * overload, but hands args to each fragment through setArguments before the commit. The two
     * overloads cover different id sets. STARTER_SERVICE_PLAN, CAR_ADD_TYPE, ADD_DRIVER and
     * MULTIMEDIA appear in both, and screen names here come from getSimpleName.
     */
    @Override
    public void displayFragment(int fragmentId, Bundle args) {
        // The same saved-state check as the other overload. Args passed while it is set are
        // dropped along with the screen change.
        if(savedStateCalled)
            return;
        currentFragment = fragmentId;
        switch(fragmentId){
            case Constants.FragmentTypes.SERVICE_PLAN_SELECTION:
                SelectPlanFragment selectPlanFragment = new SelectPlanFragment();
                selectPlanFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, selectPlanFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(SelectPlanFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.STARTER_SERVICE_PLAN:
                StarterServicePlanFragment starterServicePlanFragment = new StarterServicePlanFragment();
                starterServicePlanFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, starterServicePlanFragment, FRAGMENT_TAG)
                    .addToBackStack(null).commit();
                sendScreenName(StarterServicePlanFragment.class.getSimpleName());
            break;

            case Constants.FragmentTypes.SELECT_SERVICE_PLAN:
                SelectServicePlanFragment selectServicePlanFragment = new SelectServicePlanFragment();
                selectServicePlanFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, selectServicePlanFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(SelectServicePlanFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.GOLD_SERVICE_PLAN:
                GoldServicePlanFragment fragment = new GoldServicePlanFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(GoldServicePlanFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.PLATINUM_SERVICE_PLAN:
                PlatinumServicePlanFragment platinumServicePlanFragment = new PlatinumServicePlanFragment();
                platinumServicePlanFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, platinumServicePlanFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(PlatinumServicePlanFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.CAR_ADD_TYPE:
                CarConnectFragment carConnect = new CarConnectFragment();
                carConnect.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, carConnect, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(CarConnectFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.DRIVER_TYPE:
                DriverTypeFragment driverTypeFragment = new DriverTypeFragment();
                driverTypeFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, driverTypeFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(DriverTypeFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.OWNERSHIP_TRANSFER:
                OwnershipTransferFragment ownershipTransferFragment = new OwnershipTransferFragment();
                ownershipTransferFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, ownershipTransferFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(OwnershipTransferFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.LEASING_DRIVER:
                LeasingDriverFragment leasingDriverFragment = new LeasingDriverFragment();
                leasingDriverFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, leasingDriverFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(LeasingDriverFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.LICENSE_DRIVER:
                LicenseDriverFragment licenseDriverFragment = new LicenseDriverFragment();
                licenseDriverFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, licenseDriverFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(LicenseDriverFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.ADD_DRIVER: //Add Driver
                AddDriverFragment addDriverFragment = new AddDriverFragment();
                addDriverFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, addDriverFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(AddDriverFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.MULTIMEDIA:
                MultimediaFragment multimediaFragment = new MultimediaFragment();
                multimediaFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, multimediaFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(MultimediaFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.TYRE_FIX_SERVICE_PLAN:
                TyreFixServicePlanFragment tyreFixServicePlanFragment = new TyreFixServicePlanFragment();
                tyreFixServicePlanFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, tyreFixServicePlanFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(TyreFixServicePlanFragment.class.getSimpleName());
                break;

            case Constants.FragmentTypes.TYRE_DEAL_SERVICE_PLAN:
                TyreDealServicePlanFragment tyreDealServicePlanFragment = new TyreDealServicePlanFragment();
                tyreDealServicePlanFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, tyreDealServicePlanFragment, FRAGMENT_TAG)
                        .addToBackStack(null).commit();
                sendScreenName(TyreDealServicePlanFragment.class.getSimpleName());
                break;

            default:
                break;
        }


    }
    @Override
    protected void onStart() {
        super.onStart();
        // Screen changes are allowed again from here: a result (onActivityResult) comes before
        // onResume.
        savedStateCalled = false;
    }

    /**
     * Clears the same flag as onStart, so either callback is enough to allow screen changes again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        savedStateCalled = false;
    }

    /**
     * Stops GPS updates and dismisses the progress dialog whenever the activity is no longer
     * visible. Updates start again only through initLocationManager.
     */
    @Override
    protected void onStop(){
        super.onStop();
        pauseLocationUpdates();
        hideDialog();
    }

    private void pauseLocationUpdates(){
        locationManager.removeUpdates(this);
    }

    /**
     * Takes one fix per registration: updates are removed at once and the raw Location is stored
     * on the application. GetLocationTask then turns the latitude and longitude into an Address
     * asynchronously.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location != null){
            locationManager.removeUpdates(this);
            app.setLocation(location);

            new GetLocationTask(location.getLatitude(), location.getLongitude(), new AddressCallback() {
                @Override
                public void gotLocation(Address address) {
                    // Stores the resolved Address on the application as well, then passes it to
                    // the current fragment if that fragment is a LocationListenerFragment. Any
                    // exception, such as a fragment of another type or no fragment at all, is
                    // ignored.
                    app.setLocation(address);
                    try {
                        LocationListenerFragment fragment = ((LocationListenerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                        fragment.onAddressChanged(address);
                    } catch (Exception ex) {
                        //all is good
                    }
                }
            }).execute();

        }
    }

    /**
     * When GPS is turned on later, for example after the settings screen, this marks it available
     * and registers for updates. The minimum interval is 180000 ms, which is 3 minutes, and the
     * minimum distance is 50 m. A SecurityException from a missing permission is swallowed.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if(provider.equals(LocationManager.GPS_PROVIDER))
        {
            hasGps = true;
            try {
                locationManager.requestLocationUpdates(provider, 180000, 50, this);
            }
            catch (SecurityException sec) {}
        }
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Without fine-location permission it requests that permission together with external storage
     * and returns; onRequestPermissionsResult calls back in when it is granted. With permission it
     * opens the location settings if GPS is off, records the provider state, and registers for
     * updates. It registers only when GPS is on and userEnabledGps is still true.
     */
    private void initLocationManager(){
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    LOCATION_PERMISSION_REQUEST);
            return;
        }

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            // Let the user turn on location in the system settings
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

        // Stays false after the user is sent to settings. onProviderEnabled sets it once GPS
        // actually comes on.
        hasGps = gpsEnabled;

        if(gpsEnabled && userEnabledGps)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 180000, 50, this);
    }

    /**
     * A cached address counts as well, so this returns true whenever an address was resolved
     * before, even while GPS is off.
     */
    @Override
    public boolean hasGpsEnabled() {
        return app.getLastLocation() != null || hasGps;
    }

    @Override
    public void hideSave() {
        if (saveUser != null)
            saveUser.setVisibility(View.GONE);
    }

    @Override
    public void showSave() {
        if (saveUser != null)
            saveUser.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the last Address that GetLocationTask resolved and stored on the application.
     */
    @Override
    public Address getCurrentAddress() {
        return app.getLastLocation();
    }

    /**
     * Returns the raw fix that onLocationChanged stored, which can be available before the address
     * lookup finishes.
     */
    @Override
    public Location getCurrentLocationLatLong(){
        return app.getLastLocationLatLong();
    }

    @Override
    public void hideDialog() {
        hideProgressDialog();
    }

    /**
     * Shows the shared loading dialog with the loading string as its text.
     */
    @Override
    public void displayDialog(int stringId) {
        showProgressDialog();
    }

    /**
     * Goes through DialogHelper, which onCreate initialised with this activity, and shows the
     * generic error text.
     */
    @Override
    public void displayErrorDialog() {
        DialogHelper.getInstance().showAlertDialog(R.string.general_error);
    }

    @Override
    public void displayErrorDialog(String message) {
        showAlertDialog(message);
    }

    /**
     * Dismisses any current dialog first so repeated calls never stack. The dialog cannot be
     * cancelled, so it stays until hideDialog runs or onStop dismisses it. If show() fails, for
     * example once the window is gone, the error is logged instead of thrown.
     */
    private void showProgressDialog()
    {
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        try
        {
            mProgressDialog.show();
        }
        catch (Exception ex)
        {
            CustomLogger.log("showProgressDialog exception = " + ex.getMessage());
        }
    }

    private void hideProgressDialog()
    {
        if(mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * A null or empty message falls back to the general error text. Any progress dialog is closed
     * first, and the alert can only be closed with its approve button.
     */
    private void showAlertDialog(String message)
    {
        hideProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (message != null && message.length() > 0)
            builder.setMessage(message);
        else
            builder.setMessage(getString(R.string.general_error));
        builder.setTitle("");
        builder.setPositiveButton(R.string.approve,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try
        {
            dialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Prompts only while hasGps is false. The settings choice is the negative button and opens the
     * system location settings; the dialog is kept in the alert field.
     */
    @Override
    public void checkAndDisplayNoGPSDialog() {
        if(!hasGps) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.enable_gps_to_find_location))
                    .setPositiveButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
            alert = builder.create();
            alert.show();
        }
    }

    /**
     * On enable, userEnabledGps is set before initLocationManager runs, because that method reads
     * it when deciding whether to register. On disable, the application's current location is
     * cleared and updates stop.
     */
    @Override
    public void changeAddressEnabled(boolean enabled) {
        if(enabled){
            userEnabledGps = true;
            initLocationManager();
        }
        else {
            app.currentLocation = null;
            userEnabledGps = false;
            pauseLocationUpdates();
        }
    }

    /**
     * Shows the license_types array as a multi-choice list inside a custom dialog. Save joins the
     * checked entries, each followed by a space, and passes the result to selected. For example,
     * checking positions 0 and 2 gives arr[0] + " " + arr[2] + " ". With nothing checked, selected
     * receives an empty string.
     */
    @Override
    public void displayMultiSelectList(final SelectedInterface selected) {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View dialogView = inflater.inflate(R.layout.license_type_list, null, false);
        final ListView list = (ListView) dialogView.findViewById(R.id.list1);
        TextView save = (TextView) dialogView.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = list.getCount();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                String lic = "";
                String[] arr = getResources().getStringArray(R.array.license_types);
                for(int i = 0;i<n;i++)
                {
                    // List positions index arr directly, which holds because the adapter below is
                    // built from the same string array.
                    if(checked.get(i)) {
                        lic += arr[i] + " ";
                    }
                }
                selected.selected(lic);
            }
        });
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.license_types)));
        dialog = Utils.createCustomDialog(this, dialogView);
        dialog.show();
    }

    /**
     * Asks only when at least one date is non-null. On accept, each non-null date goes through its
     * own Utils helper, car license first, then driver's license, then insurance. The first
     * exception stops the remaining writes and shows a failure toast. The abort choice is the
     * positive button.
     */
    @Override
    public void addEventsToCalendar(final Calendar driversLicenseCal, final Calendar carLicenseCal, final Calendar insuranceCal) {
        if(driversLicenseCal != null || carLicenseCal != null || insuranceCal != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.should_add_to_calendar);
            builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if(carLicenseCal != null)
                            Utils.addCarLicenseExpireDateToCalendar(getBaseContext(), carLicenseCal);
                        if(driversLicenseCal != null)
                            Utils.addDriversLicenseExpireDateToCalendar(getBaseContext(), driversLicenseCal);
                        if(insuranceCal != null)
                            Utils.addInsuranceExpireDateToCalendar(getBaseContext(), insuranceCal);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), R.string.failed_to_add_to_calendar, Toast.LENGTH_LONG).show();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Opens the chooser only when both camera and external-storage permissions are held. Otherwise
     * the type is saved in mPhotoType and both permissions are requested together, and the chooser
     * opens later from onRequestPermissionsResult.
     */
    @Override
    public void createCapturePhotoSelector(final int type) {
        boolean cameraGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storageGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if(cameraGranted && storageGranted) {
            chooseAction(type, 0, -1);
        } else {
            mPhotoType = type;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_STORAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * Builds the camera / gallery / remove chooser. A positive type selects images by type; any
     * other value selects a manager-report entry by entryId and positionInEntry, and type is then
     * ignored.
     */
    private void chooseAction(final int type, final long entryId, final int positionInEntry) {
        // hasImage decides whether a remove option is offered. It is true for a local ImageManager
        // image found by type, or by entry and position when type is not positive.
        boolean hasImage = false;
        if(type> 0)
            hasImage = imageManager.getImageByType(type) != null;
        else
            hasImage = imageManager.getImageByEntryIdAndPosition(entryId, positionInEntry) != null;
        // A profile image also counts when the existing user already has a non-empty userImage, so
        // remove is offered for an image held only there.
        if(!hasImage && type == Constants.ImageTypes.ProfileImage) {
            String userImage = UserManager.getExistingUser().userImage;
            if(userImage != null && userImage.length() > 0) {
                hasImage = true;
            }
        }

        // A car image likewise counts when the cached default car has a non-empty carImage.
        // Missing initData or a missing default car just leaves hasImage false.
        if(!hasImage && type == Constants.ImageTypes.CarImage) {
            InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
            if(initResponse != null && initResponse.getDefaultCar() != null) {
                String carImage = initResponse.getDefaultCar().carImage;
                if(carImage != null && carImage.length() > 0) {
                    hasImage = true;
                }
            }
        }

        // The click switch relies on these positions: 0 is camera, 1 is gallery and 2 is remove.
        // Position 2 exists only when hasImage is true.
        final CharSequence[] items;
        if (hasImage) {
            items = new CharSequence[]{getResources().getString(R.string.cameraIntent), getResources().getString(R.string.galleryIntent), getResources().getString(R.string.remove_picture)};
        } else {
            items = new CharSequence[]{getResources().getString(R.string.cameraIntent), getResources().getString(R.string.galleryIntent)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.photoIntentChooser));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Registers a slot stamped with the current time and gets back a file
                        // path. The camera app writes the photo there through EXTRA_OUTPUT, and
                        // onActivityResult then enables the slot or removes it.
                        long now = System.currentTimeMillis();
                        String photoName;
                        if(type> 0) {
                            photoName = imageManager.addNewImage(type, now);
                        }
                        else {
                            photoName = imageManager.addManagerEntryImage(entryId,positionInEntry, now);
                        }
                        Uri photoUri = Uri.fromFile(new File(photoName));
                        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(photoIntent, Constants.CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                        break;
                    case 1:
                        // Registers a slot with no file. onActivityResult later fills it with the
                        // Uri the gallery returns, or removes it if nothing was picked.
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        if(type> 0)
                        imageManager.addNewImage(type);
                        else
                            imageManager.addNewImageByEntryIdAndPosition(entryId, positionInEntry);
                        galleryIntent.setType("image/*");
                        startActivityForResult(galleryIntent, Constants.AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                        break;
                    case 2:
                        // For the car image the server is asked to update the default car's image.
                        // In the callback the cached default car's carImage is set to empty and
                        // initData is saved back, which makes later hasImage checks see no car
                        // image.
                        if(type == Constants.ImageTypes.CarImage) {
                            InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                            ServerManager.getInstance().updateCarImage(initResponse.getDefaultCar().Id, Constants.carImageType.CAR_IMAGE_TYPE, Constants.ImageTypes.CarImage, new HttpCallback() {
                                @Override
                                public void callback(int statusCode, String errMsg, String result) {
                                    InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
                                    initResponse.getDefaultCar().carImage = "";
                                    SharedData.getInstance().setObject("initData", initResponse);
                                }
                            });
                        }
                        else if(type> 0)
                            imageManager.remove(type);
                        else
                            imageManager.removeManagerReportImage(entryId, positionInEntry);

                        // Refreshes the fragment right away, so for the car image this runs before
                        // the server callback has cleared the cached value.
                        ImagesInterface fragment = ((ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
                        fragment.refreshImages();
                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Passes type -1 so chooseAction looks up and stores the image by entry id and position
     * instead of by type.
     */
    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(final long entryId, final int positionInEntry) {
        chooseAction(-1, entryId, positionInEntry);
    }

    /**
     * The side-menu, drawer, header-title and action-bar callbacks from here down have empty
     * bodies in this activity. A fragment that calls them here sees no effect.
     */
    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public void enableMyCar(boolean showCar) {

    }

    @Override
    public void openDrawer() {

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not shift
     * when it is hidden.
     */
    @Override
    public void showNext(boolean hasNext) {
        if(hasNext) {
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.next).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The same visibility rule as showNext, applied to the previous button.
     */
    @Override
    public void showPrevious(boolean hasPrevious) {
        if(hasPrevious) {
            findViewById(R.id.previous).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.previous).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setHeaderTitle(String title){
    }

    @Override
    public void displayNormalActionbar() {

    }

    @Override
    public void displayReportActionbar(int reportType)
    {

    }

    @Override
    public void showManagerReportActionbar()
    {

    }

    public void displayAttendanceReportActionbar() {

    }

    @Override
    public void displayHRActionbar() {
    }

    @Override
    public void displaySafetyActionbar() {
    }

    @Override
    public void displayEnvironmentActionbar() {

    }

    @Override
    public void displayVehicleActionbar() {

    }

    @Override
    public void displayServiceActionbar() {
    }

    /**
     * The layout may have no view with id title, in which case the call does nothing.
     */
    @Override
    public void changeActionbarTitleIfPossible(String title) {
        TextView tv = (TextView)findViewById(R.id.title);
        if(tv != null)
            tv.setText(title);
    }

    /**
     * A single-button alert with the permission message. It is kept in the alert field, the same
     * field that checkAndDisplayNoGPSDialog uses.
     */
    @Override
    public void displayPermissionError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.PermissionMessage))
                .setNegativeButton(getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int which) {
                                dialogInterface.dismiss();
                            }
                        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Builds a back-stack listener. After each push or pop it calls onFragmentResume on the
     * BaseFragment now in the container, so a fragment revealed by a pop can refresh.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    BaseFragment currFrag = (BaseFragment)manager
                            .findFragmentById(R.id.container);
                    currFrag.onFragmentResume();
                }
            }
        };

        return result;
    }

    /**
     * Sends a Google Analytics screen view. The tracker keeps the name that was set, so later hits
     * are tagged with it too.
     */
    private void sendScreenName(String screenName)
    {
        Log.i(TAG, "Setting screen name: " + screenName);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Forwards focus changes to the current fragment when it implements
     * FocusChangedListenerFragment. An exception from a fragment of another type, or from no
     * fragment, is ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            FocusChangedListenerFragment fragment = ((FocusChangedListenerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG));
            fragment.onFocusChanged(hasFocus);
        } catch (Exception ex) {
            //all is good
        }
    }

    /**
     * Requests the camera permission only when it is missing, and the grant arrives as
     * onRequestCameraPermissions on the current fragment. When the permission is already held
     * nothing is called back, so the caller must check it first.
     */
    @Override
    public void requestCameraPermission() {
        if(ActivityCompat.checkSelfPermission(NewAccountActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NewAccountActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        }
    }
}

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.MainDrawerAdapter;
import com.talvitix.chevrolet.async.AddressCallback;
import com.talvitix.chevrolet.async.GetLocationTask;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.fragments.main.AddressFragment;
import com.talvitix.chevrolet.fragments.main.AttendanceReportFragment;
import com.talvitix.chevrolet.fragments.main.CarBookFragment;
import com.talvitix.chevrolet.fragments.main.CarLocationFragment;
import com.talvitix.chevrolet.fragments.main.CareAccessoriesFragment;
import com.talvitix.chevrolet.fragments.main.CareAreaFragment;
import com.talvitix.chevrolet.fragments.main.CareDateFragment;
import com.talvitix.chevrolet.fragments.main.CareDelivery;
import com.talvitix.chevrolet.fragments.main.CareDetailsFragment;
import com.talvitix.chevrolet.fragments.main.CareGarageSelect;
import com.talvitix.chevrolet.fragments.main.CareHome;
import com.talvitix.chevrolet.fragments.main.CareOtherFragment;
import com.talvitix.chevrolet.fragments.main.CarePeriodicFragment;
import com.talvitix.chevrolet.fragments.main.CarePriceOfferFragment;
import com.talvitix.chevrolet.fragments.main.CareReplacementCarFragment;
import com.talvitix.chevrolet.fragments.main.CareWashingPreview;
import com.talvitix.chevrolet.fragments.main.CareWashingType;
import com.talvitix.chevrolet.fragments.main.ClubMessagesFragment;
import com.talvitix.chevrolet.fragments.main.ContactFragment;
import com.talvitix.chevrolet.fragments.main.DateFragment;
import com.talvitix.chevrolet.fragments.main.DrivesLogFragment;
import com.talvitix.chevrolet.fragments.main.EnvironmentFragment;
import com.talvitix.chevrolet.fragments.main.EnvironmentReportFragment;
import com.talvitix.chevrolet.fragments.main.EventReportFragment;
import com.talvitix.chevrolet.fragments.main.GarageServicesFragment;
import com.talvitix.chevrolet.fragments.main.HazardReportFragment;
import com.talvitix.chevrolet.fragments.main.HowIDriveDefinitionFragment;
import com.talvitix.chevrolet.fragments.main.HowIDriveFragment;
import com.talvitix.chevrolet.fragments.main.HumanResourceFragment;
import com.talvitix.chevrolet.fragments.main.ImageFragment;
import com.talvitix.chevrolet.fragments.main.KilometerFragment;
import com.talvitix.chevrolet.fragments.main.ManagerReportFragment;
import com.talvitix.chevrolet.fragments.main.MessageFragment;
import com.talvitix.chevrolet.fragments.main.MessagesFragment;
import com.talvitix.chevrolet.fragments.main.MyCarFragment;
import com.talvitix.chevrolet.fragments.main.NewIdeaFragment;
import com.talvitix.chevrolet.fragments.main.OtherFragment;
import com.talvitix.chevrolet.fragments.main.PersonalInfoFragment;
import com.talvitix.chevrolet.fragments.main.QaAFragment;
import com.talvitix.chevrolet.fragments.main.RateFeedbackFragment;
import com.talvitix.chevrolet.fragments.main.RateFeedbackThanksFragment;
import com.talvitix.chevrolet.fragments.main.SOSFragment;
import com.talvitix.chevrolet.fragments.main.SafetyFragment;
import com.talvitix.chevrolet.fragments.main.SearchNavigateFragment;
import com.talvitix.chevrolet.fragments.main.SearchNavigateRsltFragment;
import com.talvitix.chevrolet.fragments.main.ServiceCallFragment;
import com.talvitix.chevrolet.fragments.main.ThanksFragment;
import com.talvitix.chevrolet.fragments.main.TicketCancelFragment;
import com.talvitix.chevrolet.fragments.main.TicketCloseFragment;
import com.talvitix.chevrolet.fragments.main.TicketFragment;
import com.talvitix.chevrolet.fragments.main.TicketsFragment;
import com.talvitix.chevrolet.fragments.main.VehicleFragment;
import com.talvitix.chevrolet.interfaces.FocusChangedListenerFragment;
import com.talvitix.chevrolet.interfaces.FragmentInterface;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.interfaces.LocationListenerFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.interfaces.ReportFragment;
import com.talvitix.chevrolet.interfaces.SelectedInterface;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.ManagerReport;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.Utils;
import com.talvitix.chevrolet.views.DrawerItem;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements FragmentInterface, LocationListener {

    /**
     * Every screen is committed under this one tag, and every callback in this activity finds the
     * current screen by looking it up. The Bundle overload of displayFragment mostly adds rather
     * than replaces, so several fragments can carry the tag at once.
     */
    public static String FRAGMENT_TAG = "fragment";

    private static final String TAG = "MainActivity";
    private DrawerLayout mDrawerLayout;
    private TextView fullNameTextView;
    private RelativeLayout userRelativeLayout;
    private LinearLayout myMessagesLinearLayout;
    private RelativeLayout messagesBadgeRelativeLayout;
    private TextView messagesBadgeTextView;
    private LinearLayout myTicketsLinearLayout;
    private RelativeLayout ticketBadgeRelativeLayout;
    private TextView ticketBadgeTextView;
    private RelativeLayout guideBadgeRelativeLayout;
    private TextView guideBadgeTextView;
    private LinearLayout myCarLinearLayout;
    private LinearLayout addCarLinearLayout;
    private LinearLayout guideLinearLayout;
    private LinearLayout qaLinearLayout;
    private LinearLayout contactLinearLayout;
    private LinearLayout serviceChatLinearLayout;
    private LinearLayout salesChatLinearLayout;
    private LinearLayout disconnectLinearLayout;
    private ImageView userImageView;
    /**
     * Progress dialog behind displayDialog and hideDialog. A new one is created on each show after
     * the previous one is dismissed, and the reference is kept after dismissal.
     */
    ProgressDialog mProgressDialog;
    private ListView mDrawerList;
    private String[] mDrawerTitles;
    RelativeLayout mLeftDrawerRelativeLayout;
    TextView saveUser;
    ImageView rightIndicator, leftIndicator, middleIndicator;
    /**
     * Mirrors the GPS provider state as last seen by initLocationManager or onProviderEnabled.
     * hasGpsEnabled and checkAndDisplayNoGPSDialog read it.
     */
    boolean hasGps = false;
    /**
     * Cleared by changeAddressEnabled(false). While it is false, initLocationManager checks the
     * provider but never registers for GPS updates.
     */
    boolean userEnabledGps = true; // let's keep it active from the beginning
    List<DrawerItem> dataList;
    ActionBar actionBar;
    MainDrawerAdapter adapter;
    /**
     * Request codes for ActivityCompat.requestPermissions, which onRequestPermissionsResult
     * switches on. The location settings screen is launched separately with the literal 20 through
     * startActivityForResult, and its answer arrives in onActivityResult instead.
     */
    private static final int READ_PHONE_STATE_PERMISSION_REQUEST = 10;
    private static final int LOCATION_PERMISSION_REQUEST = 20;
    private static final int STORAGE_PERMISSION_REQUEST = 30;
    private static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;
    /**
     * Image type remembered while the camera and storage prompt is open, so the photo selector can
     * be reopened for the same slot once both permissions are granted.
     */
    private int mPhotoType;
    CarLeasingApplication app;
    LocationManager locationManager;
    AlertDialog alert;
    /**
     * True from onSaveInstanceState until onStart or onResume. While it is true, both
     * displayFragment overloads do nothing, because committing a transaction after state is saved
     * throws IllegalStateException in the support FragmentManager.
     */
    boolean savedStateCalled;
    /**
     * Id of the last screen requested through displayFragment. It is written to the saved state as
     * "lastFragment" and read back in onCreate when no tagged fragment was restored.
     */
    int currentFragment;
    /**
     * Read from the "sendReport" intent extra. While it is true, the back key is ignored and the
     * first screen is the personal details form.
     */
    boolean sendingReport;
    private Tracker mTracker;
    Dialog dialog;
    ImageManager imageManager;
    /**
     * Set whenever the launching intent carries any extras, not only push payloads. onCreate still
     * needs both msgType and msgId before it routes to a message or ticket screen.
     */
    private boolean mIsFromPush = false;
    private String msgType;
    private String msgId;
    /**
     * The activity itself, kept so anonymous listeners can use it as a Context and cast it back to
     * MainActivity.
     */
    Context context;
    boolean displayEula;
    private FrameLayout mblueFrameLayout;
    /**
     * Toggled by enableMyCar. When it is false, the My Car drawer row shows a toast instead of
     * opening the screen.
     */
    boolean mMyCarEnable = true;

    /**
     * Routes each permission answer by request code. Granted phone-state, storage and phone-call
     * requests go to the current tagged fragment. A granted location request reruns
     * initLocationManager. The camera case needs two grants because createCapturePhotoSelector
     * asks for camera and storage together. A denial, or the empty arrays of a cancelled prompt,
     * does nothing in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Precondition: the fragment that asked for the permission must still hold the
                    // tag and implement PermissionInterface, since the cast here is not checked.
                    PermissionInterface permissionInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    permissionInterface.onRequestPhonePermissions();
                }
            }
            break;
            case LOCATION_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the grant in place, initLocationManager now passes its permission check
                    // and goes on to check whether the GPS provider is on.
                    initLocationManager();
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface permissionInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    permissionInterface.onRequestStoragePermissions();
                }
                break;
            case CAMERA_STORAGE_PERMISSION_REQUEST:
                // Example: grantResults {GRANTED, DENIED} fails the second test, so no selector is
                // shown; only {GRANTED, GRANTED} reopens it. mPhotoType was stored before the
                // prompt, and for positive types chooseAction never reads the 0 and -1 passed
                // here.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted!
                    chooseAction(mPhotoType, 0, -1);
                }
                break;
            case PHONE_CALL_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface permissionInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    permissionInterface.onRequestCallPermissions();
                }
                break;
        }
    }

    /**
     * Exposes the flag read from the "sendReport" extra in onCreate.
     */
    @Override
    public boolean isSendingReport() {
        return sendingReport;
    }

    /**
     * Raises savedStateCalled first so that no fragment transaction is attempted from here on. It
     * then records the current screen id for onCreate and asks ImageManager to persist its state.
     * Finally it lets the tagged fragment write its own entries into the same Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateCalled = true;

        outState.putInt("lastFragment", currentFragment);
        ImageManager.getInstance().saveState();

        // If no fragment holds the tag, savedFragment is null. The resulting exception is only
        // printed, and the activity's own entries are already in outState.
        try {
            // method to save the fragments state
            Fragment savedFragment = getSupportFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG);
            savedFragment.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard attached to the window that owns the given view; its window token
     * identifies that window, and flag 0 adds no extra hide conditions.
     */
    @Override
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The switch runs only for RESULT_OK. Its cases are the settings launch from
     * initLocationManager, the accident report code, and the gallery and camera codes started by
     * chooseAction.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImageManager manager = ImageManager.getInstance();

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 20 is the code initLocationManager uses when it sends the user to the location
                // settings. Rerunning it checks the provider again and starts updates if GPS is
                // now on.
                case 20:
                    // returned from the location settings
                    initLocationManager();
                    break;
                // Opens the KilometerFragment screen (id 26) through the Bundle overload, passing
                // a body-work (170) GarageServices as its argument.
                case Constants.ACCIDENT_REPORT_ACTIVITY_REQUEST_CODE:
                    Bundle bundle = new Bundle();
                    GarageServices garageServices = new GarageServices();
                    garageServices.mCareType = 170;
                    bundle.putParcelable("garageServices", garageServices);
                    displayFragment(Constants.FragmentTypes.KILOMETER, bundle);
                    break;
                case Constants.AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE: {
                    // The picked content URI is attached to the image entry that chooseAction's
                    // gallery branch registered just before launching. The current tagged fragment
                    // must implement ImagesInterface to redraw.
                    manager.enableImage(data.getData());
                    ImagesInterface fragment = (ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    fragment.refreshImages();
                }
                break;
                case Constants.CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE: {
                    // No URI is needed here because the camera wrote into the file whose path
                    // chooseAction registered with ImageManager and passed as EXTRA_OUTPUT. The
                    // current tagged fragment must implement ImagesInterface.
                    manager.enableImage();
                    ImagesInterface fragment = (ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    fragment.refreshImages();
                }
                break;
            }
        } else {
            // Any result other than RESULT_OK, for any request code, drops the last image entry
            // from ImageManager. For a cancelled camera or gallery pick, that is the entry
            // chooseAction added before launching.
            manager.removeLastImage();
        }
    }

    /**
     * Sets up the action bar, reads the launch extras, prepares dialog, location and analytics
     * helpers, picks the first screen, then binds the drawer and its handlers from the stored
     * user. mTracker is assigned before the first displayFragment call because each screen change
     * reports a name to it. DialogHelper.init runs here so displayErrorDialog can later use
     * DialogHelper.getInstance().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageManager = ImageManager.getInstance();
        // The save handler in displayNormalActionbar reads the same extra again from getIntent().
        // After onNewIntent calls setIntent, that handler can see a different value than this
        // field, which keeps the value from creation.
        sendingReport = this.getIntent().getBooleanExtra("sendReport", false);

        setContentView(R.layout.activity_main);
        // The bar is switched to custom-view mode with its title hidden. Every display*Actionbar
        // method relies on this and only swaps the custom view.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Bundle extras = getIntent().getExtras();
        // getExtras() is non-null for any extra, including "sendReport", so mIsFromPush can be
        // true while msgType or msgId is null. Those cases fall through to the later branches
        // below.
        if (extras != null) {
            CustomLogger.log("open MainActivity from push");
            msgType = extras.getString("msgType");
            msgId = extras.getString("msgId");
            mIsFromPush = true;
            CustomLogger.log(TAG, "msgType=" + msgType);
            CustomLogger.log(TAG, "msgId=" + msgId);
        }

        savedStateCalled = false;

        context = this;

        DialogHelper.init(this);
        getWindow().setBackgroundDrawable(null);

        app = ((CarLeasingApplication) getApplication());
        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        CrashReportManager.getInstance().clearData();

        mTracker = ((CarLeasingApplication) getApplication())
                .getDefaultTracker();

        // A first screen is chosen only when the FragmentManager has not already restored a tagged
        // fragment, as after a configuration change. Priority is a push with msgType and msgId,
        // then the report flow, then the saved screen id, then MAIN. commit() only schedules each
        // transaction, so the fragment's views and its calls into this activity come after the
        // drawer views below are bound.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            if (mIsFromPush == true && extras != null && msgType != null && msgId != null) {
                // Example: msgType "2" with msgId "7" opens TICKET with both strings as arguments,
                // and "1" and "3" both open MESSAGE. Any other msgType opens no screen, leaving
                // the container empty.
                if (msgType.compareTo("1") == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msgType", msgType);
                    bundle.putString("msgId", msgId);
                    displayFragment(Constants.FragmentTypes.MESSAGE, bundle);
                } else if (msgType.compareTo("2") == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msgType", msgType);
                    bundle.putString("msgId", msgId);
                    displayFragment(Constants.FragmentTypes.TICKET, bundle);
                } else if (msgType.compareTo("3") == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msgType", msgType);
                    bundle.putString("msgId", msgId);
                    displayFragment(Constants.FragmentTypes.MESSAGE, bundle);
                }
            } else if (sendingReport) {
                displayFragment(Constants.FragmentTypes.PERSONAL_DETAILS);
            } else if (savedInstanceState != null) {
                // Reached when saved state exists but no tagged fragment came back. The saved id
                // goes through the no-Bundle overload, so ids that only the Bundle overload
                // handles, such as MESSAGE or TICKET, hit its default case and nothing is shown.
                displayFragment(savedInstanceState.getInt("lastFragment", Constants.FragmentTypes.MAIN));
            } else {
                displayFragment(Constants.FragmentTypes.MAIN);
            }
        }

        // Prepare the Navigation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mLeftDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.leftDrawerRelativeLayout);

        userRelativeLayout = (RelativeLayout) findViewById(R.id.userRelativeLayout);
        userImageView = (ImageView) findViewById(R.id.userImageView);
        fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        myMessagesLinearLayout = (LinearLayout) findViewById(R.id.myMessagesLinearLayout);
        messagesBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.messagesBadgeRelativeLayout);
        messagesBadgeTextView = (TextView) findViewById(R.id.messagesBadgeTextView);
        myTicketsLinearLayout = (LinearLayout) findViewById(R.id.myTicketsLinearLayout);
        ticketBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.ticketBadgeRelativeLayout);
        ticketBadgeTextView = (TextView) findViewById(R.id.ticketBadgeTextView);
        guideBadgeRelativeLayout = (RelativeLayout) findViewById(R.id.guideBadgeRelativeLayout);
        guideBadgeTextView = (TextView) findViewById(R.id.guideBadgeTextView);
        myCarLinearLayout = (LinearLayout) findViewById(R.id.myCarLinearLayout);
        addCarLinearLayout = (LinearLayout) findViewById(R.id.addCarLinearLayout);
        guideLinearLayout = (LinearLayout) findViewById(R.id.guideLinearLayout);
        qaLinearLayout = (LinearLayout) findViewById(R.id.qaLinearLayout);
        contactLinearLayout = (LinearLayout) findViewById(R.id.contactLinearLayout);
        serviceChatLinearLayout = (LinearLayout) findViewById(R.id.serviceChatLinearLayout);
        salesChatLinearLayout = (LinearLayout) findViewById(R.id.salesChatLinearLayout);
        disconnectLinearLayout = (LinearLayout) findViewById(R.id.disconnectLinearLayout);

        // The drawer header is built from the stored user, and initSideMenu repeats the same steps
        // after each successful init call.
        PersonalDetails user = UserManager.getExistingUser();

        // Both names non-empty are joined by a space, a single non-empty name is used alone, and
        // the personal_info string is used when both are null or empty. Example: first "A" with
        // last "" gives "A".
        String name = "";
        if (user.firstName != null && user.firstName.length() > 0) {
            name = user.firstName;

            if (user.lastName != null && user.lastName.length() > 0) {
                name = name + " " + user.lastName;
            }
        } else if (user.lastName != null && user.lastName.length() > 0) {
            name = user.lastName;
        } else {
            name = getString(R.string.personal_info);
        }

        fullNameTextView.setText(name);

        String urlImage = user.userImage;
        if (urlImage != null && urlImage.length() > 0) {
            GlideApp.with(this).load(urlImage)
                    .apply(RequestOptions.circleCropTransform()).into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_myprofile_default));
        }

        // Here only the zero case changes visibility. initSideMenu also sets VISIBLE, because it
        // runs again after a badge may already have been hidden here.
        if (user.OpenTicketCount > 0) {
            ticketBadgeTextView.setText(Integer
                    .toString(user.OpenTicketCount));
        } else {
            ticketBadgeRelativeLayout.setVisibility(View.GONE);
        }

        // UnreadMessagesCount1 feeds the My Messages badge, and UnreadMessagesCount2 feeds the
        // guide badge below.
        if (user.UnreadMessagesCount1 > 0) {
            messagesBadgeTextView.setText(Integer
                    .toString(user.UnreadMessagesCount1));
        } else {
            messagesBadgeRelativeLayout.setVisibility(View.GONE);
        }

        if (user.UnreadMessagesCount2 > 0) {
            guideBadgeTextView.setText(Integer
                    .toString(user.UnreadMessagesCount2));
        } else {
            guideBadgeRelativeLayout.setVisibility(View.GONE);
        }

        // Each drawer row that opens a screen also closes the right-side drawer, which is the only
        // drawer gravity this activity uses.
        userRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.PERSONAL_DETAILS);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        myMessagesLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.CLUB_MESSAGES);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        myTicketsLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.TICKET_STATUS);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        myCarLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When mMyCarEnable is false, the drawer stays open and only a toast appears.
                if(mMyCarEnable){
                    displayFragment(Constants.FragmentTypes.MY_CAR);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }else{
                    Toast.makeText(context, R.string.my_car_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });

        addCarLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add-car flow runs in NewAccountActivity, flagged by the "add_car" extra,
                // while this activity stays underneath.
                Intent intent = new Intent(context, NewAccountActivity.class);
                intent.putExtra("add_car", true);
                startActivity(intent);

                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        guideLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.MESSAGES);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        qaLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.QUESTION_AND_ANSWER);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        contactLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.CONTACT);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        serviceChatLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Service and sales chats share ChatActivity and differ only in the localized
                // "callReason" string they pass.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("callReason", getString(R.string.service));
                startActivity(intent);

                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        salesChatLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("callReason", getString(R.string.sales));
                startActivity(intent);

                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        disconnectLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logging out needs confirmation. The exit button clears all stored preferences,
                // starts LoginActivity and finishes this activity. The disagree button has no
                // listener and only closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.exit).setMessage(R.string.really_logout)
                        .setPositiveButton(R.string.exit,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        SharedData.getInstance()
                                                .clearPreference();
                                        Intent intent = new Intent(context,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                        .setNegativeButton(R.string.disagree, null).show();
            }
        });
        // Reports the activity itself once, on top of the per-screen names sent by
        // displayFragment.
        sendScreenName("MainActivity");
    }



    /**
     * Repeats the header setup against views that onCreate has already bound, so it must not run
     * before onCreate finishes. Unlike onCreate, it sets each badge VISIBLE again when its count
     * becomes positive. Example: OpenTicketCount 3 shows "3" on a visible badge, and 0 hides it.
     */
    private void initSideMenu() {
        PersonalDetails user = UserManager.getExistingUser();

        String name = "";
        if (user.firstName != null && user.firstName.length() > 0) {
            name = user.firstName;

            if (user.lastName != null && user.lastName.length() > 0) {
                name = name + " " + user.lastName;
            }
        } else if (user.lastName != null && user.lastName.length() > 0) {
            name = user.lastName;
        } else {
            name = getString(R.string.personal_info);
        }

        fullNameTextView.setText(name);

        String urlImage = user.userImage;
        if (urlImage != null && urlImage.length() > 0) {
            GlideApp.with(this).load(urlImage)
                    .apply(RequestOptions.circleCropTransform()).into(userImageView);
        } else {
            userImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_myprofile_default));
        }

        if (user.OpenTicketCount > 0) {
            ticketBadgeTextView.setText(Integer
                    .toString(user.OpenTicketCount));
            ticketBadgeRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            ticketBadgeRelativeLayout.setVisibility(View.GONE);
        }

        if (user.UnreadMessagesCount1 > 0) {
            messagesBadgeTextView.setText(Integer
                    .toString(user.UnreadMessagesCount1));
            messagesBadgeRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            messagesBadgeRelativeLayout.setVisibility(View.GONE);
        }

        if (user.UnreadMessagesCount2 > 0) {
            guideBadgeTextView.setText(Integer
                    .toString(user.UnreadMessagesCount2));
            guideBadgeRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            guideBadgeRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dims the My Car row to 0.4 opacity when disabled and restores 1.0 when enabled. The row
     * stays clickable; its listener checks mMyCarEnable instead.
     */
    @Override
    public void enableMyCar(boolean enable) {
        mMyCarEnable = enable;
        if(enable){
            myCarLinearLayout.setAlpha(1f);
        }else{
            myCarLinearLayout.setAlpha(0.4f);
        }
    }

    /**
     * Called from onResume each time the activity returns to the front. initSideMenu runs only for
     * a SUCCESS response code; any other code leaves the drawer showing its previous values.
     */
    @Override
    public void UpdateSideMenu() {
        // refresh the side menu once the init call succeeds
        ServerManager.getInstance().initCall(new HttpCallback() {
            @Override
            public void callback(int responseCode, String responseMessage,
                                 String data) {
                if (responseCode == Constants.ServerCodes.SUCCESS) {
                    initSideMenu();
                }
            }
        });
    }

    /**
     * Replaces what getIntent() returns, so later reads such as the save handler's "sendReport"
     * check see the newest launch. onCreate does not run again, so push extras in the new intent
     * are not routed to a screen here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Opens the system chooser to share the app's share text as plain text with a localized
     * subject; drawer list position 3 calls it.
     */
    private void share() {
        ShareCompat.IntentBuilder.from(this).setType("text/plain")
                .setChooserTitle(getString(R.string.share_by))
                .setSubject(getString(R.string.share_title))
                .setText(getString(R.string.share_app)).startChooser();

    }

    /**
     * Every drawer call in this activity uses Gravity.RIGHT, so the layout's drawer panel has to
     * sit on the right edge for these calls to find it.
     */
    @Override
    public void openDrawer() {
        // open drawer
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Back handling runs in order. It is ignored entirely during the report flow, and closes the
     * drawer if it is open. On the manager report screen it asks for confirmation. Otherwise the
     * current fragment may consume it through back(), with the default handling as fallback.
     */
    @Override
    public void onBackPressed() {
        if (sendingReport) {
            // don't allow back
            return;
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            try {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(FRAGMENT_TAG);
                // The abort button only dismisses, which keeps the manager report open. The accept
                // button calls the superclass handler directly, skipping the fragment's back().
                if (fragment instanceof ManagerReportFragment) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.data_will_be_lost);
                    builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // continue which changes page
                            dialog.dismiss();
                            MainActivity.super.onBackPressed();
                        }
                    }).show();
                } else {
                    // back() returning true means the fragment handled the key itself. False hands
                    // it to the default handling, which pops the back stack or finishes the
                    // activity when the stack is empty.
                    if (!fragment.back()) {
                        super.onBackPressed();
                    }
                }
            } catch (Exception e) {
                // A missing tagged fragment, or one that is not a BaseFragment, ends up here; the
                // exception is printed and the key press is dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a screen that needs no arguments by replacing the container's content under
     * FRAGMENT_TAG. MAIN is committed without a back-stack entry so it acts as the root, and every
     * other case is pushed so back returns to the previous screen. An unknown id still updates
     * currentFragment but commits nothing. Each case except MAIN reports a screen name to
     * analytics.
     */
    @Override
    public void displayFragment(int fragmentId) {
        // Every transaction is skipped while savedStateCalled is true. onCreate, onStart and
        // onResume reset it to false.
        if (!savedStateCalled) {
            // Recorded before the switch, so onSaveInstanceState saves the requested id even when
            // the id matches no case.
            currentFragment = fragmentId;
            switch (fragmentId) {
                case Constants.FragmentTypes.MAIN:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new VehicleFragment(), FRAGMENT_TAG)
                            .commit();
                    break;
                case Constants.FragmentTypes.PERSONAL_DETAILS:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new PersonalInfoFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(PersonalInfoFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.SERVICE_CALL:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new ServiceCallFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(ServiceCallFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.OTHER_SERVICE_CALL:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new OtherFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(OtherFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.HAZARD_REPORT:
                    // Report screens start by deleting every file ImageManager holds, so photos
                    // from an earlier report do not appear in the new one.
                    imageManager.deleteAllFiles();

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new HazardReportFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(HazardReportFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.REPORT_EVENT:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new EventReportFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(EventReportFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.MANAGER_REPORT:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, ManagerReportFragment.newInstance(new ManagerReport()),
                                    FRAGMENT_TAG).addToBackStack(null).commit();
                    // The analytics name here is the ManagerReport model's simple name, not the
                    // fragment's.
                    sendScreenName(ManagerReport.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CLOCK_REPORT:
                    // The attendance action bar is installed before the transaction, while the
                    // previous screen is still showing.
                    displayAttendanceReportActionbar();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new AttendanceReportFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(AttendanceReportFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.ENVIRONMENT_REPORT:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new EnvironmentReportFragment(),
                                    FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(EnvironmentReportFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.HUMAN_RESOURCE:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new HumanResourceFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(HumanResourceFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.SAFETY:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new SafetyFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(SafetyFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.VEHICLE:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new VehicleFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(VehicleFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.ENVIRONMENT:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new EnvironmentFragment(),
                                    FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(EnvironmentFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.IDEA:
                    imageManager.deleteAllFiles();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new NewIdeaFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(NewIdeaFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.TICKET_STATUS:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new TicketsFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(TicketsFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.SEARCH_NAVIGATE:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new SearchNavigateFragment(),
                                    FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(SearchNavigateFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.MY_CAR:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new MyCarFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(MyCarFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CAR_BOOK:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new CarBookFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CarBookFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.SOS:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new SOSFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(SOSFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.MESSAGES:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new MessagesFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(MessagesFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.RATE_TICKET:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new RateFeedbackFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(RateFeedbackFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.TICKET_CLOSE:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new TicketCloseFragment(),
                                    FRAGMENT_TAG).addToBackStack(null)
                            .commit();
                    sendScreenName(TicketCloseFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.QUESTION_AND_ANSWER:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new QaAFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(QaAFragment.class.getSimpleName());
                    break;
                // KILOMETER and THANKS also have cases in the Bundle overload. This version opens
                // them with no arguments and replaces instead of adding.
                case Constants.FragmentTypes.KILOMETER:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new KilometerFragment(),
                                    FRAGMENT_TAG).addToBackStack(null)
                            .commit();
                    sendScreenName(KilometerFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.THANKS:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new ThanksFragment(),
                                    FRAGMENT_TAG).addToBackStack(null)
                            .commit();
                    sendScreenName(ThanksFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.GARAGE_SERVICE:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new GarageServicesFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(GarageServicesFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CONTACT:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new ContactFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(ContactFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CLUB_MESSAGES:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new ClubMessagesFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(ClubMessagesFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CAR_LOCATION:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container,
                                    new CarLocationFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CarLocationFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.HOW_I_DRIVE:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container,
                                    new HowIDriveFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(HowIDriveFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.HOW_I_DRIVE_DEFINITION:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container,
                                    new HowIDriveDefinitionFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(HowIDriveDefinitionFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.DRIVES_LOG:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container,
                                    new DrivesLogFragment(), FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(DrivesLogFragment.class.getSimpleName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens screens that take arguments; the Bundle becomes the fragment's arguments as given.
     * Most cases add the new fragment over the current one, so the old fragment stays in the
     * container and several share FRAGMENT_TAG until back pops them. TICKET_CLOSE, ADDRESS and
     * TICKET_CLOSE_THANKS replace instead. Every case is pushed to the back stack, and the same
     * savedStateCalled guard applies.
     */
    @Override
    public void displayFragment(int fragmentId, Bundle bundle) {
        if (!savedStateCalled) {
            currentFragment = fragmentId;
            switch (fragmentId) {
                case Constants.FragmentTypes.CAR_BOOK:
                    CarBookFragment bookFragment = new CarBookFragment();
                    bookFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, bookFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CarBookFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.RATE_TICKET:
                    RateFeedbackFragment rateFeedbackFragment = new RateFeedbackFragment();
                    rateFeedbackFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, rateFeedbackFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(RateFeedbackFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.TICKET_CLOSE:
                    TicketCloseFragment ticketCloseFragment = new TicketCloseFragment();
                    ticketCloseFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, ticketCloseFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(TicketCloseFragment.class.getSimpleName());
                    break;
                // Push messages with msgType "1" and "3" both arrive here from onCreate, with
                // msgType and msgId as arguments.
                case Constants.FragmentTypes.MESSAGE:
                    MessageFragment messageFragment = new MessageFragment();
                    messageFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, messageFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(MessageFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.SEARCH_NAVIGATE_RESULTS:
                    SearchNavigateRsltFragment searchRsltFragment = new SearchNavigateRsltFragment();
                    searchRsltFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, searchRsltFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(SearchNavigateRsltFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.KILOMETER:
                    KilometerFragment kilometerFragment = new KilometerFragment();
                    kilometerFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, kilometerFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(KilometerFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_WASHING_PREVIEW:
                    CareWashingPreview washingPreview = new CareWashingPreview();
                    washingPreview.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, washingPreview, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareWashingPreview.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_WASHING_TYPE:
                    CareWashingType washingType = new CareWashingType();
                    washingType.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, washingType, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareWashingType.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.DATE:
                    DateFragment dateFragment = new DateFragment();
                    dateFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, dateFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(DateFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_DETAILS:
                    CareDetailsFragment careDetailsFragment = new CareDetailsFragment();
                    careDetailsFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, careDetailsFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareDetailsFragment.class.getSimpleName());
                    break;
                // Replacing removes every fragment stacked in the container. Their transactions
                // stay on the back stack, so back brings them back.
                case Constants.FragmentTypes.ADDRESS:
                    AddressFragment addressFragment = new AddressFragment();
                    addressFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, addressFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(AddressFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.THANKS:
                    ThanksFragment fragment = new ThanksFragment();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, fragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(ThanksFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.IMAGE:
                    ImageFragment imageFragment = new ImageFragment();
                    imageFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, imageFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(ImageFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.TICKET_CLOSE_THANKS:
                    RateFeedbackThanksFragment rateFeedbackThanksFragment = new RateFeedbackThanksFragment();
                    rateFeedbackThanksFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, rateFeedbackThanksFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(RateFeedbackThanksFragment.class.getSimpleName());
                    break;
                // Push messages with msgType "2" arrive here from onCreate.
                case Constants.FragmentTypes.TICKET:
                    TicketFragment ticketFragment = new TicketFragment();
                    ticketFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, ticketFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(TicketFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.TICKET_CANCEL:
                    TicketCancelFragment cancelFragment = new TicketCancelFragment();
                    cancelFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, cancelFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(TicketCancelFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_CITY:
                    CareAreaFragment areaFragment = new CareAreaFragment();
                    areaFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, areaFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareAreaFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_OTHER:
                    CareOtherFragment otherFragment = new CareOtherFragment();
                    otherFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, otherFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareOtherFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.ACCESSORIES:
                    CareAccessoriesFragment accessoriesFragment = new CareAccessoriesFragment();
                    accessoriesFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, accessoriesFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareAccessoriesFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.REPLACEMENT_CAR:
                    CareReplacementCarFragment replaceFragment = new CareReplacementCarFragment();
                    replaceFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, replaceFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareReplacementCarFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CAR_DELIVERY:
                    // delivery
                    CareDelivery delivery = new CareDelivery();
                    delivery.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, delivery, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareDelivery.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_SELECT_GARAGE:
                    // garage
                    CareGarageSelect garageSelect = new CareGarageSelect();
                    garageSelect.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, garageSelect,
                                    FRAGMENT_TAG).addToBackStack(null)
                            .commit();
                    sendScreenName(CareGarageSelect.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_HOME:
                    // home
                    CareHome home = new CareHome();
                    home.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, home, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareHome.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_PERIODIC:
                    CarePeriodicFragment carePeriodicFragment = new CarePeriodicFragment();
                    carePeriodicFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, carePeriodicFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CarePeriodicFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_DATE:
                    CareDateFragment dateFragment2 = new CareDateFragment();
                    dateFragment2.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, dateFragment2, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CareDateFragment.class.getSimpleName());
                    break;
                case Constants.FragmentTypes.CARE_PRICE_OFFER:
                    CarePriceOfferFragment priceOfferFragment = new CarePriceOfferFragment();
                    priceOfferFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, priceOfferFragment, FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                    sendScreenName(CarePriceOfferFragment.class.getSimpleName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the bar with the standard layout and wires its save button to the personal details
     * form. saveUser is reassigned on each call, and showSave and hideSave act on it.
     */
    @Override
    public void displayNormalActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar);
        saveUser = (TextView) findViewById(R.id.action_save);
        saveUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Focus moves to the button first, so a field being edited loses focus before
                    // saveData reads the form.
                    saveUser.requestFocus();
                    // Works only while the tagged fragment is a PersonalInfoFragment; for any
                    // other fragment the cast fails and the exception is printed.
                    PersonalInfoFragment fragment = (PersonalInfoFragment) getSupportFragmentManager()
                            .findFragmentByTag(FRAGMENT_TAG);
                    if (fragment.saveData()) {
                        Toast.makeText(getBaseContext(),
                                R.string.info_saved,
                                Toast.LENGTH_LONG).show();
                        // With "sendReport" on the current intent, the caller gets RESULT_OK and
                        // the activity finishes. Otherwise, example: opened from the drawer over
                        // MAIN, the stack holds 1 entry, so MAIN is shown again by replacement.
                        // With 2 or more entries, the previous screen is popped.
                        if (getIntent().getBooleanExtra("sendReport", false)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (getSupportFragmentManager()
                                    .getBackStackEntryCount() > 1) {
                                onBackPressed();
                            } else {
                                displayFragment(Constants.FragmentTypes.MAIN);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen changes are allowed again from here: a result (onActivityResult) comes before
        // onResume.
        savedStateCalled = false;
    }

    /**
     * Besides clearing the flag, it dismisses any progress dialog left open and requests a fresh
     * init call for the drawer every time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        savedStateCalled = false;
        hideDialog();
        UpdateSideMenu();
    }

    /**
     * Location updates stop whenever the activity stops being visible. onStart and onResume do not
     * restart them; only a new initLocationManager run does, for example through
     * changeAddressEnabled(true).
     */
    @Override
    protected void onStop() {
        super.onStop();
        pauseLocationUpdates();

        hideDialog();
    }

    /**
     * Unregisters this activity from every provider it was registered with; it does nothing when
     * no request is active.
     */
    private void pauseLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Binds the three step indicators of the service-call bar. setActionIndicator uses these
     * fields, so this must run before it.
     */
    @Override
    public void displayServiceActionbar() {
        actionBar.setCustomView(R.layout.service_call_actionbar);
        rightIndicator = (ImageView) findViewById(R.id.right_indicator);
        leftIndicator = (ImageView) findViewById(R.id.left_indicator);
        middleIndicator = (ImageView) findViewById(R.id.middle_indicator);
    }

    /**
     * Only swaps the custom view and does not call show(), so the bar keeps its current
     * visibility.
     */
    public void displayAttendanceReportActionbar() {
        actionBar.setCustomView(R.layout.attendance_report_actionbar);
    }

    /**
     * Example: indicator 1 lights the left dot and the middle line, while 0, 2 or any other value
     * turns both off. The right indicator is never changed here.
     */
    @Override
    public void setActionIndicator(int indicator) {
        if (indicator == 1) {
            middleIndicator
                    .setBackgroundResource(R.drawable.ic_indicator_line_on);
            leftIndicator.setBackgroundResource(R.drawable.ic_indicator_dot_on);
        } else {
            middleIndicator.setBackgroundResource(R.drawable.ic_indicator_line);
            leftIndicator.setBackgroundResource(R.drawable.ic_indicator_dot);

        }
    }

    /**
     * One fix is enough: updates are removed on arrival, and the raw Location is stored on the
     * application. GetLocationTask, started with execute(), then resolves it to an Address, which
     * is stored too. The address is passed to the current tagged fragment if it implements
     * LocationListenerFragment; for any other fragment, or none, the failure is dropped silently.
     */
    @Override
    public void onLocationChanged(Location location) {
        // stop the updates once a location arrives
        if (location != null) {
            locationManager.removeUpdates(this);
            app.setLocation(location);

            // get address
            new GetLocationTask(location.getLatitude(),
                    location.getLongitude(), new AddressCallback() {

                @Override
                public void gotLocation(Address address) {
                    app.setLocation(address);

                    try {
                        LocationListenerFragment fragment = (LocationListenerFragment) getSupportFragmentManager()
                                .findFragmentByTag(FRAGMENT_TAG);
                        fragment.onAddressChanged(address);
                    } catch (Exception e) {
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only the GPS provider matters. When it turns on, hasGps is raised and updates are requested
     * with a 180000 ms minimum interval (60 * 3 * 1000, three minutes) and a 50 meter minimum
     * distance. Without location permission the request throws SecurityException, which is
     * swallowed, so the flag stays set with no updates.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            // Try to get location
            hasGps = true;
            try {
                locationManager.requestLocationUpdates(provider, 60 * 3 * 1000,
                        50, this);
            } catch (SecurityException ex) {
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Works in three stages, and the first two can end the call and resume it later. Without
     * fine-location permission it asks and returns, and onRequestPermissionsResult calls back in
     * on a grant. With GPS off it opens the location settings under code 20, and onActivityResult
     * calls back in on RESULT_OK. With GPS on and userEnabledGps true it registers for updates.
     */
    private void initLocationManager() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
            return;
        }

        boolean gpsStatus = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsStatus) {
            // direct the user to the location settings
            Intent callGPSSettingIntent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Code 20 is matched by the literal case in onActivityResult;
            // LOCATION_PERMISSION_REQUEST has the same value but belongs to the permission
            // callback.
            startActivityForResult(callGPSSettingIntent, 20);
        }
        hasGps = gpsStatus;

        // minimum time of 3 minutes
        if (gpsStatus && userEnabledGps) {
            // Example: with permission held, GPS on and userEnabledGps true, updates start. After
            // changeAddressEnabled(false), hasGps is still set from the provider, but nothing
            // registers.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    60 * 3 * 1000, 50, this);
        }
    }

    /**
     * Returns true as soon as any address has been cached on the application, even if GPS is off
     * now. Without one, it falls back to the last provider state seen.
     */
    @Override
    public boolean hasGpsEnabled() {
        if (app.getLastLocation() != null) {
            return true;
        } else {
            return hasGps;
        }
    }

    /**
     * Returns the Address stored on the application by the GetLocationTask callback in
     * onLocationChanged.
     */
    @Override
    public Address getCurrentAddress() {
        return app.getLastLocation();
    }

    /**
     * Returns the raw Location stored on the application by onLocationChanged.
     */
    @Override
    public Location getCurrentLocationLatLong() {
        return app.getLastLocationLatLong();
    }

    @Override
    public void hideDialog() {
        hideProgressDialog();
    }

    @Override
    public void displayDialog(int dialogType) {
        // the dialog type is ignored, always shows the progress dialog
        showProgressDialog();
    }

    /**
     * Dismisses the earlier dialog first, so this activity shows at most one. Back presses and
     * outside touches cannot cancel it, so it stays until hideDialog, onResume or onStop runs. A
     * failure in show() is only logged.
     */
    private void showProgressDialog() {
        // hide previous dialog
        hideProgressDialog();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        try {
            mProgressDialog.show();
        } catch (Exception e) {
            // a failure to show the dialog is only logged
            CustomLogger.log("showProgressDialog exception = " + e.getMessage());
        }
    }

    /**
     * Dismisses the dialog but keeps the reference, so later calls act on the same dialog again.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * saveUser stays null until displayNormalActionbar has run once, which is why both methods
     * check it.
     */
    @Override
    public void showSave() {
        if (saveUser != null) {
            saveUser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSave() {
        if (saveUser != null) {
            saveUser.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayErrorDialog() {
        // Relies on DialogHelper.init(this) having run in onCreate.
        DialogHelper.getInstance().showAlertDialog(R.string.general_error);
    }

    @Override
    public void displayErrorDialog(String errorMsg) {
        DialogHelper.getInstance().showAlertDialog(errorMsg);
    }

    /**
     * Shown only while hasGps is false. Abort dismisses. The settings button opens the location
     * settings with startActivity rather than for a result, so coming back from there does not
     * rerun initLocationManager.
     */
    @Override
    public void checkAndDisplayNoGPSDialog() {
        if (!hasGps) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);

            alertDialogBuilder
                    .setMessage(getString(R.string.enable_gps_to_find_location))
                    .setPositiveButton(getString(R.string.abort),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
            alertDialogBuilder.setNegativeButton(getString(R.string.settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                        }
                    });
            // Stored in the shared alert field, which displayPermissionError also writes.
            alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Turning it off also clears userEnabledGps. Later initLocationManager runs, such as after a
     * permission grant or the settings screen, then stay unregistered until this is called with
     * true.
     */
    @Override
    public void changeAddressEnabled(boolean useCurrentLocation) {
        // true starts location updates, false clears the location and stops them
        if (useCurrentLocation) {
            userEnabledGps = true;
            initLocationManager();
        } else {
            app.currentLocation = null;
            userEnabledGps = false;
            pauseLocationUpdates();
        }
    }

    /**
     * Shows the license-type list in a custom dialog. The save button builds a string from the
     * checked rows and hands it to selectedInterface.
     */
    @Override
    public void displayMultiSelectList(final SelectedInterface selectedInterface) {
        final View view = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.license_type_list, null, false);

        final ListView list1 = (ListView) view.findViewById(R.id.list1);
        TextView save = (TextView) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // return the selected items as text

                int len = list1.getCount();

                // Positions index straight into R.array.license_types, the same array the adapter
                // shows, so row i matches item i. Example with items A, B, C and rows 0 and 2
                // checked: "A C " with a trailing space. No checked rows give "".
                SparseBooleanArray checked = list1.getCheckedItemPositions();
                String[] licenseTypes = getResources().getStringArray(
                        R.array.license_types);

                String listString = "";

                for (int i = 0; i < len; i++)
                    if (checked.get(i)) {
                        String item = licenseTypes[i];
                        listString += item + " ";
                    }
                selectedInterface.selected(listString);
            }
        });

        list1.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.license_types)));

        // Kept in the dialog field so it stays reachable after this method returns.
        dialog = Utils.createCustomDialog(this, view);

        dialog.show();
    }

    /**
     * Does nothing when all three dates are null. Otherwise it asks first: abort dismisses, and
     * accept adds each non-null date in the order car license, driver's license, insurance. An
     * exception stops the remaining additions, keeps the earlier ones and shows a failure toast.
     */
    @Override
    public void addEventsToCalendar(final Calendar driversLicense,
                                    final Calendar carLicense, final Calendar insurance) {
        if (driversLicense != null || carLicense != null || insurance != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.should_add_to_calendar);
            builder.setPositiveButton(R.string.abort,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.accept,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // try to add it to calendar
                            try {
                                if (carLicense != null) {
                                    Utils.addCarLicenseExpireDateToCalendar(
                                            getBaseContext(), carLicense);
                                }

                                if (driversLicense != null) {
                                    Utils.addDriversLicenseExpireDateToCalendar(
                                            getBaseContext(), driversLicense);
                                }

                                if (insurance != null) {
                                    Utils.addInsuranceExpireDateToCalendar(
                                            getBaseContext(), insurance);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(),
                                        R.string.failed_to_add_to_calendar,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Camera and external storage are both required. If either is missing, both are requested and
     * the type is kept in mPhotoType so the grant handler can reopen the selector. With both
     * granted, the selector opens at once.
     */
    @Override
    public void createCapturePhotoSelector(final int type) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            mPhotoType = type;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_STORAGE_PERMISSION_REQUEST);
            return;
        }

        chooseAction(type, 0, -1);
    }

    /**
     * Builds the photo menu for one image slot. The slot is found by a positive type, or else by a
     * manager-report entry id and position. Camera and gallery are always offered, while remove
     * appears only when the slot already has a picture. Menu indexes 0, 1 and 2 map to camera,
     * gallery and remove.
     */
    private void chooseAction(final int type, final long entryId, final int positionInEntry) {
        boolean hasImage;

        // check if there is a file
        hasImage = type > 0 ? imageManager.getImageByType(type) != null : imageManager.getImageByEntryIdAndPosition(entryId, positionInEntry) != null;

        // user image
        if (type == Constants.ImageTypes.ProfileImage && !hasImage) {
            // check if there is an image URL
            String tmp = UserManager.getExistingUser().userImage;
            // A stored user image URL counts as an existing profile picture even when ImageManager
            // has no local file, so remove is offered for server-side pictures too.
            if (tmp != null && tmp.length() > 0) {
                hasImage = true;
            }
        }

        // car image
        if (type == Constants.ImageTypes.CarImage && !hasImage) {
            // check if there is an image URL
            InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
            // Reads the cached init response saved under "initData". The car counts as having a
            // picture when its default car has a non-empty carImage URL.
            String tmp = initResponse.getDefaultCar().carImage;
            if (tmp != null && tmp.length() > 0) {
                hasImage = true;
            }
        }

        CharSequence[] items;
        if (hasImage) {
            items = new CharSequence[]{getResources().getString(R.string.cameraIntent),
                    getResources().getString(R.string.galleryIntent), getResources().getString(R.string.remove_picture)};
        } else {
            items = new CharSequence[]{getResources().getString(R.string.cameraIntent),
                    getResources().getString(R.string.galleryIntent)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources()
                .getString(R.string.photoIntentChooser));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // camera intent
                        // The image entry and its file path are registered before the camera
                        // starts, stamped with the current time. onActivityResult then enables
                        // that entry on success or removes it as the last image on any other
                        // result.
                        long tStamp = System.currentTimeMillis();
                        String path = "";
                        if (type > 0) {
                            path = imageManager.addNewImage(type, tStamp);
                        } else {
                            path = imageManager.addManagerEntryImage(entryId, positionInEntry, tStamp);
                        }
                        Uri uri = Uri.fromFile(new File(path));

                        // create Intent to take a picture and return
                        // control to the calling
                        // application
                        Intent cameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the full picture to this file
                        // instead of returning a thumbnail in the result data.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        startActivityForResult(cameraIntent, Constants.CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                        break;
                    case 1: // gallery intent
                        // Gallery entries are registered without a path; the chosen content URI is
                        // attached later in onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        if (type > 0) {
                            imageManager.addNewImage(type);
                        } else {
                            imageManager.addNewImageByEntryIdAndPosition(entryId, positionInEntry);
                        }
                        intent.setType("image/*");
                        startActivityForResult(intent, Constants.AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                        break;
                    case 2: // remove image
                        // if it's car image, update it on server
                        if (type == Constants.ImageTypes.CarImage) {
                            // For the car picture, the URL is cleared in the cached init data and
                            // the server is told through updateCarImage. The response is ignored,
                            // so the local removal stands whatever the call returns.
                            final InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

                            // remove image from initresponse
                            initResponse.getDefaultCar().carImage = "";
                            SharedData.getInstance().setObject("initData", initResponse);

                            ServerManager.getInstance().updateCarImage(initResponse.getDefaultCar().Id, Constants.carImageType.CAR_IMAGE_TYPE, Constants.ImageTypes.CarImage, new HttpCallback() {
                                @Override
                                public void callback(int responseCode, String responseMessage, String data) {

                                }
                            });
                        }

                        if (type > 0) {
                            imageManager.remove(type);
                        } else {
                            imageManager.removeManagerReportImage(entryId, positionInEntry);
                        }
                        // refresh fragment
                        ImagesInterface fragment = (ImagesInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                        // The current tagged fragment must implement ImagesInterface for the
                        // removed picture to disappear from the screen.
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
     * Installs the report bar with the given title. Its send button calls sendReport on whatever
     * fragment holds the tag at the moment of the tap, and that fragment must implement
     * ReportFragment.
     */
    @Override
    public void displayReportActionbar(int titleResId) {
        actionBar.setCustomView(R.layout.send_report_actionbar);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleResId);

        TextView action = (TextView) findViewById(R.id.action_save);

        action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportFragment reportFragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

                reportFragment.sendReport();
            }
        });
    }

    /**
     * Next and previous look the fragment up on every tap instead of holding it. They keep working
     * after the fragment is recreated, as long as a ManagerReportFragment holds the tag.
     */
    @Override
    public void showManagerReportActionbar() {
        actionBar.setCustomView(R.layout.actionbar_manager_report);

        TextView next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManagerReportFragment fragment = (ManagerReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

                fragment.next();
            }
        });

        TextView previous = (TextView) findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManagerReportFragment fragment = (ManagerReportFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

                fragment.previous();
            }
        });
    }

    /**
     * Sends manager-report entry photos through chooseAction with type -1, so the slot is found by
     * entry id and position. Unlike createCapturePhotoSelector, this path does not check camera or
     * storage permission.
     */
    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(final long entryId, final int positionInEntry) {
        chooseAction(-1, entryId, positionInEntry);
    }

    /**
     * R.id.next is looked up in the current layout, so the bar from showManagerReportActionbar
     * must be installed first. INVISIBLE keeps the button's space so the bar does not shift.
     */
    @Override
    public void showNext(boolean showNext) {
        if (showNext) {
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.next).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showPrevious(boolean showPrevious) {
        if (showPrevious) {
            findViewById(R.id.previous).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.previous).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only bars whose layout has R.id.title, such as the report bar, take the title; otherwise the
     * call does nothing.
     */
    @Override
    public void changeActionbarTitleIfPossible(String activityTitle) {
        TextView mTitleTextView = (TextView) findViewById(R.id.title);
        if (mTitleTextView != null) {
            mTitleTextView.setText(activityTitle);
        }
    }

    /**
     * The vehicle, environment, safety and HR bars differ only in layout. Each back button calls
     * onBackPressed, so the report-flow block, drawer closing and manager-report confirmation
     * apply just as for the hardware key.
     */
    @Override
    public void displayVehicleActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_vehicle);

        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    @Override
    public void displayEnvironmentActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_environment);

        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    @Override
    public void displaySafetyActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_safety);

        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    @Override
    public void displayHRActionbar() {
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_hr);

        LinearLayout back = (LinearLayout) findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
    }

    /**
     * Explains a denied permission with a single accept button that only dismisses the dialog. The
     * dialog is stored in the shared alert field.
     */
    @Override
    public void displayPermissionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(this.getString(R.string.PermissionMessage))
                .setNegativeButton(this.getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        alert = builder.create();
        alert.show();
    }

    // the result of the call is ignored
    private void UpdateEula(boolean isAccepted) {
        ServerManager.getInstance().updateEula(isAccepted, new HttpCallback() {

            @Override
            public void callback(int responseCode, String responseMessage,
                                 String data) {
            }
        });

    }

    /**
     * Builds an ACTION_SEND email without starting it. The recipient is wrapped in a one-element
     * array because EXTRA_EMAIL expects String[], and the message/rfc822 type narrows the chooser
     * to email apps. cc is put as a plain String.
     */
    private Intent newEmailIntent(Context context, String address, String subject,
                                  String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Returns a listener that calls onFragmentResume on the fragment occupying the container on
     * every back-stack change, so a screen revealed by popping can refresh itself. That fragment
     * must be a BaseFragment, and the listener acts only once registered with a FragmentManager.
     */
    private OnBackStackChangedListener getListener() {
        OnBackStackChangedListener result = new OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {

                    BaseFragment currFrag = (BaseFragment) manager
                            .findFragmentById(R.id.container);

                    currFrag.onFragmentResume();
                }
            }
        };

        return result;
    }

    /**
     * Sets the tracker's screen name and sends a screen-view hit. The name stays on the tracker
     * for later hits, and mTracker must already be assigned, as onCreate does before the first
     * screen opens.
     */
    private void sendScreenName(String screenName) {
        CustomLogger.log(TAG, "Setting screen name: " + screenName);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Passes window focus changes to the current tagged fragment when it implements
     * FocusChangedListenerFragment. For other fragments, or none, the failure is swallowed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            FocusChangedListenerFragment fragment = (FocusChangedListenerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            fragment.onFocusChanged(hasFocus);
        } catch (Exception e) {
        }
    }

    /**
     * Left empty; camera permission is requested inside createCapturePhotoSelector instead.
     */
    @Override
    public void requestCameraPermission() {

    }

    /**
     * Left empty; titles go through the action bar methods such as displayReportActionbar and
     * changeActionbarTitleIfPossible.
     */
    @Override
    public void setHeaderTitle(String title) {

    }

    /**
     * Maps list positions 0 to 4 to personal details, My Car, questions and answers, share and
     * contact, closing the drawer after each; any other position is ignored. Unlike the My Car
     * drawer row, position 1 does not check mMyCarEnable.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    displayFragment(Constants.FragmentTypes.PERSONAL_DETAILS);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 1:
                    displayFragment(Constants.FragmentTypes.MY_CAR);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 2:
                    displayFragment(Constants.FragmentTypes.QUESTION_AND_ANSWER);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 3:
                    share();
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
                case 4:
                    displayFragment(Constants.FragmentTypes.CONTACT);
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    break;
            }
        }
    }



}

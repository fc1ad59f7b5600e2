package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.CrashFlowBaseFragment;
import com.talvitix.chevrolet.fragments.crashreport.CallHelpFragment;
import com.talvitix.chevrolet.fragments.crashreport.CarDamageFragment;
import com.talvitix.chevrolet.fragments.crashreport.CasualtyFragment;
import com.talvitix.chevrolet.fragments.crashreport.MyDetailsFragment;
import com.talvitix.chevrolet.fragments.crashreport.RealTimeFragment;
import com.talvitix.chevrolet.fragments.crashreport.ThirdPartyFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;

import java.io.File;

/**
 * Hosts the accident report steps in R.id.container, keyed by Constants.CrashFragmentTypes. It opens
 * on the accident report (third party, my details, casualties and witnesses, car damage); its first
 * step also offers the real-time report and the call for help. Next asks the step's shouldProceed(),
 * back asks its back(); the last step of a report sends it with ServerManager.sendCrashReport and
 * the activity ends with RESULT_OK.
 */
public class CrashReportActivity extends AppCompatActivity {

    public static String FRAGMENT_TAG = "fragment";

    public static final int THIRD_PARTY_ACCIDENT_MODE = 1;
    public static final int DAMAGE_ACCIDENT_MODE = 2;

    private static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;
    // CallHelpFragment asks for CALL_PHONE with this code
    private static final int HELP_PHONE_CALL_PERMISSION_REQUEST = 60;

    // no step follows: Next sends the report
    private static final int SEND_REPORT = -1;

    int currentFragment;
    int mAccidentMode = THIRD_PARTY_ACCIDENT_MODE;
    int mIndicator;
    private int mPhotoType;
    boolean savedStateCalled;
    ProgressDialog mProgressDialog;

    LinearLayout crashSelectLinearLayout;
    TextView titleTextView;
    TextView nextTextView;
    LinearLayout indicatorLinearLayout;
    ImageView[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_report);
        savedStateCalled = false;

        initActionbar();

        crashSelectLinearLayout = (LinearLayout) findViewById(R.id.crashSelectLinearLayout);
        findViewById(R.id.realTimeRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.CrashFragmentTypes.REAL_TIME);
            }
        });
        findViewById(R.id.callHelpRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.CrashFragmentTypes.CASUALTY_HELP);
            }
        });

        // after a recreation the fragment manager has put the step back itself
        if (savedInstanceState == null) {
            displayFragment(Constants.CrashFragmentTypes.THIRD_PARTY);
        } else {
            currentFragment = savedInstanceState.getInt("lastFragment", Constants.CrashFragmentTypes.THIRD_PARTY);
            mIndicator = savedInstanceState.getInt("indicator", 0);
            crashSelectLinearLayout.setVisibility(currentFragment == Constants.CrashFragmentTypes.THIRD_PARTY ? View.VISIBLE : View.GONE);
            refreshActionbar(currentFragment);
            setActionIndicator(mIndicator);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        savedStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateCalled = true;
        outState.putInt("lastFragment", currentFragment);
        outState.putInt("indicator", mIndicator);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideDialog();
    }

    /**
     * The action bar: a title with the step indicator, previous (back) and next.
     */
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        View view = LayoutInflater.from(this).inflate(R.layout.crash_actionbar, null, false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleTextView = (TextView) view.findViewById(R.id.title);
        nextTextView = (TextView) view.findViewById(R.id.next);
        indicatorLinearLayout = (LinearLayout) view.findViewById(R.id.indicatorLinearLayout);
        indicators = new ImageView[]{
                (ImageView) view.findViewById(R.id.indicator1),
                (ImageView) view.findViewById(R.id.indicator2),
                (ImageView) view.findViewById(R.id.indicator3),
                (ImageView) view.findViewById(R.id.indicator4)
        };

        view.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * Shows the step of the given Constants.CrashFragmentTypes value; the choice of the real-time
     * report and the call for help shows under the first step only.
     */
    public void displayFragment(int fragmentType) {
        // a commit after onSaveInstanceState would throw
        if (savedStateCalled) {
            return;
        }

        Fragment fragment;

        switch (fragmentType) {
            case Constants.CrashFragmentTypes.THIRD_PARTY:
                fragment = new ThirdPartyFragment();
                break;
            case Constants.CrashFragmentTypes.MY_DETAILS:
                fragment = new MyDetailsFragment();
                break;
            case Constants.CrashFragmentTypes.CASUALTY_INFO:
                fragment = new CasualtyFragment();
                break;
            case Constants.CrashFragmentTypes.CAR_DAMAGE:
                fragment = new CarDamageFragment();
                break;
            case Constants.CrashFragmentTypes.REAL_TIME:
                fragment = new RealTimeFragment();
                break;
            case Constants.CrashFragmentTypes.CASUALTY_HELP:
                fragment = new CallHelpFragment();
                break;
            default:
                return;
        }

        currentFragment = fragmentType;
        crashSelectLinearLayout.setVisibility(fragmentType == Constants.CrashFragmentTypes.THIRD_PARTY ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, FRAGMENT_TAG).commit();
    }

    /**
     * The step after the given one in its report, SEND_REPORT after the last one, or 0 when the
     * step has no next (the call for help).
     */
    private int getNextStep(int fragmentType) {
        switch (fragmentType) {
            case Constants.CrashFragmentTypes.THIRD_PARTY:
                return Constants.CrashFragmentTypes.MY_DETAILS;
            case Constants.CrashFragmentTypes.MY_DETAILS:
                return Constants.CrashFragmentTypes.CASUALTY_INFO;
            case Constants.CrashFragmentTypes.CASUALTY_INFO:
                return Constants.CrashFragmentTypes.CAR_DAMAGE;
            case Constants.CrashFragmentTypes.CAR_DAMAGE:
            case Constants.CrashFragmentTypes.REAL_TIME:
                return SEND_REPORT;
            default:
                return 0;
        }
    }

    /**
     * The step before the given one in the report, or 0 when there is none (the activity ends).
     */
    private int getPreviousStep(int fragmentType) {
        switch (fragmentType) {
            case Constants.CrashFragmentTypes.MY_DETAILS:
                return Constants.CrashFragmentTypes.THIRD_PARTY;
            case Constants.CrashFragmentTypes.CASUALTY_INFO:
                return Constants.CrashFragmentTypes.MY_DETAILS;
            case Constants.CrashFragmentTypes.CAR_DAMAGE:
                return Constants.CrashFragmentTypes.CASUALTY_INFO;
            default:
                return 0;
        }
    }

    private CrashFlowBaseFragment getCurrentStep() {
        return (CrashFlowBaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * Next: the step saves its entries in shouldProceed(); a step that refuses says why, otherwise
     * the next step is shown or, after the last one, the report is sent.
     */
    private void next() {
        CrashFlowBaseFragment step = getCurrentStep();
        if (step == null) {
            return;
        }
        hideSoftKeyboard(findViewById(R.id.container));

        if (!step.shouldProceed()) {
            showAlertDialog(getString(R.string.crash_missing_details));
            return;
        }

        int nextStep = getNextStep(currentFragment);
        if (nextStep == SEND_REPORT) {
            sendReport();
        } else if (nextStep != 0) {
            displayFragment(nextStep);
        }
    }

    /**
     * Back asks the step first. True: the flow goes to the previous step, unless the step moved
     * itself (MyDetailsFragment shows the third party); from the first step back leaves the
     * activity. False (the real-time report, the call for help): the report's first step is shown.
     */
    @Override
    public void onBackPressed() {
        CrashFlowBaseFragment step = getCurrentStep();
        int fragmentType = currentFragment;

        if (step == null || !step.back()) {
            displayFragment(Constants.CrashFragmentTypes.THIRD_PARTY);
        } else if (currentFragment == fragmentType) {
            if (getPreviousStep(fragmentType) == 0) {
                finish();
            } else {
                displayFragment(getPreviousStep(fragmentType));
            }
        }
    }

    /**
     * Sends the report that CrashReportManager holds, with the photos of ImageManager. On success
     * the report and its photos are cleared and the caller gets RESULT_OK.
     */
    private void sendReport() {
        showProgressDialog();
        ServerManager.getInstance().sendCrashReport(new HttpCallback() {
            @Override
            public void callback(int code, String message, String data) {
                hideDialog();
                if (code == Constants.ServerCodes.SUCCESS) {
                    CrashReportManager.getInstance().clearData();
                    ImageManager imageManager = ImageManager.getInstance();
                    for (int type = Constants.ImageTypes.Accident_Place_1; type <= Constants.ImageTypes.Signature; ++type) {
                        imageManager.remove(type);
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (message != null && message.length() > 0) {
                    showAlertDialog(message);
                } else {
                    showAlertDialog(getString(R.string.general_error));
                }
            }
        });
    }

    /**
     * Sets the action bar for the step the activity shows: the default title (a step may set its
     * own with setHeaderTitle), next hidden where the step has none and labelled send on the last
     * step of a report, the step indicator only in the accident report. The steps pass their own
     * numbering, so the activity goes by the step it displayed.
     */
    public void refreshActionbar(int step) {
        int nextStep = getNextStep(currentFragment);

        titleTextView.setText(R.string.crash_report);
        nextTextView.setVisibility(nextStep == 0 ? View.INVISIBLE : View.VISIBLE);
        nextTextView.setText(nextStep == SEND_REPORT ? R.string.crash_send : R.string.next);
        indicatorLinearLayout.setVisibility(currentFragment >= Constants.CrashFragmentTypes.THIRD_PARTY
                && currentFragment <= Constants.CrashFragmentTypes.CAR_DAMAGE ? View.VISIBLE : View.GONE);
    }

    /**
     * Lights the first indicator dots, up to the given step of the report.
     */
    public void setActionIndicator(int indicator) {
        mIndicator = indicator;
        for (int i = 0; i < indicators.length; ++i) {
            indicators[i].setImageResource(i < indicator ? R.drawable.ic_indicator_dot_on : R.drawable.ic_indicator_dot);
        }
    }

    public void setHeaderTitle(String title) {
        titleTextView.setText(title);
    }

    public int getAccidentMode() {
        return mAccidentMode;
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the camera / gallery / remove chooser for the given Constants.ImageTypes slot, after
     * the camera and storage permissions are granted.
     */
    public void createCapturePhotoSelector(int imageType) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mPhotoType = imageType;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_STORAGE_PERMISSION_REQUEST);
            return;
        }

        chooseAction(imageType);
    }

    private void chooseAction(final int type) {
        final ImageManager imageManager = ImageManager.getInstance();
        CharSequence[] items;

        // remove is offered only when the slot holds a photo
        if (imageManager.getImageByType(type) != null) {
            items = new CharSequence[]{getString(R.string.cameraIntent),
                    getString(R.string.galleryIntent), getString(R.string.remove_picture)};
        } else {
            items = new CharSequence[]{getString(R.string.cameraIntent),
                    getString(R.string.galleryIntent)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photoIntentChooser);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: { // camera: it writes to the file the slot was reserved with
                        String path = imageManager.addNewImage(type, System.currentTimeMillis());
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                        startActivityForResult(cameraIntent, Constants.CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                        break;
                    }
                    case 1: { // gallery
                        imageManager.addNewImage(type);
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, Constants.AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                        break;
                    }
                    case 2: { // remove
                        imageManager.remove(type);
                        CrashFlowBaseFragment step = getCurrentStep();
                        if (step != null) {
                            step.refreshImages();
                        }
                        break;
                    }
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImageManager manager = ImageManager.getInstance();

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE:
                    manager.enableImage();
                    break;
                case Constants.AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE:
                    manager.enableImage(data.getData());
                    break;
                default:
                    return;
            }
            CrashFlowBaseFragment step = getCurrentStep();
            if (step != null) {
                step.refreshImages();
            }
        } else {
            // drops the slot reserved before the camera or gallery opened
            manager.removeLastImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_STORAGE_PERMISSION_REQUEST:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    chooseAction(mPhotoType);
                }
                break;
            case HELP_PHONE_CALL_PERMISSION_REQUEST:
                // the call for help repeats the call it asked the permission for
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionInterface permissionInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    permissionInterface.onRequestCallPermissions();
                }
                break;
        }
    }

    private void showProgressDialog() {
        hideDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            CustomLogger.log("showProgressDialog exception = " + e.getMessage());
        }
    }

    private void hideDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }
}

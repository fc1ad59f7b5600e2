/*
 * Hosts a two-screen connection flow in one container, opening on the login fragment and swapping
 * to the SMS verification fragment when a child fragment asks for it through displayFragment.
 * Child fragments reach the host through the NewAccountFragmentInterface it implements. Through it
 * they request screen changes, loading and error dialogs, next/previous button visibility and the
 * last location held by the application object. Back presses and permission grants go to whichever
 * fragment is registered under FRAGMENT_TAG. The savedStateCalled flag, set in onSaveInstanceState
 * and cleared in onResume, keeps fragment transactions from being committed after state has been
 * saved.
 */
package com.talvitix.chevrolet.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.fragments.ituran.IturanLoginFragment;
import com.talvitix.chevrolet.fragments.ituran.IturanSMSVerificationFragment;
import com.talvitix.chevrolet.interfaces.NewAccountFragmentInterface;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.interfaces.SelectedInterface;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DialogHelper;

import java.util.Calendar;

public class IturanConnectActivity extends AppCompatActivity implements NewAccountFragmentInterface {
    private static final String TAG = IturanConnectActivity.class.getSimpleName();

    /**
     * Every fragment is added under this one tag, so findFragmentByTag with it returns the
     * fragment last put in the container; onBackPressed and onRequestPermissionsResult both depend
     * on that.
     */
    public static String FRAGMENT_TAG = "fragment";

    /**
     * Request code checked in onRequestPermissionsResult; a grant under this code is forwarded to
     * the current fragment as a PermissionInterface.
     */
    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;

    RelativeLayout backRelativeLayout;
    RelativeLayout nextRelativeLayout;
    TextView titleTextView;

    Context context;
    /**
     * Id of the last screen requested through displayFragment, recorded before the switch, so it
     * is set even when no case matches.
     */
    int currentFragment;
    ProgressDialog mProgressDialog;

    /**
     * True from onSaveInstanceState until the next onResume; while set, displayFragment returns
     * early, because committing a transaction after state is saved throws IllegalStateException in
     * the support FragmentManager.
     */
    boolean savedStateCalled;
    CarLeasingApplication app;
    boolean mIsManageDriver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ituran_connect);
        this.context = this;
        app = (CarLeasingApplication) getApplication();

        // Binds DialogHelper to this activity so that displayErrorDialog can later use its shared
        // instance.
        DialogHelper.init(this);
        savedStateCalled = false;

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);

        nextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
        titleTextView = (TextView) findViewById(R.id.titleTextView);

        // Each onCreate, including one after the activity is recreated, replaces the container
        // with a fresh login fragment.
        displayFragment(Constants.FragmentTypes.ITURAN_LOGIN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateCalled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        savedStateCalled = false;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void displayFragment(int fragmentId) {
        // Requests made while the flag is set are dropped, not queued: a screen asked for after
        // state was saved never appears.
        if (savedStateCalled) {
            return;
        }

        FragmentManager fragmentManager;
        FragmentTransaction transaction;

        currentFragment = fragmentId;

        // 72: Ituran login screen, 73: Ituran SMS verification screen
        switch (fragmentId) {
            case Constants.FragmentTypes.ITURAN_LOGIN:
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                // replace keeps a single fragment in the container and addToBackStack records the
                // swap; the back key itself is first offered to the fragment's back() in
                // onBackPressed.
                transaction.replace(R.id.container, new IturanLoginFragment(), FRAGMENT_TAG).addToBackStack(null).commit();
                sendScreenName(IturanLoginFragment.class.getSimpleName());
                break;
            case Constants.FragmentTypes.ITURAN_SMS_VERIFICATION:
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, new IturanSMSVerificationFragment(), FRAGMENT_TAG).addToBackStack(null).commit();
                sendScreenName(IturanSMSVerificationFragment.class.getSimpleName());
                break;
        }
    }

    @Override
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard unconditionally; the window token of v selects which window's
        // input is closed.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void displayServiceActionbar() {

    }

    @Override
    public void displayEnvironmentActionbar() {

    }

    @Override
    public void displayHRActionbar() {

    }

    @Override
    public void displaySafetyActionbar() {

    }

    @Override
    public void displayNormalActionbar() {

    }

    @Override
    public void displayReportActionbar(int titleResId) {

    }

    @Override
    public void displayVehicleActionbar() {

    }

    @Override
    public void displayFragment(int fragmentId, Bundle data) {

    }

    @Override
    public void LaunchNextActivity(Bundle data) {
    }

    @Override
    public void UpdateSideMenu() {
    }

    /**
     * Offers the back key to the current fragment first, and back() returning false finishes the
     * activity. If no fragment is under FRAGMENT_TAG or it is not a BaseFragment, the null
     * dereference or failed cast is caught and the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        try {
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            boolean is_fragment_pop = baseFragment.back();

            if (!is_fragment_pop) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PHONE_CALL_PERMISSION_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The cast assumes the current fragment implements PermissionInterface; a
                    // denial or an empty result array does nothing.
                    PermissionInterface phoneCallInterface = (PermissionInterface) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    phoneCallInterface.onRequestCallPermissions();
                }
                break;
        }
    }

    @Override
    public Location getCurrentLocationLatLong() {
        // Location comes from the shared CarLeasingApplication, so it is whatever the application
        // last stored.
        return app.getLastLocationLatLong();
    }

    @Override
    public Address getCurrentAddress() {
        return app.getLastLocation();
    }

    @Override
    public void changeAddressEnabled(boolean enable) {

    }

    @Override
    public boolean hasGpsEnabled() {
        // Reported as always on, so callers consulting this screen never take a no-GPS branch.
        return true;
    }

    @Override
    public void checkAndDisplayNoGPSDialog() {

    }

    @Override
    public void changeActionbarTitleIfPossible(String title) {
        // Looks up R.id.title on every call; a layout without that view leaves the title unchanged
        // instead of failing.
        TextView textView = (TextView) findViewById(R.id.title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    @Override
    public void displayDialog(int dialogId) {

        // dialogId is ignored: every request shows the same non-cancellable loading dialog.
        showProgressDialog();
    }

    private void showProgressDialog() {
        // Dismissing the previous dialog first keeps at most one loading dialog open, since
        // reassigning the field would otherwise lose the reference to the old one.
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // show() can throw if the window is no longer valid; the exception is logged and the
        // dialog simply stays hidden.
        try {
            mProgressDialog.show();
        } catch (Exception ex) {
            CustomLogger.log("showProgressDialog exception = " + ex.getMessage());
        }
    }

    @Override
    public void hideDialog() {
        hideProgressDialog();
    }

    private void hideProgressDialog() {
        // The field is not cleared afterwards, so a later call dismisses the same dialog again,
        // which Dialog.dismiss tolerates.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void displayErrorDialog() {
        DialogHelper.getInstance().showAlertDialog(R.string.general_error);
    }

    @Override
    public void displayErrorDialog(String msg) {
        DialogHelper.getInstance().showAlertDialog(msg);
    }

    @Override
    public boolean isSendingReport() {
        return false;
    }

    @Override
    public void enableMyCar(boolean enabled) {

    }

    @Override
    public void setActionIndicator(int iconId) {

    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public void showNext(boolean enable) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so other views do not
        // shift when it is toggled.
        View next = findViewById(R.id.next);
        if (enable) {
            next.setVisibility(View.VISIBLE);
        } else {
            next.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showPrevious(boolean enable) {
        // Same rule as showNext: hiding keeps the layout space reserved.
        View previous = findViewById(R.id.previous);
        if (enable) {
            previous.setVisibility(View.VISIBLE);
        } else {
            previous.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void createCapturePhotoSelector(int purpose) {
    }

    @Override
    public void createCapturePhotoSelectorForManagerReportEntry(long entryId, int positionInEntry) {
    }

    @Override
    public void requestCameraPermission() {
    }

    @Override
    public void displayMultiSelectList(SelectedInterface selectedInterface) {
    }

    @Override
    public void showManagerReportActionbar() {

    }

    @Override
    public void addEventsToCalendar(Calendar driversLicense, Calendar carLicense, Calendar insurance){

    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void hideSave(){

    }
    @Override
    public void showSave(){

    }

    @Override
    public void openDrawer(){

    }
    private void sendScreenName(String name) {
    }

}

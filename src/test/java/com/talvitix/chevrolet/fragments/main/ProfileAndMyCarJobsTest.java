/*
 * Covers the profile and My Car screens, all on one MainActivity built after sign-in. Camera and
 * storage permissions are granted first, so picking a photo raises no prompt. Helpers open a
 * screen by id, read a text view, and type into a field then blur it, since the screens save on
 * focus loss. Other helpers answer the gallery pick with a copied image file and read the user and
 * car records back from the backend replacement. Most checks wait on the backend record changing,
 * since saves are answered asynchronously. drainTwice runs after each test and flushes one more
 * round of background work and main-looper messages.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.IturanPreviewActivity;
import com.talvitix.chevrolet.activities.LoginActivity;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.MySpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import backend.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile and My Car, shown through MainActivity against the backend replacement, signed in as the
 * seed's first user (owner of car 101, which the seed's third user waits to drive).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndMyCarJobsTest extends JobTest {

    /**
     * Shared by the tests and helpers, and rebuilt in signIn before each test.
     */
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        signIn("0501234567", "1234567");
        // Both permissions are granted before MainActivity is built, so the photo slots can go
        // straight to the picker.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An answer may ask again (UpdateSideMenu): one more drain before JobTest's. */
    @After
    public void drainTwice() throws Exception {
        // An empty AsyncTask is waited on for up to ten seconds. Since execute uses the serial
        // executor, it completes only after tasks queued ahead of it have run; a timeout throws
        // and fails the test.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        // The idle then delivers results those tasks posted to the main thread, including a call
        // that such an answer may start in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(int id) {
        // Screen ids go straight to displayFragment; the idle lets the transaction and the
        // fragment's first layout finish before views are looked up.
        activity.displayFragment(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Types into the field and leaves it, as the screens save on focus loss. */
    private void type(int id, String text) {
        EditText field = view(activity, id);
        // Focus is taken before the text is set, so clearing it afterwards is a real focus change
        // that the field's listener sees.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo slot, picks the gallery and answers it with a photo file. */
    private void pickPhoto(int id) throws Exception {
        click(activity, id);
        // Item 1 of the photo dialog is the gallery entry, whose started activity is answered
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = File.createTempFile("photo", ".jpg");
        // A bundled PNG is copied to a temp file ending in .jpg, and the result intent points to
        // it with a file Uri.
        Files.copy(getClass().getResourceAsStream("/images/car.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // receiveResult answers the activity the gallery entry started, with RESULT_OK, so the
        // screen handles it as a picked photo.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject user() {
        // The user's editable fields sit in the vwUserDetail object of the backend record found by
        // phone.
        return server.getBackend().userByPhone("0501234567").getAsJsonObject("vwUserDetail");
    }

    private String car(String member) {
        JsonObject car = server.getBackend().car("101");
        // A member that is absent reads as null, so a member the save never wrote can be asserted
        // null.
        return car.has(member) ? car.get(member).getAsString() : null;
    }

    @Test
    public void profileIsSavedWithLicenceTypesAndPhoto() throws Exception {
        // Setting first_launch to false takes the profile out of first-run mode, unlike
        // firstRunProfileHasNoBackAndEndsOnHome.
        SharedData.getInstance().setPrefBoolean("first_launch", false);
        show(1);
        show(2);
        assertEquals("יוסי", text(R.id.first_name));
        assertEquals("12.4.1985", text(R.id.date_of_birth));
        type(R.id.email_name, "yossi@");
        // An email without a domain stops the save: it produces a bad_email toast and no
        // UpdatePersonalDetailsWithImage call reaches the backend.
        click(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        assertNull(server.getBackend().lastCall("UpdatePersonalDetailsWithImage"));

        type(R.id.first_name, "יוסף");
        type(R.id.email_name, "yosef@example.com");
        click(activity, R.id.driver_license_type);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.list1);
        // The checkbox on row 4 is ticked, and save writes the chosen types as B C1 with a
        // trailing space, each type followed by one.
        list.getAdapter().getView(4, null, list).findViewById(R.id.checkBox).performClick();
        types.findViewById(R.id.save).performClick();
        assertEquals("B C1 ", text(R.id.driver_license_type));
        click(activity, R.id.car_license_expire_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 5 is June: the field reads 30.6.2027 and the car
        // stores 2027-06-30T00:00:00.
        picker.updateDate(2027, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.6.2027", text(R.id.car_license_expire_date));
        pickPhoto(R.id.imageRelativeLayout);
        click(activity, R.id.nextButton);

        // The save ends on VehicleFragment, and the wait also needs the user's image path, which
        // arrives with the upload's answer.
        waitFor(() -> top(activity) instanceof VehicleFragment && UserManager.getExistingUser().userImage != null);
        assertEquals(activity.getString(R.string.your_details_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("יוסף", user().get("firstName").getAsString());
        assertEquals("B C1 ", user().get("DriverLicenseType").getAsString());
        assertEquals(user().get("userImage").getAsString(), UserManager.getExistingUser().userImage);
        assertTrue(UserManager.getExistingUser().userImage.endsWith("UserImage.jpg"));
        assertEquals("2027-06-30T00:00:00", car("licenseExpirationDate"));
    }

    @Test
    public void firstRunProfileHasNoBackAndEndsOnHome() throws Exception {
        // Here first_launch is not set to false, so back is invisible, and next leads home and
        // sets the flag to false.
        show(2);
        assertEquals(View.INVISIBLE, view(activity, R.id.backButton).getVisibility());
        click(activity, R.id.nextButton);
        waitFor(() -> top(activity) instanceof VehicleFragment);
        assertFalse(SharedData.getInstance().getPrefBoolean("first_launch", true));
    }

    @Test
    public void myCarShowsTheDefaultCarAndSavesItsDetails() throws Exception {
        show(17);
        assertEquals("טראקס", text(R.id.modelHeaderTextView));
        assertEquals("1234567", text(R.id.licenseNumHeaderTextView));
        assertEquals("15000 " + activity.getString(R.string.km), text(R.id.treatmentIntervalTextView));
        MySpinner garages = view(activity, R.id.garageSpinner);
        click(activity, R.id.myGarageRelativeLayout);
        // The garage row is tapped, then the spinner's second entry is selected directly.
        garages.setSelection(1);
        assertEquals("מוסך הדרום", text(R.id.myGarageTextView));
        // Choosing that entry stores garage id 902 on the car, while the separate show member
        // stays absent.
        waitFor(() -> "902".equals(car("serviceProviderBrandTireShopGarage")));
        assertNull(car("serviceProviderBrandTireShopShow"));
        // The same entry is selected again, and a second UpdateCarDetails must still go out; the
        // wait compares Call objects by reference.
        Call sent = server.getBackend().lastCall("UpdateCarDetails");
        garages.setSelection(1);
        waitFor(() -> server.getBackend().lastCall("UpdateCarDetails") != sent);

        type(R.id.insuranceCompanyEditText, "הפניקס");
        waitFor(() -> "הפניקס".equals(car("InsuranceCompany")));
        click(activity, R.id.policyExpireDateRelativeLayout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the car stores 2027-01-31T00:00:00.
        picker.updateDate(2027, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2027-01-31T00:00:00".equals(car("InsuranceExpirationDate")));
        type(R.id.serviceCodeEditText, "4321");
        // The service code is saved on the user record, not on the car.
        waitFor(() -> user().has("codeService") && "4321".equals(user().get("codeService").getAsString()));

        // typed, then the save button touched: the field loses its focus to the button and is saved
        EditText policy = view(activity, R.id.policyNumberEditText);
        policy.requestFocus();
        policy.setText("POL-1");
        View save = view(activity, R.id.nextButton);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart are dispatched at point 1,1 inside the button instead of a
        // performClick, so focus leaves the policy field the way it would from a real touch.
        save.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> "POL-1".equals(car("PolicyNumber")));
    }

    @Test
    public void carLicencePhotoIsUploadedViewedAndDeleted() throws Exception {
        show(17);
        pickPhoto(R.id.viewCarLicenseRelativeLayout);
        // The icon switches to v2_icon once the upload has been answered.
        waitFor(() -> activity.getString(R.string.v2_icon).equals(text(R.id.carLicenseFontAwesomeTextView)));
        String url = car("licenceImage");
        assertTrue(url.endsWith("CarlicenceImage.jpg"));
        // A fresh init must report the same URL on the default car, so the image is kept on the
        // car and not only on screen.
        call(() -> ServerManager.getInstance().initCall(callback));
        assertEquals(url, SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().licenceImage);

        click(activity, R.id.viewCarLicenseRelativeLayout);
        // With a photo present, item 0 views it in imageView1, and back returns to MyCarFragment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = view(activity, R.id.imageView1);
        waitFor(() -> image.getDrawable() != null);
        click(activity, R.id.backButton);
        assertTrue(top(activity) instanceof MyCarFragment);

        click(activity, R.id.viewCarLicenseRelativeLayout);
        // Item 1 now deletes the photo: the wait is for licenceImage being emptied, and the icon
        // returns to plus_icon.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "".equals(car("licenceImage")));
        assertEquals(activity.getString(R.string.plus_icon), text(R.id.carLicenseFontAwesomeTextView));
    }

    @Test
    public void carLicenceAnsweredAfterMyCarIsLeftIsKept() throws Exception {
        show(17);
        click(activity, R.id.viewCarLicenseRelativeLayout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = File.createTempFile("photo", ".jpg");
        Files.copy(getClass().getResourceAsStream("/images/car.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // My Car is popped right after drain, and the car must still end up with the uploaded
        // image, so an upload still in progress when the screen is left is not lost.
        drain();
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(car("licenceImage").endsWith("CarlicenceImage.jpg"));
    }

    @Test
    public void documentsAreSharedWithAValidAddressOnly() throws Exception {
        show(17);
        click(activity, R.id.sendRelativeLayout);
        type(R.id.thirdPartyMailEditText, "agent@");
        // Share is refused for an address without a domain: it shows a bad_email toast and makes
        // no ShareDocs call.
        click(activity, R.id.shareTextView);
        assertEquals(activity.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        assertNull(server.getBackend().lastCall("ShareDocs"));

        type(R.id.thirdPartyMailEditText, "agent@insure.example");
        click(activity, R.id.shareTextView);
        // A valid address sends ShareDocs with that email and hides the share panel.
        waitFor(() -> view(activity, R.id.shareDocRelativeLayout).getVisibility() == View.GONE);
        assertEquals("agent@insure.example", server.getBackend().lastCall("ShareDocs").get("email"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void driversBadgeCountsWaitingDriversAndEntriesOpenTheirScreens() throws Exception {
        show(17);
        // The badge counts one driver waiting for the owner's approval, the seed's third user.
        waitFor(() -> view(activity, R.id.manageDriverBadgeRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals("1", text(R.id.manageDriverNumberTextView));
        click(activity, R.id.manageDriverRelativeLayout);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAccountActivity.class.getName(), started.getComponent().getClassName());
        // The manage-drivers entry starts NewAccountActivity with manage_driver set, multimedia
        // carries connect_multimedia, and the advanced-service entry opens the Ituran preview.
        assertTrue(started.getBooleanExtra("manage_driver", false));
        click(activity, R.id.multimediaConnectRelativeLayout);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("connect_multimedia", false));
        click(activity, R.id.advanceServiceConnectRelativeLayout);
        assertEquals(IturanPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPermissionsClearsPreferencesAndSignsOut() throws Exception {
        show(17);
        // The reset goes through options and then a confirmation, after which LoginActivity
        // starts, the activity finishes and the saved init data is gone.
        click(activity, R.id.optionsRelativeLayout);
        click(activity, R.id.resetPermissionsTextView);
        click(activity, R.id.sureResetTextView);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(SharedData.getInstance().getObject("initData", InitResponse.class));
    }

    @Test
    public void carBookAndIndicatorsOpenTheCarsPages() throws Exception {
        show(17);
        // Guide cards are tapped through real touches, not performClick; position 1 opens the car
        // book in carBookWebView.
        tapGuide(1);
        assertEquals("https://app-backend.example/content/trax-book.pdf",
                shadowOf((WebView) view(activity, R.id.carBookWebView)).getLastLoadedUrl());
        click(activity, R.id.backButton);
        tapGuide(2);
        // Position 2 opens the indicators page in the same WebView, titled with indicators_bulbs.
        assertEquals(activity.getString(R.string.indicators_bulbs), text(R.id.titleTextView));
        assertEquals("https://app-backend.example/content/trax-dashboard.html",
                shadowOf((WebView) view(activity, R.id.carBookWebView)).getLastLoadedUrl());
    }

    private void tapGuide(int position) {
        RecyclerView guides = view(activity, R.id.guideRecyclerView);
        // findViewByPosition returns a card only if that adapter position is laid out; otherwise
        // it returns null, and card.getLeft then throws.
        View card = guides.getLayoutManager().findViewByPosition(position);
        // The centre is taken in the RecyclerView's own coordinates, where the touch is
        // dispatched; for example, a card at left 0 with width 200 gives x 100.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point count as a tap, which the card's touch
        // handling turns into opening its page.
        guides.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guides.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

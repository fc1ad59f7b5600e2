/*
 * Drives the add-car and profile parts of the new-account wizard. show() opens a screen by id with
 * a carID argument, type() fills fields, and photo() puts an image file into an ImageManager slot
 * before the screen refreshes. Results are checked on the fragment at the top of the stack, on
 * toasts and dialogs, and on the backend's user, link and car records. Two tests step the activity
 * lifecycle through an ActivityController, to check what taps made while the wizard is in the
 * background do once it is shown again. Every test starts signed in as PHONE.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New-account wizard jobs (car, role, requests, profile and car completion) through
 * NewAccountActivity against the backend replacement, signed in as the seed's second user
 * (מיכל: owner of car 201, licensed driver of 101, a car on order). Car 102 (7654321) is the
 * first user's.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountJobsTest extends JobTest {

    /**
     * The signed-in user's phone, also used to find that user's records on the backend.
     */
    private static final String PHONE = "0527654321";

    @Before
    public void signInAsMichal() throws Exception {
        signIn(PHONE, "2345678");
    }

    /**
     * Launches on add_car and then replaces the screen with the given id; idling runs the fragment
     * transaction, so its views can be found when this returns.
     */
    private static NewAccountActivity show(int id, int carID) {
        NewAccountActivity activity = launch("add_car");
        Bundle args = new Bundle();
        args.putInt("carID", carID);
        activity.displayFragment(id, args);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sets the text directly, which fires the EditText's text watchers but sends no key events.
     */
    private static void type(NewAccountActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** A picked photo in the slot, as NewAccountActivity hands it to the screen after the camera. */
    private static void photo(NewAccountActivity activity, int slot) throws Exception {
        // Asks ImageManager for the file path of a new image in the slot and writes three bytes
        // there whose first is the slot, e.g. {55, 2, 3} for slot 55, so files of different slots
        // differ.
        File file = new File(ImageManager.getInstance().addNewImage(slot, 0));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{(byte) slot, 2, 3});
        // The slot is enabled only after its file exists; the screen on top then redraws its
        // images through ImagesInterface.
        ImageManager.getInstance().enableImage();
        ((ImagesInterface) top(activity)).refreshImages();
    }

    @Test
    public void connectCarLeadsToTheRoleScreenOrEndsForOwnCar() throws Exception {
        // The saved car number preference prefills the connect screen's field, as the assertion
        // below checks.
        SharedData.getInstance().setPrefString("car_number", "76-543-21");
        // Built through a controller rather than launch(), so the lifecycle can be stepped by
        // hand.
        ActivityController<NewAccountActivity> controller = Robolectric.buildActivity(NewAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewAccountActivity.class).putExtra("add_car", true)).setup();
        NewAccountActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof CarConnectFragment);
        assertEquals("76-543-21", ((EditText) view(activity, R.id.carNumberEditText)).getText().toString());
        // A tap that lands as the wizard goes to the background: its answer (in before that of a
        // later request) opens nothing, the tap after the return does.
        controller.pause().stop().saveInstanceState(new Bundle());
        // This tap lands while the activity is stopped and its state is saved.
        click(activity, R.id.addCarRelativeLayout);
        // Running init here gives the background tap's answer time to arrive before the activity
        // comes back.
        call(() -> ServerManager.getInstance().initCall(callback));
        controller.restart().resume();
        assertTrue(top(activity) instanceof CarConnectFragment);
        click(activity, R.id.addCarRelativeLayout);
        waitFor(() -> top(activity) instanceof DriverTypeFragment);
        // Number 7654321 resolves to car 102 on the backend, which is passed on as the role
        // screen's carID.
        assertEquals(102, top(activity).getArguments().getInt("carID"));

        // Connecting a car the user already owns ends the wizard with a success toast, instead of
        // opening the role screen.
        NewAccountActivity own = launch("add_car");
        type(own, R.id.carNumberEditText, "2345678");
        click(own, R.id.addCarRelativeLayout);
        waitFor(own::isFinishing);
        assertEquals(own.getString(R.string.process_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectCarShowsItsErrors() throws Exception {
        NewAccountActivity activity = launch("add_car");
        type(activity, R.id.carNumberEditText, "");
        // The error on an empty number is checked right after the click, with no wait.
        click(activity, R.id.addCarRelativeLayout);
        assertEquals(activity.getString(R.string.missing_valid_car_number),
                ((EditText) view(activity, R.id.carNumberEditText)).getError().toString());
        // A number the backend rejects brings up the error layout instead of a field error.
        type(activity, R.id.carNumberEditText, "1111111");
        click(activity, R.id.addCarRelativeLayout);
        waitFor(() -> view(activity, R.id.RelativeLayoutError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void roleLeadsToItsRequestScreen() {
        NewAccountActivity activity = launch("add_car");
        // Tiles and expected screens pair by index; each round shows screen 57 for car 102 again.
        int[] tiles = {R.id.carOwnerRelativeLayout, R.id.licenseDriverRelativeLayout, R.id.leasingDriverRelativeLayout};
        Class<?>[] screens = {OwnershipTransferFragment.class, LicenseDriverFragment.class, LeasingDriverFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            Bundle args = new Bundle();
            args.putInt("carID", 102);
            activity.displayFragment(57, args);
            shadowOf(Looper.getMainLooper()).idle();
            click(activity, tiles[i]);
            // A tap opens its screen after a delay, so the looper is advanced past it before the
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(screens[i], top(activity).getClass());
            assertEquals(102, top(activity).getArguments().getInt("carID"));
        }
    }

    @Test
    public void roleOpensTheLastTapOnlyWhileTheScreenIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAccountActivity.class).putExtra("add_car", true);
        ActivityController<NewAccountActivity> controller = Robolectric.buildActivity(NewAccountActivity.class, intent).setup();
        NewAccountActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle args = new Bundle();
        args.putInt("carID", 102);
        activity.displayFragment(57, args);
        shadowOf(Looper.getMainLooper()).idle();
        // The back stack depth before the taps; the same depth afterwards shows the repeated taps
        // added no entries.
        int depth = activity.getSupportFragmentManager().getBackStackEntryCount();
        click(activity, R.id.carOwnerRelativeLayout);
        click(activity, R.id.carOwnerRelativeLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Two taps on the owner tile and then one on the licensed-driver tile within the delay;
        // only the last tap's screen opens.
        click(activity, R.id.licenseDriverRelativeLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(LicenseDriverFragment.class, top(activity).getClass());
        assertEquals(depth, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.displayFragment(57, args);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.leasingDriverRelativeLayout);
        // Back pressed right after the tap: the leasing choice does not open, and the earlier
        // licensed-driver screen stays on top.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(LicenseDriverFragment.class, top(activity).getClass());

        // the app sent to the background right after the tap: the choice opens when it is back
        activity.displayFragment(57, args);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.leasingDriverRelativeLayout);
        // Here state is saved after pause and before stop; the delay runs out while stopped, and
        // the choice opens only after start and resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(LeasingDriverFragment.class, top(activity).getClass());
    }

    @Test
    public void ownershipTransferNeedsThePhotoAndRecordsAPendingRequest() throws Exception {
        // Screen 58 for car 102, with every text field filled and the terms approved but no
        // licence photo.
        NewAccountActivity activity = show(58, 102);
        type(activity, R.id.first_name, "מיכל");
        type(activity, R.id.last_name, "לוי");
        type(activity, R.id.idNumberEditText, "234567891");
        type(activity, R.id.email_name, "michal.levi@example.com");
        type(activity, R.id.vinEditText, "KL1SPARKAA7654321");
        click(activity, R.id.eulaApproveTextView);
        click(activity, R.id.sendRequestRelativeLayout);
        assertEquals(activity.getString(R.string.fill_car_license_image), ShadowToast.getTextOfLatestToast());
        photo(activity, 55);
        // A photo added to slot 55 and then removed still counts as missing after the refresh.
        ImageManager.getInstance().remove(55);
        ((ImagesInterface) top(activity)).refreshImages();
        // Reset, so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        click(activity, R.id.sendRequestRelativeLayout);
        assertEquals(activity.getString(R.string.fill_car_license_image), ShadowToast.getTextOfLatestToast());

        photo(activity, 55);
        click(activity, R.id.sendRequestRelativeLayout);
        waitFor(() -> view(activity, R.id.successRelativeLayout).getVisibility() == View.VISIBLE);
        JsonObject link = link(PHONE, "102");
        // The pending request is stored on the user's link to car 102, with type and status both
        // 20.
        assertEquals(20, link.get("userType").getAsInt());
        assertEquals(20, link.get("userStatus").getAsInt());
        // The licence photo is stored as an uploaded file URL under the test server's files/ path.
        assertTrue(link.get("licenceImage").getAsString().startsWith(server.getBaseUrl() + "files/"));
    }

    @Test
    public void licensedDriverRequestWaitsForTheOwner() throws Exception {
        NewAccountActivity activity = show(60, 102);
        type(activity, R.id.privateNameEditText, "מיכל");
        type(activity, R.id.familyNameEditText, "לוי");
        click(activity, R.id.sendRequestRelativeLayout);
        waitFor(() -> view(activity, R.id.successRelativeLayout).getVisibility() == View.VISIBLE);
        // This request stores type 11, with the same status 20 as the ownership request.
        assertEquals(11, link(PHONE, "102").get("userType").getAsInt());
        assertEquals(20, link(PHONE, "102").get("userStatus").getAsInt());
        click(activity, R.id.approveTextView);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leasingDriverIsLinkedAndReachesTheHomeScreen() throws Exception {
        // The VIN is left empty at first, so the send shows the VIN toast while every other field
        // is filled.
        NewAccountActivity activity = show(61, 102);
        type(activity, R.id.first_name, "מיכל");
        type(activity, R.id.last_name, "לוי");
        type(activity, R.id.idNumberEditText, "234567891");
        type(activity, R.id.email_name, "michal.levi@example.com");
        click(activity, R.id.eulaApproveTextView);
        click(activity, R.id.sendRequestRelativeLayout);
        assertEquals(activity.getString(R.string.fill_car_vin), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.vinEditText, "KL1SPARKAA7654321");
        click(activity, R.id.sendRequestRelativeLayout);
        // A linked leasing driver gets no success screen: the wizard finishes and starts
        // MainActivity.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        // The cached init data already holds type 12 for car 102 when the wizard ends.
        assertEquals(12, init.getCarById("102").userType);
    }

    @Test
    public void welcomeIsTheFirstScreenOfAUserWithACarAndLeadsToTheProfile() {
        // Launching with no entry starts on the welcome screen, which greets the user by first
        // name.
        NewAccountActivity activity = launch(null);
        assertTrue(top(activity) instanceof WelcomeNewAccountFragment);
        assertEquals("שלום מיכל,", ((TextView) view(activity, R.id.welcomeNameTextView)).getText().toString());
        // The screens' dialogs go to this activity.
        activity.displayErrorDialog();
        Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's context wraps the activity, so one unwrap compares it to the activity
        // itself.
        assertEquals(activity, ((ContextWrapper) alert.getContext()).getBaseContext());
        // Dismissed so it does not cover the continue tap.
        alert.dismiss();
        click(activity, R.id.continueRelativeLayout);
        assertTrue(top(activity) instanceof UpdateProfileFragment);
    }

    @Test
    public void completeProfileStoresDetailsAndLicencePhotoThenCarDetails() throws Exception {
        // The cached user image is read before the save and must be unchanged afterwards, so the
        // details and licence photo saves leave the profile picture alone.
        String userImage = SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail.userImage;
        assertFalse(userImage.isEmpty());
        NewAccountActivity activity = launch(null);
        // Screen 41, with no arguments.
        activity.displayFragment(41);
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.first_name, "מיכאלה");
        type(activity, R.id.email_name, "michaela@example.com");
        // Slot 50 holds the licence photo sent with the profile.
        photo(activity, 50);
        click(activity, R.id.nextRelativeLayout);
        waitFor(() -> top(activity) instanceof UpdateMyCarFragment);
        JsonObject details = server.getBackend().userByPhone(PHONE).getAsJsonObject("vwUserDetail");
        assertEquals("מיכאלה", details.get("firstName").getAsString());
        assertEquals("michaela@example.com", details.get("Email").getAsString());
        // The licence image can arrive after the screen has moved on, so it is waited for on its
        // own.
        waitFor(() -> details.has("licenceImage"));
        assertEquals(userImage, SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail.userImage);
    }

    @Test
    public void withoutADefaultCarTheProfileGoesHomeAndTheCarDetailsShowTheError() throws Exception {
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        // Clears the default flag on every cached car and stores the data back, so both screens
        // below see no default car.
        for (CarDetail car : init.vwCar) {
            car.defaultCar = false;
        }
        SharedData.getInstance().setObject("initData", init);
        NewAccountActivity activity = launch(null);
        activity.displayFragment(41);
        shadowOf(Looper.getMainLooper()).idle();
        // With no default car, next on the profile goes to MainActivity instead of the car details
        // screen.
        click(activity, R.id.nextRelativeLayout);
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NewAccountActivity car = launch(null);
        car.displayFragment(42);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        click(car, R.id.nextRelativeLayout);
        // On the car screen, the same tap shows an error alert at once and the screen stays on
        // top.
        Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && !(alert instanceof ProgressDialog) && alert.isShowing());
        assertTrue(top(car) instanceof UpdateMyCarFragment);
    }

    @Test
    public void completeCarDetailsStoresTheCarAndItsPhotoThenDrivers() throws Exception {
        NewAccountActivity activity = launch(null);
        // Screen 42, filled with an insurer, a policy number and a photo in slot 49.
        activity.displayFragment(42);
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.insuranceCompanyEditText, "הפניקס");
        type(activity, R.id.policyNumberEditText, "POL-1");
        photo(activity, 49);
        click(activity, R.id.nextRelativeLayout);
        waitFor(() -> top(activity) instanceof AddDriverPreviewFragment);
        JsonObject car = server.getBackend().car("201");
        assertEquals("הפניקס", car.get("InsuranceCompany").getAsString());
        assertEquals("POL-1", car.get("PolicyNumber").getAsString());
        // The car photo uploads after the screen changes; its URL on the backend starts with the
        // server's base URL.
        waitFor(() -> car.has("carImage") && car.get("carImage").getAsString().startsWith(server.getBaseUrl()));
        // This save sets the preference that the new-account flow was seen.
        assertTrue(SharedData.getInstance().getPrefBoolean("is_saw_new_account", false));
        // the photo's upload done, no loading dialog is left over the drivers screen
        waitFor(() -> ImageManager.getInstance().getImageByType(49) == null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void completeCarDetailsShowsTheErrorWhenSavingFails() throws Exception {
        NewAccountActivity activity = launch(null);
        activity.displayFragment(42);
        shadowOf(Looper.getMainLooper()).idle();
        // The car was taken off the user meanwhile: the backend refuses the save.
        server.getBackend().userByPhone(PHONE).getAsJsonArray("cars").remove(link(PHONE, "201"));
        ShadowAlertDialog.reset();
        click(activity, R.id.nextRelativeLayout);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The backend's message is shown in the alert as it is.
        assertEquals("הרכב אינו משויך למשתמש", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No progress dialog is left showing over the car screen after the failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertTrue(top(activity) instanceof UpdateMyCarFragment);
    }
}

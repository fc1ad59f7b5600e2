package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.LoginActivity;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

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
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile and My Car, shown through MainActivity against the backend replacement, signed in as the
 * seed's first user (owner of car 101, which the seed's third user waits to drive).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndMyCarJobsTest {

    private BackendServer server;
    private int code;
    private final HttpCallback callback = (c, message, data) -> code = c;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("backend.url", server.getBaseUrl());
        SharedData.getInstance().setPrefString("device_id", "device-1");
        call(() -> ServerManager.getInstance().login("0501234567", "1234567", "device-1", callback));
        String sms = server.getBackend().smsCode("0501234567");
        call(() -> ServerManager.getInstance().sms_verification("", "0501234567", "", "device-1", sms, "1", callback));
        call(() -> ServerManager.getInstance().initCall(callback));
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("backend.url");
    }

    private void call(Runnable request) throws Exception {
        code = 0;
        request.run();
        waitFor(() -> code == 100);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private void show(int id) {
        activity.displayFragment(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the field and leaves it, as the screens save on focus loss. */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo slot, picks the gallery and answers it with a photo file. */
    private void pickPhoto(int id) throws Exception {
        click(id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject user() {
        return server.getBackend().userByPhone("0501234567").getAsJsonObject("vwUserDetail");
    }

    private String car(String member) {
        JsonObject car = server.getBackend().car("101");
        return car.has(member) ? car.get(member).getAsString() : null;
    }

    @Test
    public void profileIsSavedWithLicenceTypesAndPhoto() throws Exception {
        SharedData.getInstance().setPrefBoolean("first_launch", false);
        show(1);
        show(2);
        assertEquals("יוסי", text(R.id.first_name));
        assertEquals("12.4.1985", text(R.id.date_of_birth));
        type(R.id.email_name, "yossi@");
        click(R.id.nextButton);
        assertEquals(activity.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        assertNull(server.getBackend().lastCall("UpdatePersonalDetailsWithImage"));

        type(R.id.first_name, "יוסף");
        type(R.id.email_name, "yosef@example.com");
        click(R.id.driver_license_type);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.list1);
        list.getAdapter().getView(4, null, list).findViewById(R.id.checkBox).performClick();
        types.findViewById(R.id.save).performClick();
        assertEquals("B C1 ", text(R.id.driver_license_type));
        pickPhoto(R.id.imageRelativeLayout);
        click(R.id.nextButton);

        waitFor(() -> top() instanceof VehicleFragment && UserManager.getExistingUser().userImage != null);
        assertEquals(activity.getString(R.string.your_details_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("יוסף", user().get("firstName").getAsString());
        assertEquals("B C1 ", user().get("DriverLicenseType").getAsString());
        assertEquals(user().get("userImage").getAsString(), UserManager.getExistingUser().userImage);
        assertTrue(UserManager.getExistingUser().userImage.endsWith("UserImage.jpg"));
    }

    @Test
    public void firstRunProfileHasNoBackAndEndsOnHome() throws Exception {
        show(2);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backButton).getVisibility());
        click(R.id.nextButton);
        waitFor(() -> top() instanceof VehicleFragment);
        assertEquals(false, SharedData.getInstance().getPrefBoolean("first_launch", true));
    }
}

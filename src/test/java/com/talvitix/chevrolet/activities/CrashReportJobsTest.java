/*
 * Drives CrashReportActivity through its accident-report flows under Robolectric against the
 * backend replacement, then reads back the ticket the backend stored to check what was sent. The
 * @Before signs in as the first seed user and grants camera and storage before any activity is
 * built. Each test then taps and types through the report's fragments with helpers that run the
 * main looper after every tap, and answers gallery picks with small temp files. sent() waits for
 * the activity to finish and returns the newest ticket. Photos are checked by downloading the URL
 * the ticket holds for each slot and comparing bytes.
 */
package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.crashreport.CallHelpFragment;
import com.talvitix.chevrolet.fragments.crashreport.CarDamageFragment;
import com.talvitix.chevrolet.fragments.crashreport.CasualtyFragment;
import com.talvitix.chevrolet.fragments.crashreport.MyDetailsFragment;
import com.talvitix.chevrolet.fragments.crashreport.ThirdPartyFragment;
import com.talvitix.chevrolet.fragments.main.KilometerFragment;
import com.talvitix.chevrolet.managers.CrashReportManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accident report jobs in CrashReportActivity against the backend replacement, signed in as the
 * seed's first user (default car 101).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobsTest extends JobTest {

    /**
     * The activity under test, which every helper reads its views from; reassign it after a
     * recreate or the helpers keep reading the old instance.
     */
    private CrashReportActivity crash;

    @Before
    public void signInAndGrant() throws Exception {
        signIn("0501234567", "1234567");
        // pickPhoto relies on these grants already being in place when it taps a photo slot and
        // goes straight to the source dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void click(int id) {
        crash.findViewById(id).performClick();
        // Runs what the click posted, such as fragment transactions and dialogs, so the next
        // assertion sees the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text box of a row of one of the step's lists (the adapter gives it the row's position as id). */
    private EditText row(int listId, int row) {
        ListView list = crash.findViewById(listId);
        // A null convertView makes the adapter build a fresh row; since the adapter sets the
        // EditText's id to the row's position, findViewById(row) finds the box.
        return list.getAdapter().getView(row, null, list).findViewById(row);
    }

    private void type(int listId, int row, String text) {
        row(listId, row).setText(text);
    }

    /** Taps the photo slot, picks the gallery and answers it with a photo; returns its bytes. */
    private byte[] pickPhoto(int imageViewId, byte first) throws Exception {
        click(imageViewId);
        // Item 1 of the source dialog is the gallery; the test in MainActivityJobsTest uses item 0
        // for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = File.createTempFile("photo", ".jpg");
        // The first byte varies between calls, so two slots get different files and a mix-up
        // between slots fails the byte comparison.
        byte[] bytes = {first, 2, 3};
        Files.write(photo.toPath(), bytes);
        shadowOf(crash).receiveResult(shadowOf(crash).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        return bytes;
    }

    /** Waits for the send to end the activity with RESULT_OK; answers the accident ticket stored. */
    private JsonObject sent() throws Exception {
        // The send is asynchronous, so waitFor polls until the activity calls finish.
        waitFor(() -> crash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crash).getResultCode());
        JsonArray tickets = server.getBackend().userByPhone("0501234567").getAsJsonArray("tickets");
        // The last ticket in the user's list is taken as the one this test just sent.
        JsonObject ticket = tickets.get(tickets.size() - 1).getAsJsonObject();
        // Every accident ticket checked here carries IconFromApp "15" and the signed-in user's
        // default car 101.
        assertEquals("15", ticket.get("IconFromApp").getAsString());
        assertEquals("101", ticket.get("CarID").getAsString());
        return ticket;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies one byte at a time until read() returns -1 at end of stream.
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void accidentReportFromTheHomeTileIsSentAsATicketWithItsPhotos() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The crash_report tile lives on the home fragment, which index 1 displays.
        main.displayFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.crash_report).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Home starts the report for a result with request code 999; the intent and code are kept
        // for the result at the end of the test.
        assertEquals(999, started.requestCode);
        // Home goes to the background as it would when the report screen opens, so the later
        // result arrives at a stopped activity.
        home.pause().stop().saveInstanceState(new Bundle());
        ActivityController<CrashReportActivity> controller = Robolectric.buildActivity(CrashReportActivity.class, started.intent).setup();
        crash = controller.get();
        assertTrue(top(crash) instanceof ThirdPartyFragment);

        // Next with every field empty shows the missing-details dialog and leaves the third-party
        // step on top.
        click(R.id.next);
        assertEquals(crash.getString(R.string.crash_missing_details),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(top(crash) instanceof ThirdPartyFragment);
        type(R.id.list1, 0, "דני לוי");
        // the name row's view, scrolled away, comes back as the ID row
        ListView owner = crash.findViewById(R.id.list1);
        // Row 0's view is passed as convertView for row 1, as a ListView does after scrolling; the
        // adapter must rebind the box to id 1, or the ID would be written into the name row.
        View recycled = owner.getAdapter().getView(0, null, owner);
        ((EditText) owner.getAdapter().getView(1, recycled, owner).findViewById(1)).setText("234567891");
        type(R.id.list1, 4, "0529876543");
        type(R.id.listView2, 1, "7654321");
        type(R.id.listView3, 0, "הראל");
        type(R.id.listView3, 1, "H-1234");
        // Both licence slots get a photo; their bytes are compared with the downloads at the end.
        byte[] licence = pickPhoto(R.id.image1, (byte) 5);
        byte[] back = pickPhoto(R.id.image2, (byte) 6);
        click(R.id.next);
        assertTrue(top(crash) instanceof MyDetailsFragment);

        // a restart reads the rows back from the preference; back shows them again
        CrashReportManager.init();
        // CrashReportManager.init() has just reset the manager, so the name shown after going back
        // must come from the stored preference.
        click(R.id.previous);
        assertTrue(top(crash) instanceof ThirdPartyFragment);
        assertEquals("דני לוי", row(R.id.list1, 0).getText().toString());
        click(R.id.next);
        // Row 5 of the my-details list is filled from the seed user and shows in day.month.year
        // form; the same value is sent in ISO form with a midnight time.
        assertEquals("12.4.2027", row(R.id.list1, 5).getText().toString());
        click(R.id.next);
        assertTrue(top(crash) instanceof CasualtyFragment);
        type(R.id.list1, 0, "רון שמש");
        type(R.id.list3, 0, "מיכל כהן");
        // the app goes to the background and the screen is built again
        crash = controller.recreate().get();
        click(R.id.next);
        assertTrue(top(crash) instanceof CarDamageFragment);
        ((EditText) crash.findViewById(R.id.my_remarks)).setText("פגוש אחורי");
        click(R.id.next);

        // The Accident object holds one section per step plus the photos and remarks.
        JsonObject report = sent().getAsJsonObject("Accident");
        assertEquals("7654321", report.getAsJsonObject("ThirdPartDetails").get("CarNumber").getAsString());
        // The typed two-word full name is split: its first word becomes firstName, and for the
        // casualty and witness lists the last word becomes lastName.
        assertEquals("דני", report.getAsJsonObject("ThirdPartDetails").get("firstName").getAsString());
        // PersonalDetails carries the signed-in user's own ID from the seed, not the ID typed in
        // the third-party list.
        assertEquals("123456782", report.getAsJsonObject("PersonalDetails").get("IdNumber").getAsString());
        assertEquals("שמש", report.getAsJsonObject("InjuredDetails").get("lastName").getAsString());
        assertEquals("כהן", report.getAsJsonObject("WitnessDetails").get("lastName").getAsString());
        assertEquals("2027-04-12T00:00:00", report.getAsJsonObject("PersonalDetails").get("LicenseExpirationDate").getAsString());
        assertEquals("פגוש אחורי", report.get("CustomerDamge").getAsString());
        // Photo keys follow the slot: image1 is stored as Other_Driver_Licence_1.jpg and image2 as
        // Other_Driver_Licence_2.jpg, each mapped to a download URL.
        assertArrayEquals(licence, download(report.getAsJsonObject("Photos").get("Other_Driver_Licence_1.jpg").getAsString()));
        assertArrayEquals(back, download(report.getAsJsonObject("Photos").get("Other_Driver_Licence_2.jpg").getAsString()));

        // the report sent, home (restarted before its result comes) goes on to the body-work care
        home.restart();
        // The result is delivered to the intent home started with, so home matches it to request
        // code 999; RESULT_OK makes home open KilometerFragment.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        home.resume();
        assertTrue(top(main) instanceof KilometerFragment);
    }

    @Test
    public void thirdPartyCarAndInsuranceStayWhenTheScreenIsBuiltAgain() throws Exception {
        // Built without an intent, straight onto the first step.
        ActivityController<CrashReportActivity> controller = Robolectric.buildActivity(CrashReportActivity.class).setup();
        crash = controller.get();
        type(R.id.listView2, 1, "7654321");
        type(R.id.listView3, 0, "הראל");
        // The car number and insurer rows must be restored into the rebuilt activity.
        crash = controller.recreate().get();
        assertEquals("7654321", row(R.id.listView2, 1).getText().toString());
        assertEquals("הראל", row(R.id.listView3, 0).getText().toString());
    }

    @Test
    public void realTimeReportIsSentWithItsNoteAndPhoto() throws Exception {
        crash = Robolectric.buildActivity(CrashReportActivity.class).setup().get();
        // The real-time entry opens a form whose list1 row 0 is the free-text note.
        click(R.id.realTimeRelativeLayout);
        type(R.id.list1, 0, "תאונה בצומת");
        byte[] place = pickPhoto(R.id.image15, (byte) 1);
        click(R.id.next);

        JsonObject ticket = sent();
        // A real-time report is sent with a fixed CallingAsk label, the note as
        // Ticket_User_Message and Accident.RealTime set.
        assertEquals("דיווח בזמן אמת", ticket.get("CallingAsk").getAsString());
        assertEquals("תאונה בצומת", ticket.get("Ticket_User_Message").getAsString());
        assertTrue(ticket.getAsJsonObject("Accident").get("RealTime").getAsBoolean());
        assertArrayEquals(place, download(ticket.getAsJsonObject("Accident").getAsJsonObject("Photos").get("Accident_Place_1.jpg").getAsString()));
    }

    @Test
    public void callForHelpDialsThePoliceAfterTheGrant() throws Exception {
        crash = Robolectric.buildActivity(CrashReportActivity.class).setup().get();
        click(R.id.callHelpRelativeLayout);
        assertTrue(top(crash) instanceof CallHelpFragment);
        click(R.id.policeRelativeLayout);
        // The first tap only asks for the call permission, with request code 60.
        assertEquals(60, shadowOf(crash).getLastRequestedPermission().requestCode);
        // Consumes the intent started with the permission request, so the next read returns the
        // dial intent.
        shadowOf(crash).getNextStartedActivity();

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A result of 0 equals PackageManager.PERMISSION_GRANTED, so the pending police call goes
        // ahead.
        crash.onRequestPermissionsResult(60, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent dial = shadowOf(crash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:100", dial.getDataString());
        // With the permission granted, a further tap dials at once with no new request.
        click(R.id.fireRelativeLayout);
        assertEquals("tel:102", shadowOf(crash).getNextStartedActivity().getDataString());
    }
}

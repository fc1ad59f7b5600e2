/*
 * Drives the workplace report screens of MainActivity under Robolectric and checks what each one
 * sends to the backend replacement reached through the inherited server field. The @Before method
 * signs in, grants the camera and storage permissions, and builds one activity whose controller
 * and instance every test then reuses. The show, open, type and pickPhoto helpers act on that
 * activity and idle the main looper, so work posted by a tap has run before the next step. Each
 * test fills a form and taps save or send. The sent helper then waits for exactly one recorded
 * report on the endpoint and for the form to leave the top, and returns that report for the
 * assertions.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.managers.ManagerReportHelper;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workplace reports, each shown through MainActivity.displayFragment and sent to the backend
 * replacement, signed in as the seed's second user (safety and building modules).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest extends JobTest {

    /**
     * Kept so that a test can recreate the activity. After a recreate, the activity field must be
     * read again from the controller, as the newest-entry test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // Runs before the activity is built, so MainActivity starts with this user's session
        // already in place.
        signIn("0527654321", "2345678");
        // Granted before the activity exists, so any permission check made while building screens
        // or picking photos already finds these held.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Displays the screen for a numeric id through displayFragment, then idles the main looper so
     * the fragment transaction and its posted work finish before views are looked up.
     */
    private void show(int id) {
        activity.displayFragment(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the menu and taps its entry. */
    private void open(int menuId, int entryId) {
        show(menuId);
        // The entry is looked up in the whole activity, so it must belong to the menu that the
        // previous step showed.
        activity.findViewById(entryId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly rather than through key events; text watchers on the field still see
     * the change.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the photo slot, picks the gallery and answers it with a photo file. */
    private void pickPhoto(int imageViewId) throws Exception {
        // The dialog that this tap opens is read back as the latest alert dialog. Item 1 is the
        // gallery choice, as the comment above the method says.
        activity.findViewById(imageViewId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The content of the temporary file is never checked here; only its file URI is handed
        // back as the picker's answer.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Takes the gallery request that the dialog started from the queue of started activities
        // and answers it with RESULT_OK and the file URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the endpoint's one recorded report and the screen to close; answers the report. */
    private JsonObject sent(String endpoint, Class<?> screen) throws Exception {
        // A count of exactly one catches a report sent twice. Waiting for the screen class to
        // leave the top confirms that sending also closed the form.
        waitFor(() -> server.getBackend().reports(endpoint).size() == 1 && !screen.isInstance(top(activity)));
        return server.getBackend().reports(endpoint).get(0).getAsJsonObject();
    }

    private static String text(JsonObject record, String member) {
        // Reads a member of the nested Report object. If the member is missing, get returns null
        // and getAsString throws.
        return record.getAsJsonObject("Report").get(member).getAsString();
    }

    @Test
    public void absenceIsReportedAndLocksTheDay() throws Exception {
        // an absence of an earlier month, on the same day of the month, locks nothing today
        SharedData.getInstance().setPrefInt("last_absence_date", Calendar.getInstance().get(Calendar.DATE));
        // Storing the bare day of the month stands for a stamp from another month. The app writes
        // year*1000 plus day of year (day 45 ends in 045), so a value of at most 31 never matches
        // today.
        show(8);
        assertTrue(activity.findViewById(R.id.entrance).isEnabled());

        // The sick absence choice is confirmed through the positive button of the latest alert
        // dialog.
        activity.findViewById(R.id.sick_absence).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("3", text(sent("Report/Attendance", AttendanceReportFragment.class), "AbsenceId"));
        Calendar today = Calendar.getInstance();
        // The stamp written after the send is year*1000 plus day of year, so it differs for each
        // calendar day and can be compared with today's.
        assertEquals(today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR), SharedData.getInstance().getPrefInt("last_absence_date", 0));

        // Showing the screen again rebuilds it, and with today's stamp stored the entrance button
        // comes up disabled.
        show(8);
        assertFalse(activity.findViewById(R.id.entrance).isEnabled());
    }

    @Test
    public void hazardNeedsATitleAndGoesWithItsPhoto() throws Exception {
        // Menu 11 holds the hazard, event and manager report entries that the tests below open.
        open(11, R.id.report_hazard);
        pickPhoto(R.id.image1);
        // Saving with a photo but no title stops at an error on the title field.
        activity.findViewById(R.id.action_save).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.titleEditText)).getError());

        type(R.id.titleEditText, "כבל חשוף בחניון");
        activity.findViewById(R.id.action_save).performClick();
        JsonObject record = sent("Email/HazardReport", HazardReportFragment.class);
        assertEquals("כבל חשוף בחניון", text(record, "Title"));
        // The path sent ends with hazard_1.jpg, not with the name of the picked temporary file.
        assertTrue(record.getAsJsonArray("Images").get(0).getAsString().endsWith("hazard_1.jpg"));
    }

    @Test
    public void exceptionalEventGoesWithItsPhoto() throws Exception {
        // The title is typed before the photo and the second slot is used, and a single image is
        // still sent.
        open(11, R.id.report_event);
        type(R.id.titleEditText, "החלקה במדרגות");
        pickPhoto(R.id.image2);
        activity.findViewById(R.id.action_save).performClick();
        JsonObject record = sent("Email/ExceptionalEventReport", EventReportFragment.class);
        assertEquals("החלקה במדרגות", text(record, "Title"));
        assertEquals(1, record.getAsJsonArray("Images").size());
    }

    @Test
    public void environmentEventIsReported() throws Exception {
        // Menu 13 holds the environment entry. No photo is picked, so the report goes with its
        // title alone.
        open(13, R.id.evironment_report);
        type(R.id.titleEditText, "דליפת שמן");
        activity.findViewById(R.id.action_save).performClick();
        assertEquals("דליפת שמן", text(sent("Email/EnvironmentEventReport", EnvironmentReportFragment.class), "Title"));
    }

    @Test
    public void managerReportSendsEveryEntryWithItsPhotos() throws Exception {
        open(11, R.id.manager_report);
        type(R.id.titleEditText, "ממצא ראשון");
        pickPhoto(R.id.image1);
        pickPhoto(R.id.image2);
        // Tapping the filled second slot again and choosing item 2 of its dialog leaves one photo,
        // as the image count of 1 below shows.
        activity.findViewById(R.id.image2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Adding an entry puts the new, empty one on pager page 0, which is why the second title
        // is typed through that page.
        activity.findViewById(R.id.addTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ManagerReportFragment report = (ManagerReportFragment) top(activity);
        // Pager pages are found by the tag that FragmentPagerAdapter gives them, android:switcher:
        // followed by the pager id and the position; position 0 holds the newest entry.
        View page = report.getChildFragmentManager().findFragmentByTag("android:switcher:" + report.pager.getId() + ":0").getView();
        ((EditText) page.findViewById(R.id.titleEditText)).setText("ממצא שני");
        page.findViewById(R.id.sendTextView).performClick();
        JsonObject record = sent("Email/ManagerReport", ManagerReportFragment.class);
        // The sent Entries run oldest first, the reverse of the helper's list checked just below.
        JsonArray entries = record.getAsJsonObject("Report").getAsJsonArray("Entries");
        assertEquals("ממצא ראשון", entries.get(0).getAsJsonObject().get("Title").getAsString());
        assertEquals("ממצא שני", entries.get(1).getAsJsonObject().get("Title").getAsString());
        // the report on the screen keeps its order (newest first) for a send after a refused one
        assertEquals("ממצא שני", ManagerReportHelper.getInstance().getEntries().get(0).Title);
        assertEquals(1, record.getAsJsonArray("Images").size());
    }

    @Test
    public void managerReportTurnedOnItsNewestEntryLeadsToTheFirst() throws Exception {
        // With two entries the report opens on its newest one, so after a rebuild the previous
        // control must be visible to reach the first.
        open(11, R.id.manager_report);
        activity.findViewById(R.id.addTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, so the field is refreshed from the
        // controller before any view is looked up.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void ideaGoesToTheSuggestionBoxAndKeepsTheToken() throws Exception {
        // The token is read before anything is sent, so the last checks can show that the
        // suggestion send left it unchanged.
        String token = UserManager.getToken();
        // A hazard photo is picked first and the suggestion screen is shown afterwards, so the
        // zero-image check shows that the idea carries no photo from the other form.
        open(11, R.id.report_hazard);
        pickPhoto(R.id.image1);
        show(14);
        type(R.id.subjectEditText, "חניה");
        type(R.id.messageEditText, "להוסיף עמדות טעינה");
        activity.findViewById(R.id.action_save).performClick();
        JsonObject record = sent("SuggestionBox", NewIdeaFragment.class);
        assertEquals("להוסיף עמדות טעינה", text(record, "SuggestionMessage"));
        // personalDetails inside Report carries the sender's phone number, which must match the
        // number used to sign in.
        assertEquals("0527654321", record.getAsJsonObject("Report").getAsJsonObject("personalDetails").get("PhoneNumber").getAsString());
        assertEquals(token, UserManager.getToken());
        assertEquals(0, record.getAsJsonArray("Images").size());
    }
}

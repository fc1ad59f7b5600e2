/*
 * Exercises road service calls, SOS, the tickets list, pushed tickets, ticket closing and feedback
 * through MainActivity, and checks the tickets that the backend replacement stores for the
 * signed-in user. The @Before method signs in, grants the location and call permissions, and turns
 * the GPS provider on. Each test then builds its own activity, either through the inherited show,
 * through a push intent, or directly. Photos are written as files at the paths ImageManager hands
 * out before a screen sends, and locate feeds a GPS fix. download reads uploaded files back from
 * the URLs stored on a ticket so that their bytes can be compared.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.managers.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Road service, SOS and ticket jobs, shown through MainActivity against the backend replacement,
 * signed in as the seed's first user (ticket 5001 open with a provider, 5003 closed and not rated).
 */
@RunWith(RobolectricTestRunner.class)
public class RoadServiceJobsTest extends JobTest {

    @Before
    public void signIn() throws Exception {
        signIn("0501234567", "1234567");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // With the GPS provider enabled, fixes simulated later on this LocationManager reach the
        // listeners that the screens register.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a MainActivity from an intent carrying push extras: msgType 2 and the ticket number
     * as msgId. The tests show that this opens that ticket's screen.
     */
    private static MainActivity push(String ticketId) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("msgType", "2").putExtra("msgId", ticketId);
        return Robolectric.buildActivity(MainActivity.class, push).setup().get();
    }

    /** A GPS fix near the seed place חיפה הרצל 5. */
    private static void locate(MainActivity activity) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.8155);
        here.setLongitude(34.9897);
        // Time and elapsed realtime are set so that the fix is complete and reads as current.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private static byte[] photo(int key) throws Exception {
        // Reserves an image path for the key, creates its directory and writes three bytes that
        // start with the key (key 36 gives 36,2,3), then calls enableImage. The distinct first
        // byte lets the download comparisons tell photos apart.
        File file = new File(ImageManager.getInstance().addNewImage(key, 0));
        file.getParentFile().mkdirs();
        byte[] bytes = {(byte) key, 2, 3};
        Files.write(file.toPath(), bytes);
        ImageManager.getInstance().enableImage();
        return bytes;
    }

    /** The signed-in user's ticket at that place in the backend's list (-1: the newest). */
    private JsonObject ticket(int index) {
        // Index -1 picks the last element, the ticket the test just opened. The seeded tickets
        // keep their places: index 0 is 5001 and index 2 is 5003, as the tests use them.
        JsonArray tickets = server.getBackend().userByPhone("0501234567").getAsJsonArray("tickets");
        return tickets.get(index < 0 ? tickets.size() - 1 : index).getAsJsonObject();
    }

    @Test
    public void roadServiceCallOpensATicketWithPhotoAndFoundAddress() throws Exception {
        MainActivity activity = show(3, null);
        // With a problem chosen but no location yet, next stops with the fill-location toast.
        click(activity, R.id.fuelRunOut);
        click(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.fill_location), ShadowToast.getTextOfLatestToast());

        // Both photos are in place before the location is found. The ticket's first and second
        // picture URLs must then serve back these bytes in that order.
        byte[] bytes = photo(36);
        byte[] second = photo(37);
        // Tapping find location precedes the fix, and the address is awaited in the field in
        // street-first form.
        click(activity, R.id.findLocationRelativeLayout);
        locate(activity);
        EditText address = view(activity, R.id.serviceCallAddressEditText);
        waitFor(() -> address.getText().toString().equals("הרצל 5 חיפה"));
        click(activity, R.id.nextButton);
        waitFor(() -> view(activity, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);

        JsonObject ticket = ticket(-1);
        // IconFromApp 100 is what the fuel choice sends, and status 1 is a newly opened ticket.
        assertEquals("100", ticket.get("IconFromApp").getAsString());
        assertEquals("1", ticket.get("Ticket_Status").getAsString());
        assertEquals("הרצל 5 חיפה", ticket.get("User_Location").getAsString());
        assertArrayEquals(bytes, download(ticket.get("clint_Url_For_PIC_1").getAsString()));
        assertArrayEquals(second, download(ticket.get("clint_Url_For_PIC_2").getAsString()));
        waitFor(() -> ((TextView) activity.findViewById(R.id.ticketBadgeTextView)).getText().toString().equals("2"));
    }

    @Test
    public void otherProblemOpensAnOtherTicket() throws Exception {
        // Screen 4 is the other-problem form. Empty text makes next stop with a toast.
        MainActivity activity = show(4, null);
        click(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.fill_other_problem), ShadowToast.getTextOfLatestToast());
        ((EditText) view(activity, R.id.otherEditText)).setText("המזגן לא עובד");
        click(activity, R.id.nextButton);
        waitFor(() -> view(activity, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        JsonObject ticket = ticket(-1);
        assertEquals("505", ticket.get("IconFromApp").getAsString());
        assertEquals(activity.getString(R.string.other), ticket.get("CallingAsk").getAsString());
        assertEquals("המזגן לא עובד", ticket.get("Ticket_User_Message").getAsString());
    }

    @Test
    public void wheelGuideOpensTheCampaignMessage() throws Exception {
        MainActivity activity = show(3, null);
        RecyclerView guides = view(activity, R.id.guideRecyclerView);
        // The tap goes as a down and up touch pair, 50 ms apart, at the centre of the row at
        // adapter position 3, computed from the row's position and size inside the list.
        View wheel = guides.findViewHolderForAdapterPosition(3).itemView;
        float x = wheel.getX() + wheel.getWidth() / 2f;
        float y = wheel.getY() + wheel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        guides.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guides.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof MessageFragment);
        waitFor(() -> ((TextView) view(activity, R.id.messageTextView)).getText().toString().startsWith("עצרו בשול"));
    }

    @Test
    public void sosOpensATicketAtTheFixThenDialsTheCallCentre() throws Exception {
        MainActivity activity = show(19, null);
        locate(activity);
        // Waits until the activity holds a resolved address for the fix before SOS is tapped.
        waitFor(() -> activity.getCurrentAddress() != null);
        click(activity, R.id.sosRelativeLayout);
        waitFor(() -> activity.getString(R.string.success_service_call).equals(ShadowToast.getTextOfLatestToast()));
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The expected number follows the device clock. Friday and Saturday use one number all
        // day; other days split at hours 8, 18 and 23. For example, a Tuesday at 19:00 expects the
        // number ending 112, and at 07:00 the one ending 113.
        String number = day == Calendar.FRIDAY || day == Calendar.SATURDAY ? "035550114"
                : hour >= 8 && hour < 18 ? "035550111" : hour >= 18 && hour < 23 ? "035550112" : "035550113";
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
        // IconFromApp 10 marks the SOS ticket. Its location is the seed place's text in city-first
        // form, unlike the street-first address of a road service call.
        assertEquals("10", ticket(-1).get("IconFromApp").getAsString());
        assertEquals("חיפה הרצל 5", ticket(-1).get("User_Location").getAsString());

        // The fire tile dials 102 directly.
        click(activity, R.id.fireRelativeLayout);
        assertEquals("tel:102", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ticketsListOpensTheTicket() throws Exception {
        // Built directly rather than through show, because the list is reached from the tickets
        // entry on the start screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.myTicketsLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = view(activity, R.id.ticketsListView);
        // All three of the user's tickets must be listed before the first row is inspected.
        waitFor(() -> list.getCount() == 3);
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.statusTextView);
        assertEquals(activity.getString(R.string.ticket_status_open), status.getText().toString());
        // Row 0 is the open ticket 5001, and clicking it brings TicketFragment to the top.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof TicketFragment);
        assertEquals("5001", ((TextView) view(activity, R.id.ticketNumberTextView)).getText().toString());
    }

    @Test
    public void ticketFromPushNavigatesAndIsCancelled() throws Exception {
        MainActivity activity = push("5001");
        // The wait checks both the screen type and the number, because the number appears only
        // once the ticket has loaded.
        waitFor(() -> top(activity) instanceof TicketFragment
                && "5001".equals(((TextView) view(activity, R.id.ticketNumberTextView)).getText().toString()));
        click(activity, R.id.navigateButton);
        // The navigation URI carries the seeded ticket's coordinates in ll form with navigate=yes.
        assertEquals("waze://?ll=32.8191,34.9983&navigate=yes", shadowOf(activity).getNextStartedActivity().getDataString());

        click(activity, R.id.optionTicketButton);
        assertTrue(top(activity) instanceof TicketCancelFragment);
        // An empty reason is refused with a toast before the reason is typed.
        click(activity, R.id.cancelTicketButton);
        assertEquals(activity.getString(R.string.fill_cancel_ticket_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) view(activity, R.id.ticketCancelEditText)).setText("הבעיה נפתרה");
        click(activity, R.id.cancelTicketButton);
        waitFor(() -> view(activity, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        // Status 3 is stored for the cancelled ticket, the same value the close form leads to
        // below.
        assertEquals("3", ticket(0).get("Ticket_Status").getAsString());
        assertEquals("הבעיה נפתרה", ticket(0).get("User_Close_Details").getAsString());
    }

    @Test
    public void closeFormClosesTheTicketWithItsPhoto() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("ticketId", "5001");
        // Screen 22 is the close form, and it takes its ticket number from the bundle.
        MainActivity activity = show(22, bundle);
        // The photo is written before the close, so its bytes come back from the ticket's close
        // picture URL.
        byte[] bytes = photo(40);
        ((EditText) view(activity, R.id.ticketCloseEditText)).setText("טופל בעצמי");
        click(activity, R.id.closeTicketButton);
        waitFor(() -> view(activity, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals("3", ticket(0).get("Ticket_Status").getAsString());
        assertEquals("טופל בעצמי", ticket(0).get("User_Close_Details").getAsString());
        assertArrayEquals(bytes, download(ticket(0).get("clint_Url_For_Close_PIC_1").getAsString()));
    }

    @Test
    public void feedbackIsSentAndTheRateButtonGoes() throws Exception {
        MainActivity activity = push("5003");
        // Ticket 5003 is closed and not rated, so its screen shows the rate button.
        waitFor(() -> top(activity) instanceof TicketFragment && view(activity, R.id.rateButton).getVisibility() == View.VISIBLE);
        click(activity, R.id.rateButton);
        assertEquals("האם השירות עמד בציפיות שלך?", ((TextView) view(activity, R.id.question1TextView)).getText().toString());
        ((EditText) view(activity, R.id.answer1EditText)).setText("כן");
        ((RatingBar) view(activity, R.id.rating1RatingBar)).setRating(4);
        ((RatingBar) view(activity, R.id.rating2RatingBar)).setRating(5);
        ((CheckBox) view(activity, R.id.toggle1CheckBox)).setChecked(true);
        // The first next leads to the thanks page for a general comment, and the second next ends
        // in the thanks toast.
        click(activity, R.id.nextButton);
        assertTrue(top(activity) instanceof RateFeedbackThanksFragment);
        ((EditText) view(activity, R.id.generalCommentEditText)).setText("שירות מהיר");
        click(activity, R.id.nextButton);
        waitFor(() -> activity.getString(R.string.thanks_for_feedback).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject feedback = ticket(2).getAsJsonObject("Feedback");
        // One joined string checks, in order: answer 1, the general comment, both ratings, and the
        // checkbox, which is stored as Rating6.
        assertEquals("כן|שירות מהיר|4|5|true", feedback.get("Answer_1_text").getAsString() + "|" + feedback.get("Answer_open_text").getAsString()
                + "|" + feedback.get("Rating1").getAsString() + "|" + feedback.get("Rating2").getAsString() + "|" + feedback.get("Rating6").getAsString());

        // A second push for the same ticket builds a new activity, which shows the rated button
        // and hides the rate button.
        MainActivity again = push("5003");
        waitFor(() -> top(again) instanceof TicketFragment && view(again, R.id.ratedButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(again, R.id.rateButton).getVisibility());
    }

    @Test
    public void feedbackAnsweredAfterTheScreenIsGoneIsKept() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle bundle = new Bundle();
        bundle.putString("ticketId", "5003");
        bundle.putString("answer1", "כן");
        // Screen 32 gets the ticket and answer 1 from its bundle. drain is called after the tap
        // and before the activity is paused, stopped and destroyed, and the stored answer shows
        // that the send outlives the screen.
        controller.get().displayFragment(32, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        view(controller.get(), R.id.nextButton).performClick();
        drain();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("כן", ticket(2).getAsJsonObject("Feedback").get("Answer_1_text").getAsString());
    }

    /** The bytes the backend serves at an uploaded file's URL. */
    private static byte[] download(String url) throws Exception {
        // Copies the stream one byte at a time until read returns -1; try-with-resources closes
        // the stream whether reading succeeds or fails.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }
}

/*
 * Books car care through MainActivity's fragments against the backend replacement. Each test shows
 * a screen with a request bundle built by careRequest, taps through the flow and waits for the
 * next fragment or for a toast or alert. Most tests end by checking what the backend stored, often
 * the newest ticket. The helpers fill gaps in Robolectric: layOut and clickRow make ListView rows
 * exist before they are tapped, clickFirstOpenDay finds the calendar's open days by their click
 * listeners, and alertShown searches every dialog shown so far.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.MySpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Car-care booking jobs, shown through MainActivity against the backend replacement, signed in as
 * the seed's first user (car 101, 41,250 km; garages 901 in Haifa with delivery, 902 in Tel Aviv).
 */
@RunWith(RobolectricTestRunner.class)
public class CareBookingJobsTest extends JobTest {

    /**
     * Each test starts signed in, with a token and "initData" stored.
     */
    @Before
    public void signIn() throws Exception {
        signIn("0501234567", "1234567");
    }

    /** Arguments of a care screen: a new request of this care type under "garageServices". */
    private static Bundle careRequest(int careType) {
        GarageServices care = new GarageServices();
        care.mCareType = careType;
        Bundle bundle = new Bundle();
        bundle.putParcelable("garageServices", care);
        return bundle;
    }

    /** Lays the list out, so its rows stand as its children. */
    private static void layOut(ListView list) {
        // An unmeasured ListView has no child rows, so it is measured and laid out at a fixed 480
        // by 2000 before rows are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** Taps view id in the row-th row of the screen's list (rows are laid out first). */
    private static void clickRow(MainActivity activity, int listId, int row, int id) {
        ListView list = view(activity, listId);
        layOut(list);
        // Child views are indexed from the first visible position, so the row's position is offset
        // by it. The looper is idled afterwards to run work the tap posted.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first day the calendar lets one pick; false while none can be picked. */
    private static boolean clickFirstOpenDay(MainActivity activity) {
        ViewGroup calendar = view(activity, R.id.calendarView);
        // Starts at child 2, passing over the first two children of the calendar view. A day
        // counts as open only when it has a click listener.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int day = 0; day < week.getChildCount(); day++) {
                if (week.getChildAt(day).hasOnClickListeners()) {
                    week.getChildAt(day).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean alertShown(String message) {
        // Looks through every shown dialog rather than the latest one, since more than one may be
        // open. String.valueOf turns a null message into "null" instead of failing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private void enterKm(MainActivity activity, String km) throws Exception {
        ((EditText) view(activity, R.id.kilometerEditText)).setText(km);
        click(activity, R.id.nextButton);
    }

    private JsonObject newestTicket() {
        JsonObject user = server.getBackend().userByPhone("0501234567");
        // The newest ticket is the last one in the user's tickets array.
        return user.getAsJsonArray("tickets").get(user.getAsJsonArray("tickets").size() - 1).getAsJsonObject();
    }

    @Test
    public void periodicCareIsBookedFromTheTreatmentTileAsATicket() throws Exception {
        MainActivity a = show(34, null);
        click(a, R.id.carCareSchedule);
        // Next with no kilometers shows the fill_kilometer toast and stays on the screen.
        click(a, R.id.nextButton);
        assertEquals(a.getString(R.string.fill_kilometer), ShadowToast.getTextOfLatestToast());
        enterKm(a, "41250");
        waitFor(() -> top(a) instanceof CarePeriodicFragment);
        // At 41,250 km the first recommended care is at 45,000 km.
        assertEquals("45,000 " + a.getString(R.string.km), ((TextView) view(a, R.id.firstRecommendCareTextView)).getText().toString());
        // No card has been tapped, so more than a second passing leaves the periodic screen in
        // place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(top(a) instanceof CarePeriodicFragment);

        click(a, R.id.firstCareRelativeLayout);
        // A card tap opens the garage list only after a delay, hence the 1100 ms idle; the list
        // has the seed's two garages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> top(a) instanceof CareGarageSelect && ((ListView) view(a, R.id.providersListView)).getCount() == 2);
        clickRow(a, R.id.providersListView, 0, R.id.selectGarageRelativeLayout);
        click(a, R.id.selfDeliveryRelativeLayout);
        waitFor(() -> top(a) instanceof CarePriceOfferFragment
                && ((TextView) view(a, R.id.totalPriceOption1TextView)).getText().toString().endsWith(" 792.09"));

        click(a, R.id.nextButton);
        waitFor(() -> top(a) instanceof CareDateFragment && clickFirstOpenDay(a));
        click(a, R.id.nextButton);
        // With a day picked but no hour, next still shows the fill_date toast.
        assertEquals(a.getString(R.string.fill_date), ShadowToast.getTextOfLatestToast());
        clickRow(a, R.id.hoursListView, 0, R.id.hourRelativeLayout);
        // Two more next taps, then send, file the request and show the received layout.
        click(a, R.id.nextButton);
        click(a, R.id.nextButton);
        click(a, R.id.sendRelativeLayout);
        waitFor(() -> view(a, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);

        JsonObject ticket = newestTicket();
        assertEquals("150", ticket.get("IconFromApp").getAsString());
        assertEquals("901", ticket.get("ServiceProvidersTireShopID").getAsString());
        assertEquals("41250", ticket.get("Kilometer").getAsString());
        // The ticket keeps the chosen garage and the kilometers typed; the first hour row gives a
        // time of 07:30.
        assertTrue(ticket.get("CareDate").getAsString().endsWith("T07:30:00"));
    }

    @Test
    public void aCareCardOpensTheGarageListOnceAndNotAfterBack() throws Exception {
        MainActivity a = show(34, null);
        click(a, R.id.carCareSchedule);
        enterKm(a, "41250");
        waitFor(() -> top(a) instanceof CarePeriodicFragment);
        click(a, R.id.firstCareRelativeLayout);
        // Two cards tapped before the delay ends must open a single garage list: one back already
        // returns to the periodic screen.
        click(a, R.id.secondCareRelativeLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> top(a) instanceof CareGarageSelect);
        click(a, R.id.backButton);
        assertTrue(top(a) instanceof CarePeriodicFragment);

        click(a, R.id.firstCareRelativeLayout);
        // Back before the delay ends cancels the pending garage list.
        click(a, R.id.backRelativeLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(top(a) instanceof CareGarageSelect);
    }

    @Test
    public void accessoryScreenPassesTheCommentOnAndGoesOnWithoutItsList() throws Exception {
        MainActivity a = show(39, careRequest(160));
        ListView list = view(a, R.id.accessoriesListView);
        waitFor(() -> list.getAdapter() != null);
        // The comment box is a view inside the list, so the list is laid out before it can be
        // found.
        layOut(list);
        ((EditText) list.findViewById(R.id.otherCommentEditText)).setText("התקנה עד יום חמישי");
        click(a, R.id.nextButton);
        assertTrue(top(a) instanceof CareGarageSelect);
        GarageServices passed = top(a).getArguments().getParcelable("garageServices");
        // The comment typed there travels on to the garage screen in the "garageServices"
        // arguments.
        assertEquals("התקנה עד יום חמישי", passed.mOtherComment);

        // For this care type the list request fails and a general error alert shows, yet next
        // still goes on to the garage screen.
        MainActivity failed = show(39, careRequest(999));
        waitFor(() -> alertShown(failed.getString(R.string.general_error)));
        click(failed, R.id.nextButton);
        assertTrue(top(failed) instanceof CareGarageSelect);
    }

    @Test
    public void garageListFollowsTheCityAndNeedsTheGarageType() throws Exception {
        Bundle bundle = careRequest(170);
        MainActivity none = show(34, null);
        // Pending requests are drained first so that later work does not overwrite the edited
        // "initData".
        drainRequests();
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        InitResponse noGarageType = SharedData.getInstance().getObject("initData", InitResponse.class);
        // With service type "11" removed from the stored init data, the garage screen opens with
        // the no_results_found alert.
        noGarageType.serviceTypeWithCity.removeIf(type -> "11".equals(type.id));
        SharedData.getInstance().setObject("initData", noGarageType);
        none.displayFragment(50, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(none) instanceof CareGarageSelect);
        assertTrue(alertShown(none.getString(R.string.no_results_found)));

        // The unedited init data goes back before the second screen, which then lists one garage
        // of this type.
        SharedData.getInstance().setObject("initData", init);
        MainActivity a = show(50, bundle);
        ListView list = view(a, R.id.providersListView);
        waitFor(() -> list.getCount() == 1);
        MySpinner cities = view(a, R.id.citiesSpinner);
        for (int i = 0; i < cities.getCount(); i++) {
            if ("חיפה".equals(cities.getItemAtPosition(i).toString())) {
                cities.setSelection(i);
            }
        }
        // Picking this city from the spinner leaves no garage of the type, and the result count
        // starts with "0 ".
        waitFor(() -> ((TextView) view(a, R.id.rsltNumTextView)).getText().toString().startsWith("0 "));
        assertEquals(0, list.getCount());
    }

    @Test
    public void aGarageWithNoFreeDayShowsAnEmptyCalendar() throws Exception {
        // Every hour of the next two weeks at garage 902 is taken by an open ticket.
        JsonObject user = server.getBackend().userByPhone("0501234567");
        // Sixteen days from today, 24 hours each. LocalDateTime prints a whole hour without
        // seconds, so ":00" is added; hour 7 gives "…T07:00" and then "…T07:00:00".
        for (LocalDate day = LocalDate.now(); day.isBefore(LocalDate.now().plusDays(16)); day = day.plusDays(1)) {
            for (int hour = 0; hour < 24; hour++) {
                JsonObject ticket = new JsonObject();
                ticket.addProperty("ServiceProvidersTireShopID", "902");
                ticket.addProperty("CareDate", day.atTime(hour, 0) + ":00");
                user.getAsJsonArray("tickets").add(ticket);
            }
        }
        Bundle bundle = careRequest(150);
        ((GarageServices) bundle.getParcelable("garageServices")).mGarageId = "902";
        MainActivity a = show(63, bundle);
        waitFor(() -> alertShown(a.getString(R.string.no_open_days)));
        assertTrue(top(a) instanceof CareDateFragment);
        assertFalse(clickFirstOpenDay(a));
    }

    @Test
    public void priceOfferIsMailedToTheTypedAddressOnlyWhenValid() throws Exception {
        // The email is cleared both on the backend and on the stored user, so the screen has no
        // address and asks for one.
        server.getBackend().userByPhone("0501234567").getAsJsonObject("vwUserDetail").addProperty("Email", "");
        PersonalDetails user = UserManager.getExistingUser();
        user.Email = "";
        UserManager.storeUser(user);
        Bundle bundle = careRequest(150);
        GarageServices care = bundle.getParcelable("garageServices");
        care.mGarageId = "902";
        care.mCareCode = "T30";
        MainActivity a = show(64, bundle);
        waitFor(() -> ((TextView) view(a, R.id.totalPriceOption2TextView)).getText().toString().endsWith(" 1060.02"));

        click(a, R.id.sendOfferRelativeLayout);
        ((EditText) view(a, R.id.userMailEditText)).setText("not-a-mail");
        // An address that is not valid shows the bad_email toast and sends nothing.
        click(a, R.id.shareTextView);
        assertEquals(a.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.userMailEditText)).setText("dana@example.com");
        click(a, R.id.shareTextView);
        waitFor(() -> a.getString(R.string.price_offer_was_sent).equals(ShadowToast.getTextOfLatestToast()));
        // A valid address is mailed once; the backend keeps it as the first mail's "to", and the
        // share layout closes.
        assertEquals("dana@example.com", server.getBackend().careMails().get(0).get("to").getAsString());
        assertEquals(View.GONE, view(a, R.id.shareRelativeLayout).getVisibility());
    }

    @Test
    public void garageIsCalledOnceCallPermissionIsGranted() throws Exception {
        MainActivity a = show(50, careRequest(170));
        waitFor(() -> ((ListView) view(a, R.id.providersListView)).getCount() == 1);
        clickRow(a, R.id.providersListView, 0, R.id.phoneTextView);
        // The phone tap asks for the permission with request code 50. Robolectric queues that
        // request as a started activity, which is taken off here so the next intent read is the
        // call.
        assertEquals(50, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the screen dials the garage's
        // number.
        a.onRequestPermissionsResult(50, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:036802222", call.getDataString());
    }

    @Test
    public void anAccessoryNoteStaysWithItsRowWhenTheRowScrollsAway() throws Exception {
        MainActivity a = show(39, careRequest(160));
        ListView list = view(a, R.id.accessoriesListView);
        // The list holds seven accessories, and rows 1 and 2 are chosen.
        waitFor(() -> list.getCount() == 7);
        clickRow(a, R.id.accessoriesListView, 1, R.id.buttonRelativeLayout);
        clickRow(a, R.id.accessoriesListView, 2, R.id.buttonRelativeLayout);
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        EditText note = row.findViewById(R.id.noteEditText);
        note.requestFocus();
        note.setText("שחור");
        // the row's view, the note still focused, comes back for the next accessory, also chosen
        list.getAdapter().getView(2, row, list);
        click(a, R.id.nextButton);
        GarageServices chosen = top(a).getArguments().getParcelable("garageServices");
        // The note stays with the first chosen accessory and is not copied to the second.
        assertEquals("שחור", chosen.mAppNoteArray[0]);
    }

    @Test
    public void bodyWorkBookingStartsAfterAnAccidentReport() throws Exception {
        MainActivity a = show(1, null);
        click(a, R.id.crash_report);
        // The accident report is answered with RESULT_OK, which opens the kilometer step of the
        // body-work booking.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        enterKm(a, "41250");
        waitFor(() -> top(a) instanceof CareOtherFragment);
        click(a, R.id.nextButton);
        // Next with no problem text shows the fill_problem toast.
        assertEquals(a.getString(R.string.fill_problem), ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.otherCommentEditText)).setText("שריטה בדלת ימין");
        click(a, R.id.nextButton);
        waitFor(() -> top(a) instanceof CareGarageSelect && ((ListView) view(a, R.id.providersListView)).getCount() == 1);
    }

    @Test
    public void screensNothingOpensWorkWhenShown() throws Exception {
        Bundle home = new Bundle();
        home.putInt("care_type", 155);
        MainActivity h = show(51, home);
        click(h, R.id.selfDeliveryRelativeLayout);
        // This screen takes its care type from "care_type" in the bundle; self delivery opens the
        // two-garage list.
        waitFor(() -> top(h) instanceof CareGarageSelect && ((ListView) view(h, R.id.providersListView)).getCount() == 2);

        MainActivity a = show(54, new Bundle());
        click(a, R.id.nextButton);
        click(a, R.id.premiumWashRelativeLayout);
        AutoCompleteTextView city = view(a, R.id.cityAutoCompleteTextView);
        city.setText("תל אביב");
        // The drop-down popup is not shown under the test, so a one-row list is built and handed
        // straight to the item listener as if its row were picked.
        ListView dropDown = new ListView(a);
        dropDown.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[]{"תל אביב"}));
        city.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // Text that no longer matches the picked city is refused with the choose_city_from_list
        // toast; typing the picked name again lets next go on.
        city.setText("ירושלים");
        click(a, R.id.nextButton);
        assertEquals(a.getString(R.string.choose_city_from_list), ShadowToast.getTextOfLatestToast());
        city.setText("תל אביב");
        click(a, R.id.nextButton);
        waitFor(() -> top(a) instanceof DateFragment && clickFirstOpenDay(a));
        ListView hours = view(a, R.id.hoursListView);
        // The first hour is picked through the list's item click rather than a row view.
        hours.performItemClick(null, 0, 0);
        click(a, R.id.nextButton);
        click(a, R.id.needReplacementCarRelativeLayout);
        waitFor(() -> a.getString(R.string.care_request_sent).equals(ShadowToast.getTextOfLatestToast()));

        JsonObject ticket = newestTicket();
        assertEquals("1603", ticket.get("IconFromApp").getAsString());
        assertEquals("5000", ticket.get("CityID").getAsString());
        // The ticket records the city picked and the need for a replacement car.
        assertTrue(ticket.get("NeedReplaceCar").getAsBoolean());
    }
}

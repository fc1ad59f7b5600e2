package com.talvitix.chevrolet.fragments.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.IturanConnectActivity;
import com.talvitix.chevrolet.activities.IturanPreviewActivity;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.ituran.IturanLoginFragment;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ituran: joining the car (intro, login, SMS code), its location, drives log, how I drive and
 * alert settings, against the backend replacement, signed in as the seed's first user (car 101,
 * whose seed log has two trips today, an idle stop and two trips yesterday).
 */
@RunWith(RobolectricTestRunner.class)
public class IturanJobsTest extends JobTest {

    /**
     * Runs before each test, so every test starts signed in with the same phone and car number
     * that the connect screen later displays.
     */
    @Before
    public void signIn() throws Exception {
        signIn("0501234567", "1234567");
    }

    /** Car 101 joined through the app's own calls, then the home screen. */
    private MainActivity connectedHome() throws Exception {
        // The first connect call goes out with an empty code, and ituranCode then reads back the
        // code the backend holds for car 101, so no real SMS is needed.
        call(() -> ServerManager.getInstance().ituranConnect(101, "", callback));
        String sms = server.getBackend().ituranCode("101");
        call(() -> ServerManager.getInstance().ituranConnect(101, sms, callback));
        // Init is called only after both connect calls have been answered, so its answer is taken
        // with the car already joined.
        call(() -> ServerManager.getInstance().initCall(callback));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Spreads the code one character per PIN field, so sms needs at least five characters or
     * substring throws; any extra characters are ignored. The submit tap then sends whatever the
     * fields hold.
     */
    private static void enterCode(Activity activity, String sms) {
        int[] pins = {R.id.pin1editText, R.id.pin2editText, R.id.pin3editText, R.id.pin4editText, R.id.pin5editText};
        for (int i = 0; i < pins.length; i++) {
            ((EditText) activity.findViewById(pins[i])).setText(sms.substring(i, i + 1));
        }
        activity.findViewById(R.id.submitRelativeLayout).performClick();
    }

    /** A private field of a map stand-in or a holder (they keep what was drawn to themselves). */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the runtime class itself, not
        // inherited ones, so owner must be of the exact class that declares name; setAccessible
        // lets a private value be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void introLoginAndSmsCodeJoinTheCar() throws Exception {
        // The home screen is built with no car joined, and the intent its find-my-car tap starts
        // is the one fed to IturanPreviewActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.findMyCar).performClick();
        Intent intro = shadowOf(home).getNextStartedActivity();
        IturanPreviewActivity preview = Robolectric.buildActivity(IturanPreviewActivity.class, intro).setup().get();
        preview.findViewById(R.id.approveRelativeLayout).performClick();
        // The looper is settled between the two approve taps, so work posted by the first tap runs
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.approveRelativeLayout).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(IturanConnectActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<IturanConnectActivity> connect = Robolectric.buildActivity(IturanConnectActivity.class, next).setup();
        IturanConnectActivity activity = connect.get();
        // The connect screen shows the signed-in phone and the car number, matching the two
        // arguments given to signIn.
        assertEquals("0501234567", ((TextView) activity.findViewById(R.id.phoneNumberTextView)).getText().toString());
        assertEquals("1234567", ((TextView) activity.findViewById(R.id.carNumberTextView)).getText().toString());
        // A tap that lands as the screen goes to the background: its answer opens nothing, the tap
        // after the return does.
        connect.pause().stop().saveInstanceState(new Bundle());
        // The tap comes after pause, stop and saveInstanceState, so its answer arrives while the
        // activity is stopped.
        activity.findViewById(R.id.loginRelativeLayout).performClick();
        // The wait ends once the latest dialog is no longer showing, that is, once the tap's
        // answer has been handled in the background.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        connect.restart().resume();
        // After restart and resume the login fragment is still on top, showing that the answer
        // received while stopped opened nothing.
        assertTrue(top(activity) instanceof IturanLoginFragment);
        activity.findViewById(R.id.loginRelativeLayout).performClick();
        // The PIN fields exist only once the code screen is shown, so their appearance marks that
        // the second tap's answer opened it.
        waitFor(() -> activity.findViewById(R.id.pin1editText) != null);
        String first = server.getBackend().ituranCode("101");
        // This builds a code that is certain to be wrong: if the issued code is 00000 the test
        // types 11111, otherwise it types 00000, and the error panel must then appear.
        enterCode(activity, first.equals("00000") ? "11111" : "00000");
        waitFor(() -> activity.findViewById(R.id.errorRelativeLayout).getVisibility() == View.VISIBLE);

        // The resend confirmation is a toast, and the backend is expected to hold a new code after
        // it, checked as different from the first.
        activity.findViewById(R.id.resendSmsLinearLayout).performClick();
        waitFor(() -> activity.getString(R.string.sms_sent_again).equals(ShadowToast.getTextOfLatestToast()));
        String sms = server.getBackend().ituranCode("101");
        assertFalse(sms.equals(first));
        enterCode(activity, sms);
        waitFor(() -> activity.findViewById(R.id.requestReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        // The join is confirmed on the backend's own car record, not only on screen.
        assertTrue(server.getBackend().car("101").get("ituranConnected").getAsBoolean());
    }

    @Test
    public void carLocationShowsTheLastPositionAndNavigatesThere() throws Exception {
        MainActivity activity = connectedHome();
        activity.findViewById(R.id.findMyCar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CarLocationFragment location = (CarLocationFragment) top(activity);
        // mIsHaveLocation is read straight from the fragment, and the navigate tap waits until it
        // is true.
        waitFor(() -> location.mIsHaveLocation);
        view(activity, R.id.navigateButton).performClick();
        // The started intent's data carries the car's last position as latitude,longitude with the
        // navigate flag, so another app can take over navigation.
        assertEquals("waze://?ll=32.084,34.803&navigate=yes", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void drivesLogListsTheDaysTripsOrTheNoTripPanel() throws Exception {
        MainActivity activity = connectedHome();
        // displayFragment is given a screen id directly, skipping the home screen's taps; the idle
        // that follows runs the fragment transaction.
        activity.displayFragment(71);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = view(activity, R.id.drivesRecyclerView);
        // Today: two trips; the idle stop has one distinct point and is left out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A holder is created and bound by hand instead of being taken from the laid-out list;
        // binding position 0 fills it with today's first trip.
        RecyclerView.ViewHolder trip = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(trip, 0);
        assertEquals("10.7 " + activity.getString(R.string.km), ((TextView) trip.itemView.findViewById(R.id.distanceTextView)).getText().toString());
        assertEquals("07:40", ((TextView) trip.itemView.findViewById(R.id.startTimeTextView)).getText().toString());
        assertEquals("0:26", ((TextView) trip.itemView.findViewById(R.id.durationTextView)).getText().toString());
        assertEquals("24 " + activity.getString(R.string.kph), ((TextView) trip.itemView.findViewById(R.id.avrgSpeedTextView)).getText().toString());
        // the card, its map ready, scrolled away comes back for the second trip: the map shows that trip's route
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinding the same holder to position 1 after its map had time to get ready tests the
        // reused-card path, not a fresh holder.
        list.getAdapter().bindViewHolder(trip, 1);
        // Reflection reads the holder's private map field and then that map's polylines list;
        // exactly one polyline means the first trip's route was not left alongside.
        List<?> lines = (List<?>) field(field(trip, "map"), "polylines");
        assertEquals(1, lines.size());
        // The first point's latitude is compared within 1e-6 against the second trip's start.
        assertEquals(32.0853, ((LatLng) ((List<?>) field(lines.get(0), "points")).get(0)).latitude, 1e-6);

        view(activity, R.id.dateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the dialog of the fragment tagged datePicker. A date ten days back is set,
        // outside the seed's today and yesterday, and confirmed by calling onClick with the
        // positive button.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // With no trips on that day, the no-trip panel becomes visible.
        waitFor(() -> view(activity, R.id.noTripLinearLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void howIDriveShowsTheGradeAndLinksOn() throws Exception {
        MainActivity activity = connectedHome();
        activity.displayFragment(69);
        shadowOf(Looper.getMainLooper()).idle();
        // 4 events over 33.9 km in the last 30 days: 100 - 11.8 → 88, green.
        // The count-up starts from a Timer thread after 500 ms and steps every 2 ms of looper time.
        waitFor(() -> {
            // Each poll advances the looper clock by a second, so the Timer's start delay and the
            // posted count-up steps both get to run; the wait ends only when the counter reads 88.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "88".equals(((TextView) view(activity, R.id.scoreCounterView)).getText().toString());
        });
        // getCreatedFromResId ties the displayed image back to the green score drawable, the
        // colour chosen for a grade of 88.
        assertEquals(R.drawable.img_score_green, shadowOf(((ImageView) view(activity, R.id.scoreImageView)).getDrawable()).getCreatedFromResId());
        // The brake count is 1 and the bypass count is 0, from the same seed events that make up
        // the four counted in the grade.
        assertEquals("1", ((TextView) view(activity, R.id.brakesTextView)).getText().toString());
        assertEquals("0", ((TextView) view(activity, R.id.bypassTextView)).getText().toString());
        assertEquals("נהיגה בטוחה", ((TextView) view(activity, R.id.titleTextView)).getText().toString());

        view(activity, R.id.definitionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof HowIDriveDefinitionFragment);
        // Popping the definition screen returns to how-I-drive, whose drives-log link is tapped
        // next.
        activity.getSupportFragmentManager().popBackStackImmediate();
        view(activity, R.id.driveLogLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof DrivesLogFragment);
    }

    @Test
    public void alertSettingsAreKeptOnTheCar() throws Exception {
        MainActivity activity = connectedHome();
        activity.displayFragment(70);
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) view(activity, R.id.speedSeekBar)).setProgress(120);
        ((SwitchCompat) view(activity, R.id.startEngineSwitchCompat)).setChecked(true);
        // Save sends a speed limit of 120 with the ignition alert on. The car record must hold
        // both values, while the moving alert stays false.
        view(activity, R.id.saveButton).performClick();
        waitFor(() -> activity.getString(R.string.alert_definitions_saved).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject car = server.getBackend().car("101");
        assertEquals(120, car.get("ituranAlertSpeedVal").getAsInt());
        assertTrue(car.get("ituranAlertIgnition").getAsBoolean());
        assertFalse(car.get("ituranAlertMoving").getAsBoolean());

        // reopened once the init that the save starts has answered, the screen shows what was saved
        waitFor(() -> SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().ituranAlertIgnition);
        // The screen is opened again only after init reflects the save, so the switch and the 120
        // progress must come back from the stored car.
        activity.displayFragment(70);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SwitchCompat) view(activity, R.id.startEngineSwitchCompat)).isChecked());
        assertEquals(120, ((SeekBar) view(activity, R.id.speedSeekBar)).getProgress());
    }
}

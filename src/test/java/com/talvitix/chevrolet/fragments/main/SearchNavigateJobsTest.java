/*
 * Checks the provider search, its results list, calling and navigating to a provider, and the
 * search banner against the backend replacement, signing in before each test. The results helper
 * opens screen 24 with a city and a provider type in its bundle. The tests then wait on list
 * counts, result text, dialog messages, banner images or recorded clicks, and check the intents
 * that taps start.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.views.MySpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search and navigate (types 11 מוסכים: חיפה and תל אביב, 15 מרכזי שירות: חיפה), a provider's call
 * and navigation, and the search banner (id 2), against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchNavigateJobsTest extends JobTest {

    @Before
    public void signIn() throws Exception {
        signIn("0501234567", "1234567");
    }

    /**
     * Opens results screen 24 with city and selectedType in its bundle. The type is a numeric
     * string such as 11 or 15, and the banner test passes an empty city.
     */
    private static MainActivity results(String city, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        bundle.putString("selectedType", type);
        return show(24, bundle);
    }

    @Test
    public void searchListsTheTypesProvidersNearestFirst() throws Exception {
        // Location is granted and simulated only in this test. The fix set once the screen is up
        // decides which provider is nearest and listed first.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = show(16, null);
        Location telAviv = new Location(LocationManager.GPS_PROVIDER);
        telAviv.setLatitude(32.07);
        telAviv.setLongitude(34.78);
        telAviv.setTime(System.currentTimeMillis());
        telAviv.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(telAviv);

        // Tapping the city row before a type is chosen only shows a toast asking for the provider
        // first.
        view(activity, R.id.citiesRelativeLayout).performClick();
        assertEquals(activity.getString(R.string.select_provider_first), ShadowToast.getTextOfLatestToast());
        ((MySpinner) view(activity, R.id.typesSpinner)).setSelection(0);
        assertEquals(2, ((MySpinner) view(activity, R.id.citiesSpinner)).getCount()); // חיפה, תל אביב
        ((MySpinner) view(activity, R.id.citiesSpinner)).setSelection(1);
        ((MySpinner) view(activity, R.id.typesSpinner)).setSelection(1);
        // another type: its city is not chosen yet, on the row as in the search
        assertEquals("", ((TextView) view(activity, R.id.cityTextView)).getText().toString());
        ((MySpinner) view(activity, R.id.typesSpinner)).setSelection(0);
        view(activity, R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = view(activity, R.id.providersListView);
        // Two rows are expected. The count text is the number followed by the localized results
        // phrase.
        waitFor(() -> list.getCount() == 2);
        assertEquals("2 " + activity.getString(R.string.results_found),
                ((TextView) view(activity, R.id.rsltNumTextView)).getText().toString());
        // Row 0 is built from the adapter and is the provider nearest to the fix.
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("מוסך הדרום", ((TextView) nearest.findViewById(R.id.fullNameTextView)).getText().toString());
        assertEquals("מוסכים", ((TextView) nearest.findViewById(R.id.typeTextView)).getText().toString());
    }

    @Test
    public void resultsAnsweredAfterTheScreenIsGoneAreLeft() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle bundle = new Bundle();
        bundle.putString("city", "חיפה");
        bundle.putString("selectedType", "11");
        controller.get().displayFragment(24, bundle);
        // executePendingTransactions runs the fragment transaction at once, so the screen has
        // started before drain and the teardown.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        drain();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The application-wide search response still holds one tire shop entry after the activity
        // is destroyed.
        assertEquals(1, ((CarLeasingApplication) RuntimeEnvironment.getApplication()).getSearchNavigateResponse().tblServiceProvidersTireShop.size());
    }

    @Test
    public void noProviderOfTheTypeInTheCityAlertsNoResults() throws Exception {
        // No provider of type 15 is in that city, so the count reads 0 and an alert gives the
        // no-results message.
        MainActivity activity = results("תל אביב", "15");
        waitFor(() -> ((TextView) view(activity, R.id.rsltNumTextView)).getText().toString().startsWith("0 "));
        assertEquals(activity.getString(R.string.no_results_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aProviderIsCalledAfterTheGrantAndNavigatedToInWaze() throws Exception {
        MainActivity activity = results("חיפה", "11");
        ListView list = view(activity, R.id.providersListView);
        waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.phoneTextView).performClick();
        // Request code 50 is the CALL_PHONE request. The test answers it itself by granting the
        // permission and passing grant result 0, PackageManager.PERMISSION_GRANTED.
        assertEquals(50, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(50, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:048501111", call.getDataString());

        // The navigation intent is checked as a query URI rather than as coordinates; the
        // assertion message shows the URI if the check fails.
        row.findViewById(R.id.navigateTextView).performClick();
        Intent waze = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(waze.getDataString(), waze.getDataString().startsWith("waze://?q="));
    }

    @Test
    public void searchBannerShowsItsImageAndATapOpensItsPageAndIsRecorded() throws Exception {
        // With an empty city and type 11, the screen still loads its banner, and the test waits
        // for the image to arrive before tapping it.
        MainActivity activity = results("", "11");
        ImageView image = view(activity, R.id.bannerImageView);
        waitFor(() -> image.getDrawable() != null);
        view(activity, R.id.mainBannerRelativeLayout).performClick();
        assertEquals("https://www.rental-site.example/מכירת-רכב/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The tap opens the banner's page and the backend then records exactly one click for
        // banner id 2.
        waitFor(() -> server.getBackend().bannerClicks(2) == 1);
    }
}

/*
 * Drives MainActivity and its shell under Robolectric against the backend replacement, signing in
 * as one of two seed users with different cars, tickets and unread counts. The overridden signIn
 * builds and resumes the home activity after the base sign-in, so every test starts on home with
 * controller and activity set. Small helpers read views from that activity, click and then run the
 * main looper, and fetch a car pager page's view. Tests change backend or stored state and then
 * drive lifecycle calls on the controller to check what the screen shows again. MediaScanner is
 * registered only in the photo test, to answer the framework's scan call for the camera's output
 * file.
 */
package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.main.ClubMessagesFragment;
import com.talvitix.chevrolet.fragments.main.ContactFragment;
import com.talvitix.chevrolet.fragments.main.GarageServicesFragment;
import com.talvitix.chevrolet.fragments.main.MessagesFragment;
import com.talvitix.chevrolet.fragments.main.MyCarFragment;
import com.talvitix.chevrolet.fragments.main.PersonalInfoFragment;
import com.talvitix.chevrolet.fragments.main.QaAFragment;
import com.talvitix.chevrolet.fragments.main.SOSFragment;
import com.talvitix.chevrolet.fragments.main.SearchNavigateFragment;
import com.talvitix.chevrolet.fragments.main.ServiceCallFragment;
import com.talvitix.chevrolet.fragments.main.TicketsFragment;
import com.talvitix.chevrolet.fragments.main.VehicleFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and the shell around it (drawer, logout, action bars, photos, location, chats),
 * against the backend replacement. יוסי (0501234567): cars 101 and 102, an open ticket, an unread
 * club message and an unread guide. מיכל (0527654321): car 201, car 101 as a driver, a car on order.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest extends JobTest {

    /**
     * Kept so tests can pause, stop, restart and resume the same home activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Signs in and opens the home screen. */
    @Override
    protected void signIn(String phone, String plate) throws Exception {
        super.signIn(phone, plate);
        // setup() runs create, start and resume, so home's first fragment is in place when signIn
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the car pager's page. */
    private View page(int position) {
        ViewPager pager = view(R.id.carViewPager);
        // Asks the adapter for the fragment at that position and returns its view, so text and
        // images can be read from pages that are not current.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void pagerShowsEachCarThenTheOrderAndSetsTheDefaultCar() throws Exception {
        // Set before sign-in so the init data this user loads already carries the flag for car
        // 101.
        server.getBackend().car("101").addProperty("ituranConnected", true);
        signIn("0527654321", "2345678");
        ViewPager pager = view(R.id.carViewPager);
        // Three pages for this user: her own car, car 101 that she drives, and the car on order.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("מאליבו 2345678", text(page(0), R.id.nameAndYearTextView) + " " + text(page(0), R.id.licenseNumberTextView));
        // The car image loads asynchronously, so the test polls until a drawable is set.
        waitFor(() -> ((ImageView) page(0).findViewById(R.id.carImageView)).getDrawable() != null);
        assertEquals(View.INVISIBLE, page(0).findViewById(R.id.myScoreTextView).getVisibility());
        // The order page shows the R.string.order label followed by the order number.
        assertEquals(activity.getString(R.string.order) + "PO-2025-118", text(page(2), R.id.licenseNumberTextView));

        // The left arrow advances the pager, here from page 0 to page 1.
        click(R.id.leftPagerFontAwesome5FreeSolidTextView);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("טראקס", text(page(1), R.id.nameAndYearTextView));
        // The score the backend graded counts up, a step each 2 ms.
        int grade = SharedData.getInstance().getObject("initData", InitResponse.class).getCarById("101").currSafetyGrade;
        assertTrue(grade > 0);
        // Each poll advances the looper by 500 ms, so the counter climbing in 2 ms steps reaches
        // the grade after a few polls.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return String.valueOf(grade).equals(text(page(1), R.id.scoreCounterView));
        });
        // Moving to car 101 makes it the default, both in the stored preference and in the stored
        // init data.
        assertEquals("101", SharedData.getInstance().getPrefString("default_car_id", ""));
        assertEquals("101", SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().Id);

        click(R.id.leftPagerFontAwesome5FreeSolidTextView);
        // On the order page the main buttons are hidden, the order status title is shown and the
        // my-car tile only shows a toast.
        assertEquals(View.GONE, view(R.id.mainButtonsRelativeLayout).getVisibility());
        assertEquals(activity.getString(R.string.payment_order_title), text(activity.getWindow().getDecorView(), R.id.OrderStatusTitleTextView));
        click(R.id.myCarLinearLayout);
        assertEquals(activity.getString(R.string.my_car_not_available), ShadowToast.getTextOfLatestToast());

        // Going back to a car page brings the buttons back and the my-car tile opens
        // MyCarFragment.
        click(R.id.rightPagerFontAwesome5FreeSolidTextView);
        assertEquals(View.VISIBLE, view(R.id.mainButtonsRelativeLayout).getVisibility());
        click(R.id.myCarLinearLayout);
        assertTrue(top(activity) instanceof MyCarFragment);
    }

    @Test
    public void tilesOpenTheirScreensAndShowTheBadges() throws Exception {
        signIn("0501234567", "1234567");
        View home = top(activity).getView();
        // The badges show this user's seed counts: three drivers, one unread club message and one
        // unread guide.
        assertEquals("3", text(home, R.id.manageDriverNumberTextView));
        assertEquals("1", text(home, R.id.msgBadgeTextView));
        assertEquals("1", text(home, R.id.quickGuideBadgeTextView));
        ShadowVideoView video = shadowOf((VideoView) view(R.id.mainVideoView));
        // The home video is one of two raw resources, so either resource id is accepted at the end
        // of the Uri.
        assertTrue(video.getVideoURIString().matches(".*/(" + R.raw.hp172 + "|" + R.raw.hp17a + ")"));
        MediaPlayer player = new MediaPlayer();
        // Calling the prepared listener with a fresh MediaPlayer checks that the activity sets
        // looping and starts playback.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && video.getCurrentVideoState() == ShadowVideoView.START);

        int[] tiles = {R.id.sosLinearLayout, R.id.treatment_day, R.id.open_call, R.id.searchNavigate, R.id.quickGuide, R.id.messagesLinearLayout};
        Class<?>[] screens = {SOSFragment.class, GarageServicesFragment.class, ServiceCallFragment.class,
                SearchNavigateFragment.class, MessagesFragment.class, ClubMessagesFragment.class};
        // tiles and screens are paired by index; popping the back stack after each tile returns to
        // home so the next tile can be tapped.
        for (int i = 0; i < tiles.length; i++) {
            top(activity).getView().findViewById(tiles[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(top(activity)));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        click(R.id.findMyCar);
        // Find-my-car starts IturanPreviewActivity directly, while the crash report is started for
        // a result.
        assertEquals(IturanPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.crash_report);
        assertEquals(CrashReportActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(R.id.sideMenuLinearLayout);
        // The drawer slides in as the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // Drawing the whole window once makes the drawer lay out its slide offset, which
        // isDrawerVisible depends on.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) view(R.id.drawer_layout)).isDrawerVisible(Gravity.RIGHT));
    }

    @Test
    public void driversBadgeShowsACountThatCameWhileAway() throws Exception {
        signIn("0527654321", "2345678");
        // The drivers badge starts hidden for this user.
        assertEquals(View.GONE, view(R.id.manageDriverBadgeRelativeLayout).getVisibility());
        PersonalDetails user = UserManager.getExistingUser();
        user.UnreadMessagesCount1 = 2;
        // The count changes only in the stored user; the pause and resume below must make home
        // read it again.
        UserManager.storeUser(user);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.manageDriverBadgeRelativeLayout).getVisibility());
        assertEquals("2", text(top(activity).getView(), R.id.manageDriverNumberTextView));
    }

    @Test
    public void bannerTapOpensItsPageAndIsCounted() throws Exception {
        signIn("0501234567", "1234567");
        // The banner image loads asynchronously, so the tap waits until it is set.
        waitFor(() -> ((ImageView) view(R.id.bannerImageView)).getDrawable() != null);
        click(R.id.mainBannerRelativeLayout);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.rental-site.example/", page.getDataString());
        // The backend counts taps per banner; the click is sent asynchronously, so the test polls
        // for the count.
        waitFor(() -> server.getBackend().bannerClicks(1) == 1);
        // no app for the page: the tap is still counted
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.mainBannerRelativeLayout);
        waitFor(() -> server.getBackend().bannerClicks(1) == 2);
    }

    @Test
    public void drawerShowsTheUserAndEveryRowOpensItsScreen() throws Exception {
        signIn("0527654321", "2345678");
        assertEquals("מיכל לוי", text(activity.getWindow().getDecorView(), R.id.fullNameTextView));
        waitFor(() -> ((ImageView) view(R.id.userImageView)).getDrawable() != null);
        assertEquals(View.GONE, view(R.id.guideBadgeRelativeLayout).getVisibility());

        // A guide comes back unread and the name changes: the drawer shows both after a resume.
        server.getBackend().userByPhone("0527654321").getAsJsonArray("guides").get(0).getAsJsonObject().addProperty("opened", false);
        server.getBackend().userByPhone("0527654321").getAsJsonObject("vwUserDetail").addProperty("firstName", "מיכאלה");
        controller.pause().resume();
        waitFor(() -> view(R.id.guideBadgeRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.guideBadgeTextView));
        assertEquals("מיכאלה לוי", text(activity.getWindow().getDecorView(), R.id.fullNameTextView));
        // A tap that lands as the screen goes to the background opens nothing; after the return it does.
        controller.pause().stop().saveInstanceState(new Bundle());
        // A tap while the activity is stopped leaves VehicleFragment on top.
        click(R.id.userRelativeLayout);
        assertTrue(top(activity) instanceof VehicleFragment);
        controller.restart().resume();

        int[] rows = {R.id.userRelativeLayout, R.id.myMessagesLinearLayout, R.id.myTicketsLinearLayout, R.id.myCarLinearLayout,
                R.id.guideLinearLayout, R.id.qaLinearLayout, R.id.contactLinearLayout};
        Class<?>[] screens = {PersonalInfoFragment.class, ClubMessagesFragment.class, TicketsFragment.class, MyCarFragment.class,
                MessagesFragment.class, QaAFragment.class, ContactFragment.class};
        // rows and screens are paired by index; each row is tapped from whichever screen the
        // previous row left on top.
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertTrue(screens[i].isInstance(top(activity)));
        }
        click(R.id.addCarLinearLayout);
        Intent addCar = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAccountActivity.class.getName(), addCar.getComponent().getClassName());
        // The add-car row opens the new-account screen with add_car set to true.
        assertTrue(addCar.getBooleanExtra("add_car", false));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        signIn("0501234567", "1234567");
        click(R.id.disconnectLinearLayout);
        // The positive button of the confirmation dialog does the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Logout leaves the stored token null or empty.
        assertTrue(UserManager.getToken() == null || UserManager.getToken().isEmpty());
    }

    @Test
    public void chatRowsOpenTheChatWithTheirReason() throws Exception {
        signIn("0501234567", "1234567");
        click(R.id.salesChatLinearLayout);
        click(R.id.serviceChatLinearLayout);
        Intent service = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the most recent intent first, so the service chat was
        // taken above and this read returns the earlier sales chat.
        assertEquals(activity.getString(R.string.sales), shadowOf(activity).getNextStartedActivity().getStringExtra("callReason"));
        // The chat screen is built from the service intent and must title itself with that reason.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, service).setup().get();
        assertEquals(chat.getString(R.string.chat_with, chat.getString(R.string.service)), text(chat.getWindow().getDecorView(), R.id.reasonTextView));
        chat.findViewById(R.id.backRelativeLayout).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sectionScreenShowsItsActionBarWhoseBackGoesHome() throws Exception {
        signIn("0527654321", "2345678");
        // Screen 10 brings up its own custom action bar, whose back button returns home.
        activity.displayFragment(10);
        shadowOf(Looper.getMainLooper()).idle();
        View bar = activity.getSupportActionBar().getCustomView();
        assertTrue(bar.isShown());
        bar.findViewById(R.id.action_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof VehicleFragment);
    }

    @Test
    public void photoFromCameraAndGalleryIsShownAndRemoved() throws Exception {
        signIn("0501234567", "1234567");
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaScanner under the MediaStore authority, so the framework's scan call for
        // the camera's file output gets an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Screen 3 holds the photo slots and the location row used by these two tests.
        activity.displayFragment(3);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.image1);
        // Item 0 of the source dialog starts the camera with EXTRA_OUTPUT pointing at a file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes bytes into the file the camera was told to fill, as a camera would before
        // returning.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The dot under a slot shows that a photo is attached to it.
        assertEquals(View.VISIBLE, view(R.id.image1dot).getVisibility());

        click(R.id.image2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picked = File.createTempFile("photo", ".jpg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.image2dot).getVisibility());

        click(R.id.image1);
        // Item 2 of the dialog removes the slot's photo, hiding the dot and deleting the camera
        // file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.image1dot).getVisibility());
        assertFalse(shot.exists());
    }

    @Test
    public void locationAfterTheGrantAndGpsSettingsIsGeocodedForTheScreen() throws Exception {
        signIn("0501234567", "1234567");
        activity.displayFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off at the start, so after the grant the app sends the user to the location
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.findLocationRelativeLayout);
        // The tap first asks for fine location with request code 20.
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        activity.onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // GPS is enabled before the return from settings, so the location request that follows is
        // served by the simulated fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0855);
        here.setLongitude(34.7815);
        here.setTime(System.currentTimeMillis());
        // Both timestamps are set to now, so the fix carries current times.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(here);
        // The fix is geocoded into an address written into the top screen's address box; the test
        // polls because the lookup is asynchronous.
        waitFor(() -> "דיזנגוף 50 תל אביב".equals(text(top(activity).getView(), R.id.serviceCallAddressEditText)));
    }

    /**
     * The host's media scanner, which the framework asks to scan a camera's file:// output (apps
     * aimed below API 30): it answers the file's own Uri, so the camera writes to that file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only call is used by the camera flow; the other operations answer null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

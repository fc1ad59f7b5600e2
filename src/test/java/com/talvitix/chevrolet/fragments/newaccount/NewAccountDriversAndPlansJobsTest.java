/*
 * Drives the wizard's driver, multimedia and plan screens end to end. Each test launches
 * NewAccountActivity on an entry, taps views and lets the main looper run. It then checks both the
 * screen and the records kept by the test server's backend. The @Before sign-in runs first in
 * every test, so each starts in the owner's session unless it signs in again. Some tests change
 * backend data before launching, so the screen loads the changed data. A new adapter object on the
 * drivers list is taken as the sign that the list reloaded after a server call.
 */
package com.talvitix.chevrolet.fragments.newaccount;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.chevrolet.Barcode.QRDataListener;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.activities.PaymentActivity;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New-account wizard jobs (drivers, multimedia link, service plans and payment) through
 * NewAccountActivity against the backend replacement, signed in as the seed's first user (owner of
 * car 101, no plan; מיכל drives 101, דנה waits for approval on it).
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountDriversAndPlansJobsTest extends JobTest {

    @Before
    public void signInAsOwner() throws Exception {
        // The seed's first user; a test that needs another user calls signIn again after this has
        // run.
        signIn("0501234567", "1234567");
    }

    /**
     * Reads a view's current text by id; the cast throws for a view that is not a TextView.
     */
    private static String text(NewAccountActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void driversAreListedApprovedAndAdded() throws Exception {
        // A real 8x8 PNG on disk gives the backend user a decodable image path for the driver list
        // to load.
        File photo = File.createTempFile("driver", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.getBackend().userByPhone("0527654321").getAsJsonObject("vwUserDetail").addProperty("userImage", photo.getPath());
        NewAccountActivity activity = launch("manage_driver");
        RecyclerView drivers = view(activity, R.id.driversRecyclerView);
        // The count is read from the adapter, not from child views, since a RecyclerView only
        // creates children for visible positions.
        waitFor(() -> drivers.getAdapter() != null && drivers.getAdapter().getItemCount() == 4);
        // a card still loading מיכל's photo (at a size not loaded yet) comes back for דנה, who has
        // none: it keeps the default
        RecyclerView.ViewHolder card = drivers.getAdapter().createViewHolder(drivers, 0);
        ImageView face = card.itemView.findViewById(R.id.userImageView);
        // Sizes the card's image view before binding, so binding position 1 starts its photo load
        // with a concrete size.
        face.layout(0, 0, 50, 50);
        drivers.getAdapter().bindViewHolder(card, 1);
        // Position 2 is bound into the same holder while the load for position 1 may still be
        // pending, so a late result would land on the wrong card.
        drivers.getAdapter().bindViewHolder(card, 2);
        // Sleeps and idles in turns for about one second in total (20 x 50 ms), so background work
        // can post its results to the main looper before the check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.img_myprofile_default, shadowOf(face.getDrawable()).getCreatedFromResId());
        // Swipe on (the list runs right to left) to the second driver, who waits for approval.
        for (int i = 0; i < 3 && !text(activity, R.id.privateNameEditText).equals("דנה"); i++) {
            // A negative dx scrolls back by one card width, which in this list moves on to the
            // next driver.
            drivers.smoothScrollBy(-drivers.getChildAt(0).getWidth(), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("דנה", text(activity, R.id.privateNameEditText));
        assertEquals(View.VISIBLE, view(activity, R.id.acceptRejectLinearLayout).getVisibility());
        RecyclerView.Adapter<?> before = drivers.getAdapter();
        click(activity, R.id.acceptRelativeLayout);
        waitFor(() -> drivers.getAdapter() != before);
        // The accepted driver's link to car 101 ends at status 21, the same status checked below
        // for a driver the owner adds, so both paths reach one backend state.
        assertEquals(21, link("0541234567", "101").get("userStatus").getAsInt());

        click(activity, R.id.addDriverRelativeLayout);
        // The failure test below checks that this same row stays hidden when the list did not
        // load.
        assertEquals(View.VISIBLE, view(activity, R.id.deleteOrSaveLinearLayout).getVisibility());
        ((EditText) view(activity, R.id.privateNameEditText)).setText("רון");
        ((EditText) view(activity, R.id.familyNameEditText)).setText("לוי");
        ((EditText) view(activity, R.id.mobilePhoneEditText)).setText("0509998888");
        RecyclerView.Adapter<?> added = drivers.getAdapter();
        click(activity, R.id.saveDriverRelativeLayout);
        waitFor(() -> drivers.getAdapter() != added);
        // One more than the four cards loaded at launch.
        assertEquals(5, drivers.getAdapter().getItemCount());
        assertEquals(21, link("0509998888", "101").get("userStatus").getAsInt());
    }

    @Test
    public void driversThatFailToLoadLeaveNothingToAdd() throws Exception {
        // The car was taken off the user meanwhile: the backend refuses its drivers.
        server.getBackend().userByPhone("0501234567").getAsJsonArray("cars").remove(link("0501234567", "101"));
        // Clears the recorded dialogs, so the wait below only sees dialogs shown by this launch.
        ShadowAlertDialog.reset();
        NewAccountActivity activity = launch("manage_driver");
        // A progress dialog may be the latest one while the request runs; waiting past it picks up
        // the error alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        click(activity, R.id.addDriverRelativeLayout);
        // With the load failed, the add tap does not open the edit form.
        assertEquals(View.GONE, view(activity, R.id.deleteOrSaveLinearLayout).getVisibility());
    }

    @Test
    public void multimediaIsLinkedByTheScannedCode() throws Exception {
        NewAccountActivity activity = launch("connect_multimedia");
        // without the camera the start/stop button has no reader to toggle
        click(activity, R.id.btn_start_stop);
        // the camera granted on the screen's request: the screen comes again, still standalone
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivers a granted camera result straight to the activity; the permission is granted on
        // the shadow application first, so any later check in the screen agrees.
        activity.onRequestPermissionsResult(50, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(activity, R.id.skipButton).getVisibility());
        // Reflection reaches the fragment's private reader and then its listener, so the test can
        // feed a scanned code without a camera preview.
        Field reader = MultimediaFragment.class.getDeclaredField("qrReader");
        reader.setAccessible(true);
        Object qrReader = reader.get(top(activity));
        Field listener = qrReader.getClass().getDeclaredField("qrDataListener");
        listener.setAccessible(true);
        ((QRDataListener) listener.get(qrReader)).onDetected("{\"AAGDeviceID\":\"AAG-77\",\"VersionID\":\"2.1\",\"FBToken\":\"fb-token\"}");
        waitFor(() -> view(activity, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        // The device id from the scanned JSON is expected on the backend's record for car 101.
        assertEquals("AAG-77", server.getBackend().car("101").get("MultimediaDeviceId").getAsString());
        // Runs init again so the cached initData in SharedData picks up the backend change.
        call(() -> ServerManager.getInstance().initCall(callback));
        assertTrue(SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().multimedia);
        click(activity, R.id.receivedOkRelativeLayout);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlanWithoutOneGoesToPaymentWhichAnswersUnpaid() throws Exception {
        NewAccountActivity activity = launch("add_car");
        // Replaces the screen with id 43, passing an empty argument bundle; idling runs the
        // pending fragment transaction.
        activity.displayFragment(43, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> view(activity, R.id.tyreDealRelativeLayout).getVisibility() == View.VISIBLE);
        // Prices are shown in whole shekels: the gold plan's 49.9, sent to payment below, appears
        // as 49 on screen.
        assertEquals("39 ₪ לחודש", text(activity, R.id.tyreDealPriceTextView));
        click(activity, R.id.servicePlansRelativeLayout);
        waitFor(() -> top(activity) instanceof SelectServicePlanFragment
                && view(activity, R.id.goldRelativeLayout).getVisibility() == View.VISIBLE);
        click(activity, R.id.goldRelativeLayout);
        assertEquals("49 ₪ לחודש", text(activity, R.id.goldPriceTextView));
        click(activity, R.id.joinGoldRelativeLayout);

        // For this user without a plan, joining starts PaymentActivity, with plan id 7 and the
        // price before it is cut to whole shekels.
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("7", payment.getStringExtra("id"));
        // A float compare needs a tolerance; 0.001 accepts 49.9f.
        assertEquals(49.9f, payment.getFloatExtra("price", 0), 0.001);
        // Builds the payment screen from the captured intent; closing it gives RESULT_CANCELED,
        // which is the unpaid answer.
        Activity paying = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        assertEquals("מסלול זהב", ((TextView) paying.findViewById(R.id.nameTextView)).getText().toString());
        paying.findViewById(R.id.closeRelativeLayout).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paying).getResultCode());
    }

    @Test
    public void aUserWithAPlanUpgradesWithoutPayment() throws Exception {
        // Signs in as the second user, who has a purchase on the backend, replacing the owner
        // session set by @Before.
        signIn("0527654321", "2345678");
        NewAccountActivity activity = launch("add_car");
        activity.displayFragment(43, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> view(activity, R.id.tyreDealRelativeLayout).getVisibility() == View.VISIBLE);
        click(activity, R.id.tyreDealRelativeLayout);
        // For a user who already has a plan, the join button reads as an upgrade.
        assertEquals(activity.getString(R.string.want_upgrade), text(activity, R.id.joinTextView));
        click(activity, R.id.joinTyreDealRelativeLayout);
        waitFor(() -> view(activity, R.id.callReceivedRelativeLayout).getVisibility() == View.VISIBLE);
        // The upgrade is marked on the user's first purchase record, and no activity is started,
        // so no payment screen opens.
        assertTrue(server.getBackend().userByPhone("0527654321").getAsJsonArray("Purchase").get(0)
                .getAsJsonObject().get("upgradeRequested").getAsBoolean());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

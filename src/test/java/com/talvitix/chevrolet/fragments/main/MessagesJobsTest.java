package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guides, one message, club messages, Q&A and contact, shown through MainActivity against the
 * backend replacement, signed in as the seed's first user (one unread guide, one unread club
 * message).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private BackendServer server;
    private int code;
    private final HttpCallback callback = (c, message, data) -> code = c;

    @Before
    public void signIn() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("backend.url", server.getBaseUrl());
        SharedData.getInstance().setPrefString("device_id", "device-1");
        call(() -> ServerManager.getInstance().login("0501234567", "1234567", "device-1", callback));
        String sms = server.getBackend().smsCode("0501234567");
        call(() -> ServerManager.getInstance().sms_verification("", "0501234567", "", "device-1", sms, "1", callback));
        call(() -> ServerManager.getInstance().initCall(callback));
    }

    @After
    public void stopBackend() throws Exception {
        // Requests run one after another on AsyncTask's serial executor: let the screens' last ones
        // reach the server before it goes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        server.stop();
        System.clearProperty("backend.url");
    }

    private void call(Runnable request) throws Exception {
        code = 0;
        request.run();
        waitFor(() -> code == 100);
    }

    /** Lets the HTTP threads answer and the main looper deliver, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void guidesListOpensTheGuide() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.displayFragment(20);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.messagesListView);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "איך מחליפים גלגל".equals(((TextView) top(activity).getView().findViewById(R.id.titleTextView)).getText().toString()));
        assertTrue(top(activity) instanceof MessageFragment);
    }

    @Test
    public void pushOpensTheMessageAndReadingItDropsTheBadge() throws Exception {
        assertEquals(1, UserManager.getExistingUser().UnreadMessagesCount2);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("msgType", "1").putExtra("msgId", "301");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        TextView text = activity.findViewById(R.id.messageTextView);
        waitFor(() -> text.getText().toString().startsWith("עצרו בשול"));
        waitFor(() -> UserManager.getExistingUser().UnreadMessagesCount2 == 0
                && activity.findViewById(R.id.guideBadgeRelativeLayout).getVisibility() == View.GONE);
        assertEquals(1, UserManager.getExistingUser().UnreadMessagesCount1);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof VehicleFragment);
    }

    @Test
    public void clubMessagesListOpensTheMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.displayFragment(48);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.messagesListView);
        waitFor(() -> list.getCount() == 2);
        View unread = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.openFontAwesomeTextView).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.openFontAwesomeTextView).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((TextView) top(activity).getView().findViewById(R.id.messageTextView)).getText().toString().startsWith("10% הנחה"));
        waitFor(() -> UserManager.getExistingUser().UnreadMessagesCount1 == 0);
    }

    @Test
    public void qaShowsTheFaqPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.displayFragment(25);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.qaWebView);
        assertEquals(Constants.Q_AND_ANSWER, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void contactDialsSupportAfterTheGrant() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.displayFragment(36);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.callRelativeLayout).performClick();
        assertEquals(50, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(50, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Constants.SUPPORT_CALL_NUMBER, call.getDataString());

        activity.findViewById(R.id.websiteRelativeLayout).performClick();
        assertEquals(Constants.WEBSITE_URL, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

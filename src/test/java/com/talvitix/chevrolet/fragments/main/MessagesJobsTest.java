/*
 * Exercises the message screens through MainActivity against the backend replacement. Most tests
 * open a screen with show and a screen id, wait for the list or text that the backend's answer
 * fills, then tap through and check what opened. Reading is checked through the unread counts on
 * UserManager's current user and the badges that follow them. A push intent carrying msgType and
 * msgId opens one message directly. The contact test steps through a runtime permission by
 * granting it and replaying the result with the same request code.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guides, one message, club messages, Q&A and contact, shown through MainActivity against the
 * backend replacement, signed in as the seed's first user (one unread guide, one unread club
 * message).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest extends JobTest {

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every screen is loaded for the seed's first user and that
        // user's unread counts.
        signIn("0501234567", "1234567");
    }

    @Test
    public void guidesListOpensTheGuide() throws Exception {
        MainActivity activity = show(20, null);
        ListView list = activity.findViewById(R.id.messagesListView);
        // The wait ends when the list holds the two seeded guides; the first row is then clicked
        // by position.
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The title is waited for because it is filled by the guide's own answer after the
        // fragment is shown.
        waitFor(() -> "איך מחליפים גלגל".equals(((TextView) view(activity, R.id.titleTextView)).getText().toString()));
        assertTrue(top(activity) instanceof MessageFragment);

        // read: back on the home screen, its guide tile shows no badge
        waitFor(() -> UserManager.getExistingUser().UnreadMessagesCount2 == 0);
        // Two back presses lead from the guide, through the list, to the home screen whose badge
        // is checked.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(activity, R.id.quickGuideBadgeRelativeLayout).getVisibility());
    }

    @Test
    public void pushOpensTheMessageAndReadingItDropsTheBadge() throws Exception {
        // Before the push, the user has one unread guide, the count that reading message 301 must
        // bring to zero.
        assertEquals(1, UserManager.getExistingUser().UnreadMessagesCount2);
        // The msgType and msgId extras make MainActivity open message 301 as it starts, with no
        // list tap involved.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("msgType", "1").putExtra("msgId", "301");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        TextView text = activity.findViewById(R.id.messageTextView);
        waitFor(() -> text.getText().toString().startsWith("עצרו בשול"));
        // The count and the badge are waited for together, since the badge is only hidden after
        // the user's count has dropped.
        waitFor(() -> UserManager.getExistingUser().UnreadMessagesCount2 == 0
                && activity.findViewById(R.id.guideBadgeRelativeLayout).getVisibility() == View.GONE);
        // The other unread count stays at 1: reading this message leaves it unchanged.
        assertEquals(1, UserManager.getExistingUser().UnreadMessagesCount1);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from a message opened by push lands on VehicleFragment.
        assertTrue(top(activity) instanceof VehicleFragment);
    }

    @Test
    public void clubMessagesListOpensTheMessage() throws Exception {
        MainActivity activity = show(48, null);
        ListView list = activity.findViewById(R.id.messagesListView);
        waitFor(() -> list.getCount() == 2);
        // getView with a null convertView builds a fresh row, so each row's open marker reflects
        // only its own message: visible on the first row and gone on the second.
        View unread = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.openFontAwesomeTextView).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.openFontAwesomeTextView).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((TextView) view(activity, R.id.messageTextView)).getText().toString().startsWith("10% הנחה"));

        // left before the read answer comes: the answer, delivered as the test ends, finds no screen
        activity.onBackPressed();
        // The wait targets the backend having recorded an UpdateMessageOpen call, because the
        // screen has already been left and nothing on it can change.
        waitFor(() -> server.getBackend().lastCall("UpdateMessageOpen") != null);
    }

    @Test
    public void qaShowsTheFaqPage() {
        MainActivity activity = show(25, null);
        WebView web = activity.findViewById(R.id.qaWebView);
        // The Q&A screen loads Constants.Q_AND_ANSWER into its WebView straight away, so no wait
        // is needed.
        assertEquals(Constants.Q_AND_ANSWER, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void contactDialsSupportAfterTheGrant() {
        MainActivity activity = show(36, null);
        activity.findViewById(R.id.callRelativeLayout).performClick();
        // The call tap first asks for a permission with request code 50, and the same code is
        // handed back below.
        assertEquals(50, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is replayed by hand with grant result 0, which is
        // PackageManager.PERMISSION_GRANTED, so the screen proceeds to dial.
        activity.onRequestPermissionsResult(50, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Constants.SUPPORT_CALL_NUMBER, call.getDataString());

        activity.findViewById(R.id.websiteRelativeLayout).performClick();
        // The website entry starts an activity whose data is Constants.WEBSITE_URL.
        assertEquals(Constants.WEBSITE_URL, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

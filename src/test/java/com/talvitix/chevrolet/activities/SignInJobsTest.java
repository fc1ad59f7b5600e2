/*
 * Drives the app's sign-in screens end to end under Robolectric. Each test builds the real
 * activities, taps their views, then checks three things: the next activity started, what
 * SharedData and UserManager now hold, and what the backend replacement recorded. loginAs and
 * signIn skip the screens and set up the state a finished login or a full sign-in leaves, calling
 * ServerManager through the inherited call helper. All tests read one queue of started activities
 * on the application, and each started() call takes one intent off it, so tests must consume
 * intents in the order the screens start them.
 */
package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import org.acra.ACRA;
import org.acra.sender.HttpSender;
import org.acra.sender.SenderService;
import org.acra.util.HttpRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs (start, forced update, tutorial, login, SMS code, terms, greeting, push token,
 * crash reports) through their activities against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends JobTest {

    /**
     * The number the backend replacement has a user for; backendUser looks that user up by it. The
     * login test also tries it one digit short, and that form is refused as not valid.
     */
    private static final String PHONE = "0501234567";
    /**
     * Its shadow holds the started-activity and started-service queues and the granted permissions
     * that the tests read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What LoginActivity leaves behind after a login the backend accepted. */
    private void loginAs(String phone, String plate) throws Exception {
        // The same device id goes to the login call below; the start test later swaps it for
        // another one to get the other-device message.
        SharedData.getInstance().setPrefString("device_id", "device-1");
        SharedData.getInstance().setPrefString("car_number", plate);
        PersonalDetails me = new PersonalDetails();
        me.PhoneNumber = phone;
        // Stored before the call, as the login screen leaves it, so screens opened next find the
        // user's phone.
        UserManager.storeUser(me);
        // signIn and the SMS test then read from the backend the code it holds for this phone.
        call(() -> ServerManager.getInstance().login(phone, plate, "device-1", callback));
    }

    /**
     * Login, then SMS verification with the backend's current code, then init, which leaves a
     * token and "initData" stored as the SMS test checks after the same steps.
     */
    private void signIn() throws Exception {
        loginAs(PHONE, "1234567");
        String sms = server.getBackend().smsCode(PHONE);
        call(() -> ServerManager.getInstance().sms_verification("", PHONE, "", "device-1", sms, "1", callback));
        call(() -> ServerManager.getInstance().initCall(callback));
    }

    /**
     * Tests poll this object for fields such as TermOfUseRefusal and PushToken, which the screens
     * post in the background, so the value can change between reads.
     */
    private JsonObject backendUser() {
        return server.getBackend().userByPhone(PHONE).getAsJsonObject("vwUserDetail");
    }

    /** The next activity started, once one is. */
    private Intent started() throws Exception {
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so once one is caught the
        // first test short-circuits and no further intent is pulled and lost on later polls.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Fails if the next started activity is some other screen, even when the expected one is
     * queued after it.
     */
    private Intent started(Class<? extends Activity> screen) throws Exception {
        Intent next = started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A tap on the activity's view, the looper left as it is. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startWithoutTokenOpensTheTutorialOnceThenLogin() throws Exception {
        // With no token stored, Splash opens the tutorial, and the tutorial is then built from
        // that same intent.
        Robolectric.buildActivity(Splash.class).setup();
        Robolectric.buildActivity(TutorialActivity.class, started(TutorialActivity.class)).setup();
        // A second start must now go straight to login, so the tutorial is shown only once.
        Robolectric.buildActivity(Splash.class).setup();
        started(LoginActivity.class);
    }

    @Test
    public void startWithTokenRunsInitAndOpensHomeWithTheCar() throws Exception {
        signIn();
        // A device id other than the one used at login makes Splash send the user back to login
        // with the other-device message in the "msg" extra.
        SharedData.getInstance().setPrefString("device_id", "device-2");
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals("החשבון חובר ממכשיר אחר, נא להתחבר מחדש", started(LoginActivity.class).getStringExtra("msg"));

        // With the login's device id back, Splash goes on to NewAccountActivity while
        // "is_saw_new_account" is unset; the flag set next sends later starts to MainActivity
        // instead.
        SharedData.getInstance().setPrefString("device_id", "device-1");
        Robolectric.buildActivity(Splash.class).setup();
        started(NewAccountActivity.class);
        SharedData.getInstance().setPrefBoolean("is_saw_new_account", true);
        // The push extra "msgID" must reach MainActivity under the key "msgId"; note the different
        // case.
        Intent push = new Intent(app, Splash.class).putExtra("msgType", "2").putExtra("msgID", "7");
        Robolectric.buildActivity(Splash.class, push).setup();
        assertEquals("7", started(MainActivity.class).getStringExtra("msgId"));

        Robolectric.buildActivity(Splash.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        // The null check keeps the wait going until the view exists; the plate shown must be the
        // one from signIn.
        waitFor(() -> main.findViewById(R.id.licenseNumberTextView) != null
                && "1234567".equals(((TextView) main.findViewById(R.id.licenseNumberTextView)).getText().toString()));
    }

    @Test
    public void olderAppOffersTheStorePage() throws Exception {
        signIn();
        // against the backend's 1.0, a newer version of three parts goes on
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        // A newer version, 1.0.1 here, opens the app as usual.
        Robolectric.buildActivity(Splash.class).setup();
        started(NewAccountActivity.class);
        // An older version, 0.9 here, brings up the update dialog instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button is the one that opens the store page and finishes Splash.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talvitix.chevrolet", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tutorialWalksFivePagesToLogin() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        // The pager opens on item 4 and counts down, so its five pages are 4 to 0.
        assertEquals(4, pager.getCurrentItem());
        // Four taps on continue go from item 4 to item 0, the last page.
        for (int i = 0; i < 4; i++) {
            tap(tutorial, R.id.continueRelativeLayout);
        }
        assertEquals(0, pager.getCurrentItem());
        // On the last page skip is hidden and continue reads as finish.
        assertEquals(View.GONE, tutorial.findViewById(R.id.skipRelativeLayout).getVisibility());
        assertEquals(tutorial.getString(R.string.finish), ((TextView) tutorial.findViewById(R.id.continueTextView)).getText().toString());
        // Back moves up one item, from 0 to 1.
        tap(tutorial, R.id.backRelativeLayout);
        assertEquals(1, pager.getCurrentItem());
        // Skip opens login from any page, not only from the last.
        tap(tutorial, R.id.skipRelativeLayout);
        started(LoginActivity.class);
    }

    @Test
    public void loginChecksTheInputAndTheBackendThenAsksTheCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phoneNumberEditText);
        EditText car = login.findViewById(R.id.carNumberEditText);
        // The checks run in order: an empty phone, then a phone one digit short, then a valid
        // phone with no plate. Each tap stops at the first failing field.
        tap(login, R.id.loginRelativeLayout);
        assertEquals(login.getString(R.string.missing_valid_phone), phone.getError().toString());
        phone.setText("050123456");
        tap(login, R.id.loginRelativeLayout);
        assertEquals(login.getString(R.string.no_valid_phone), phone.getError().toString());
        phone.setText(PHONE);
        tap(login, R.id.loginRelativeLayout);
        assertEquals(login.getString(R.string.missing_car_number), car.getError().toString());
        // This plate passes the local checks but does not match this phone's car, so the backend
        // refuses it and the error layout shows.
        car.setText("2345678");
        tap(login, R.id.loginRelativeLayout);
        waitFor(() -> login.findViewById(R.id.RelativeLayoutError).getVisibility() == View.VISIBLE);

        // Calling support first asks for CALL_PHONE. The grant and the result, given with request
        // code 20, then start the dial intent.
        tap(login, R.id.callSupportTextView);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        login.onRequestPermissionsResult(20, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:035550123", started().getDataString());
        // Clears anything left on the queue so the next started() sees the SMS screen.
        shadowOf(app).clearNextStartedActivities();

        tap(login, R.id.approveTextView);
        car.setText("1234567");
        // The right plate passes, and the login leaves three things behind: the user's phone, the
        // plate, and the device id the backend last received.
        tap(login, R.id.loginRelativeLayout);
        started(SmsVerificationActivity.class);
        assertEquals(PHONE, UserManager.getExistingUser().PhoneNumber);
        assertEquals("1234567", SharedData.getInstance().getPrefString("car_number", ""));
        assertEquals(server.getBackend().lastCall("login").deviceId(), SharedData.getInstance().getPrefString("device_id", ""));
    }

    /** Types the code box by box, as the focus moves on. */
    private static void type(Activity sms, String code) {
        // Focus must start on the first box. Each digit is then written into whichever view has
        // focus, so the code fills box by box only if the activity moves focus on after each
        // digit.
        sms.findViewById(R.id.pin1editText).requestFocus();
        for (char digit : code.toCharArray()) {
            ((EditText) sms.getWindow().getDecorView().findFocus()).setText(String.valueOf(digit));
        }
        tap(sms, R.id.submitRelativeLayout);
    }

    @Test
    public void smsCodeIsCheckedResentAndOpensTheTerms() throws Exception {
        loginAs(PHONE, "1234567");
        SmsVerificationActivity sms = Robolectric.buildActivity(SmsVerificationActivity.class).setup().get();
        String first = server.getBackend().smsCode(PHONE);
        // Picks a code that cannot match the backend's. If the code is "12345" the test types
        // "54321"; otherwise it types "12345".
        type(sms, first.equals("12345") ? "54321" : "12345");
        waitFor(() -> sms.findViewById(R.id.RelativeLayoutError).getVisibility() == View.VISIBLE);
        tap(sms, R.id.approveTextView);

        // Resending shows the sms_sent_again toast and must change the backend's code, so the old
        // code no longer holds.
        tap(sms, R.id.resendSmsLinearLayout);
        waitFor(() -> sms.getString(R.string.sms_sent_again).equals(ShadowToast.getTextOfLatestToast()));
        String second = server.getBackend().smsCode(PHONE);
        assertNotEquals(first, second);
        type(sms, second);
        started(EulaActivity.class);
        // A correct code runs init: the token stored is the one init was called with, and the
        // default car is the plate from loginAs.
        assertEquals(server.getBackend().lastCall("init").token(), UserManager.getToken());
        assertEquals("1234567", SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().licenceNumber);
    }

    @Test
    public void termsAcceptedOrDeclinedAreKeptOnTheUser() throws Exception {
        signIn();
        EulaActivity accept = Robolectric.buildActivity(EulaActivity.class).setup().get();
        // Accepting opens NewAccountActivity and records TermOfUseRefusal as false. The has()
        // guard keeps the wait going until the field arrives.
        tap(accept, R.id.submitRelativeLayout);
        started(NewAccountActivity.class);
        waitFor(() -> backendUser().has("TermOfUseRefusal") && !backendUser().get("TermOfUseRefusal").getAsBoolean());

        EulaActivity decline = Robolectric.buildActivity(EulaActivity.class).setup().get();
        // Declining first shows a confirmation popup; only disconnect finishes the activity and
        // records the refusal as true.
        tap(decline, R.id.cancelRelativeLayout);
        assertEquals(View.VISIBLE, decline.findViewById(R.id.cancelPopupRelativeLayout).getVisibility());
        tap(decline, R.id.disconnectTextView);
        assertTrue(decline.isFinishing());
        waitFor(() -> backendUser().get("TermOfUseRefusal").getAsBoolean());
    }

    @Test
    public void greetingApprovesTheTermsThenContinuesOrSkips() throws Exception {
        signIn();
        GreetingActivity greeting = Robolectric.buildActivity(GreetingActivity.class).setup().get();
        ViewPager pager = greeting.findViewById(R.id.greetingViewPager);
        // The greeting opens on item 1, the terms page; approving moves it to item 0 and shows
        // continue.
        assertEquals(1, pager.getCurrentItem());
        tap(greeting, R.id.approveRelativeLayout);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, greeting.findViewById(R.id.continueRelativeLayout).getVisibility());
        // back on the terms page the approve buttons show alone, and continue is there on return
        pager.setCurrentItem(1);
        assertEquals(View.GONE, greeting.findViewById(R.id.continueLinearLayout).getVisibility());
        pager.setCurrentItem(0);
        assertTrue(greeting.findViewById(R.id.continueRelativeLayout).isShown());
        waitFor(() -> backendUser().has("TermOfUseRefusal") && !backendUser().get("TermOfUseRefusal").getAsBoolean());
        // Skip opens MainActivity and continue opens NewAccountActivity, both from the same
        // greeting instance.
        tap(greeting, R.id.skipRelativeLayout);
        started(MainActivity.class);
        tap(greeting, R.id.continueRelativeLayout);
        started(NewAccountActivity.class);
    }

    @Test
    public void pushTokenOfAUserWithoutCarsReachesTheBackendAndInit() throws Exception {
        signIn();
        // An empty "cars" array gives the backend user no cars; Splash then still goes to
        // NewAccountActivity.
        server.getBackend().userByPhone(PHONE).add("cars", new JsonArray());
        Robolectric.buildActivity(Splash.class).setup();
        started(NewAccountActivity.class);
        // The Firebase token the app reads must reach the backend user as PushToken.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> backendUser().has("PushToken") && token.equals(backendUser().get("PushToken").getAsString()));
        call(() -> ServerManager.getInstance().initCall(callback));
        // The next init hands the stored token back in vwUserDetail.
        assertEquals(token, SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail.PushToken);
    }

    @Test
    public void crashReportsGoToTheBackend() throws Exception {
        // ACRA starts once per class loader, which the tests share: start it again, as the app
        // does, for this test's backend.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        ReflectionHelpers.callInstanceMethod(new CarLeasingApplication(), "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        // The form address comes from the configuration built in attachBaseContext and must point
        // at this test's server.
        String formUri = ACRA.getConfig().formUri();
        assertEquals(server.getBaseUrl() + "app/api/ReportClientCrashes", formUri);
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("test crash"));
        // A silent exception is handed to ACRA's SenderService as a started service.
        assertEquals(SenderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // SenderService can't collect a whole report here (Robolectric's Build defeats ACRA's
        // reflection): post the form the way its HttpSender does.
        new HttpRequest(ACRA.getConfig()).send(app, new URL(formUri), HttpSender.Method.POST,
                HttpRequest.getParamsAsFormString(Collections.singletonMap("STACK_TRACE", "IllegalStateException: test crash")), HttpSender.Type.FORM);
        // The backend parsed the posted form and kept the STACK_TRACE field as its first report.
        assertEquals("IllegalStateException: test crash",
                server.getBackend().reports("ReportClientCrashes").get(0).getAsJsonObject().get("STACK_TRACE").getAsString());
    }
}

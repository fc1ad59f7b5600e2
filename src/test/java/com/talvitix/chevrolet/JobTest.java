package com.talvitix.chevrolet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.activities.NewAccountActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend replacement runs in-process and the app's server setting
 * points at it; signIn goes through login, the SMS code and init as the app does.
 */
public abstract class JobTest {

    protected BackendServer server;
    protected int code;
    protected final HttpCallback callback = (c, message, data) -> code = c;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("backend.url", server.getBaseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        drainRequests();
        server.stop();
        System.clearProperty("backend.url");
    }

    /**
     * Requests run one after another on AsyncTask's serial executor: lets the screens' last ones,
     * and those their answers start, reach the server and deliver their answers.
     */
    protected static void drainRequests() throws Exception {
        for (int round = 0; round < 20; round++) {
            drain();
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in as the seed user with this phone and plate, then runs init. */
    protected void signIn(String phone, String plate) throws Exception {
        SharedData.getInstance().setPrefString("device_id", "device-1");
        call(() -> ServerManager.getInstance().login(phone, plate, "device-1", callback));
        String sms = server.getBackend().smsCode(phone);
        call(() -> ServerManager.getInstance().sms_verification("", phone, "", "device-1", sms, "1", callback));
        call(() -> ServerManager.getInstance().initCall(callback));
    }

    /** Starts the request and waits for its success code. */
    protected void call(Runnable request) throws Exception {
        code = 0;
        request.run();
        waitFor(() -> code == 100);
    }

    /** Lets the requests started so far answer; their callbacks wait for the main looper. */
    protected static void drain() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
    }

    /** Lets the HTTP threads answer and the main looper deliver, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    protected static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A view of the screen on top (screens stacked in the container may share ids). */
    protected static <T extends View> T view(FragmentActivity activity, int id) {
        return top(activity).getView().findViewById(id);
    }

    protected static void click(FragmentActivity activity, int id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backend's link of the user with this phone to the car. */
    protected JsonObject link(String phone, String carId) {
        for (JsonElement link : server.getBackend().userByPhone(phone).getAsJsonArray("cars")) {
            if (carId.equals(link.getAsJsonObject().get("Id").getAsString())) {
                return link.getAsJsonObject();
            }
        }
        return null;
    }

    /** Launches NewAccountActivity with this extra set (null: none). */
    protected static NewAccountActivity launch(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAccountActivity.class);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Launches MainActivity and shows the screen (bundle null: none). */
    protected static MainActivity show(int id, Bundle bundle) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (bundle == null) {
            activity.displayFragment(id);
        } else {
            activity.displayFragment(id, bundle);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

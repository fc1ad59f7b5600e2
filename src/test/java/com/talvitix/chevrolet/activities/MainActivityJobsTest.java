package com.talvitix.chevrolet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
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
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.BackendServer;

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
public class MainActivityJobsTest {

    private BackendServer server;
    private int code;
    private final HttpCallback callback = (c, message, data) -> code = c;
    private MainActivity activity;

    private MainActivity signIn(String phone, String plate) throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("backend.url", server.getBaseUrl());
        SharedData.getInstance().setPrefString("device_id", "device-1");
        call(() -> ServerManager.getInstance().login(phone, plate, "device-1", callback));
        String sms = server.getBackend().smsCode(phone);
        call(() -> ServerManager.getInstance().sms_verification("", phone, "", "device-1", sms, "1", callback));
        call(() -> ServerManager.getInstance().initCall(callback));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("backend.url");
    }

    private void call(Runnable request) throws Exception {
        code = 0;
        request.run();
        waitFor(() -> code == 100);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void explore() throws Exception {
        signIn("0527654321", "2345678");
        System.out.println("TOP=" + top());
        waitFor(() -> ((ImageView) view(R.id.carImageView)).getDrawable() != null);
        System.out.println("NAME=" + text(R.id.nameAndYearTextView) + " " + text(R.id.licenseNumberTextView));
    }
}

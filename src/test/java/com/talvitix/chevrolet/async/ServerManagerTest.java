/*
 * Checks ServerManager's requests against the backend replacement, with no screens involved. Each
 * test calls a ServerManager method, then await blocks on the task it started and runs the main
 * looper so the callback sets the inherited code, which the test compares with the backend's reply
 * codes. The task field holds only the latest request, so every call is awaited before the next.
 * Stored results, such as "initData", the user and the uploaded file, are checked after the code.
 */
package com.talvitix.chevrolet.async;

import android.os.AsyncTask;
import android.os.Looper;

import com.talvitix.chevrolet.JobTest;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.Call;
import backend.Reply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * ServerManager → HttpRequestTask / ReportTaskWithImageUpload → the backend replacement → callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest extends JobTest {

    /** Waits for the task's request, then lets the main looper deliver its callback. */
    private int await(AsyncTask<?, ?, ?> task) throws Exception {
        // Blocks until the background request finishes, failing after ten seconds.
        task.get(10, TimeUnit.SECONDS);
        // The callback is posted to the main looper, so it has not run until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    @Test
    public void loginChecksPhoneAndPlateOfOneCar() throws Exception {
        ServerManager.getInstance().login("0501234567", "1234567", "device-1", callback);
        // A matching phone and plate give 100.
        assertEquals(100, await(ServerManager.getInstance().task));
        ServerManager.getInstance().login("0501234567", "2345678", "device-1", callback);
        // A wrong plate for a known phone and an unknown phone give two different codes.
        assertEquals(Reply.WRONG_CREDENTIALS, await(ServerManager.getInstance().task));
        ServerManager.getInstance().login("0500000000", "1234567", "device-1", callback);
        assertEquals(Reply.WRONG_PHONE_NUMBER, await(ServerManager.getInstance().task));
    }

    @Test
    public void initStoresTheUserAndItsCars() throws Exception {
        // A stale token gets WRONG_TOKEN and leaves "initData" unset.
        UserManager.storeToken("stale");
        ServerManager.getInstance().initCall(callback);
        assertEquals(Reply.WRONG_TOKEN, await(ServerManager.getInstance().task));
        assertNull(SharedData.getInstance().getObject("initData", InitResponse.class));

        signIn("0527654321", "2345678"); // login, SMS code, then init answering 100
        InitResponse init = SharedData.getInstance().getObject("initData", InitResponse.class);
        assertEquals("2345678", init.getDefaultCar().licenceNumber);
        // The signed-in user has two cars and one purchase order, and the default car is the plate
        // used to sign in.
        assertEquals(2, init.vwCar.size());
        assertEquals(1, init.PurchaseOrder.size());
        assertEquals("מיכל", UserManager.getExistingUser().firstName);
    }

    @Test
    public void deadServerAnswers900() throws Exception {
        // With the server stopped the request cannot connect, and the code is 900.
        server.stop();
        ServerManager.getInstance().initCall(callback);
        assertEquals(900, await(ServerManager.getInstance().task));
    }

    @Test
    public void uploadSendsTheJsonPartAndTheImage() throws Exception {
        signIn("0501234567", "1234567");
        File photo = new File(ImageManager.getInstance().addNewImage(Constants.ImageTypes.DriverLicenseImage, 0));
        // The parent folder may not exist yet, so it is created before the bytes are written.
        photo.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        ImageManager.getInstance().enableImage();

        ServerManager.getInstance().updateDriverLicenseImage(callback);
        // Uploads run on imageUploadTask, not on task.
        assertEquals(100, await(ServerManager.getInstance().imageUploadTask));
        Call got = server.getBackend().lastCall("UpdateDriverLicenceImage");
        assertEquals(UserManager.getToken(), got.token());
        // The image arrives as the "licenceImage.jpg" part, byte for byte, next to the user's
        // token.
        assertArrayEquals(bytes, Files.readAllBytes(got.files.get("licenceImage.jpg").toPath()));
    }
}

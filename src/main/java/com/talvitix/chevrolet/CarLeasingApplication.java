/*
 * Sets up process-wide services at startup and holds state that activities share.
 * attachBaseContext runs first and starts ACRA crash reporting, so crashes during onCreate are
 * already reported. onCreate then stores the application context statically and initializes
 * SharedData, ImageManager, the temp directory, ServerManager and CrashReportManager in that
 * order, then installs a StrictMode VM policy. The remaining fields cache the last search, ticket
 * message, care days and two kinds of location through plain getters and setters, with no locking.
 * Only the analytics tracker is created lazily and guarded.
 */
package com.talvitix.chevrolet;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;

import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.CareDays;
import com.talvitix.chevrolet.objects.SearchNavigateResponse;
import com.talvitix.chevrolet.objects.TicketMessage;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;

@ReportsCrashes(formUri = "https://app-backend.example/app/api/ReportClientCrashes")
public class CarLeasingApplication extends Application {

    private static CarLeasingApplication appInstance;
    /**
     * Assigned in onCreate, so getAppContext returns null until the application has been created.
     */
    private static Context context;
    private Tracker mTracker;

    /**
     * Public, so it can be set directly as well as through setLocation(Address).
     */
    public Address currentLocation;


    SearchNavigateResponse searchNavigateResponse;
    TicketMessage ticketMessage;

    CareDays careDays;
    /**
     * Kept apart from currentLocation; only the setLocation(Location) overload writes it.
     */
    Location latLongLocation;

    public static Context getAppContext() {
        return CarLeasingApplication.context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // SharedData gets the context here, before anything else, because the activities later
        // call getInstance() without one.
        SharedData.getInstance(getApplicationContext());

        ImageManager.init(getApplicationContext());
        // A failure to create the temp directory is printed and does not stop the rest of startup.
        try {
            initDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerManager.init(getApplicationContext());
        CrashReportManager.init();

        // The runtime check matches the TargetApi annotation above, so detectFileUriExposure is
        // only called on API levels that have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    public Address getLastLocation() {
        return currentLocation;
    }

    public void setLocation(Address location) {
        this.currentLocation = location;
    }

    public SearchNavigateResponse getSearchNavigateResponse() {
        return searchNavigateResponse;
    }

    public void setSearchNavigateResponse(SearchNavigateResponse searchNavigateResponse) {
        this.searchNavigateResponse = searchNavigateResponse;
    }

    public TicketMessage getTicketMessageResponse() {
        return ticketMessage;
    }

    public void setTicketMessageResponse(TicketMessage ticketMessage) {
        this.ticketMessage = ticketMessage;
    }

    public CareDays getCareDaysResponse() {
        return careDays;
    }

    public void setCareDaysResponse(CareDays careDays) {
        this.careDays = careDays;
    }

    public Location getLastLocationLatLong() {
        return latLongLocation;
    }

    /**
     * Which overload runs depends on the argument's static type: an Address goes to
     * currentLocation, a Location to latLongLocation.
     */
    public void setLocation(Location location) {
        this.latLongLocation = location;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Crash reports go to the form URI of @ReportsCrashes, resolved like the other server URLs.
        // ACRA 4.9.2's HttpSender fails on a report without USER_COMMENT (only a dialog fills it).
        ACRA.init(this, new ConfigurationBuilder(this).setFormUri(Constants.resolveUrl(
                CarLeasingApplication.class.getAnnotation(ReportsCrashes.class).formUri()))
                .setReportField(ReportField.USER_COMMENT, false));
    }

    /**
     * Creates Constants.TEMP_PATH and any missing parent directories when the path does not exist;
     * an existing path is left as it is.
     */
    private void initDir() throws IOException {
        File mFile = new File(Constants.TEMP_PATH);
        if(!mFile.exists()){
            mFile.mkdirs();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns the cached instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

}

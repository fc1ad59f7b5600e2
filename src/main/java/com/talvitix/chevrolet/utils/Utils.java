/*
 * Small helpers for the screens: an email check, an untitled dialog that wraps a view, and
 * calendar events for expiry dates. The three add*ExpireDateToCalendar methods differ only in the
 * title string and all go through addEventToCalendar. That method first asks the calendar provider
 * for a calendar ID, then inserts the event under that ID, so both the query and the insert need
 * the calendar permission.
 */
package com.talvitix.chevrolet.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;

import com.talvitix.chevrolet.R;

import java.util.Calendar;
import java.util.TimeZone;

public class Utils {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms; it is added to the start time to give DTEND.
     */
    private static final long EVENT_LENGTH = 60 * 60 * 1000;

    public static boolean isValidEmail(String email) {
        // Null or empty text is rejected before the pattern runs, so the matcher never gets null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A dialog with no title that shows the given view; the caller shows and dismisses it.
     */
    public static Dialog createCustomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    public static void addCarLicenseExpireDateToCalendar(Context context, Calendar date) {
        addEventToCalendar(context, date, context.getString(R.string.car_license_expire_event));
    }

    public static void addDriversLicenseExpireDateToCalendar(Context context, Calendar date) {
        addEventToCalendar(context, date, context.getString(R.string.drivers_license_expire_event));
    }

    public static void addInsuranceExpireDateToCalendar(Context context, Calendar date) {
        addEventToCalendar(context, date, context.getString(R.string.insurance_expire_event));
    }

    /**
     * Writes a one-hour event at the given time into the device's first calendar. Throws when the
     * device has no calendar or the calendar permission is missing; callers report the failure.
     */
    private static void addEventToCalendar(Context context, Calendar date, String title) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId;
        // No selection and no sort order, so "first" is whatever row the provider returns first.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("no calendar on the device");
            }
            calendarId = cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, date.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, date.getTimeInMillis() + EVENT_LENGTH);
        // The time zone is the device's default zone, not the zone of the Calendar passed in;
        // DTSTART and DTEND are absolute milliseconds either way.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }
}

package com.talvitix.chevrolet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text as the app uses it: the server sends and takes ISO text ("yyyy-MM-dd'T'HH:mm:ss",
 * e.g. "1990-03-05T00:00:00"); screens show "d.M.yyyy" with no zero padding (e.g. "5.3.1990"),
 * the same text the date pickers write; hours show as "HH:mm".
 */
public class DateUtils {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_FORMAT = "d.M.yyyy";
    private static final String HOUR_FORMAT = "HH:mm";

    private static SimpleDateFormat isoFormat() {
        return new SimpleDateFormat(ISO_FORMAT, Locale.US);
    }

    private static SimpleDateFormat displayFormat() {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US);
    }

    private static SimpleDateFormat hourFormat() {
        return new SimpleDateFormat(HOUR_FORMAT, Locale.US);
    }

    /**
     * A missing date (null) fails like unreadable text.
     */
    private static Date parse(SimpleDateFormat format, String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        return format.parse(text);
    }

    /**
     * "5.3.1990" gives "1990-03-05T00:00:00".
     */
    public static String getISODateFromDate(String displayDate) throws ParseException {
        return isoFormat().format(parse(displayFormat(), displayDate));
    }

    /**
     * "1990-03-05T00:00:00" gives "5.3.1990".
     */
    public static String getDisplayedDateFromISODate(String isoDate) throws ParseException {
        return displayFormat().format(parse(isoFormat(), isoDate));
    }

    public static Date getDateFromDisplayDate(String displayDate) throws ParseException {
        return parse(displayFormat(), displayDate);
    }

    public static Date getDateFromISODate(String isoDate) throws ParseException {
        return parse(isoFormat(), isoDate);
    }

    /**
     * The displayed date as a Calendar; empty or unreadable text gives today.
     */
    public static Calendar getCalendarFromDate(String displayDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parse(displayFormat(), displayDate));
        } catch (ParseException e) {
            // not a date: today stays
        }
        return calendar;
    }

    /**
     * Display text for a picker date; month is zero-based as DatePicker and Calendar give it, so
     * (5, 2, 1990) gives "5.3.1990".
     */
    public static String getDateString(int day, int month, int year) {
        return day + "." + (month + 1) + "." + year;
    }

    /**
     * ISO text for the given time and date; month is zero-based, so (0, 0, 5, 2, 1990) gives
     * "1990-03-05T00:00:00".
     */
    public static String getDateString(int hour, int minute, int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        return isoFormat().format(calendar.getTime());
    }

    public static String getDisplayDate(Date date) {
        return displayFormat().format(date);
    }

    public static String getISODate(Date date) {
        return isoFormat().format(date);
    }

    /**
     * The hour of an ISO date: "2020-01-01T09:30:00" gives "09:30".
     */
    public static String getDisplayedHourFromISODate(String isoDate) throws ParseException {
        return hourFormat().format(parse(isoFormat(), isoDate));
    }

    /**
     * The time between two ISO dates as "H:mm" (e.g. "1:05"); "" when either does not parse.
     * getHourlyDuration reads this text back.
     */
    public static String getDateDuration(String isoStart, String isoEnd) {
        try {
            long minutes = (parse(isoFormat(), isoEnd).getTime() - parse(isoFormat(), isoStart).getTime()) / 60000;
            return (minutes / 60) + ":" + String.format(Locale.US, "%02d", minutes % 60);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * A "H:mm" duration in hours: "1:30" gives 1.5; text that is not such a duration gives 0.
     */
    public static float getHourlyDuration(String duration) {
        String[] parts = duration.split(":");
        if (parts.length != 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Now, as ISO text.
     */
    public static String getCurrentTime() {
        return getISODate(new Date());
    }
}

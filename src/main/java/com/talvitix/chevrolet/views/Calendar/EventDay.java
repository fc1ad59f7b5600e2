package com.talvitix.chevrolet.views.Calendar;

import java.util.Calendar;

/**
 * A day of the CalendarView, at its midnight.
 */
public class EventDay {

    private final Calendar calendar;

    public EventDay(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}

package com.talvitix.chevrolet.views.Calendar.listeners;

import com.talvitix.chevrolet.views.Calendar.EventDay;

/**
 * Hears a tap on a day of the CalendarView that lies between its minimum and maximum dates.
 */
public interface OnDayClickListener {

    void onDayClick(EventDay eventDay);
}

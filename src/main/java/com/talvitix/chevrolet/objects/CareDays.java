package com.talvitix.chevrolet.objects;

/**
 * The reply of CareOpenDays for a city, kept by the application: the open days in day order,
 * each with its hours.
 */
public class CareDays {
    public CareDate[] days;
}

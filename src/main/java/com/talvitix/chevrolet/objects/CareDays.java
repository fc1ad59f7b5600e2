package com.talvitix.chevrolet.objects;

/**
 * The reply of CareOpenDays for a city, kept by the application.
 */
public class CareDays {
}

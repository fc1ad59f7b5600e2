/*
 * Pairs a date string with a car id in one object.
 */
package com.talvitix.chevrolet.objects;

public class IturanTripLog {
    public String date;
    public int CarID;
}

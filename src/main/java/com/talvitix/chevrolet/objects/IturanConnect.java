/*
 * Pairs a code string with a car id in one object.
 */
package com.talvitix.chevrolet.objects;

public class IturanConnect {
    public String code;
    public int CarID;
}

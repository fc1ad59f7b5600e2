/*
 * Pairs a car id with a kilometer count as two ints.
 */
package com.talvitix.chevrolet.objects;

public class CareKm {
    public int CarID;
    public int km;
}

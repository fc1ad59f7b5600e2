/*
 * Carries a single car id as one public int field.
 */
package com.talvitix.chevrolet.objects;

public class IturanLocation {
    public int CarID;
}

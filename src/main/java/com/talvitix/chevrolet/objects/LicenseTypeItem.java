/*
 * Pairs a title string with a checked flag for one item.
 */
package com.talvitix.chevrolet.objects;

public class LicenseTypeItem {
    public String title;
    public boolean checked;
}

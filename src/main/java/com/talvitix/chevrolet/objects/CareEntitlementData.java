/*
 * Carries an entitled flag together with an accompanying text string.
 */
package com.talvitix.chevrolet.objects;

public class CareEntitlementData {
	public boolean entitled;
    public String text;
}

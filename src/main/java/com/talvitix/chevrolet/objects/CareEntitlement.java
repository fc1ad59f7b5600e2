/*
 * Carries a car id, a kilometer value and an IconFromApp int.
 */
package com.talvitix.chevrolet.objects;

public class CareEntitlement {

	public int CarID;
	public int KM;
	public int IconFromApp;

}

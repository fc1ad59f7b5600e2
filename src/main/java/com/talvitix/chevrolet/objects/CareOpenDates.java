/*
 * Carries one service provider tire shop id as an int.
 */
package com.talvitix.chevrolet.objects;

public class CareOpenDates {
	public int ServiceProvidersTireShopID;
}

/*
 * Pairs a day string with an array of CareHour entries.
 */
package com.talvitix.chevrolet.objects;

public class CareDate {
	
	public String day;
	public CareHour[] hours;

}

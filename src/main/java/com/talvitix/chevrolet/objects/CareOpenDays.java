/*
 * Pairs a city id with a license number, both as strings.
 */
package com.talvitix.chevrolet.objects;

public class CareOpenDays {
	public String CityID;
	public String LicenseNumber;
}

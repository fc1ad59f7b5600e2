/*
 * Id and name pair for one driver licence type, both held as text.
 */
package com.talvitix.chevrolet.models;

public class DriverLicenseType {

	public String id;
	public String name;
	
}

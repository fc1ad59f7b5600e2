/*
 * Plain data holder pairing an int absence id with a location string.
 */
package com.talvitix.chevrolet.models;

public class AttendanceReport {
	public int AbsenceId;
	public String Location;
}

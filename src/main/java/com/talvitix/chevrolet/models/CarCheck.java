/*
 * Plain data holder pairing an int car id with an int owner id.
 */
package com.talvitix.chevrolet.models;

public class CarCheck {
	public int carID;
	public int ownerID;
}

/*
 * Result of a coupon check: validity flag, final price, description, URL and error text.
 */
package com.talvitix.chevrolet.models;

public class CouponCheck {

	public boolean Valid;
	public float FinalPrice;
	public String Description;
	public String URL;
	public String Error;
	
}

/*
 * Carries a coupon code together with a string of price list ids.
 */
package com.talvitix.chevrolet.objects;

public class CouponCheck {
	public String PriceListIDs;
	public String CouponCode;
}

/*
 * Carries a car id, code, shop id, send flag and email address.
 */
package com.talvitix.chevrolet.objects;

public class CarePrice {

    public String CarID;
    public String Code;
    public String ServiceProvidersTireShopID;
    public boolean Send;
    public String Email;

}

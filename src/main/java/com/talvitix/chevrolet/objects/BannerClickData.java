/*
 * Carries one banner identifier as a single public int field.
 */
package com.talvitix.chevrolet.objects;

public class BannerClickData {

    public int BannerID;

}

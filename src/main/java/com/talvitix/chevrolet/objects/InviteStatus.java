/*
 * Carries a car id, user id and int status together.
 */
package com.talvitix.chevrolet.objects;

public class InviteStatus {
    public int carID;
    public int userID;
    public int status;
}

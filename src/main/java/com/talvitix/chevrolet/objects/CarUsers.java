/*
 * Carries one car identifier as a single public int field.
 */
package com.talvitix.chevrolet.objects;

public class CarUsers {
    public int carID;
}

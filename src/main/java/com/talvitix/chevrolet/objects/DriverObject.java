/*
 * Holds a driver's names, image string, phone number and int user, car, type and status values.
 */
package com.talvitix.chevrolet.objects;

public class DriverObject {
    public String firstName;
    public String lastName;
    public String userImage;
    public int userType;
    public int carID;
    public int userID;
    public int userStatus;
    public String PhoneNumber;
}

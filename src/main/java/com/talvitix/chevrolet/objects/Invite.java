/*
 * Holds an invitation's chassis, car id, names, phone, email, id number, user type and app source.
 */
package com.talvitix.chevrolet.objects;

public class Invite {
    public String chassis;
    public int carID;
    public String firstName;
    public String lastName;
    public String MobilePhone;
    public String emailAddress;
    public String idNumber;
    public int userType;
    public String appSourceID;

}

/*
 * Describes one location point: coordinates, speed, ecm, mileage, head string, date and address.
 */
package com.talvitix.chevrolet.objects;

public class LocationDetails {
    public double lat;
    public double lon;
    public String speed;
    public int ecm;
    public float mileage;
    public String head;
    public String date;
    public String address;

}

/*
 * Holds an array of LocationDetails with address, speed, km, time and date strings.
 */
package com.talvitix.chevrolet.objects;

public class LocationData {
    public LocationDetails[] details;
    public String address;
    public String speed;
    public String km;
    public String time;
    public String date;
}

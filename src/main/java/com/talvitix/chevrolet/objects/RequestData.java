package com.talvitix.chevrolet.objects;

/**
 * The calling part of a service call, SOS or crash report; every value is a String.
 */
public class RequestData {
    public String CallingAsk;
    public String FreeText;
    public String User_Location;
    public String LocationNote;
    public String Location;
    public String Location_lat;
    public String Location_long;
    public String CarID;
    public String IconFromApp;
    public String DateBackToClient;
}

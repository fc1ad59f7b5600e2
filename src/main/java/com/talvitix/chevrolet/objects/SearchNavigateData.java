package com.talvitix.chevrolet.objects;

/**
 * lan is the latitude and lng the longitude, both as text.
 */
public class SearchNavigateData {
    public String city;
    public String serviceType;
    public String lan;
    public String lng;
}

package com.talvitix.chevrolet.objects;

/**
 * A garage, showroom or other service provider. The boolean flags tell which care types it
 * serves; Service_Type is the id of its ServiceProviderTyreShop type.
 */
public class ServiceProvider {
    public String id;
    public String Service_name;
    public String Service_Type;
    public String Service_Address;
    public String Service_City;
    public String DistanceCalc;
    public String Telephone_Number;
    public String Open_Time_Sunday_Thursday;
    public String Open_Time_Friday;
    public String Open_Time_Saturday;
    public String Open_Time_holoday;
    public boolean TransportServices;
    public boolean CareCenter;
    public boolean Test;
    public boolean Malfunction;
    public boolean Accessories;
    public boolean WinterCheck;
    public boolean BodyShop;

    /**
     * The name is what a spinner or list of providers shows.
     */
    @Override
    public String toString() {
        return Service_name;
    }
}

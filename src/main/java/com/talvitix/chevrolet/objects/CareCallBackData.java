/*
 * Collects a care request in one flat object: care type, city and car ids, user location parts and
 * coordinates, kilometer, time block, date, notes, source and flags.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.PersonalDetails;

public class CareCallBackData {
    public int CareType;

    public String CityID;
    public String CarID;
    public String User_Location;
    public String User_LocationCity;
    public String User_LocationStreet;
    public String User_LocationNumber;
    public String LocationNote;

    public String Location;
    public String Location_lat;
    public String Location_long;

    public String Kilometer;
    public int Time_Block;
    public String date;
    public String SpecialNote;

    public String APP_Source;
    public boolean CallBack;
    public boolean NeedDeliveryService;

    /**
     * Each checked item is an int paired with its own free-text message field, through bulbs,
     * followed by one message for anything else.
     */
    public int Wipers;
    public String WipersUserMsg;

    public int Tires;
    public String TiresUserMsg;

    public int Brakes;
    public String BrakesUserMsg;

    public int Aircondition;
    public String AirconditionUserMsg;

    public int Bolbs;
    public String BolbsUserMsg;

    public String OtherUserMsg;

    public boolean NeedReplaceCar;

    /**
     * The field shares its name with the CallingChild class in this package, but its type is a
     * plain IconFromAppData array.
     */
    public IconFromAppData[] CallingChild;
    public String ServiceProvidersTireShopID;
    public PersonalDetails personalDetails;
}

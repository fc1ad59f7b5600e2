package com.talvitix.chevrolet.objects;

/**
 * Car details sent by id; the year and the ids are ints here.
 */
public class UpdateCarDetails {
    public int carID;
    public String licenceNumber;
    public int manufacturerBrandValueID;
    public int modelTypeID;
    public int productionYear;
    public String licenseExpirationDate;
}

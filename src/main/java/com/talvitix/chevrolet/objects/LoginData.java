/*
 * Holds login fields; DeviceType and appSourceID default to "1", and smsVerification starts as an
 * empty string rather than null.
 */
package com.talvitix.chevrolet.objects;

public class LoginData {
    public String LicenseNumber;
    public String MobilePhone;
    public String UserEmail;
    public String Kodan;
    public String DeviceId;
    public String DeviceType = "1";
    public String smsVerification = "";
    public String appSourceID = "1";
}

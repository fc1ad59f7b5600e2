package com.talvitix.chevrolet.objects;

/**
 * key is the code the user received by SMS.
 */
public class SmsVerificationData {
    public String UserEmail;
    public String LicenseNumber;
    public String MobilePhone;
    public String DeviceId;
    public String key;
    public String appSourceID;
}

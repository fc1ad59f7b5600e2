package com.talvitix.chevrolet.objects;

/**
 * Links a car to the multimedia unit whose values were read from its QR code.
 */
public class MultimediaConnect {
    public int carID;
    public String MultimediaPushToken;
    public String MultimediaDeviceId;
    public String MultimediaAppVersion;
}

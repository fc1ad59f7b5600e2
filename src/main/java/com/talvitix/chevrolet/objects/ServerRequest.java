package com.talvitix.chevrolet.objects;

/**
 * The envelope of every request: access token, device id and app version, with the call's payload
 * under Data.
 */
public class ServerRequest {
    public String AccessToken;
    public String DeviceId;
    public String AppVersion;
    public Object Data;

    public void setData(Object data) {
        Data = data;
    }
}

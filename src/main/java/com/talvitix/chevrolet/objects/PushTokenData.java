/*
 * Pairs an access token with a push token, both as text.
 */
package com.talvitix.chevrolet.objects;

public class PushTokenData {
    public String AccessToken;
    public String PushToken;
}

/*
 * Pairs PersonalDetails with an AccessToken string in one object.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.PersonalDetails;

public class LoginResponse {
    public PersonalDetails PersonalDetails;
    public String AccessToken;
}

/*
 * Pairs a RequestData named calling with PersonalDetails in one object.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.PersonalDetails;

public class GenericRequest {
    public RequestData calling;
    public PersonalDetails PersonalDetails;
}

package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.PersonalDetails;

/**
 * The user's details with the default car, and whether a new profile image goes with them.
 */
public class UpdateDetailsRequest {
    public PersonalDetails vwUserDetail;
    public CarDetail vwCar;
    public boolean updateUserImage;
}

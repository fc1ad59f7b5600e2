package com.talvitix.chevrolet.managers;

import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

/**
 * The signed-in user and the access token, kept in SharedData.
 */
public class UserManager {

    public static void storeUser(PersonalDetails user) {
        SharedData.getInstance().setObject(Constants.PrefsKeys.USER, user);
    }

    /**
     * The stored user, or null when none is stored.
     */
    public static PersonalDetails getExistingUser() {
        return SharedData.getInstance().getObject(Constants.PrefsKeys.USER, PersonalDetails.class);
    }

    public static void storeToken(String token) {
        SharedData.getInstance().setPrefString(Constants.PrefsKeys.TOKEN, token);
    }

    /**
     * The access token; "" when signed out.
     */
    public static String getToken() {
        return SharedData.getInstance().getPrefString(Constants.PrefsKeys.TOKEN, "");
    }
}

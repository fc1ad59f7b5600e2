package com.talvitix.chevrolet.utils;

import com.google.gson.Gson;

/**
 * One Gson shared by the whole app.
 */
public class SingletonGson {

    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}

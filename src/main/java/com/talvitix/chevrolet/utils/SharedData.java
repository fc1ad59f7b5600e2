package com.talvitix.chevrolet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. Plain values are kept as they are; objects are kept as Gson JSON text
 * under their key. getInstance(Context) must run once (CarLeasingApplication does it) before
 * getInstance() is used.
 */
public class SharedData {

    private static final String PREFS_NAME = "car_leasing_prefs";

    private static SharedData instance;

    private SharedPreferences preferences;
    private Context appContext;

    private SharedData(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Made anew when the application context changes (a new process, or a new Application under
     * the test host).
     */
    public static synchronized SharedData getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SharedData(context);
        }
        return instance;
    }

    public static SharedData getInstance() {
        return instance;
    }

    /**
     * Stores the object as JSON text; null removes the key.
     */
    public void setObject(String key, Object object) {
        if (object == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, SingletonGson.getInstance().toJson(object)).apply();
        }
    }

    /**
     * A new object parsed from the stored JSON text, or null when nothing is stored.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return SingletonGson.getInstance().fromJson(json, classOfT);
    }

    public String getPrefString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getPrefInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Removes every stored value (logout).
     */
    public void clearPreference() {
        preferences.edit().clear().apply();
    }
}

package com.velravik.piccam.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the app. Instances share the preferences of the last getInstance call.
 */
public class PreferencesUtils {
    private static SharedPreferences preferences;

    public static PreferencesUtils getInstance(Context context) {
        preferences = context.getSharedPreferences("piccam_preferences", Context.MODE_PRIVATE);
        return new PreferencesUtils();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** The saved value, or "" when none. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}

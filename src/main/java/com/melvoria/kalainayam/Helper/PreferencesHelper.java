package com.melvoria.kalainayam.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's private preferences. A missing key reads as null, and storing
 * null removes the key.
 */
public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "userPreferences";

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }
}

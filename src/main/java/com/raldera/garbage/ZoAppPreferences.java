/*
 * Reads and writes typed values by string label in one private SharedPreferences file, opening it
 * anew in each call so any Context of the app can be passed. Getters fall back to false, empty
 * string or 0 for absent keys, and reading a key stored under another type throws
 * ClassCastException. Setters unbox their values, so passing null throws NullPointerException, and
 * they save with apply.
 */
package com.raldera.garbage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ZoAppPreferences class.
 *
 * Helper functions to access application preferences.
 */
public final class ZoAppPreferences {
    /**
     * Every getter and setter uses this one file name; changing it leaves values saved under the
     * old name unreadable here.
     */
    private static final String PREFS_NAME = "APP_PRIVATE_PREFS";

    private ZoAppPreferences() {
        // restrict instantiation
        throw new IllegalAccessError("Class cannot be instantiated.");
    }

    public static Boolean getBool(String label, Context myContext) {
        SharedPreferences settings;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing usr_notify_* key therefore reads as disabled in ZoAlarmReceiver.
        return settings.getBoolean(label,false); // False as default value
    }

    public static String getString(String label, Context myContext) {
        SharedPreferences settings;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(label,""); // Empty string as default value
    }

    public static Integer getInteger(String label, Context myContext) {
        SharedPreferences settings;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // ZoAlarmReceiver.setAlarm gets 0 for an unset hour or minute, scheduling at midnight.
        return settings.getInt(label,0); // 0 as default value
    }

    public static Float getFloat(String label, Context myContext) {
        SharedPreferences settings;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(label,0); // 0 as default value
    }

    public static void setBool(String label, Boolean value, Context myContext) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(label, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later get in the same process already sees the value; it reports no failure.
        editor.apply();
    }

    public static void setString(String label, String value, Context myContext) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString(label, value);
        editor.apply();
    }

    public static void setInteger(String label, Integer value, Context myContext) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt(label, value);
        editor.apply();
    }

    public static void setFloat(String label, Float value, Context myContext) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putFloat(label, value);
        editor.apply();
    }
}

/*
 * Static getters and setters for three boolean capture options, stored in whatever
 * SharedPreferences the caller passes; auto scroll and manual capture default to off, and speed
 * mode defaults to on.
 */
package com.lanrinex.longshot.settings;

import android.content.SharedPreferences;

/**
 * The capture options, kept in the default shared preferences.
 */
public class StitchSettings {

    public static boolean isAutoScroll(SharedPreferences preferences) {
        return preferences.getBoolean("auto_scroll", false);
    }

    public static void setAutoScroll(SharedPreferences preferences, boolean autoScroll) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a read straight after already sees the new value.
        preferences.edit().putBoolean("auto_scroll", autoScroll).apply();
    }

    public static boolean isSpeedMode(SharedPreferences preferences) {
        // The default is true, so a fresh install captures in speed mode until the option is
        // cleared.
        return preferences.getBoolean("speed_mode", true);
    }

    public static void setSpeedMode(SharedPreferences preferences, boolean speedMode) {
        preferences.edit().putBoolean("speed_mode", speedMode).apply();
    }

    public static boolean isManualCapture(SharedPreferences preferences) {
        return preferences.getBoolean("manual_capture", false);
    }

    public static void setManualCapture(SharedPreferences preferences, boolean manualCapture) {
        preferences.edit().putBoolean("manual_capture", manualCapture).apply();
    }
}

/*
 * Stores each app's LED color and vibration choice in the default SharedPreferences. Each key is
 * the package name with a fixed suffix appended, so every app gets its own pair of entries.
 */
package com.telnetro.trivoly.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnetro.trivoly.LedColor;
import com.telnetro.trivoly.LedColors;

public class NotificationPreferences {
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * One Editor is created up front and reused by both setters, and each put is written out with
     * apply().
     */
    private final SharedPreferences.Editor editor;

    public NotificationPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
    }

    public int getColor(String packageName) {
        String colorKey = packageName.concat("KEY_COLOR");
        // With no stored color this returns white's index; the LED picker feeds the value straight
        // into LedColors.forIndex.
        return preferences.getInt(colorKey, LedColors.colorWhite.getColor());
    }

    /**
     * position is the index of the chosen vibration item, which VibrationPicker later reads back
     * as a child index.
     */
    public void setVibrationCount(int position, String packageName) {
        String positionKey = packageName.concat("KEY_VIBRATION_COUNT");
        editor.putInt(positionKey, position).apply();
    }

    public void setColor(LedColor color, String packageName) {
        String colorKey = packageName.concat("KEY_COLOR");
        editor.putInt(colorKey, color.getColor()).apply();
    }

    public int getVibrationCount(String packageName) {
        String positionKey = packageName.concat("KEY_VIBRATION_COUNT");
        // Defaults to 0, the first vibration item, when the app has no stored choice.
        return preferences.getInt(positionKey, 0);
    }
}

/*
 * Pushes per-app notification settings to the device. It reads the vibration count and LED color
 * index stored for a package name, turns the index into a LedColor, and sends three writes through
 * BuzzService on connectionManager.connectionService.
 */
package com.telnetro.trivoly;

import android.content.Context;
import android.util.Log;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.notification.NotificationPreferences;

public class NotificationWriter {

    public static void writeValues(Context context, String packageName, ConnectionHelper connectionManager, BuzzService writer) {
        NotificationPreferences preferences = new NotificationPreferences(context);
        int vibrationCount = preferences.getVibrationCount(packageName);
        int colorValue = preferences.getColor(packageName);
        // An index outside 0 to 7 maps to colorOff instead of failing.
        LedColor ledColor = LedColors.forIndex(colorValue);
        Log.i("NotificationHelper", "Write values for package: " +  packageName);
        Log.i("NotificationHelper", "vibrationCount: " +  vibrationCount);
        Log.i("NotificationHelper", "colorValue: " +  colorValue);

        writer.setLedColor(connectionManager.connectionService, ledColor, false);
        writer.setVibrationRepetitionCount(connectionManager.connectionService, vibrationCount, false);
        // The action value 0x01 is written last, after the color and the vibration count.
        writer.setActionValue(connectionManager.connectionService, 0x01);
    }

}

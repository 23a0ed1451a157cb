/*
 * Receives battery levels read by BatteryService, as values 0 to 255.
 */
package com.telnetro.trivoly.device;

public interface BatteryListener {
    void onLevelChanged(int level);
}

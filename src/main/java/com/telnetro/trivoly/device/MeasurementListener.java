/*
 * Receives a measurement value read back from the device by BuzzService.
 */
package com.telnetro.trivoly.device;

public interface MeasurementListener {
    void onMeasurement(int measurement);
}

/*
 * Receives each step count that BuzzService reads from the device.
 */
package com.telnetro.trivoly.device;

public interface StepCountListener {
    void onStepCount(int stepCount);
}

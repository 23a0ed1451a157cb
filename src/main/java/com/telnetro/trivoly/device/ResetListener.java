/*
 * Called by BuzzService once a step counter reset write is confirmed.
 */
package com.telnetro.trivoly.device;

public interface ResetListener {
    void onReset();
}

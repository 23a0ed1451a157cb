/*
 * Callbacks for each countdown tick and for the end of the countdown.
 */
package com.telnetro.trivoly;

public interface CountdownListener {
    void onTick(int remainingSeconds);
    void onFinished(CountdownTimer countdownTimer);
}

package com.telnetro.trivoly.heartrate;

public interface HeartRateListener {

    /**
     * Called when monitoring state has changed
     * @param state The new state
     */
    void onMonitoringStateChanged(int state);

    /**
     * Called when a new heart rate value was read
     */
    void onHeartRateChanged();

    /**
     * Called when the heart rate monitoring has stopped
     */
    void onMonitoringStopped();

}

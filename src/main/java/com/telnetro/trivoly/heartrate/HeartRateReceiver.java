/*
 * Receives heart rate broadcasts, hands the HeartRate in the heart_rate_change extra to
 * HeartRateManager, and records the bpm through EventLog. Dependencies are injected inside
 * onReceive on every delivery, and only when the intent has extras; an intent without extras is
 * just logged to logcat.
 */
package com.telnetro.trivoly.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.log.EventLog;

public class HeartRateReceiver extends BroadcastReceiver {
    HeartRateManager heartRateManager;
    EventLog logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("HeartRateReceiver", "Receiving heart rate change");
        if (intent.getExtras() != null) {
            ((TrivolyApplication)context.getApplicationContext()).getComponent().inject(this);

            final HeartRate rate = (HeartRate) intent.getExtras().get("heart_rate_change");
            heartRateManager.onHeartRateReceived(rate);
            // A missing or null extra is still passed to the manager, which ignores it, and is
            // recorded as bpm 0.
            int bpm = 0;
            if (rate != null) {
                bpm = rate.getBpm();
            }
            logger.log("heart rate received: " + bpm, Log.DEBUG);
        }
    }

}

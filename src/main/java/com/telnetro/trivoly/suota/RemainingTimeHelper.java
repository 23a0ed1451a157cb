/*
 * Estimates the time left in a process of totalUnits steps from the average time per unit so far,
 * and formats it as a localized string. Timing starts at the first call unless setStartTime set it
 * earlier. A call with the same progress as the previous call returns null, so callers refresh the
 * text only when progress changes.
 */
package com.telnetro.trivoly.suota;

import android.content.Context;
import android.util.Log;

import com.telnetro.trivoly.R;

import java.util.concurrent.TimeUnit;

public class RemainingTimeHelper {
    private final Context context;
    /**
     * -1 means timing has not started yet.
     */
    private long startTime = -1;
    private int lastProgress = -1;
    private int totalUnits;

    public RemainingTimeHelper(Context context, int totalUnits) {
        this.totalUnits = totalUnits;

        this.context = context;
    }

    public String getRemainingTimeText(int current) {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        if (lastProgress == current) {
        	return null; //Return null, e.g. no need for an update of the remaining time.
        }
        lastProgress = current;
        // This happens after lastProgress is saved, so a later call with 0 still returns null.
        if (current == 0) {
            current = 1; //Prevent from dividing by 0.
        }
        long diff = System.currentTimeMillis() - startTime;
        // Integer division truncates the per-unit time. Example: 20000 ms elapsed at current 10
        // with totalUnits 100 gives 2000 × 90 = 180000 ms, which takes the minutes branch as 3.
        long remainingTime = (diff / current) * (totalUnits - current);

        Log.i("RemainingTimeHelper", "getRemainingTime in milliseconds: " + remainingTime);

        String remaining;
        if (remainingTime > 60 * 1000) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime);

            // Rounds the remaining time up to whole minutes; for example, 150 s gives 3.
            int minutesCeiled = (int) Math.ceil(remainingTime / 60000d);
            Log.d("RemainingTimeHelper", "Remaining time in long minutes: " + minutes + ", ceiled up: " + minutesCeiled);

            remaining = context.getString(R.string.suota_time_remaining_minutes, minutesCeiled);
        } else if (remainingTime <= 60 * 1000 && TimeUnit.MILLISECONDS.toSeconds(remainingTime) != 1) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime);

            remaining = context.getString(R.string.suota_time_remaining_seconds, seconds);
        } else {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime);

            remaining = context.getString(R.string.suota_time_remaining_second, seconds);
        }

        return remaining;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}

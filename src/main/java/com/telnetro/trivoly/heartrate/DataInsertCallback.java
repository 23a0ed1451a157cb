/*
 * Receives the Status of the Google Fit history insert started by
 * HeartRateManager.sendToGoogleFit. On success it logs a confirmation; on failure it logs the
 * numeric status code as an error, and in neither case does the sample get retried.
 */
package com.telnetro.trivoly.heartrate;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Logs whether the heart rate sample was stored.
 */
class DataInsertCallback implements ResultCallback<Status> {

    final HeartRateManager manager;

    DataInsertCallback(HeartRateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.i("HeartRateManager", "Data insert was successful!");
        } else {
            Log.e("HeartRateManager", "Data insert failed: " + status.getStatusCode());
        }
    }
}

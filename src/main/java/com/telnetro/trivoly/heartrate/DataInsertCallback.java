package com.telnetro.trivoly.heartrate;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Logs success for every status it receives, without checking whether the status was a success.
 */
class DataInsertCallback implements ResultCallback<Status> {

    final HeartRateManager manager;

    DataInsertCallback(HeartRateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(Status status) {
        Log.i("HeartRateManager", "Data insert was successful!");
    }
}

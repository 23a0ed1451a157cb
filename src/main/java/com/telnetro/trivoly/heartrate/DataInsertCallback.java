package com.telnetro.trivoly.heartrate;

import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.y;

/**
 * Logs success for every status it receives, without checking whether the status was a success.
 */
class DataInsertCallback implements y<Status> {

    final HeartRateManager manager;

    DataInsertCallback(HeartRateManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(Status status) {
        Log.i("HeartRateManager", "Data insert was successful!");
    }
}

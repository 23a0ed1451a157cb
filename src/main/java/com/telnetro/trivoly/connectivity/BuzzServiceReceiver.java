/*
 * Broadcast receiver that, for each intent it receives, injects its HeartRateManager from the
 * application component and asks it to check its enabled state.
 */
package com.telnetro.trivoly.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.heartrate.HeartRateManager;

import javax.inject.Inject;

public class BuzzServiceReceiver extends BroadcastReceiver{
    @Inject HeartRateManager heartRateManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((TrivolyApplication) context.getApplicationContext()).getComponent().inject(this);
        Log.v("BuzzReceiver", "in onReceive BuzzServiceReceiver checking state enabled");

        heartRateManager.checkEnabled();
    }
}

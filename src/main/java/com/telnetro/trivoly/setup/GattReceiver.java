/*
 * Forwards every broadcast it receives to ConnectFragment.handleBroadcast. That method filters by
 * action, so this class adds nothing but a log line.
 */
package com.telnetro.trivoly.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class GattReceiver extends BroadcastReceiver {

    final ConnectFragment fragment;

    GattReceiver(ConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ConnectFragment", "mGattReceiver onReceive!! " + intent.getAction());
        fragment.handleBroadcast(intent);
    }
}

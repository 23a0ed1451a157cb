/*
 * Stops the connection service whenever its broadcast arrives; injection runs first, though
 * onReceive itself only issues the stop request.
 */
package com.telnetro.trivoly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.connectivity.ConnectionService;

import javax.inject.Inject;

/**
 * This broadcast receiver stops the ConnectionService.
 */
public class DestroyServiceReceiver extends BroadcastReceiver {

	@Inject
	ConnectionHelper connectionHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("DestroyReceiver", "onReceive");

		((TrivolyApplication)context.getApplicationContext()).getAppComponent().inject(this);

		// If the service is not running, stopService just returns false.
		context.stopService(new Intent(context, ConnectionService.class));
	}
}

/*
 * Starts the connection service when it is not already running. It then sends the app-restarted
 * broadcast to AppRestartReceiver, which does the reconnecting, and finishes while still inside
 * onCreate.
 */
package com.telnetro.trivoly;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telnetro.trivoly.connectivity.ConnectionService;

/**
 * Translucent activity that starts the connection service, broadcasts an app restart and finishes immediately.
 */

public class TranslucentActivity extends BaseActivity {

	private void startConnectionServiceIfNeeded() {
		if (!ConnectionService.isServiceRunning()) {
			startService(new Intent(this, ConnectionService.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		Log.wtf("Translucent", "Started in onCreate and immediately finished");

		// Start the service once; reconnecting happens in the broadcast receiver
		startConnectionServiceIfNeeded();

		// The intent names AppRestartReceiver explicitly, so only that receiver gets it.
		Intent restartIntent = new Intent(this, AppRestartReceiver.class);
		restartIntent.setAction("com.telnetro.trivoly.ACTION_APP_RESTARTED");
		sendBroadcast(restartIntent);

		finish();
	}
}

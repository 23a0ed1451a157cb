/*
 * Handles the daily step-reset alarm. It injects its dependencies through the application
 * component, then checks whether the saved device address is connected. If it is, it resets the
 * device step counter through StepsHelper. If not, it only flags that a reset is still pending.
 * Either way, it schedules the next daily alarm.
 */
package com.telnetro.trivoly.steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.log.EventLog;
import com.telnetro.trivoly.scan.DeviceScanner;

import javax.inject.Inject;

public class StepReceiver extends BroadcastReceiver {

	@Inject
	ConnectionHelper connectivity;

	@Inject
	EventLog log;

	@Inject
	BuzzService stepCounter;

	@Inject
	PreferenceService deviceSettings;

	/**
	 * Nothing is sent to the device here; the pending reset is recorded on the service and in the
	 * event log.
	 */
	private void handleNotConnected() {
		stepCounter.setNeedsStepCounterReset(true);

		Log.wtf("StepReceiver", "StepCounter is not connected, set needs reset true");

		log.log("Received step reset alarm but not connected. Set needs reset true", 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.wtf("StepReceiver", "OnReceived alarm in the stepReceiver: " + System.currentTimeMillis());

		((TrivolyApplication) context.getApplicationContext()).getComponent().inject(this);

		final DeviceScanner scanner = new DeviceScanner(context);
		scanner.setScanListener(null);
		// A new scanner is built on each broadcast, and its listener is cleared because only the
		// connection check is used.
		if (scanner.isConnected(this.deviceSettings.getConnectedMacAddress().get())) {
			Log.wtf("StepReceiver", "Trivoly is connected, resetting step counter");
			final StepsHelper steps = new StepsHelper(context, connectivity, stepCounter);
			steps.onStepResetAlarm(log);
		} else {
			handleNotConnected();
		}

		// Rescheduling runs on both branches, so the daily alarm keeps recurring whether or not
		// the reset happened.
		TrivolyApplication.rescheduleDailyStepAlarm(context);
	}
}

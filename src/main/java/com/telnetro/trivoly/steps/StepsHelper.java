/*
 * Sends step-counter commands to the device through BuzzService, always passing the connection
 * helper's current connectionService, and reads the last saved step count from preferences.
 * onStepResetAlarm logs the reset and starts it with this object as the ResetListener. When the
 * device reports the reset, onReset enables the counter and then reads and logs the new count.
 * Scheduling only forwards to the application's daily alarm helper.
 */
package com.telnetro.trivoly.steps;

import android.content.Context;
import android.util.Log;

import com.telnetro.trivoly.PreferencesHelper;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.device.ResetListener;
import com.telnetro.trivoly.device.StepCountListener;
import com.telnetro.trivoly.log.EventLog;

public class StepsHelper implements ResetListener {

	/**
	 * Set only by getInstance. StepReceiver builds its own instances with the constructor, so this
	 * field is not the only live helper.
	 */
	public static StepsHelper instance;
	private Context context;
	private ConnectionHelper connectivity;
	private PreferencesHelper preferencesHelper;
	private BuzzService stepCounter;


	public StepsHelper(Context context, ConnectionHelper connectivity, BuzzService stepCounter) {
		this.context = context;
		this.connectivity = connectivity;
		this.preferencesHelper = PreferencesHelper.getInstance(context);
		this.stepCounter = stepCounter;
	}

	/**
	 * Arguments passed after the first call are ignored, and the instance keeps the first context,
	 * connection helper and service.
	 */
	public static StepsHelper getInstance(Context context, ConnectionHelper connectivity, BuzzService stepCounter) {
		if (instance == null) {
			instance = new StepsHelper(context, connectivity, stepCounter);
		}

		return instance;
	}

	@Override
	public void onReset() {
		enableStepCounter();
		readStepCount(new StepCountListener() {
			@Override
			public void onStepCount(int newAmount) {
				Log.wtf("StepsHelper", "Steps read after reset/enable: " + newAmount);
			}
		});
	}

	public void resetStepCounter(ResetListener resetListener) {
		// connectionService is read at each call rather than saved, so a service replaced on the
		// connection helper is picked up.
		this.stepCounter.resetStepCounter(this.connectivity.connectionService, resetListener);
	}

	public void readStepCount(StepCountListener stepCountListener) {
		this.stepCounter.readStepCount(connectivity.connectionService, stepCountListener);
	}

	public void onStepResetAlarm(final EventLog log) {
		Log.wtf("StepsHelper", "stepResetAlarmReceived resetting step count");

		log.log("Reset step count", 0);

		resetStepCounter(this);
	}

	public void enableStepCounter() {
		stepCounter.enableStepCounter(connectivity.connectionService);
	}

	public StepCount getStepCount() {
		// Reads the object saved under "step_count"; no method in this class writes that key.
		return preferencesHelper.get("step_count", StepCount.class);
	}

	public void scheduleDailyStepAlarm() {
		TrivolyApplication.rescheduleDailyStepAlarm(context);
	}

	public void resetAndEnableStepCounter() {
		stepCounter.resetAndEnableStepCounter(connectivity.connectionService);
	}
}

/*
 * Reacts to phone-state broadcasts. When the phone starts ringing, it asks the stealth-mode helper
 * whether the caller's number is allowed. If it is, it writes notification values for the default
 * dialer package through NotificationWriter, using the injected connection helper and buzz
 * settings. Other call states are ignored. Injection runs at the top of onReceive, so both fields
 * are set before checkIncomingNumber uses them.
 */
package com.telnetro.trivoly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.stealthmode.StealthModeHelper;

import javax.inject.Inject;

/**
 * Class that receives calls and handles the notification values on incoming call.
 */
public class PhoneCallReceiver extends BroadcastReceiver {

	@Inject
	ConnectionHelper connectionHelper;
	@Inject
	BuzzService buzzService;

	/**
	 * Writes the notification values for the default dialer when the stealth mode helper allows the incoming number.
	 */
	private void checkIncomingNumber(Context context, String incomingNumber) {
		StealthModeHelper stealthModeHelper = StealthModeHelper.getInstance(context);
		boolean stealthModeEnabled = stealthModeHelper.isStealthModeEnabled();
		// The current stealth-mode flag is passed along with the number, so the decision is reread
		// from the helper on every ring.
		boolean allowed = stealthModeHelper.isAllowed(stealthModeEnabled, incomingNumber);

		if (allowed) {
			// The dialer package comes from resolving ACTION_DIAL and can be null when nothing
			// resolves.
			NotificationWriter.writeValues(context, TrivolyApplication.getDefaultDialerPackage(context), connectionHelper, buzzService);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		((TrivolyApplication)context.getApplicationContext()).getAppComponent().inject(this);

		String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

		if (stateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			Log.i("PhoneCallReceiver", "onCallStateChanged: CALL_STATE_RINGING with number: " + incomingNumber);
			checkIncomingNumber(context, incomingNumber);
		}
	}
}

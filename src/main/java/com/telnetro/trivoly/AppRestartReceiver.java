/*
 * Receives a broadcast, injects its dependencies and tries to bring the saved device back online,
 * unless it is already connected or the user chose to connect later. With a stored address, it
 * first asks the connection service to reconnect its existing GATT link. If that fails, it
 * connects to the device looked up by that address. With no stored address it starts a scan, whose
 * results come to onDeviceFound, which connects only a device whose address equals the stored one.
 * onReceive fills the injected fields, deviceAddress and scanner, so it must run before the other
 * methods.
 */
package com.telnetro.trivoly;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.scan.DeviceScanner;
import com.telnetro.trivoly.scan.ScanListener;

import javax.inject.Inject;

public class AppRestartReceiver extends BroadcastReceiver implements ScanListener {

	/**
	 * Read fresh from the preference store on every broadcast; null selects the scanning path in
	 * reconnectTrivoly.
	 */
	private String deviceAddress;
	private DeviceScanner scanner;

	@Inject
	ConnectionHelper connectionHelper;
	@Inject
	PreferenceService deviceStore;

	public AppRestartReceiver() {
	}

	public void reconnectTrivoly() {
		if (deviceAddress == null) {
			Log.d("AppStartReceiver", "no connected trivoly, scan and connect after scan");
			scanner.setScanning(true);
		} else {
			// reconnectGatt reports success as a boolean, and only a false result falls through to
			// a new connect by address.
			boolean reconnectGatt = connectionHelper.connectionService.reconnectGatt();
			Log.v("AppStartReceiver", "Reconnect Trivoly: " + reconnectGatt);
			if (!reconnectGatt) {
				Log.d("AppStartReceiver", "Reconnecting didn't work, mac address wasn't empty exists so connect device");
				BluetoothDevice connectedDevice = scanner.getDeviceByAddress(deviceAddress);
				connectionHelper.connectionService.connect(connectedDevice, false, false);
			}
		}
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {
		// These checks cover results that arrive before injection or when no address is stored;
		// equals compares addresses case-sensitively.
		if (deviceAddress != null && connectionHelper != null) {
			String foundAddress = device.getAddress();
			if (deviceAddress.equals(foundAddress)) {
				Log.i("AppStartReceiver", "mConnectionHelper: " + connectionHelper);
				Log.i("AppStartReceiver", "mConnectionHelper.connectionService: " + connectionHelper.connectionService);
				if (connectionHelper != null && connectionHelper.connectionService != null) {
					connectionHelper.connectionService.connect(device, false, false);
				}
			}
		}
	}

	@Override
	public void onScanStopped() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.wtf("AppStartReceiver", "onReceived AppRestartReceiver");

		((TrivolyApplication)context.getApplicationContext()).getAppComponent().inject(this);

		deviceAddress = deviceStore.getConnectedMacAddress().get();
		scanner = new DeviceScanner(context);
		// Initializing with this receiver registers it as the ScanListener, so found devices reach
		// onDeviceFound.
		scanner.initialize(this);
		boolean deviceConnected = scanner.isDeviceConnected(deviceAddress);

		// MainActivity reads the same key; when it is true, the user deferred connecting and no
		// reconnect is tried here.
		boolean connectLater = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false);
		if (!deviceConnected && !connectLater) {
			reconnectTrivoly();
		}
	}
}

/*
 * Runs a Bluetooth LE scan through the API that fits the running Android version:
 * BluetoothLeScanner with ScanCallback from Lollipop on, and BluetoothAdapter.LeScanCallback
 * before that. initialize must be called before anything else, because it fetches the adapter,
 * handler and callbacks. Results from either callback go through handleScanResult, which forwards
 * only devices whose name contains a fixed substring. setScanning starts a scan that a posted
 * Runnable stops after five seconds, and stopScan always tells the listener the scan has stopped.
 */
package com.telnetro.trivoly.scan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class DeviceScanner {
    private final Context context;
    private ScanListener listener;

    private Handler handler;
    boolean scanning;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothLeScanner leScanner;

    /**
     * Only one of the two callbacks is ever created, chosen by SDK level. startScan and stopScan
     * test the same level, so they never pass the one that was not created.
     */
    BluetoothAdapter.LeScanCallback leScanCallback;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    ScanCallback scanCallback;

    public DeviceScanner(Context context) {
        this.context = context;
    }

    /**
     * Called on every advertisement, so the same device can arrive many times, and the listener
     * must drop repeats. The name is lowercased before matching, so any letter case passes. A
     * device that reports no name is skipped even if it would match.
     */
    private void handleScanResult(BluetoothDevice device) {
        Log.i("ScanHelper", "handleScanResult: " + device.getName());

        String name = device.getName();
        if (name != null && name.toLowerCase().contains("trivoly")) {

            listener.onDeviceFound(device);
        }
    }

    private void initScanCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    handleScanResult(device);
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    handleScanResult(device);
                }
            };
        }
    }

    public BluetoothDevice getDeviceByAddress(String macAddress) {
        BluetoothDevice device = null;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. That case
            // is logged, and the method returns null.
            device = bluetoothAdapter.getRemoteDevice(macAddress);
        } catch (IllegalArgumentException e) {
            Log.w("ScanHelper", "Error getting device", e);
        }
        return device;
    }

    public void initialize(ScanListener listener) {
        this.listener = listener;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The Handler binds to the Looper of the calling thread. That thread, usually the main
        // thread, must have a Looper, and the five-second stop runs on it.
        handler = new Handler();

        initScanCallbacks();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This can be null while Bluetooth is off. startScan fetches it again once Bluetooth
            // is on; stopScan checks for null before using it.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    public void setScanListener(ScanListener listener) { initialize(listener); }

    boolean isBluetoothEnabled() {
        // When there is no adapter or Bluetooth is off, this asks the user to enable it and
        // returns false. That request needs context to be an Activity, and the answer comes back
        // to that activity under request code 9993.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(bleIntent, 9993);
            return false;
        } else {
            return true;
        }
    }

    public boolean setScanning(final boolean enableScan) {
        // When Bluetooth is off, this returns false without starting or stopping anything.
        if (!isBluetoothEnabled()) {
            return false;
        }

        if (enableScan) {
            // Stop the scan automatically after five seconds; an earlier start's stop is dropped.
            cancelScheduledStop();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    stopScan();

                }
            }, 5000);

            scanning = true;
            startScan();
        } else {
            scanning = false;
            stopScan();
        }
        return true;
    }

    void startScan() {
        Log.i("ScanHelper", "Starting scan for current level");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            if (leScanner != null) {
                leScanner.startScan(scanCallback);
            }
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * A null address returns false. Any other address is checked against the system's GATT profile
     * state for that device.
     */
    public boolean isDeviceConnected(String address) {
        if (address == null) {
            return false;
        } else {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

            return device != null && BluetoothGatt.STATE_CONNECTED == bluetoothManager.getConnectionState(device,
                    BluetoothGatt.GATT);
        }
    }

    public boolean isConnected(String address) { return isDeviceConnected(address); }

    void stopScan() {
        Log.i("ScanHelper", "Stopping scan for current level");

        // The listener is told before the platform scan is actually stopped. This happens on every
        // call, including the timed stop.
        if (listener != null) {
            listener.onScanStopped();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Removes every pending callback on the handler, which in this class is only the scheduled
     * stop. A running scan then continues until setScanning(false) is called.
     */
    public void cancelScheduledStop() {
        handler.removeCallbacksAndMessages(null);
    }
}

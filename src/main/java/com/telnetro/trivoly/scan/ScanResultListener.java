/*
 * Host callbacks from ScanResultsDialog for rescanning or a chosen device.
 */
package com.telnetro.trivoly.scan;

import android.bluetooth.BluetoothDevice;

public interface ScanResultListener {
    void onScanAgain();
    void onDeviceSelected(BluetoothDevice device);
}

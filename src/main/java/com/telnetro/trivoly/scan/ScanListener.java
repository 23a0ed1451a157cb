/*
 * Receives filtered scan results and the end of each scan from DeviceScanner.
 */
package com.telnetro.trivoly.scan;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onDeviceFound(BluetoothDevice device);
    void onScanStopped();
}

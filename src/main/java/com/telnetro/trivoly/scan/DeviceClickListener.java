package com.telnetro.trivoly.scan;

import android.bluetooth.BluetoothDevice;

public interface DeviceClickListener {
    void onDeviceClicked(BluetoothDevice device);
}

/*
 * Base for device services; its default handleCharacteristic hands the given characteristic to
 * ConnectionService.readCharacteristic.
 */
package com.telnetro.trivoly.device;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telnetro.trivoly.connectivity.ConnectionService;

public abstract class CharacteristicHandler {
    public void handleCharacteristic(ConnectionService connectionService, BluetoothGattCharacteristic characteristic)
    {
        connectionService.readCharacteristic(characteristic);
    }
}

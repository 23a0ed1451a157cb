/*
 * Wraps one integer GATT characteristic, caching its decoded value and forwarding reads and writes
 * to a ConnectionService. The constructor's format is used both to decode in updateCharacteristic
 * and to encode in write; the no-argument constructor leaves it 0. read and write do nothing until
 * updateCharacteristic supplies a characteristic.
 */
package com.telnetro.trivoly.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.telnetro.trivoly.connectivity.ConnectionService;

public class IntCharacteristicHandler {
    private BluetoothGattCharacteristic characteristic;
    private int value;
    private int format;

    public IntCharacteristicHandler(final int format) {
        this.format = format;
    }

    public IntCharacteristicHandler() {}

    int getValue() {
        return value;
    }

    public void updateCharacteristic(
        final BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        // A characteristic with no value yet keeps the previously cached number, which starts at
        // 0.
        if (this.characteristic.getValue() != null) {
            this.value = this.characteristic.getIntValue(format, 0);
        }
    }

    void read(final ConnectionService connectionService) {
        if (this.characteristic != null) {
            connectionService.readCharacteristic(this.characteristic);
        }
    }

    void write(final ConnectionService connectionService, int newValue) {
        Log.wtf("CustomChar", "write mCharacteristic: " + characteristic);
        if (this.characteristic != null) {
            // The value is placed at offset 0 before the write request; the cached value stays
            // unchanged until the next updateCharacteristic.
            this.characteristic.setValue(newValue, format, 0);
            connectionService.writeCharacteristic(this.characteristic);
        }
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }
}

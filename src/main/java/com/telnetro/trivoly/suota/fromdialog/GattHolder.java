/*
 * Static holder that shares one BluetoothGatt between the background service, the GATT callback
 * and other update code; the callback replaces it on service discovery and clears it after
 * closing.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class GattHolder {
    private static BluetoothGatt gatt = null;
    private static BluetoothGattCharacteristic characteristic = null;


    public static BluetoothGatt getGatt() {
        return gatt;
    }

    public static void setGatt(BluetoothGatt gatt) {
        GattHolder.gatt = gatt;
    }

    public static void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        GattHolder.characteristic = characteristic;
    }
}

/*
 * Queued GATT command that reads one characteristic. handleGattResult pauses unless busy, then
 * starts an asynchronous readCharacteristic. It returns only whether the request was accepted; the
 * value arrives later through the GATT callback.
 */
package com.telnetro.trivoly.connectivity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.telnetro.trivoly.GattResultHandler;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

public class ReadCommand extends GattResultHandler {
    private BluetoothGattCharacteristic characteristic;

    public ReadCommand(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    @Override
    public boolean handleGattResult(BluetoothGatt bluetoothGatt, boolean busy, BuzzService buzzService, EventLog eventLog) {

        // Pause briefly before the GATT request unless busy
        if (!busy)
            try {
                // Waiting on the current thread's own monitor just blocks this thread for up to
                // 500 ms; an interrupt ends the pause early and the read still goes ahead.
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(500);
                }
            } catch (InterruptedException e) {
            }

        boolean written = false;
        Log.w("ReadCommand", "check if bluetoothGatt = null. bluetoothGatt: " + bluetoothGatt);
        if (bluetoothGatt != null) {
            written = bluetoothGatt.readCharacteristic(characteristic);
            Log.i("ReadCommand", "ReadCommand executing for Id: " + characteristic.getUuid().toString() + ", was initiated with success: " + written);
        }
        return written;
    }
}

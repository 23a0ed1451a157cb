/*
 * Queued command that turns notifications on or off for one characteristic. It first switches
 * local notification delivery with setCharacteristicNotification. It then writes the client
 * configuration descriptor with the matching enable or disable value and tells the listener.
 * Unless busy, the calling thread pauses three times for up to 500 ms each before the descriptor
 * write, about 1.5 s in all.
 */
package com.telnetro.trivoly.connectivity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.telnetro.trivoly.BleUuids;
import com.telnetro.trivoly.GattResultHandler;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

import java.util.UUID;

public class WriteDescriptorCommand extends GattResultHandler {
    /**
     * Holds the ConnectionService passed to the constructor, which therefore implements
     * NotificationListener.
     */
    private NotificationListener listener;
    private BluetoothGattCharacteristic characteristic;
    private boolean enable;

    public WriteDescriptorCommand(ConnectionService listener, BluetoothGattCharacteristic characteristic, boolean enable) {
        this.listener = listener;
        this.characteristic = characteristic;
        this.enable = enable;
    }

    // Pause briefly before the GATT request unless busy
    private void delay(boolean busy)
    {
        if (!busy)
            try {
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(500);
                }
            } catch (InterruptedException e) {
            }
    }

    @Override
    public boolean handleGattResult(BluetoothGatt bluetoothGatt, boolean busy, BuzzService buzzService, EventLog eventLog) {
        boolean written = false;

        delay(busy);

        if (bluetoothGatt != null) {

            // This local setting is applied even when the descriptor lookup below fails and the
            // method returns false.
            bluetoothGatt.setCharacteristicNotification(characteristic, enable);
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(BleUuids.CLIENT_CONFIG_UUID));

            if (clientConfig != null) {
                clientConfig.setValue(
                        enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                if (!busy)
                    try {
                        synchronized (Thread.currentThread()) {
                            Thread.currentThread().wait(500);
                        }
                    } catch (InterruptedException e) {
                    }

                delay(busy);

                written = bluetoothGatt.writeDescriptor(clientConfig);

                // onComplete fires right after the write is issued, whether or not writeDescriptor
                // returned true; it is skipped only when the descriptor is missing or gatt is
                // null.
                if (listener != null) {
                    listener.onComplete();
                }

                Log.i("WriteDescriptorCommand", "WriteNotificationCommand executed with success: " + written);
            }
        }

        return written;
    }
}

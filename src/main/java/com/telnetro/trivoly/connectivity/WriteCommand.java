/*
 * Queued GATT command that writes a characteristic value taken when the command is built. At run
 * time it looks the service and characteristic up again by UUID on the live BluetoothGatt, sets
 * the value on both objects and starts the write. If a system-control write fails to start and its
 * first byte is the step-reset value 0x10, it asks BuzzService to remember that a reset is still
 * needed.
 */
package com.telnetro.trivoly.connectivity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.telnetro.trivoly.GattResultHandler;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

import java.util.UUID;

public class WriteCommand extends GattResultHandler {
    /**
     * This is the same UUID that BuzzService routes to its system control handler.
     */
    private UUID systemControlUuid = UUID.fromString("6b6c4340-1030-11e5-a8ac-0002a5d5c529");
    private BluetoothGattCharacteristic characteristic;
    private byte[] value;

    public WriteCommand(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        this.value = characteristic.getValue();
    }

    private void handleSystemControlWrite(BluetoothGattCharacteristic characteristic, boolean written, BuzzService buzzService, EventLog eventLog) {
        // Runs only when writeCharacteristic returned false and the characteristic is the system
        // control one; a successful start, or any other characteristic, leaves the flag alone.
        if (!written && systemControlUuid.equals(characteristic.getUuid())) {
            eventLog.log("written buzz system control char was not successful", 0);
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            // 0x10 is the value BuzzService.resetStepCounter writes. For example, a failed 0x08
            // enable write sets nothing, while a failed 0x10 makes the next configure on that
            // BuzzService run resetAndEnableStepCounter.
            if (value == 0x10) {
                eventLog.log("doStepResetCheck now set needsStepcounterReset to true", 1);
                buzzService.setNeedsStepCounterReset(true);
            }
        }
    }

    @Override
    public boolean handleGattResult(BluetoothGatt bluetoothGatt, boolean busy, BuzzService buzzService, EventLog eventLog) {
        boolean written = false;

        // Pause briefly before the GATT request unless busy
        if (!busy)
        {
            try {
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(500);
                }
            } catch (InterruptedException e) {

            }
        }
        Log.w("WriteCommand", "check if bluetoothGatt = null. bluetoothGatt: " + bluetoothGatt);
        if (bluetoothGatt != null) {
            // Because the characteristic is looked up through the current gatt instead of writing
            // the stored object, a missing service or characteristic returns false without any
            // write.
            BluetoothGattService service = bluetoothGatt.getService(characteristic.getService().getUuid());

            Log.w("WriteCommand", "check if service = null. service: " + service);
            Log.w("WriteCommand", "check if mCharacteristic = null. mCharacteristic: " + characteristic.getUuid().toString());

            if (service != null) {
                BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(characteristic.getUuid());
                Log.w("WriteCommand", "check if characteristic = null . characteristic: " + gattCharacteristic);
                if (gattCharacteristic != null) {
                    gattCharacteristic.setValue(value);
                    characteristic.setValue(value);
                    written = bluetoothGatt.writeCharacteristic(gattCharacteristic);
                    Log.i("WriteCommand", "WriteCommand executing for Id for characteristic: " + gattCharacteristic.getUuid().toString() + ", was initiated successfully: " + written);

                    //doStepResetCheck
                    handleSystemControlWrite(gattCharacteristic, written, buzzService, eventLog);
                }
            }
        }
        return written;
    }
}

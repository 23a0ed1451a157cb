/*
 * Tracks the standard Battery Level characteristic. updateCharacteristics picks it out of the
 * discovered characteristics. startListening and setNotifications then request a read or
 * notifications for it through ConnectionService. The read and change handlers decode the first
 * byte as an unsigned level, store it and broadcast it under the "battery_level" extra.
 */
package com.telnetro.trivoly.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.log.EventLog;

import java.util.List;
import java.util.UUID;

public class BatteryService extends CharacteristicHandler {
    private UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Null until updateCharacteristics sees the Battery Level UUID; if several characteristics
     * match, the last one wins.
     */
    private BluetoothGattCharacteristic batteryCharacteristic;
    private BatteryListener listener;
    private int batteryLevel;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        Log.d("BatteryService", "setBatteryLevel: " + batteryLevel);
        this.batteryLevel = batteryLevel;
    }

    private void broadcastBatteryLevel(Context context, int batteryLevel)
    {
        Intent intent = new Intent("com.telnetro.trivoly.ACTION_BATTERY_CHANGED");
        intent.putExtra("battery_level", batteryLevel);
        context.sendBroadcast(intent);
    }

    public void handleCharacteristicRead(Context context, BluetoothGattCharacteristic characteristic)
    {
        if(characteristic.getUuid().equals(batteryLevelUuid))
        {
            // Only byte 0 is decoded, so a value of 0x64 gives a level of 100.
            int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            setBatteryLevel(batteryLevel);
            broadcastBatteryLevel(context, batteryLevel);
            if(listener != null)
                listener.onLevelChanged(batteryLevel);
        }
    }

    /**
     * Unlike handleCharacteristicRead, no UUID check is made and the listener is not called.
     */
    public void handleCharacteristicChanged(Context context, BluetoothGattCharacteristic characteristic, EventLog eventLog)
    {
        int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        setBatteryLevel(batteryLevel);
        broadcastBatteryLevel(context, batteryLevel);
        eventLog.log("battery level changed: " + batteryLevel, 3);
    }

    private void updateCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        String uuid = characteristic.getUuid().toString();
        switch (uuid)
        {
            // Must match the lowercase text that UUID.toString produces; any other characteristic
            // is ignored.
            case "00002a19-0000-1000-8000-00805f9b34fb":
                batteryCharacteristic = characteristic;
                break;
        }
    }

    public void startListening(ConnectionService connectionService, BatteryListener listener) {
        // With a null connectionService nothing happens, and the previous listener stays in place.
        if(connectionService != null) {
            this.listener = listener;
            // The read's result is not returned here; the listener is only called from
            // handleCharacteristicRead.
            handleCharacteristic(connectionService, batteryCharacteristic);
        }
    }

    public void setNotifications(ConnectionService connectionService, boolean enable) {
        // Unlike startListening, this method does not check connectionService for null.
        connectionService.setNotification(batteryCharacteristic, enable);
    }

    public void updateCharacteristics(List<BluetoothGattCharacteristic> characteristics)
    {
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            updateCharacteristic(characteristic);
        }
    }
}

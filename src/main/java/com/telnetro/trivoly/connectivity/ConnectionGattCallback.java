/*
 * Forwards Android GATT callbacks to the owning ConnectionService, so all connection events end up
 * in one place. On success, each path first stores the callback's BluetoothGatt in
 * service.bluetoothGatt. Except for descriptor writes, it then passes the status to updateState
 * before making the event-specific call. Reads, writes and descriptor writes call
 * onCommandCompleted on both failure and success, so the service is told about a failed operation
 * too.
 */
package com.telnetro.trivoly.connectivity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

public class ConnectionGattCallback extends BluetoothGattCallback {
    final ConnectionService service;

    public ConnectionGattCallback(ConnectionService service) {
        this.service = service;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        service.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only GATT_FAILURE counts as failure here; any other status, including other non-zero
        // codes, takes the success branch and reaches updateState.
        if (status == BluetoothGatt.GATT_FAILURE) //0x101
        {
            Log.e("ConnectionService", "onCharacteristicRead Failed");
            service.onCommandCompleted();
        } else {
            service.bluetoothGatt = gatt;
            service.updateState(status);
            // onCommandCompleted runs before the read handler, so the service hears that the
            // command finished before it processes the value.
            service.onCommandCompleted();
            service.onCharacteristicRead(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_FAILURE) {
            Log.e("ConnectionService", "onCharacteristicWrite Failed");
            service.onCommandCompleted();
        } else {
            service.bluetoothGatt = gatt;
            service.updateState(status);
            service.onCommandCompleted();
            service.onCharacteristicWritten(characteristic);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // There is no failure check here: the gatt, status and newState are forwarded whatever the
        // status is.
        Log.d("ConnectionService", "onConnectionStateChange status: " + status + ", this: " + this);
        service.bluetoothGatt = gatt;
        service.updateState(status);
        service.onConnectionStateChanged(newState);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.v("ConnectionService", "Real Gatt callback onDescriptorWritten for uuid: " + descriptor.getCharacteristic().getUuid().toString());
        if (status == BluetoothGatt.GATT_FAILURE) {
            Log.e("ConnectionService", "onDescriptorWrite Failed");
            service.onCommandCompleted();
        } else {
            service.bluetoothGatt = gatt;
            service.onCommandCompleted();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_FAILURE) {
            // Unlike the other failure branches, this one calls neither onCommandCompleted nor
            // updateState, so the service only hears about successful discovery.
            Log.e("ConnectionService", "onServiceDiscovery Failed");
        } else {
            service.bluetoothGatt = gatt;
            service.updateState(status);
            service.onServicesDiscovered();
        }
    }
}

/*
 * Drives the GATT exchange that BaseActivity.handleSuotaFound starts when no GATT is held. On
 * connection it stores the GATT in GattHolder and discovers services; after discovery it writes
 * the end signal; a completed end write is answered with the reboot signal. A completed reboot
 * write refreshes the device cache, disconnects and closes the connection, and clears GattHolder
 * and the activity's callback field. It then calls reconnectTrivoly(true).
 */
package com.telnetro.trivoly;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.telnetro.trivoly.suota.fromdialog.GattHolder;
import com.telnetro.trivoly.suota.fromdialog.SuotaGattConstants;

class BaseActivityGattCallback extends BluetoothGattCallback {

  final BaseActivity activity;

  BaseActivityGattCallback(BaseActivity baseActivity) {
    this.activity = baseActivity;
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    Log.w("BaseActivity", "onConnectionStateChange in SUOTA_FOUND new state: " + newState);
    // Other states, including a disconnect, are ignored.
    if (newState == BluetoothGatt.STATE_CONNECTED) {
      GattHolder.setGatt(gatt);
      gatt.discoverServices();
    }
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    Log.w("BaseActivity", "onServicesDiscovered in SUOTA_FOUND, send END_SIGNAL");
    // Stores the GATT again because sendEndSignal reads it from GattHolder, not from this
    // argument.
    GattHolder.setGatt(gatt);
    activity.sendEndSignal();
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    Log.w("BaseActivity", "onCharacteristicWrite in SUOTA_FOUND");
    try {
      // Reads back the value just written to pick the next step of the sequence.
      int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
      // reboot signal (0xFD000000)
      if (value == 0xFD000000) {
        Log.w("BaseActivity", "The written in BaseActivityCallback value was the REBOOT_SIGNAL");
        SuotaGattConstants.refreshDeviceCache(gatt);
        // Stored first because the following lines reach the connection through GattHolder.
        GattHolder.setGatt(gatt);
        GattHolder.getGatt().disconnect();
        GattHolder.getGatt().close();
        GattHolder.setGatt(null);
        // Lets handleSuotaFound build a fresh callback for the next discovery.
        activity.gattCallback = null;
        activity.reconnectTrivoly(true);
      }
      // end signal (0xFE000000)
      if (value == 0xFE000000) {
        Log.w("BaseActivity", "The written in BaseActivityCallback value was the END_SIGNAL");
        activity.sendRebootSignal();
      }

    } catch (Exception e) {
      Log.e("BaseActivity", "", e);
    }
  }
}

/*
 * Sorts discovered GATT characteristics into four fields by UUID, requests one read, and turns
 * finished reads into app-wide broadcasts. setCharacteristics has to run before readDeviceInfo,
 * because the read is skipped while softwareRevisionCharacteristic is still null. When a read
 * completes, handleCharacteristicRead maps the UUID to an index from 0 to 3 and broadcasts that
 * index together with the raw value as a string. The UUID held in softwareRevisionCharacteristic
 * also updates TrivolyApplication.deviceInformation and sends a second, dedicated broadcast.
 */
package com.telnetro.trivoly.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionService;

import java.util.List;

public class BleGattManager extends CharacteristicHandler {
    /**
     * Each of these four fields stays null until setCharacteristics sees a characteristic with the
     * matching UUID, and a later match overwrites an earlier one.
     */
    BluetoothGattCharacteristic manufacturerCharacteristic;
    BluetoothGattCharacteristic modelCharacteristic;
    BluetoothGattCharacteristic firmwareCharacteristic;
    BluetoothGattCharacteristic softwareRevisionCharacteristic;


    public BleGattManager()
    {

    }

    private void assignCharacteristic(final BluetoothGattCharacteristic characteristic) {

        // Matching uses the lowercase string form of the UUID, so the case labels must stay
        // lowercase and fully written out; any other UUID is ignored.
        switch (characteristic.getUuid().toString()) {
            case "00002a29-0000-1000-8000-00805f9b34fb":
                manufacturerCharacteristic = characteristic;
                break;
            case "00002a24-0000-1000-8000-00805f9b34fb":
                modelCharacteristic = characteristic;
                break;
            case "00002a26-0000-1000-8000-00805f9b34fb":
                firmwareCharacteristic = characteristic;
                break;
            case "00002a28-0000-1000-8000-00805f9b34fb":
                softwareRevisionCharacteristic = characteristic;
                break;
            default:
                break;
        }
    }


    /**
     * Sends the revision text alone, under its own action and extra key, separate from the generic
     * index-based broadcast that handleCharacteristicRead sends afterwards.
     */
    private void broadcastSoftwareRevision(final Context context, final
    String revision) {
        Log.w("DeviceInformation", "onSoftwareRevisionRead revision: " +
            revision);
        final Intent intent = new Intent(
            "com.telnetro.trivoly.ACTION_SOFTWARE_REVISION_READ");
        intent.putExtra("com.telnetro.trivoly.KEY_SOFTWARE_REVISION", revision);
        context.sendBroadcast(intent);
    }

    /**
     * Only the four UUIDs that assignCharacteristic knows produce broadcasts; any other UUID
     * leaves isUpdated false and nothing is sent. The index j uses the same UUIDs as the fields,
     * in declaration order: manufacturer 0, model 1, firmware 2 and software revision 3.
     */
    public void handleCharacteristicRead(Context mContext, BluetoothGattCharacteristic characteristic) {
        String strUuid = characteristic.getUuid().toString();
        boolean isUpdated = false;
        int j = 0;
        Log.e("DeviceInformation", "onCharacteristicReadFinished for " +
            "characteristic: " + strUuid);
        switch (strUuid) {
            case "00002a29-0000-1000-8000-00805f9b34fb": {
                j = 0;
                isUpdated = true;
                break;
            }
            case "00002a24-0000-1000-8000-00805f9b34fb": {
                j = 1;
                isUpdated = true;
                break;
            }
            case "00002a26-0000-1000-8000-00805f9b34fb":
                j = 2;
                isUpdated = true;
                break;
            case "00002a28-0000-1000-8000-00805f9b34fb": {
                // getStringValue(0) decodes from offset 0, and the text is stored in the shared
                // deviceInformation before either broadcast goes out, so a receiver that reads it
                // there sees the new value.
                final String
                    softwareRevision =
                    characteristic.getStringValue(0);
                TrivolyApplication.deviceInformation
                    .setValue(softwareRevision);
                j = 3;
                isUpdated = true;
                broadcastSoftwareRevision(mContext,
                    softwareRevision);
                break;
            }
        }
        if (isUpdated) {
            Log.d("DeviceInformation", "onCharacteristicRead: " + j);
            Intent intent = new Intent(
                "com.telnetro.trivoly.ACTION_SUOTA_SERVER_STATE_CHANGED");
            intent.putExtra("characteristic", j);
            // The value extra is the raw bytes decoded with the platform default charset, so in
            // the software revision case receivers get the text in both broadcasts.
            String mValue = new String(characteristic.getValue());
            intent.putExtra("value", mValue);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Requests only the software revision; the other three stored characteristics are not read
     * here. Until a matching characteristic has been found, the method only logs.
     */
    public void readDeviceInfo(final ConnectionService
                                         mConnectionService) {
        Log.i("DeviceInformation", "Trying to read software revision");
        if (softwareRevisionCharacteristic != null) {
            handleCharacteristic(mConnectionService,
                softwareRevisionCharacteristic);
        }
    }

    /**
     * Must be called with the discovered characteristics before readDeviceInfo can do
     * anything.
     */
    public void setCharacteristics(final List<BluetoothGattCharacteristic> gattCharacteristics) {
        // An empty list changes nothing, and fields set by an earlier call keep their
        // characteristic unless a new match replaces it.
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            assignCharacteristic(characteristic);
        }
    }
}

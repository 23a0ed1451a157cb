/*
 * Turns GATT events from the connected device into broadcasts that drive the firmware update. A
 * connection leads to service discovery. If the update service exists, step 0 is broadcast;
 * otherwise the connection is closed and a buzz-service broadcast is sent. Reads, notifications,
 * writes and descriptor writes are mapped to step, error or value extras on the
 * "BluetoothGattUpdate" action. Writes of the reboot or end signal and successful patch data
 * writes call into SuotaController. The live connection is kept in GattHolder, so disconnectGatt
 * acts on that stored connection rather than on a passed one.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.math.BigInteger;
import java.util.UUID;

// After we have established a connection to the gatt server (the device)
// we want to get notified of discovered services

public class SuotaGattCallback extends BluetoothGattCallback {

    public static String TAG = "Callback";
    private final Context context;
    private SuotaController controller;

    public SuotaGattCallback(Context context) {
        this.context  = context;
        // The controller receives the signal-written events and supplies the next data block.
        this.controller = SuotaController.getInstance(context);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {

        Log.i(TAG, "le onConnectionStateChange ["+newState+"]");

        if( newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i(TAG, "le device connected");
            // Service discovery starts only on connect, and its result arrives in
            // onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState ==  BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(TAG, "le device disconnected");
        }

        // Every state change, including disconnects and intermediate states, is broadcast with the
        // raw newState value.
        Intent i = new Intent();
        i.setAction("ConnectionState");
        i.putExtra("state", newState);
        context.sendBroadcast(i);
    }

    /**
     * Acts on the connection in GattHolder, which must be set. close follows disconnect to release
     * the client, and clearing the holder makes later getGatt calls return null.
     */
    public void disconnectGatt(){
        GattHolder.getGatt().disconnect();
        GattHolder.getGatt().close();
        GattHolder.setGatt(null);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        Log.i(TAG, "onServicesDiscovered");

        // Stored again so GattHolder holds the connection whose services were just found.
        GattHolder.setGatt(gatt);

        // check if we found the correct service
        BluetoothGattService suotaService = gatt.getService(UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb"));
        BluetoothGattService buzzService = gatt.getService(UUID.fromString("6e782a80-05fa-11e5-aad0-0002a5d5c51b"));
        Log.wtf(TAG, "suotaService is null? " + (suotaService == null));
        Log.wtf(TAG, "buzzService is null? " + (buzzService == null));
        // The other branch runs whenever the update service is missing; buzzService is only
        // logged, not checked.
        if (suotaService != null) {
            Log.w(TAG, "Suota service was found in SuotaCallback, sending step 0");
            Intent intent = new Intent();
            intent.setAction("BluetoothGattUpdate");
            intent.putExtra("step", 0);
            context.sendBroadcast(intent);
        } else {
            Log.w(TAG, "Buzz service was found in SuotaCallback, disconnect Gatt and send broadcast");

            disconnectGatt();

            Intent i = new Intent("com.telnetro.trivoly.ACTION_BUZZ_SERVICE_FOUND_IN_SUOTA");
            i.putExtra("rebooted", true);
            context.sendBroadcast(i);
        }

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        boolean isBroadcast = false;
        int step = -1;

        // Device information characteristics get indexes 0 to 3 and a string value. Memory info
        // gets step 5 with an unsigned 32-bit value at offset 0. Any other UUID sends nothing.
        int whichCharacteristic = -1;
        if(ch.getUuid().equals(SuotaGattConstants.MANUFACTURER_NAME_UUID)) {
            isBroadcast = true;
            whichCharacteristic = 0;
        }
        else if(ch.getUuid().equals(SuotaGattConstants.MODEL_NUMBER_UUID)) {
            isBroadcast = true;
            whichCharacteristic = 1;
        }
        else if(ch.getUuid().equals(SuotaGattConstants.FIRMWARE_REVISION_UUID)) {
            isBroadcast = true;
            whichCharacteristic = 2;

        }
        else if(ch.getUuid().equals(SuotaGattConstants.SOFTWARE_REVISION_UUID)) {
            isBroadcast = true;
            whichCharacteristic = 3;

        }
        else if(ch.getUuid().equals(SuotaGattConstants.SPOTA_MEM_INFO_UUID)){
            isBroadcast = true;
            step = 5;

        }
        if(isBroadcast) {
            Log.d(TAG, "onCharacteristicRead: " + whichCharacteristic);
            Intent i = new Intent();
            i.setAction("BluetoothGattUpdate");
            // whichCharacteristic stays -1 only in the memory info case, so it picks between the
            // two extra layouts.
            if (whichCharacteristic >= 0) {
                i.putExtra("characteristic", whichCharacteristic);
                i.putExtra("value", new String(ch.getValue()));
            } else {
                i.putExtra("step", step);
                i.putExtra("value", ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0));
            }
            context.sendBroadcast(i);
        }
        super.onCharacteristicRead(gatt, ch, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // The notification bytes are read as one unsigned big-endian integer, and "%#10x" pads the
        // result to ten characters, hence the trims below. For example, a single byte 0x10 gives
        // 16, which is formatted with leading spaces and trimmed to "0x10", giving step 3.
        int value = new BigInteger(1, characteristic.getValue()).intValue();
        String hexVal = String.format("%#10x", value);

        int status = -1;
        int error = -1;
        int memDevValue = -1;

        Log.d("changed", hexVal);

        if(hexVal.trim().equals("0x10")) {
            status = 3;
        }
        else if(hexVal.trim().equals("0x2")) {
            status = 5;
        }

        else if(hexVal.trim().equals("0x3") || hexVal.trim().equals("0x1")) {
            // Values 1 and 3 are passed on unchanged as memDevValue, with step left at -1.
            memDevValue = value;
        }

        else {
            error = Integer.parseInt(hexVal.trim().replace("0x", ""), 16);
        }

        // Unset extras are still sent as -1, so receivers see -1 for whichever of step, error and
        // memDevValue does not apply.
        if(status >= 0 || error >= 0 || memDevValue >= 0) {
            // send broadcast
            Intent i = new Intent();
            i.setAction("BluetoothGattUpdate");
            i.putExtra("step", status);
            i.putExtra("error", error);
            i.putExtra("memDevValue", memDevValue);
            context.sendBroadcast(i);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {

        Log.d(TAG,"onCharacteristicWrite: " + characteristic.getUuid().toString());
        try {
            // reboot signal
            if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0) == 0xFD000000) {
                Log.w(TAG, "The written value was the REBOOT_SIGNAL");
                Log.v(TAG, "This char write might not have been successfull: "+ (status == BluetoothGatt.GATT_SUCCESS)+", we still need to just send an intent telling " +
                        "the SuotaFragment we were sent");
                SuotaGattConstants.refreshDeviceCache(gatt);
                controller.onRebootSignalWritten();
            }
        } catch(Exception e) {
            Log.wtf(TAG, "===> Just showing that get Int value does not work here for written characteristic");
        }
        int step = -1;
        // Failed writes only log; no step broadcast or next block follows.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(TAG, "write succeeded");
            if(characteristic.getUuid().equals(SuotaGattConstants.SPOTA_GPIO_MAP_UUID)){
                step = 4;
            }
            else if(characteristic.getUuid().equals(SuotaGattConstants.SPOTA_PATCH_LEN_UUID)) {
                step = 5;
            }
            else if(characteristic.getUuid().equals(SuotaGattConstants.SPOTA_MEM_DEV_UUID)) {
                int val = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);

                Log.i(TAG, "Spota mem dev written value: " + val);
                Log.i(TAG, "Spota mem dev BuzzCustomService.SUOTA_ENABLE : 4");
                Log.i(TAG, "Spota mem dev BluetoothManager.REBOOT_SIGNAL: -50331648");
                Log.i(TAG, "Spota mem dev BluetoothManager.END_SIGNAL: -33554432");
                // SUOTA enable or end signal
                if(val == 4 || val == 0xFE000000) {
                    Log.v(TAG, "Refreshing device cache");
                    SuotaGattConstants.refreshDeviceCache(gatt);
                    if(val == 0xFE000000){
                        Log.d(TAG, "Written value was end signal");
                        controller.onEndSignalWritten();                    }
                }

            }
            else if(characteristic.getUuid().equals(SuotaGattConstants.SPOTA_PATCH_DATA_UUID)) {

                int currentBlock = controller.currentBlock;
                // Each successful patch data write triggers the next block, so the transfer
                // proceeds one confirmed write at a time until currentBlock is -1.
                if (currentBlock != -1) {
                    Log.d(TAG, "Next block in chunk " + controller.currentBlock);
                    controller.sendNextChunk();
                }
            }
            // Only writes to the GPIO map (step 4) or patch length (step 5) characteristics
            // broadcast here.
            if(step > 0) {
                Intent i = new Intent();
                i.setAction("BluetoothGattUpdate");
                i.putExtra("step", step);
                context.sendBroadcast(i);
            }
        }
        else {

            Log.e(TAG, "write failed: " + status);
        }

        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {

        super.onDescriptorWrite(gatt, descriptor, status);
        Log.d(TAG,"onDescriptorWrite");
        // Only descriptor writes on the service status characteristic advance to step 2, and the
        // write status is not checked.
        if(descriptor.getCharacteristic().getUuid().equals(SuotaGattConstants.SPOTA_SERV_STATUS_UUID)) {
            Intent i = new Intent();
            i.setAction("BluetoothGattUpdate");
            i.putExtra("step", 2);
            context.sendBroadcast(i);
        }
    }

}

/*
 * UUIDs of the SUOTA service and of the Device Information characteristics read during an update,
 * plus the GATT helpers the update code shares.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.telnetro.trivoly.BleUuids;

import java.util.UUID;

/**
 * Holds only static members: the update code reads the UUIDs directly and hands its open
 * BluetoothGatt to the two helpers.
 */
public class SuotaGattConstants {
    /**
     * Every SPOTA_* characteristic below is looked up in this service, both here and in
     * SuotaController.get when a characteristic was not collected earlier.
     */
    public static final UUID SUOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    // Takes the memory type, the END (0xFE000000) and the REBOOT (0xFD000000) signals
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    /**
     * Receives the four SPI pin numbers packed into one 32-bit value, written as a uint32 at step
     * 3 of the update.
     */
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    /**
     * Takes the block size as a uint16 at step 4, and again before a shorter last block.
     */
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    /**
     * Each chunk of the current block is written here, one write per completion.
     */
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    /**
     * Its notifications carry the band's status codes; they are switched on at step 1 and off by
     * disableNotifications.
     */
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    /**
     * Standard Device Information characteristics, as 16-bit assigned numbers inside the Bluetooth
     * base UUID.
     */
    public static final UUID MANUFACTURER_NAME_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    /**
     * Delegates to SuotaBackgroundService.refreshGatt and passes its boolean result through
     * unchanged.
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        return SuotaBackgroundService.refreshGatt(gatt);
    }

    /**
     * Turns the SERV_STATUS notifications off, locally and on the device.
     */
    public static void disableNotifications(BluetoothGatt gatt) {
        // A gatt whose discovered services lack SUOTA returns here with nothing written.
        BluetoothGattService service = gatt.getService(SUOTA_SERVICE_UUID);
        if (service == null) return;
        BluetoothGattCharacteristic status = service.getCharacteristic(SPOTA_SERV_STATUS_UUID);
        // This only changes local routing on the phone; the device keeps sending until the client
        // configuration descriptor below is written.
        gatt.setCharacteristicNotification(status, false);
        BluetoothGattDescriptor descriptor = status.getDescriptor(UUID.fromString(BleUuids.CLIENT_CONFIG_UUID));
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // writeDescriptor returns before the device acknowledges; the outcome arrives later in the
        // gatt's BluetoothGattCallback.
        gatt.writeDescriptor(descriptor);
    }
}

/*
 * Drives a firmware update over the SUOTA service on the gatt in GattHolder. Each
 * "BluetoothGattUpdate" broadcast from SuotaGattCallback names the next step: 0 service found,
 * 1 enable SERV_STATUS notifications, 2 write the memory type to MEM_DEV, 3 write GPIO_MAP, 4 write
 * PATCH_LEN, 5 send the next block to PATCH_DATA (after the last block, the END signal to MEM_DEV).
 * Each chunk write completes in SuotaGattCallback, which calls sendNextChunk until the block is
 * done; the band then reports status 0x02, which is step 5 again. Progress goes out as
 * "ProgressUpdate" broadcasts.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.BleUuids;
import com.telnetro.trivoly.suota.SuotaImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SuotaController {
    private static final String TAG = "SuotaController";
    // SPI flash (0x13) in the top byte, image bank 0 in the low byte
    private static final int MEMORY_TYPE_SPI = 0x13000000;
    // SPI pins MISO P0_5, MOSI P0_6, CS P0_3, SCK P0_0
    private static final int SPI_GPIO_MAP = 0x05060300;
    private static final int END_SIGNAL = 0xFE000000;

    private static SuotaController instance;

    private final Context context;
    private SuotaCallback callback;
    private SuotaImage image;

    /**
     * Filled by the update screen; onCharacteristicsFound takes them over.
     */
    public List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    private Map<UUID, BluetoothGattCharacteristic> found = new HashMap<>();

    /**
     * The block whose chunks are being written, -1 between blocks and when done.
     */
    public int currentBlock = -1;
    private int chunk;
    private int nextBlock;
    private int patchLength;
    private boolean endSignalSent;

    private SuotaController(Context context) {
        this.context = context;
    }

    public static SuotaController create(Activity activity) {
        return getInstance(activity);
    }

    public static synchronized SuotaController getInstance(Context context) {
        if (instance == null) {
            instance = new SuotaController(context.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(SuotaCallback callback) {
        this.callback = callback;
    }

    public void setImage(SuotaImage image) {
        this.image = image;
    }

    public SuotaImage getImage() {
        return image;
    }

    /**
     * Starts a new transfer with the characteristics just found.
     */
    public void onCharacteristicsFound() {
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            found.put(characteristic.getUuid(), characteristic);
        }
        characteristics.clear();
        currentBlock = -1;
        nextBlock = 0;
        endSignalSent = false;
    }

    public void handleBroadcast(Intent intent) {
        int step = intent.getIntExtra("step", -1);
        int error = intent.getIntExtra("error", -1);
        BluetoothGatt gatt = GattHolder.getGatt();
        Log.d(TAG, "handleBroadcast step: " + step + ", error: " + error);
        // Nothing to drive once the link is closed, e.g. after an error.
        if (gatt == null) return;
        if (error >= 0) {
            callback.onError("SUOTA status 0x" + Integer.toHexString(error));
            return;
        }
        switch (step) {
            case 0:
                callback.onStepZero();
                break;
            case 1:
                BluetoothGattCharacteristic status = get(SuotaGattConstants.SPOTA_SERV_STATUS_UUID);
                gatt.setCharacteristicNotification(status, true);
                BluetoothGattDescriptor descriptor = status.getDescriptor(UUID.fromString(BleUuids.CLIENT_CONFIG_UUID));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;
            case 2:
                write(SuotaGattConstants.SPOTA_MEM_DEV_UUID, MEMORY_TYPE_SPI, BluetoothGattCharacteristic.FORMAT_UINT32);
                break;
            case 3:
                write(SuotaGattConstants.SPOTA_GPIO_MAP_UUID, SPI_GPIO_MAP, BluetoothGattCharacteristic.FORMAT_UINT32);
                break;
            case 4:
                patchLength = image.getBlockSize();
                write(SuotaGattConstants.SPOTA_PATCH_LEN_UUID, patchLength, BluetoothGattCharacteristic.FORMAT_UINT16);
                break;
            case 5:
                if (nextBlock < image.getNumberOfBlocks()) {
                    int length = image.getBlockLength(nextBlock);
                    if (length != patchLength) {
                        // A shorter last block: its length goes to PATCH_LEN first, whose write is
                        // step 5 again.
                        patchLength = length;
                        write(SuotaGattConstants.SPOTA_PATCH_LEN_UUID, length, BluetoothGattCharacteristic.FORMAT_UINT16);
                    } else {
                        currentBlock = nextBlock;
                        chunk = 0;
                        sendNextChunk();
                    }
                } else if (!endSignalSent) {
                    endSignalSent = true;
                    write(SuotaGattConstants.SPOTA_MEM_DEV_UUID, END_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32);
                }
                break;
        }
    }

    /**
     * Writes the next chunk of currentBlock. Before the last chunk goes out, currentBlock turns -1
     * and the progress is broadcast.
     */
    public void sendNextChunk() {
        byte[][] chunks = image.getBlock(currentBlock);
        byte[] value = chunks[chunk++];
        if (chunk == chunks.length) {
            nextBlock = currentBlock + 1;
            currentBlock = -1;
            Intent intent = new Intent("ProgressUpdate");
            intent.putExtra("progess", nextBlock * 100 / image.getNumberOfBlocks());
            context.sendBroadcast(intent);
        }
        BluetoothGattCharacteristic patchData = get(SuotaGattConstants.SPOTA_PATCH_DATA_UUID);
        patchData.setValue(value);
        GattHolder.getGatt().writeCharacteristic(patchData);
    }

    public void onEndSignalWritten() {
        callback.onEndSignalWritten();
    }

    public void onRebootSignalWritten() {
        callback.onRebootSignalWritten();
    }

    private BluetoothGattCharacteristic get(UUID uuid) {
        BluetoothGattCharacteristic characteristic = found.get(uuid);
        return characteristic != null ? characteristic
                : GattHolder.getGatt().getService(SuotaGattConstants.SUOTA_SERVICE_UUID).getCharacteristic(uuid);
    }

    private void write(UUID uuid, int value, int format) {
        BluetoothGattCharacteristic characteristic = get(uuid);
        characteristic.setValue(value, format, 0);
        GattHolder.getGatt().writeCharacteristic(characteristic);
    }
}

/*
 * Static access to the GATT link of the running ConnectionService.
 */
package gatt;

import android.bluetooth.BluetoothDevice;

import com.telnetro.trivoly.connectivity.ConnectionService;

public class GattManager {
    public static void connect(BluetoothDevice device, boolean autoConnect, boolean refreshCache) {
        ConnectionService.Companion.getInstance().connect(device, autoConnect, refreshCache);
    }

    public static void disconnect() {
        ConnectionService.Companion.getInstance().disconnectGatt();
    }
}

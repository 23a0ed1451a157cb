/*
 * Exposes a shared BLE UUID string as a public static field.
 */
package com.telnetro.trivoly;

public class BleUuids {

    // Client characteristic configuration descriptor
    public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
}

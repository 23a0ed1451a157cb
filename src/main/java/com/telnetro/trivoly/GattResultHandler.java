/*
 * Declares an abstract hook that takes a GATT connection, a busy flag, a BuzzService and
 * an EventLog, and returns a boolean.
 */
package com.telnetro.trivoly;

import android.bluetooth.BluetoothGatt;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

abstract public class GattResultHandler {
  public abstract boolean handleGattResult(BluetoothGatt gatt, boolean busy, BuzzService writer, EventLog debugLog);
}

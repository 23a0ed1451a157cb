/*
 * Runs one queued GATT command on the service's single executor thread. A write first stops the
 * write timer; then the runnable returns if there is no gatt, otherwise it waits for commandLock
 * until the previous command has released it, checks the gatt again and hands the gatt, a SUOTA
 * flag, the custom service and the logger to handleGattResult. A false result is handled like a
 * timeout, which clears the queue and frees the lock; after a true result the lock stays taken
 * until onCommandCompleted.
 */
package com.telnetro.trivoly.connectivity;

import android.util.Log;

import com.telnetro.trivoly.GattResultHandler;

class ExecuteCommandRunnable implements Runnable {
  final ConnectionService service;
  GattResultHandler command;

  public ExecuteCommandRunnable(ConnectionService service, GattResultHandler command) {
    this.service = service;
    this.command = command;
  }

  @Override
  public void run() {
    Log.v("ConnectionService", "ExecuteCommandRunnable run with mBluetoothGatt: " + service.bluetoothGatt);
    if (command instanceof WriteCommand) {
      // Stopped before waiting for the lock, so the timeout covers only the wait in the executor
      // queue.
      service.stopWriteTimer();
    }

    Log.i("ConnectionService", "Before executing BleCommand. mBluetoothGatt: " + service.bluetoothGatt);
    if (service.bluetoothGatt == null) return;
    // wait until the previous command has released the lock
    service.commandLock.acquireUninterruptibly(); // get the lock

    // The gatt can be closed on another thread while this waits, so it is checked again.
    if (service.bluetoothGatt == null) {
      return; // avoid NullPointerException for disconnect command
    }
    // Read from the current gatt's services for each command rather than from the static
    // suotaActive flag.
    boolean isSuota = service.bluetoothGatt.getService(ConnectionService.SUOTA_SERVICE_UUID) != null;
    Log.wtf("ConnectionService", "executing isSuota: " + isSuota);
    boolean result = command.handleGattResult(service.bluetoothGatt, isSuota, service.customService, service.actionLogger);

    service.actionLogger.log("executing runnable: " + result, 3);

    // A command that could not start would never complete, so the queue is cleared to free the
    // lock.
    if (!result) {
      service.handleCommandTimeout();
    }
  }
}

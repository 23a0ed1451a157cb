/*
 * Android service that owns one BLE GATT connection to a band and runs GATT operations one at a
 * time. connect closes any previous gatt, saves the device address and opens a new connection with
 * a ConnectionGattCallback, while the package-level handlers take state, discovery and
 * characteristic events, route them by service UUID to the battery, device-info and custom
 * services, and broadcast progress intents. enqueueCommand records each command in commandQueue
 * and hands it to a single-thread executor, where ExecuteCommandRunnable waits for the one-permit
 * commandLock; onCommandCompleted, clearCommandQueue and onDestroy release it. Each write starts a
 * 30-second timer that clears the queue unless the runnable stops it first.
 */
package com.telnetro.trivoly.connectivity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.telnetro.trivoly.GattResultHandler;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.device.BatteryService;
import com.telnetro.trivoly.device.BleGattManager;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.log.EventLog;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;

public class ConnectionService extends Service implements NotificationListener {
  /**
   * Set in onCreate and cleared in onDestroy, so it is null while the service is not running.
   */
  private static ConnectionService instance = null;

  /**
   * Static access to the running service, e.g. ConnectionService.Companion.getInstance().
   */
  public static class Companion {
    public static ConnectionService getInstance() {
      return instance;
    }
  }

  /**
   * Package-visible because ExecuteCommandRunnable checks for this service before each command.
   */
  static final UUID SUOTA_SERVICE_UUID =
          UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
  private static final UUID CUSTOM_SERVICE_UUID =
          UUID.fromString("6e782a80-05fa-11e5-aad0-0002a5d5c51b");
  /**
   * Static so isSuota can be read without a bound instance.
   */
  private static boolean suotaActive = false;
  private static final UUID controlCharUuid =
          UUID.fromString("6b6c4340-1030-11e5-a8ac-0002a5d5c529");
  private static final UUID notifyCharUuid =
          UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");

  /**
   * Null when there is no connection. connect sets it, the disconnect methods clear it, and
   * ExecuteCommandRunnable reads it from the executor thread.
   */
  BluetoothGatt bluetoothGatt;

  private final IBinder binder = new ConnectionBinder(this);

  /**
   * The head is the command running or next to run, and onCommandCompleted pops it. The list is
   * also the monitor for queue changes and lock releases.
   */
  private LinkedList<GattResultHandler> commandQueue = new LinkedList<>();
  /**
   * One thread, so commands run in submission order, and a runnable blocked on commandLock holds
   * up every later one.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Fair semaphore with one permit: each command takes it before running, so only one GATT
   * operation is in flight.
   */
  Semaphore commandLock = new Semaphore(1, true);

  private ConnectionGattCallback gattCallback;

  private Handler handler = new Handler();
  /**
   * Set by stopWriteTimer so that a timeout that is already running does nothing.
   */
  boolean timerCancelled;

  /**
   * Runs on the Handler's thread 30 seconds after startWriteTimer posts it.
   */
  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      if(!timerCancelled) {
        handleCommandTimeout();
      }
    }
  };

  @Inject BatteryService batteryService;
  @Inject BleGattManager deviceInfoService;
  @Inject PreferenceService deviceAddressStore;
  @Inject BuzzService customService;
  @Inject EventLog actionLogger;


  void updateState(int newState) {
    switch (newState) {
      default:
        break;
    }
  }

  /**
   * The FOUND and DONE_SETTING_CHARS broadcasts come before and after the calls that hand over the
   * characteristics, enable gesture and step-counter notifications and configure the band.
   */
  private void setupCustomService(BluetoothGattService customGattService) {
    if (null != customGattService) {
      Intent customServiceIntent = new Intent("com.telnetro.trivoly.ACTION_BUZZ_SERVICE_FOUND");
      sendBroadcast(customServiceIntent);
      customService.setCharacteristics(customGattService.getCharacteristics());
      customService.enableGestureNotifications(this);
      customService.enableStepCounterNotifications(this);
      customService.configure(this);
      Intent updateIntent = new Intent("com.telnetro.trivoly.ACTION_BUZZ_SERVICE_DONE_SETTING_CHARS");
      sendBroadcast(updateIntent);
    }
  }

  public static boolean isServiceRunning() {
    return instance != null;
  }

  /**
   * Clears the cached GATT services by calling the hidden refresh method through reflection.
   */
  private boolean refreshDeviceCache(BluetoothGatt gatt) {
    // The refresh method is looked up by reflection; any exception, including a missing method,
    // returns false.
    Log.i("ConnectionService", "Refresh Device cache");
    try {
      if (gatt == null) {
        return false;
      }

      final Method refresh = gatt.getClass().getMethod("refresh");
      if (refresh != null) {
        return (boolean) refresh.invoke(gatt);
      } else {
        return false;
      }
    } catch (Exception e) {
      Log.e("ConnectionService", "An exception occured while refreshing device");
      return false;
    }
  }

  /**
   * The broadcast is sent after onConnected or onDisconnected has run, so receivers see the state
   * after discovery or reconnection has been started.
   */
  void onConnectionStateChanged(int newState) {
    Intent intent = new Intent();
    switch (newState) {
      case BluetoothProfile.STATE_CONNECTED:
        intent.setAction("com.telnetro.trivoly.ACTION_GATT_CONNECTED");
        onConnected();
        break;
      case BluetoothProfile.STATE_DISCONNECTED:
        intent.setAction("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED");
        onDisconnected();
        break;
      default :
        // not implemented
        break;
    }

    Log.v("ConnectionService", "Sending broadcast from updateConnectionState with action: "
            + intent.getAction());
    sendBroadcast(intent);
  }

  final void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
    String serviceUuid = characteristic.getService().getUuid().toString();
    Log.e("ConnectionService", "onCharacteristicRead for service: " + serviceUuid);
    // Dispatch is by the lower-case UUID string that UUID.toString produces; SUOTA reads and
    // unknown services are ignored.
    switch (serviceUuid) {
      case "0000180f-0000-1000-8000-00805f9b34fb": // battery
        batteryService.handleCharacteristicRead(this, characteristic);
        break;

      case "0000180a-0000-1000-8000-00805f9b34fb": // device information
        deviceInfoService.handleCharacteristicRead(this, characteristic);
        break;

      case "0000fef5-0000-1000-8000-00805f9b34fb": // suota
        break;

      case "6e782a80-05fa-11e5-aad0-0002a5d5c51b": // custom
        customService.handleCharacteristicRead(this, characteristic);
        break;
    }
  }

  final void onCharacteristicWritten(BluetoothGattCharacteristic characteristic) {
    String serviceUuid = characteristic.getService().getUuid().toString();
    UUID characteristicUuid = characteristic.getUuid();
    Log.v("ConnectionService", "onCharacteristicWritten for uuid: " + characteristicUuid.toString());
    switch (serviceUuid) {
      case "0000fef5-0000-1000-8000-00805f9b34fb":

        break;

      case "6e782a80-05fa-11e5-aad0-0002a5d5c51b": // custom
        // A write to the control characteristic refreshes the GATT cache before the write is
        // handed to the custom service.
        if(characteristicUuid.equals(ConnectionService.controlCharUuid)) {
          refreshDeviceCache(bluetoothGatt);
        }

        customService.handleSystemControlWritten(this, characteristic);
        break;
    }
  }

  final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
      String serviceUuid = characteristic.getService().getUuid().toString();
      switch (serviceUuid) {
        case "0000fef5-0000-1000-8000-00805f9b34fb":
          Log.v("ConnectionService", "handleCharacteristicChanged for suota service");
          break;

        case "6e782a80-05fa-11e5-aad0-0002a5d5c51b":
          Log.v("ConnectionService", "handleCharacteristicChanged for custom service");
          customService.handleCharacteristicChanged(this, characteristic, actionLogger);
          break;

        case "0000180f-0000-1000-8000-00805f9b34fb": // battery
          Log.v("ConnectionService", "handleCharacteristicChanged for battery service");
          batteryService.handleCharacteristicChanged(this, characteristic, actionLogger);
        break;
    }
  }

  public static boolean isSuota() {
    return suotaActive;
  }

  final void onServicesDiscovered() {
    // Pre service discovery //////////////////////////////////////////////////////////////////////////////////////////
    onPreServiceDiscovery();

    // Both lookups use the gatt that was just discovered, so this runs only while bluetoothGatt is
    // set.
    BluetoothGattService suotaService = bluetoothGatt.getService(ConnectionService.SUOTA_SERVICE_UUID);
    BluetoothGattService customUuidService = bluetoothGatt.getService(ConnectionService.CUSTOM_SERVICE_UUID);

    // Device information is read whichever mode the band is in.
    setupDeviceInfoService();

    // SUOTA takes precedence over the custom service; if neither is present, suotaActive keeps its
    // previous value.
    if(null != suotaService) {
      onSuotaFound();
      Intent suotaServiceIntent = new Intent("com.telnetro.trivoly.ACTION_SUOTA_SERVICE_FOUND");
      sendBroadcast(suotaServiceIntent);
    } else if (customUuidService != null) {
      suotaActive = false;
      setupBatteryService();
      setupCustomService(customUuidService);
    }
  }

  /**
   * SUOTA mode: the link is dropped and the cache refreshed instead of setting the band up.
   */
  public void onSuotaFound() {
    // disconnectAndRefresh closes the gatt, so the band is not set up in this mode.
    suotaActive = true;
    disconnectAndRefresh();
  }

  private void onPreServiceDiscovery() {

  }

  private void setupDeviceInfoService() {
    BluetoothGattService deviceInfoGattService = bluetoothGatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));

    if(null != deviceInfoGattService) {
      Log.w("ConnectionService", "Setting Device Information service");
      deviceInfoService.setCharacteristics(deviceInfoGattService.getCharacteristics());
      deviceInfoService.readDeviceInfo(this);
    }
  }

  private void setupBatteryService() {
    BluetoothGattService batteryGattService = bluetoothGatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));

    if(null != batteryGattService) {
      Log.w("ConnectionService", "Setting Battery service");
      batteryService.updateCharacteristics(batteryGattService.getCharacteristics());
      batteryService.startListening(this, null);
      batteryService.setNotifications(this, true);
    }
  }

  private void onConnected() {
    Log.e("ConnectionService", "onState CONNECTED. Discover services");
    actionLogger.log("State connected");
    // Discovery results come back through onServicesDiscovered.
    bluetoothGatt.discoverServices();
  }

  private void onDisconnected() {
    Log.d("ConnectionService", "onState DISCONNECTED");
    actionLogger.log("State disconnected", 2);
    // Returns without reconnecting when the gatt has already been closed, or, below, when the
    // device offers SUOTA.
    if(bluetoothGatt == null) return;
    BluetoothGattService suotaService = bluetoothGatt.getService(ConnectionService.SUOTA_SERVICE_UUID);
    if(suotaService != null) {
      Log.d("ConnectionService", "onState DISCONNECTED but suotaService != null, so return");
      return;
    }

    // If reconnecting the existing gatt fails, connect again using the stored address
    boolean result = reconnectGatt();
    Log.i("ConnectionService", "onStateDisconnected tried to reconnect: " + result);

    if(!result) {
      disconnectGatt();
      BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
      BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
      String address = deviceAddressStore.getConnectedMacAddress().get();
      if(address != null) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        gattCallback = new ConnectionGattCallback(this);
        device.connectGatt(this, false, gattCallback);
      }
    }
  }

  /**
   * Called from the write timer on the Handler's thread and from ExecuteCommandRunnable when a
   * command cannot start. It logs the current services, then clears the queue, which also frees
   * the lock for the next command.
   */
  final void handleCommandTimeout() {
    Log.e("ConnectionService", "EXECUTING command returned initiation was NOT successfully");
    actionLogger.log("Not executing lost connection for command", 1);

    Log.e("ConnectionService", "Logging error: ==== Showing all services inside current mBluetoothGatt:");
    if(this.bluetoothGatt != null) {
      List<BluetoothGattService> services = this.bluetoothGatt.getServices();
      for (BluetoothGattService service : services) {
        Log.w("ConnectionService", "service: " + service.getUuid().toString());
      }
    }

    clearCommandQueue();
  }

  /**
   * Connects to the GATT server hosted on the Bluetooth LE device.
   *
   * @param device      The destination device.
   * @param autoConnect Whether to directly connect to the remote device (false) or to
   *                    automatically connect as soon as the remote device becomes available (true).
   * @param refreshCache whether to refresh the device cache
   */
  public void connect(final BluetoothDevice device, boolean autoConnect, boolean refreshCache) {
    // The cache is refreshed on the old gatt before that connection is closed.
    if(refreshCache) {
      // The cache is refreshed through the old gatt, so this has an effect only if a connection
      // already exists.
      refreshDeviceCache(bluetoothGatt);
    }

    disconnectGatt();

    // Saved so onDisconnected can reconnect to this device.
    deviceAddressStore.getConnectedMacAddress().set(device.getAddress());
    gattCallback = new ConnectionGattCallback(this);
    bluetoothGatt = device.connectGatt(this, autoConnect, gattCallback);
  }

  public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
    if (characteristic != null) {
      Log.i("ConnectionService", "read characteristic for: " + characteristic.getUuid().toString());
      actionLogger.log("read", characteristic.getUuid().toString(), characteristic);
      // A null characteristic is ignored without queuing anything.
      enqueueCommand(new ReadCommand(characteristic));
    }
  }

  public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
    if (characteristic != null) {
      Log.i("ConnectionService", "Setting notification for " + characteristic.getUuid()
              + ", enabled: " + enabled);
      GattResultHandler command = new WriteDescriptorCommand(this, characteristic, enabled);
      enqueueCommand(command);
    }
  }

  public void enqueueCommand(GattResultHandler command) {
    // Holding the monitor keeps commandQueue order the same as executor submission order.
    synchronized (commandQueue) {
      commandQueue.add(command);
      Log.wtf("ConnectionService", "Added to queue. mCommandQueue size: " + commandQueue.size());

      ExecuteCommandRunnable runnable = new ExecuteCommandRunnable(this, command);
      executor.execute(runnable);
    }
  }

  public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    if (characteristic != null) {
      Log.d("ConnectionService", "writeCharacteristic for value: " + characteristic.getUuid().toString());
      actionLogger.log("write", characteristic.getUuid().toString(), characteristic);
      GattResultHandler command = new WriteCommand(characteristic);
      // The timer starts before queuing, and the runnable stops it as soon as it begins running.
      // So the 30 seconds measure how long the write waits behind earlier commands.
      startWriteTimer();

      enqueueCommand(command);
    }
  }

  public boolean reconnectGatt() {
    // Returns false when there is no gatt or when connect() cannot start.
    return bluetoothGatt != null && bluetoothGatt.connect();
  }

  void startWriteTimer() {
    Log.wtf("ConnectionService", "Start timer for writes, set timer to 30 seconds");
    timerCancelled = false;
    // The same runnable can be posted more than once; stopWriteTimer removes every pending copy.
    handler.postDelayed(timeoutTask, 30000);
  }

  void stopWriteTimer() {
    Log.wtf("ConnectionService", "End timer and remove all callbacks for mHandler");
    timerCancelled = true;
    // Removes every pending post on this Handler, which here means every write timeout.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onComplete() {
    Log.i("ConnectionService", "Custom callback onDescriptorWritten");
  }

  /**
   * Disconnects an existing connection or cancel a pending connection. The disconnection result
   * is reported asynchronously through the
   * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   * callback.
   */
  public void disconnect() { disconnectGatt(); }

  /**
   * Safe to call repeatedly: after the first call the gatt is null and nothing happens.
   */
  public void disconnectGatt() {
    Log.i("ConnectionService", "Disconnect close bluetoothGatt: " + bluetoothGatt);
    if (bluetoothGatt != null) {
      bluetoothGatt.disconnect();
      bluetoothGatt.close();
      bluetoothGatt = null;
    }
  }

  public void disconnectAndRefresh() {
    Log.i("ConnectionService", "Disconnect close bluetoothGatt: " + bluetoothGatt + ", and refresh device");
    if (bluetoothGatt != null) {
      refreshDeviceCache(bluetoothGatt);
      bluetoothGatt.disconnect();
      bluetoothGatt.close();
      bluetoothGatt = null;
    }
  }

  /**
   * Pops the head on the assumption that commands complete in the order they were queued, then
   * frees the lock for the next runnable.
   */
  protected void onCommandCompleted() {
    synchronized (commandQueue) {
      // queue executed, remove it
      if(!commandQueue.isEmpty()) {
        commandQueue.pop();
      }

      releaseCommandLock();
    }
  }

  /**
   * Commands already handed to the executor still run; only the bookkeeping list is emptied.
   */
  public void clearCommandQueue() {
    synchronized (commandQueue) {
      commandQueue.clear();
      releaseCommandLock();
    }
  }

  /**
   * Frees the lock at most to its one permit: a completion that arrives after a timeout has
   * already freed it, or a clear while no command runs, must not let two commands run at once.
   */
  private void releaseCommandLock() {
    if (commandLock.availablePermits() == 0) {
      commandLock.release();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Log.i("ConnectionService", "ConnectionService.onCreate");
    // instance is set before injection, so isServiceRunning is already true while the dependencies
    // are being filled.
    instance = this;
    ((TrivolyApplication) getApplication()).getComponent().inject(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
      Log.wtf("ConnectionService", "====> onDestroy");
      instance = null;
      disconnectGatt();
      // The pending timeout and the executor thread go with the service; a command waiting for
      // the lock gets it, finds no gatt and returns.
      handler.removeCallbacksAndMessages(null);
      executor.shutdownNow();
      releaseCommandLock();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Keep the service running until stopped (call Context.stopService(Intent)).
    // If the system kills the service after onStartCommand() returns, it recreates the service and calls
    // onStartCommand() with a null intent
    return Service.START_STICKY;
  }
}

/*
 * Connects to the device whose address is saved in preferences and shares the GATT connection with
 * the update code. onCreate resolves the device and prepares an RFCOMM socket and the GATT
 * callback. Each onStartCommand opens a connection through that callback and publishes it in
 * GattHolder. onDestroy closes the socket and clears the static instance.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.scan.DeviceScanner;

import java.io.IOException;
import java.lang.reflect.Method;

public class SuotaBackgroundService extends Service {

    private static SuotaBackgroundService instance = null;
    /**
     * True from onCreate until onDestroy, because instance is set and cleared only there.
     */
    public static boolean isStarted() {
        Log.wtf("SuotaIntentService", "isStarted: " + instance);
        return instance != null;
    }

    PreferenceService preferenceService;
    private String deviceAddress;
    private BluetoothDevice device;
    private DeviceScanner deviceScanner;
    private BluetoothSocket socket;
    private BluetoothSocket tempSocket;
    private SuotaGattCallback gattCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // injects preferenceService
        ((TrivolyApplication) getApplication()).getAppComponent().inject(this);
        instance = this;

        deviceScanner = new DeviceScanner(this);
        deviceScanner.initialize(null);

        // With no saved address, device stays null and onStartCommand stops the service, as there
        // is no device to connect to.
        this.deviceAddress = preferenceService.getConnectedMacAddress().get();
        if(deviceAddress != null) {
            this.device = deviceScanner.getDeviceByAddress(deviceAddress);
            try {
                tempSocket = device.createRfcommSocketToServiceRecord(SuotaGattConstants.SPOTA_MEM_DEV_UUID);
            } catch (IOException e) {
                Log.e("SuotaIntentService", "Error creating temp socket");
            }
            // If socket creation failed, tempSocket is still null here, so socket is null and
            // onDestroy skips closing it.
            this.socket = tempSocket;
            Log.i("SuotaIntentService", "What is mmSocket: " + socket);
        }

        this.gattCallback = new SuotaGattCallback(this);
    }

    @Override
    public void onDestroy() {
        Log.w("SuotaIntentService", "onDestroy");
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        gattCallback = null;
        instance = null;
        super.onDestroy();
    }

    // Clears the device cache through the hidden BluetoothGatt.refresh() method
    static boolean refreshGatt(BluetoothGatt gatt) {
        try {
            // The refresh method is looked up by reflection, and any failure is logged and
            // reported as false.
            Method m = gatt.getClass().getMethod("refresh");
            if (m != null) {
                return (Boolean) m.invoke(gatt);
            }
        } catch (Exception ignored) {
            Log.e("SuotaIntentService", "An exception occured while refreshing device");
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.wtf("SuotaIntentService", "onStartCommand, try to connect");

        if(gattCallback == null){
            Log.wtf("SuotaIntentService", "onStartCommand, mGattCallback was null");
            gattCallback = new SuotaGattCallback(this);
        }
        if (device == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // autoConnect is false, so a direct connection is attempted, and the device cache is
        // cleared before connect() is called.
        BluetoothGatt gatt = device.connectGatt(this, false, gattCallback);
        refreshGatt(gatt);
        gatt.connect();
        GattHolder.setGatt(gatt);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}

/*
 * Lists nearby Bluetooth LE devices that pass the scanner's name filter, and starts a GATT
 * connection to the one the user taps. The scan menu item clears the list and asks DeviceScanner
 * for a timed scan. Found devices come back through onDeviceFound into the adapter. A tap comes
 * back through DeviceViewHolder to onDeviceClicked, which shows the progress bar and calls
 * GattManager. Connection broadcasts, received only between onResume and onPause, either end the
 * activity with RESULT_OK on connect or hide the progress bar on disconnect.
 */
package com.telnetro.trivoly.scan;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import gatt.GattManager;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;

public class ScanActivity extends BaseActivity implements DeviceClickListener, ScanListener {

    private RecyclerView deviceList;
    private DeviceListAdapter adapter;
    private ProgressBar progressBar;
    private DeviceScanner deviceScanner;

    //receives GATT connection broadcasts
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ScanActivity", "mGattReceiver onReceive!! " + intent.getAction());
            dispatchBroadcast(intent);
        }
    };

    /**
     * Only the two actions in the onResume filter arrive here. On connect, the empty RESULT_OK
     * intent tells the caller only that some device connected, not which one.
     */
    private void dispatchBroadcast(Intent intent) {
        String action = intent.getAction();
        if ("com.telnetro.trivoly.ACTION_GATT_CONNECTED".equals(action)) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else if ("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED".equals(action)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        Log.v("ScanActivity", "Name: " + device.getName() + ", Mac: " + device.getAddress());
        adapter.addDevice(device);
    }

    @Override
    public void onScanStopped() {

    }

    @Override
    public void onDeviceClicked(BluetoothDevice device) {
        progressBar.setVisibility(View.VISIBLE);
        GattManager.connect(device, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_scan);
        setupDrawers(savedInstanceState, true);

        ((TrivolyApplication) getApplicationContext()).getAppComponent().inject(this);
        // The activity serves both as the Context, which isBluetoothEnabled casts to Activity, and
        // as the ScanListener. Scanning starts only from the menu, so the adapter set up below
        // exists before any result arrives.
        deviceScanner = new DeviceScanner(this);
        deviceScanner.initialize(this);

        deviceList = (RecyclerView) findViewById(R.id.list_ble_devices);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceListAdapter(this, this);
        deviceList.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Hidden until a device is tapped.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scan:
                // Clearing first means the list shows only devices seen in this run. If Bluetooth
                // is off, setScanning returns false and opens the enable request instead, which
                // leaves the list empty.
                adapter.clear();
                deviceScanner.setScanning(true);
                break;
            case R.id.action_disconnect:
                GattManager.disconnect();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume. Unregistering a receiver that is not
        // registered would throw.
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter gattIntentFilter = new IntentFilter();
        gattIntentFilter.addAction("com.telnetro.trivoly.ACTION_GATT_CONNECTED");
        gattIntentFilter.addAction("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED");
        registerReceiver(gattReceiver, gattIntentFilter);
    }
}

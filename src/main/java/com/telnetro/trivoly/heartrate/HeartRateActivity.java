/*
 * Screen that shows the latest heart rate and lets the user start or stop monitoring, while also
 * handling Google Play services sign-in for Google Fit. HeartRateManager holds the state. The
 * activity registers as its listener and as the GoogleApiClient callbacks in onResume, removes
 * both in onPause, and redraws its views from the manager whenever the state or the rate changes.
 * Button clicks recheck the device connection before calling startMonitoring or stopMonitoring. A
 * failed connection that has a resolution launches it with request code 1, and onActivityResult
 * connects again once that returns OK.
 */
package com.telnetro.trivoly.heartrate;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.scan.DeviceScanner;
import com.telnetro.trivoly.scan.ScanListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * HeartRate activity
 */
public class HeartRateActivity extends BaseActivity
    implements View.OnClickListener, HeartRateListener, ScanListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {


    /**
     * Both fields are filled by HeartRateActivity_MembersInjector during onCreate, which assigns
     * them directly, so they cannot be made private.
     */
    HeartRateManager heartRateManager;
    PreferenceService deviceRepository;

    TextView valueText;
    TextView labelText;

    ImageSwitcher watchSwitcher;
    ViewSwitcher bottomBarSwitcher;

    private DeviceScanner deviceScanner;
    /**
     * Refreshed on every click, so a device that connects or drops after onCreate is taken into
     * account.
     */
    private boolean deviceConnected;
    /**
     * Read once from the default shared preferences in onCreate; while it is true, every click
     * only shows the not-connected toast.
     */
    private boolean connectLater;
    private Snackbar snackbar;
    /**
     * Prevents a second resolution from being launched while one is showing; it is set before
     * startResolutionForResult and cleared when request code 1 returns.
     */
    private boolean authStatePending;


    /**
     * Shows the current label and heart rate value and switches the watch
     * image and bottom bar to match the monitoring state.
     */
    private void updateMonitoringViews() {
        labelText.setText(heartRateManager.getLatestLabel());
        valueText.setText(heartRateManager.getBpmText());

        // State 0 is the stopped state stored by stopMonitoring; any other value, including the 1
        // stored by startMonitoring, shows the second child of both switchers.
        if (heartRateManager.getState() == 0) {
            watchSwitcher.setDisplayedChild(0);
            bottomBarSwitcher.setDisplayedChild(0);
        } else {
            watchSwitcher.setDisplayedChild(1);
            bottomBarSwitcher.setDisplayedChild(1);
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.wtf("HeartRateActivity", "onGoogleApiClient connected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("HeartRateActivity", "GoogleApiClient connection failed");
        Log.i("HeartRateActivity", "Connection failed. Cause: " + connectionResult.toString
            ());
        // Without a resolution, only the error dialog is shown and this method makes no further
        // connection attempt.
        if (!connectionResult.hasResolution()) {
            // Show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this,
                0).show();
            return;
        }
        if (!authStatePending) {
            try {
                Log.i("HeartRateActivity", "Attempting to resolve failed connection");
                authStatePending = true;
                // Request code 1 must match the check in onActivityResult, which clears
                // authStatePending and reconnects.
                connectionResult.startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                Log.e("HeartRateActivity", "Exception while starting resolution activity",
                    e);
            }
        }
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void onMonitoringStateChanged(int state) {
        Log.w("HeartRateActivity","on monitoring state changed: " +
        state);
        updateMonitoringViews();
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.wtf("HeartRateActivity", "onGoogleApiClient connection suspended");
    }

    @Override
    public void onHeartRateChanged() {
        Log.w("HeartRateActivity", "on heart rate changed");
        updateMonitoringViews();
    }

    /**
     * The snackbar was built with LENGTH_INDEFINITE, so it stays visible until its OK action
     * dismisses it.
     */
    @Override
    public void onMonitoringStopped() {
        snackbar.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
        data) {
        Log.v("HeartRateActivity", "onActivityResult");
        if (requestCode == 1) {
            authStatePending = false;
            Log.v("HeartRateActivity", "onActivityResult resultCode: " + resultCode);
            if (resultCode == RESULT_OK) {
                // Only an OK result reconnects; any other result just clears the pending flag.
                heartRateManager.connectIfNeeded();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The MAC address is read again on each click. If the device is not connected, or the
        // connect-later preference is on, both buttons show the same toast and the manager is not
        // called.
        deviceConnected = deviceScanner.isDeviceConnected(deviceRepository.getConnectedMacAddress().get());
        if (!deviceConnected || connectLater) {
            Toast.makeText(this, R.string.heart_rate_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            final int id = view.getId();
            Log.w("HeartRateActivity", "onClick with state: " + heartRateManager.getState());
            switch (id) {
                case R.id.start_heart_rate:
                    Log.v("HeartRateActivity", "Start monitoring");
                    heartRateManager.startMonitoring();
                    break;
                case R.id.stop_heart_rate: {
                    Log.v("HeartRateActivity", "Stop monitoring");
                    heartRateManager.stopMonitoring();
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_heart_rate);
        setupDrawers(savedInstanceState, true);
        setTitle(R.string.heart_rate_tracker);
        ((TrivolyApplication)getApplication()).getComponent().inject(this);


        // deviceRepository and heartRateManager are only set by the inject call just above, so
        // none of the code below may move before it.
        deviceScanner = new DeviceScanner(this);
        deviceScanner.setScanListener(this);
        final String mac = deviceRepository.getConnectedMacAddress()
            .get();
        deviceConnected = deviceScanner.isDeviceConnected(mac);
        connectLater = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false);

        watchSwitcher = (ImageSwitcher) findViewInContent(R.id
            .watch_switcher);
        watchSwitcher.setInAnimation(this, R.anim.abc_fade_in);
        watchSwitcher.setOutAnimation(this, R.anim.abc_fade_out);

        bottomBarSwitcher = (ViewSwitcher) findViewInContent(R.id
            .bottom_bar);
        findViewInContent(R.id.start_heart_rate).setOnClickListener(this);
        findViewInContent(R.id.stop_heart_rate).setOnClickListener(this);

        valueText = (TextView) findViewInContent(R.id.heart_rate_value);
        labelText = (TextView) findViewInContent(R.id.heart_rate_label);
        // Created once per activity and shown again each time the manager reports that monitoring
        // stopped.
        snackbar = heartRateManager.createBpmWarningSnackbar(bottomBarSwitcher);
        updateMonitoringViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        heartRateManager.removeListener(this);
        // Unregistering the callbacks leaves the client connected; the manager disconnects it only
        // in stopMonitoring.
        heartRateManager.disconnectClient(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        heartRateManager.addListener(this);
        heartRateManager.connectClient(this, this);
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("auth_state_pending", authStatePending);
    }
}

/*
 * Runs the band-connect step of setup as a small state machine held in the state field. A click on
 * the footer button in the idle state starts a Bluetooth scan. The first device reported while
 * scanning is connected through the injected ConnectionHelper, and GATT broadcasts then move the
 * flow forward. A connected broadcast shows the verifying step, and after a delay the
 * manage-notifications step follows. A disconnect during connecting, or a scan that stops without
 * a device, returns to the start. Each change flips the centre image and tells the host activity,
 * through SetupStateListener, to update its footer.
 */
package com.telnetro.trivoly.setup;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telnetro.trivoly.PermissionUtils;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.scan.DeviceScanner;
import com.telnetro.trivoly.scan.ScanListener;
import com.telnetro.trivoly.scan.ScanResultListener;
import com.telnetro.trivoly.scan.ScanResultsDialog;
import com.telnetro.trivoly.settings.AuthApi;

public class ConnectFragment extends SetupFragment implements ScanListener, ScanResultListener {
    /**
     * The state value decides what a footer click does and which scan and broadcast events are
     * acted on.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_SCANNING = 1;
    private static final int STATUS_CONNECTING = 2;
    private static final int STATUS_VERIFYING = 3;
    private static final int STATUS_MANAGE = 5;

    ConnectionHelper connectionManager;
    AuthApi accountApi;

    /**
     * Registered in onResume and unregistered in onPause, so GATT events only reach the fragment
     * while it is in the foreground.
     */
    private BroadcastReceiver gattReceiver = new GattReceiver(this);
    private SetupStateListener stepListener;

    private DeviceScanner scanner;
    private ScanResultsDialog scanDialog;

    private ViewFlipper stepFlipper;

    private String email;
    private String password;
    private String deviceAddress;

    private int state = STATUS_IDLE;

    Handler handler = new Handler();

    /**
     * The same Runnable instance is posted in showVerifyingStep, so onDestroy can cancel it with
     * removeCallbacksAndMessages(null).
     */
    Runnable showManageStepTask = new ShowManageStepTask(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The scanner is built and given this fragment as its ScanListener before any view exists,
        // so startScan can rely on it.
        scanner = new DeviceScanner(activity);
        scanner.initialize(this);
        // The host activity must implement SetupStateListener; any other activity makes this cast
        // throw ClassCastException.
        stepListener = (SetupStateListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrivolyApplication application = (TrivolyApplication) getActivity().getApplicationContext();

        application.getComponent().inject(this);

        // The fragment needs arguments set by its creator (SetupActivity.showConnect does this);
        // without them getArguments returns null and the next line throws.
        Bundle args = getArguments();
        email = args.getString("email");
        password = args.getString("password");

        // Check permissions for Android 6
        PermissionUtils.requestPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, true,
                getString(R.string.marshmallow_location_rationale),
                704);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_connect, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending manage-step task and stops any scan, so neither runs against a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        scanner.setScanning(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(gattReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter gattFilter = new IntentFilter();
        gattFilter.addAction("com.telnetro.trivoly.ACTION_GATT_CONNECTED");
        gattFilter.addAction("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED");

        getActivity().registerReceiver(gattReceiver, gattFilter);

        // After a pause, the visible results dialog is looked up again by its tag and given this
        // fragment as listener again.
        if (scanDialog != null && scanDialog.isVisible()) {
            scanDialog = (ScanResultsDialog) getFragmentManager().findFragmentByTag("scan_results_dialog");
            scanDialog.setListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scanDialog = new ScanResultsDialog();
        scanDialog.setListener(this);

        // Child indices follow the flow: 0 connect prompt, 1 searching, 2 verifying, 3 manage.
        stepFlipper = (ViewFlipper) view.findViewById(R.id.setup_center_image_flipper);
        stepFlipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
        stepFlipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
    }

    void handleBroadcast(Intent intent) {
        final String action = intent.getAction();

        // A connected broadcast moves to verifying in any state; a disconnect only acts while
        // connecting, so drops in later steps are ignored.
        if ("com.telnetro.trivoly.ACTION_GATT_CONNECTED".equals(action)) {
            showVerifyingStep();
        } else if ("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED".equals(action) && state == STATUS_CONNECTING) {
            // The connection to the found band failed: offer Connect again.
            onRetry();
        }
    }

    private void startScan() {
        // The state changes only when setScanning returns true; otherwise it stays idle, and
        // another click can try again.
        if (scanner.setScanning(true)) {
            state = STATUS_SCANNING;
            stepFlipper.setDisplayedChild(1);

            if (stepListener != null) {
                stepListener.showSearching();
            }
        }

        if ("live".equals("dev")) {
            state = STATUS_SCANNING;
            scanDialog.show(getFragmentManager(), "scan_results_dialog");
        }
    }

    private void onRetry() {
        resetToStart();
    }

    private void resetToStart() {
        state = STATUS_IDLE;

        // Resets the image to the prompt and restores the Connect button in the footer through the
        // listener.
        stepFlipper.setDisplayedChild(0);

        if (stepListener != null) {
            stepListener.showConnectPrompt();
        }
    }

    private void showVerifyingStep() {
        state = STATUS_VERIFYING;

        stepFlipper.setDisplayedChild(2);
        if (stepListener != null) {
            stepListener.showVerifying();
        }

        // After 2000 ms, ShowManageStepTask calls showManageStep unless onDestroy has removed it
        // first.
        handler.postDelayed(showManageStepTask, 2000L);
    }

    /**
     * Package-private so ShowManageStepTask can call it from the posted Runnable.
     */
    final void showManageStep() {
        state = STATUS_MANAGE;
        stepFlipper.setDisplayedChild(3);

        if (stepListener != null) {
            stepListener.showManageStep();
        }
    }

    /**
     * ScanListener methods ----
     */
    @Override
    public void onScanAgain() {
        resetToStart();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        if ("live".equals("dev")) {
            scanDialog.onDeviceFound(device);
        } else if (state == STATUS_SCANNING) {
            state = STATUS_CONNECTING;
            deviceAddress = device.getAddress();
            connectionManager.connectionService.connect(device, false, false);
        }
    }

    @Override
    void onButtonClicked(View view) {
        // Clicks while scanning, connecting or verifying fall through both cases and do nothing.
        switch (state) {
            case STATUS_MANAGE:
                if (stepListener != null) {
                    stepListener.openNotificationSettings();
                }
                break;
            case STATUS_IDLE:
                startScan();
                break;
        }
    }

    @Override
    public void onScanStopped() {
        if ("live".equals("dev")) {
            scanDialog.hideProgress();

            if (scanDialog.isAdapterEmpty() && state == STATUS_SCANNING) {
                Toast.makeText(getActivity(), R.string.no_devices_found, Toast.LENGTH_LONG).show();
                scanDialog.dismiss();
                onRetry();
            }
        } else if (state == STATUS_SCANNING) {
            // Still scanning means no device started a connection, so the user is told and the
            // flow returns to the connect prompt.
            Toast.makeText(getActivity(), R.string.no_devices_found, Toast.LENGTH_LONG).show();
            onRetry();
        }
    }

    /**
     * ScanResultListener methods ----
     */

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        Log.v("ConnectFragment", "onDeviceClicked mCurrentState: " + state);

        // Same guard as onDeviceFound: a selection only connects while scanning, and only once.
        if (state == STATUS_SCANNING) {
            state = STATUS_CONNECTING;
            deviceAddress = device.getAddress();
            connectionManager.connectionService.connect(device, false, false);
        }
    }
}

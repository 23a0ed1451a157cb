/*
 * Runs a firmware update over Bluetooth from a screen with a start button, a progress bar and a
 * done button. startUpdate asks buzzService to switch the device into update mode. Broadcasts and
 * SuotaController callbacks then move the integer currentAction through its states:
 * suotaFoundReceiver starts SuotaBackgroundService, onStepZero loads the bundled image, and
 * onEndSignalWritten and onRebootSignalWritten write the reboot value. The device-found broadcasts
 * end the flow by stopping the service or showing the finished screen. While the link is down
 * mid-update, a two-minute handler timer runs and ends in onError unless a reconnect cancels it.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.suota.RemainingTimeHelper;
import com.telnetro.trivoly.suota.SuotaImage;

import java.io.IOException;
import java.io.InputStream;

public class SuotaFragment extends Fragment implements SuotaCallback {
    private static final String TAG = "SuotaFragment";

    /**
     * preferenceService, buzzService and connectionHelper are set by the component's inject call
     * in onCreate. connectionHelper.connectionService is used to clear the command queue both on
     * error and when the device is found after the update.
     */
    PreferenceService preferenceService;
    BuzzService buzzService;
    ConnectionHelper connectionHelper;
    /**
     * Optional: every call on it is guarded by a null check, so the fragment runs without a
     * listener.
     */
    SuotaFragmentListener listener;

    /**
     * Created in onCreate with this fragment as its callback; it receives every forwarded GATT
     * broadcast and the characteristics collected in findCharacteristics.
     */
    SuotaController suotaController;

    /**
     * Shared by startConnectionTimer and stopConnectionTimer. The stop call removes every pending
     * message on it, not only the timeout.
     */
    private Handler handler = new Handler();

    /*
     * Update progress: -1 idle, 0 preparing (waiting for the SUOTA service), 2 updating,
     * 1 finishing (reboot signal sent), 4 reboot signal written again, 5 update finished.
     */
    int currentAction;

    /**
     * Handles the app's own connect and disconnect broadcasts. A disconnect only while preparing
     * (0) arms the timeout. A connect while preparing or finishing (0, 1, 4) cancels it. Other
     * states ignore both actions.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED")) {
                if (currentAction == 0) {
                    Log.w(TAG, "Starting timer received from connection broadcastReceiver");
                    startConnectionTimer();
                }
            }

            if (action.equals("com.telnetro.trivoly.ACTION_GATT_CONNECTED")) {
                if (currentAction == 0
                    || currentAction == 1
                    || currentAction == 4) {
                    Log.w(TAG, "Ending timer received from connection broadcastReceiver");
                    stopConnectionTimer();
                }
            }
        }
    };

    /**
     * Reads the int "state" extra. A missing extra defaults to 0, which equals
     * BluetoothProfile.STATE_DISCONNECTED, so it counts as a drop. A drop during updating or
     * finishing (2, 1, 4) arms the timer. A connect cancels it only in 1 or 4, so a reconnect
     * while still in 2 leaves the timer running.
     */
    BroadcastReceiver suotaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);

            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                if (currentAction == 1
                        || currentAction == 4
                        || currentAction == 2) {
                    Log.w(TAG, "Starting timer received from suota callback broadcastReceiver");
                    startConnectionTimer();
                }
            }

            if (state == BluetoothProfile.STATE_CONNECTED) {
                if (currentAction == 1
                    || currentAction == 4) {
                    Log.w(TAG, "Ending timer received from suota callback broadcastReceiver");
                    stopConnectionTimer();
                }
            }
        }
    };

    /**
     * Posts one timeout of 1000 * 60 * 2 = 120000 ms. When it fires and timerStopped is still
     * false, onError runs with the timeout message. Calling this twice posts two runnables, and
     * both read the same flag.
     */
    final void startConnectionTimer() {
        Log.i(TAG, "Starting connection timer");
        timerStopped = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!timerStopped) {
                    String errorMessage = getString(R.string.suota_timeout_error);
                    Log.e(TAG, "Time out error! occurred");
                    onError(errorMessage);
                }
            }
        }, 1000 * 60 * 2);
    }

    /**
     * Either step alone would stop the timeout from erroring. The flag covers a runnable that is
     * already running, and the removal drops anything still queued.
     */
    final void stopConnectionTimer() {
        Log.i(TAG, "Ending connection timer");
        timerStopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Read by the timeout runnable; reset to false each time a timer is armed.
     */
    boolean timerStopped = false;

    /** Start service only when we find the suota service and the update is being prepared */
    BroadcastReceiver suotaFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onSuotaFoundReceiver start service only for update action: "
                    + currentAction);
            // Only state 0 moves on. It switches to 2 before starting SuotaBackgroundService, so a
            // repeated found broadcast does not start the service a second time.
            switch (currentAction) {
                case 0:
                    Log.i(TAG, "onSuotaFoundReceiver really starting service");
                    currentAction = 2;
                    getActivity()
                            .startService(
                                    new Intent(getActivity(), SuotaBackgroundService.class));

                    break;
            }
        }
    };
    /**
     * Reads the progress percentage from the intent extra, defaulting to 0, and passes it on to
     * onProgress.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "Received progress in updateReceiver");
            int progress = intent.getIntExtra("progess", 0);
            forwardProgress(progress);
        }
    };

    /**
     * Every "BluetoothGattUpdate" broadcast goes unchanged to the controller, including the step-1
     * broadcast that continueUpdate sends.
     */
    BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suotaController.handleBroadcast(intent);

        }
    };

    /**
     * When the device reports in while still in update mode during finishing (1 or 4), onRebooted
     * stops the background service and notifies the listener.
     */
    BroadcastReceiver buzzInSuotaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (currentAction) {
                case 1:
                case 4:
                    Log.d(TAG, "Receiving a buzz found in suota receiver, call onRebooted with current action: "
                                    + currentAction);
                    onRebooted();
                    break;
            }
        }

    };

    /**
     * When the device is found during finishing (1 or 4), this clears pending commands and shows
     * the finished screen. That screen sets state 5, so later found broadcasts are ignored.
     */
    BroadcastReceiver buzzFoundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Buzz found in ConnectionService. Now we ready to finish the update "
                    + currentAction);
            switch (currentAction) {
                case 4:
                case 1:
                    Log.i(TAG, "Finish please, but first clear the command queue");
                    connectionHelper.connectionService.clearCommandQueue();
                    showUpdateFinished();
                    break;
            }
        }
    };

    private void showCurrentVersion() {
        String suotaText = getString(R.string.suota_current_version,
                TrivolyApplication.deviceInformation.getVersion());
        versionText.setText(suotaText);
    }

    /**
     * The start button uses INVISIBLE, which keeps its layout space, while the other hidden views
     * use GONE.
     */
    private void showPreparingState() {
        startUpdateButton.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.GONE);
        explanationText.setVisibility(View.GONE);
        versionText.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setText(R.string.suota_state_preparing_trivoly);
    }

    private Button startUpdateButton;
    private TextView explanationText;

    private Button doneButton;

    private ViewGroup progressContainer;

    TextView progressText;

    private ProgressBar progressBar;

    private TextView versionText;

    private RemainingTimeHelper progressTracker;

    /**
     * Sets the remaining-time estimate's start to the moment the updating step begins, not to when
     * start was pressed.
     */
    private void showUpdatingState() {
        progressText.setText(R.string.suota_state_updating);
        progressTracker.setStartTime(System.currentTimeMillis());
    }

    /**
     * Walks every characteristic of every service on the held GATT. Four update UUIDs are appended
     * to suotaController.characteristics, while the GPIO-map one goes into GattHolder instead.
     * onCharacteristicsFound runs once after the full walk, even when nothing matched. It needs
     * GattHolder.getGatt() to be non-null.
     */
    private void findCharacteristics() {
        Log.d(TAG, "initMainScreenItems");
        for (BluetoothGattService gattService : GattHolder.getGatt().getServices()) {
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                if (characteristic.getUuid().equals(SuotaGattConstants.SPOTA_PATCH_DATA_UUID)) {
                    suotaController.characteristics.add(characteristic);
                } else if (characteristic.getUuid().equals(SuotaGattConstants.SPOTA_PATCH_LEN_UUID)) {
                    suotaController.characteristics.add(characteristic);
                } else if (characteristic.getUuid().equals(SuotaGattConstants.SPOTA_MEM_DEV_UUID)) {
                    suotaController.characteristics.add(characteristic);
                } else if (characteristic.getUuid().equals(SuotaGattConstants.SPOTA_SERV_STATUS_UUID)) {
                    suotaController.characteristics.add(characteristic);
                } else if (characteristic.getUuid().equals(SuotaGattConstants.SPOTA_GPIO_MAP_UUID)) {
                    GattHolder.setCharacteristic(characteristic);
                }
            }
        }
        suotaController.onCharacteristicsFound();
    }

    @Override
    public void onStepZero() {
        Log.i(TAG, "Received execute step zero with action: " + currentAction);

        switch (currentAction) {
            case 2:
            case 0:
                continueUpdate();
                break;
        }

    }

    @Override
    public void onProgress(int progress) {
        Log.i(TAG, "sendProgress: " + progress);
        progressBar.setProgress(progress);
        String text = progressTracker.getRemainingTimeText(progress);
        if (text != null) {
            progressText.setText(text);
        }
    }

    public void setListener(SuotaFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String message) {
        BluetoothGatt gatt = GattHolder.getGatt();
        if (gatt != null) {
            SuotaGattConstants.disableNotifications(gatt);

            gatt.disconnect();
            gatt.close();
            GattHolder.setGatt(null);
        }
        connectionHelper.connectionService.clearCommandQueue();

        String fullMessage = getString(R.string.suota_general_restart_error, message);
        if (!getActivity().isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog
                    .setTitle(R.string.an_error_occurred)
                    .setMessage(fullMessage)
                    .setNegativeButton(R.string.suota_error_restart_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    restartApp();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);

            alertDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartApp();
                }
            }, 5000);

        }
    }

    @Override
    public void onEndSignalWritten() {
        switch (currentAction) {
            case 2:
                Log.i(TAG,
                        "End signal written, current action = UPDATING ==> Writing REBOOT_SIGNAL");
                BluetoothGattCharacteristic rebootCharacteristic = GattHolder
                        .getGatt()
                        .getService(SuotaGattConstants.SUOTA_SERVICE_UUID)
                        .getCharacteristic(SuotaGattConstants.SPOTA_MEM_DEV_UUID);
                rebootCharacteristic.setValue(0xFD000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                GattHolder.getGatt().writeCharacteristic(rebootCharacteristic);
                Log.i(TAG,
                        "===============>>>> Received that End signal written, current action = UPDATING ==> Wrote REBOOT_SIGNAL");
                onRebootSent();

                break;

            default:
                break;
        }

    }

    public void forwardProgress(int progress) {
        onProgress(progress);
    }

    @Override
    public void onRebootSignalWritten() {
        Log.d(TAG, "Receiving rebootsignal written with current action [" + currentAction
                + "] ==> Writing REBOOT_SIGNAL AGAIN so the Trivoly can reboot immediately");

        switch (currentAction) {
            case 1:
                Log.d(TAG, "Receiving first rebootsignal written with current action FINISHING"
                        + " ==> Writing REBOOT_SIGNAL AGAIN so the Trivoly can reboot immediately");
                BluetoothGattCharacteristic rebootCharacteristic =
                        GattHolder.getGatt()
                        .getService(SuotaGattConstants.SUOTA_SERVICE_UUID)
                        .getCharacteristic(SuotaGattConstants.SPOTA_MEM_DEV_UUID);
                rebootCharacteristic.setValue(0xFD000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                GattHolder.getGatt().writeCharacteristic(rebootCharacteristic);

                onRebooted();

                currentAction = 4;

                break;
            default:
                break;
        }
    }

    public void startUpdate() {
        // Keeps the screen on for the whole update (cleared in showUpdateFinished and
        // onDestroyView), enters preparing (0), and asks buzzService to put the device into update
        // mode. The flow then waits for the SUOTA-service-found broadcast.
        Log.v(TAG, "Start update!!");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.currentAction = 0;
        buzzService.enableSuota(connectionHelper.connectionService);
        showPreparingState();
    }

    public void continueUpdate() {

        // Steps run in this order: show the updating state and start the time estimate, collect
        // characteristics, wait up to 1000 ms, load the bundled image and set its block size to
        // 240, then broadcast "BluetoothGattUpdate" with step 1, which gattUpdateReceiver hands to
        // suotaController.
        Log.wtf(TAG, "===> suotaFoundContinueUpdate continue");

        showUpdatingState();

        Log.wtf(TAG, "===> updateViewtoStarted done");
        findCharacteristics();
        Log.wtf(TAG, "===> initMainScreenItems done");

        try {
            // Waiting on the current thread's own monitor blocks this thread for up to 1000 ms; an
            // interrupt ends the wait early and is swallowed.
            synchronized (Thread.currentThread()) {
                Thread.currentThread().wait(1000);
            }
        } catch (InterruptedException e) {
        }
        Log.wtf(TAG, "===> Wait done");
        try {
            suotaController.setImage(openSuotaFile());
        } catch (IOException e) {
            Log.e(TAG, "Error opening file: ", e);
        }
        Log.wtf(TAG, "===> setFile done");

        suotaController.getImage().setBlockSize(240);
        Log.wtf(TAG, "===> setFileBlocksDone done");

        Intent intentCont = new Intent();
        intentCont.setAction("BluetoothGattUpdate");
        intentCont.putExtra("step", 1);
        getActivity().sendBroadcast(intentCont);
    }

    public SuotaImage openSuotaFile() throws IOException {
        // Opens the firmware image packaged in the app's assets at a fixed path and wraps the
        // stream in a SuotaImage. A failure to open is logged here rather than thrown.
        AssetManager am = getActivity().getAssets();
        InputStream stream = null;

        try {
            stream = am.open("software/BuzzFw_1_0_1_0.img");
        } catch (IOException e) {
            Log.e("File", "Exception opening SUOTA file ", e);
        }
        return new SuotaImage(stream);
    }

    public void onRebootSent() {
        // Acts only from updating (2). The finishing text and the switch to state 1 both happen
        // inside the runnable given to runOnUiThread, so currentAction reads 2 until that runnable
        // has run.
        Log.v(TAG, "onRebootSent, only update the UI with current action: " + currentAction);

        switch (currentAction) {
            case 2:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText(R.string.suota_state_finishing);
                        currentAction = 1;
                    }
                });
                break;
        }
    }

    public void onRebooted() {
        // Leaves currentAction unchanged. On the UI thread it stops SuotaBackgroundService and
        // reports completion to the listener.
        Log.w(TAG, "onRebooted called. Now stop the service and reconnect with Trivoly after update");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent serviceIntent = new Intent(getActivity(), SuotaBackgroundService.class);
                getActivity().stopService(serviceIntent);
                if (listener != null) {
                    listener.onUpdateCompleted();
                }
            }
        });
    }

    public void showUpdateFinished() {
        // Final state 5: releases keep-screen-on, swaps the progress views for the finished text
        // and done button, and shows the version string fixed here rather than one read from the
        // device.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressContainer.setVisibility(View.GONE);
        explanationText.setVisibility(View.VISIBLE);
        explanationText.setText(R.string.suota_state_update_finished);
        doneButton.setVisibility(View.VISIBLE);

        String suotaText = getString(R.string.suota_current_version, "V1.0.1.0");
        versionText.setText(suotaText);
        versionText.setVisibility(View.VISIBLE);

        currentAction = 5;
    }

    /**
     * Restart the application.
     */
    void restartApp() {
        // Schedules MainActivity through AlarmManager to start 200 ms from now, then ends the
        // process with System.exit(0); the app comes back only through that alarm.
        Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
        int mPendingIntentId = 0;

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
        // activity intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first so the injected services exist before use. The state starts idle
        // (-1), so no receiver acts until startUpdate sets 0. Seven receivers are registered on
        // the activity here, and the same seven are unregistered in onDestroyView.
        super.onCreate(savedInstanceState);
        ((TrivolyApplication) getActivity().getApplication()).getComponent().inject(this);

        suotaController = SuotaController.create(getActivity());
        suotaController.setCallback(this);

        this.currentAction = -1;
        Log.i(TAG, "onCreate with mCurrentAction: " + this.currentAction);

        Log.w(TAG, "[Registering receivers]");

        getActivity().registerReceiver(gattUpdateReceiver, new IntentFilter("BluetoothGattUpdate"));
        getActivity().registerReceiver(progressReceiver, new IntentFilter("ProgressUpdate"));

        final IntentFilter connectionFilter = new IntentFilter(
                "com.telnetro.trivoly.ACTION_GATT_CONNECTED");
        connectionFilter.addAction("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED");

        getActivity().registerReceiver(connectionReceiver, connectionFilter);
        getActivity().registerReceiver(suotaStateReceiver, new IntentFilter("ConnectionState"));

        // Start the update service when the SUOTA service is found
        getActivity().registerReceiver(suotaFoundReceiver,
                new IntentFilter("com.telnetro.trivoly.ACTION_SUOTA_SERVICE_FOUND"));

        // intents after update if trivoly is restarted
        getActivity().registerReceiver(buzzFoundReceiver,
                new IntentFilter("com.telnetro.trivoly.ACTION_BUZZ_SERVICE_FOUND"));
        getActivity().registerReceiver(buzzInSuotaReceiver,
                new IntentFilter("com.telnetro.trivoly.ACTION_BUZZ_SERVICE_FOUND_IN_SUOTA"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_software_update, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears keep-screen-on, drops any pending timeout and the handler itself, then
        // unregisters every receiver from onCreate before calling super.
        Log.v(TAG, "onDestroyView called!");

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        Log.w(TAG, "[Unregistering receivers]");

        getActivity().unregisterReceiver(gattUpdateReceiver);
        getActivity().unregisterReceiver(progressReceiver);
        getActivity().unregisterReceiver(suotaStateReceiver);
        getActivity().unregisterReceiver(connectionReceiver);
        getActivity().unregisterReceiver(suotaFoundReceiver);
        getActivity().unregisterReceiver(buzzFoundReceiver);
        getActivity().unregisterReceiver(buzzInSuotaReceiver);

        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both the close control and the done button ask the listener to close, and the start
        // button runs startUpdate. The bar's range of 0 to 100 matches the total passed to
        // RemainingTimeHelper.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.remove_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseRequested();
                }
            }
        });

        startUpdateButton = (Button) view.findViewById(R.id.start_update_button);
        startUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
        explanationText = (TextView) view.findViewById(R.id.start_update_explanation);
        String suota = getActivity().getString(R.string.suota_explanation, "V1.0.1.0");
        explanationText.setText(suota);

        doneButton = (Button) view.findViewById(R.id.suota_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseRequested();
                }
            }
        });

        progressContainer = (ViewGroup) view.findViewById(R.id.progress_container);

        progressText = (TextView) view.findViewById(R.id.progress_text);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setMax(100);

        versionText = (TextView) view.findViewById(R.id.current_version);
        showCurrentVersion();

        progressTracker = new RemainingTimeHelper(getActivity(), 100);
    }
}

/*
 * Controls heart rate monitoring. It starts and stops measurement on the device through
 * BuzzService, stores the monitoring state and the latest reading in PreferenceService, tells
 * registered listeners about changes, and uploads good readings to Google Fit. getState rereads
 * the stored state on every call, so startMonitoring (state 1) and stopMonitoring (state 0) act
 * through the repository rather than a field. onHeartRateReceived stores each reading before
 * notifying listeners, so they see it through getBpmText. The Google API client connects when
 * monitoring starts and disconnects when it stops, while its callbacks are registered separately
 * by connectClient and disconnectClient.
 */
package com.telnetro.trivoly.heartrate;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HeartRateManager {
    private final Context context;
    private final Resources resources;
    private final PreferenceService
        deviceRepository;
    private final ConnectionHelper connectionManager;
    private final BuzzService buzzService;

    /**
     * Holds the last value read or written; callers should use getState, which refreshes it from
     * the repository.
     */
    private int state;

    /**
     * Built once in the constructor with the Fitness history API and the body read/write scope; a
     * connection only starts through connectIfNeeded.
     */
    private GoogleApiClient googleApiClient = null;

    /**
     * Because this is a HashSet, adding the same listener twice registers it once, and
     * notification order is unspecified.
     */
    private Set<HeartRateListener> listeners = new HashSet<>();

    public HeartRateManager(final Context context,
                            final PreferenceService deviceRepository,
                            final ConnectionHelper connectionManager,
                            final BuzzService buzzService) {
        this.context = context;
        this.resources = context.getResources();
        this.deviceRepository = deviceRepository;
        this.connectionManager = connectionManager;
        // create and build the GoogleApiClient
        this.googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(Fitness.HISTORY_API)
            .addScope(Fitness.SCOPE_BODY_READ_WRITE).build();
        this.buzzService = buzzService;
    }


    private void storeHeartRate(final HeartRate rate) {
        deviceRepository.getHeartRate().set(rate);
    }

    private void storeMonitorState(final int monitorState) {
        deviceRepository.getMonitorState().set(monitorState);
    }

    private void enableNotifications() {
        buzzService.enableHeartRateNotifications(connectionManager
            .connectionService);
    }

    private void disableNotifications() {
        buzzService
            .disableHeartRateNotifications(connectionManager.connectionService);
    }

    private int readMonitorState() {
        return deviceRepository.getMonitorState().get();
    }


    private void notifyStateListeners() {
        Log.w("HeartRateManager", "Notify all listeners for monitor state changes");
        for (final HeartRateListener listener : listeners) {
            listener.onMonitoringStateChanged(getState());
        }
    }

    private void notifyHeartRateListeners() {
        Log.w("HeartRateManager", "Notify all listeners for heart rate changes");
        // Runs before listeners are told, and relies on the reading already being stored, because
        // the bad-signal check goes through getBpmText.
        showSignalWarning();
        for (final HeartRateListener listener : listeners) {
            listener.onHeartRateChanged();
        }
    }

    private void notifyStopListeners() {
        Log.w("HeartRateManager", "Notify all listeners for the stop monitoring for a bpm of 255");
        for (final HeartRateListener listener : listeners) {
            listener.onMonitoringStopped();
        }
    }


    private void disconnectIfConnected() {
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    /**
     * Each call reads the persisted value, so a state written through the repository from anywhere
     * else is picked up.
     */
    public int getState() {
        this.state = readMonitorState();
        return this.state;
    }


    /**
     * The OK action only dismisses the snackbar; the text view is allowed five lines so a longer
     * warning can wrap.
     */
    public Snackbar createBpmWarningSnackbar(final View snackbarView) {
        final Snackbar snackbar = Snackbar.make(snackbarView,
            R.string.heart_rate_bpm_255, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction
            (android.R.string.ok, new SnackbarActionListener(this, snackbar));
        ((TextView) snackbar.getView().findViewById(R.id
            .snackbar_text)).setMaxLines(5);
        return snackbar;
    }


    public void setState(final int state) {
        Log.i("HeartRateManager", "Set state");
        this.state = state;
        storeMonitorState(this.state);
    }

    /**
     * Worked cases: bpm 255 stops monitoring and then shows the stop warning; bpm 72 with signal 5
     * is uploaded; bpm 72 with signal 9, or bpm 0, is stored and shown but not uploaded. A null
     * rate is ignored entirely.
     */
    public void onHeartRateReceived(final HeartRate rate) {
        if (rate != null) {
            storeHeartRate(rate);
            notifyHeartRateListeners();
            final int bpm = rate.getBpm();
            final int signal = rate.getSignal();
            if (bpm == 255) {
                // stopMonitoring notifies the state listeners and disconnects the client before
                // the stop listeners are called.
                stopMonitoring();
                notifyStopListeners();
            } else if (bpm > 0 && signal <= 8) {
                sendToGoogleFit(bpm);
            }
        }
    }

    public void addListener(final HeartRateListener listener) {
        listeners.add(listener);
    }

    /**
     * Only registers the callbacks; the connection itself is made by connectIfNeeded.
     */
    public void connectClient(GoogleApiClient.OnConnectionFailedListener connectionFailedListener, GoogleApiClient.ConnectionCallbacks connectedListener) {
        googleApiClient.registerConnectionCallbacks(connectedListener);
        googleApiClient.registerConnectionFailedListener(connectionFailedListener);
    }


    /**
     * The state is stored as 1 before listeners are notified, so listeners that call getState
     * already see the new value.
     */
    public void startMonitoring() {
        buzzService.startMeasurement(connectionManager
            .connectionService);
        enableNotifications();
        setState(1);
        notifyStateListeners();
        connectIfNeeded();
    }


    public void sendToGoogleFit(final int bpm) {
        // Readings that arrive while the client is not connected are dropped, not queued.
        if (googleApiClient.isConnected()) {
            Log.i("HeartRateManager",
                "Sending to Google Fit a heart rate of: " + bpm);
            final DataSet dataSet = DataSet.create(new DataSource.Builder()
                .setAppPackageName(context).setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setStreamName("HeartRate").setType(DataSource.TYPE_RAW).build());
            final DataPoint dataPoint = dataSet.createDataPoint();
            // The timestamp is the phone's clock at upload time, not a time reported by the
            // device.
            dataPoint.setTimestamp(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            dataPoint.getValue(Field.FIELD_BPM).setInt(bpm);
            dataSet.add(dataPoint);
            Fitness.HistoryApi.insertData(googleApiClient, dataSet)
                .setResultCallback(new DataInsertCallback(this));
        }
    }

    public void removeListener(final HeartRateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reverses connectClient; it does not disconnect the client.
     */
    public void disconnectClient(final GoogleApiClient.OnConnectionFailedListener connectionFailedListener, final GoogleApiClient.ConnectionCallbacks connectedListener) {
        googleApiClient.unregisterConnectionCallbacks(connectedListener);
        googleApiClient.unregisterConnectionFailedListener(connectionFailedListener);
    }


    /**
     * State 0 is stored before listeners run, and the client is disconnected only if it is
     * currently connected.
     */
    public void stopMonitoring() {
        buzzService.stopMeasurement(connectionManager
            .connectionService);
        disableNotifications();
        setState(0);
        notifyStateListeners();
        disconnectIfConnected();
    }


    /**
     * State 0 gives the "latest" label and 1 the "current" label; any other stored value logs an
     * error and returns an empty string.
     */
    public String getLatestLabel() {
        final String latestLabel;
        switch (getState()) {
            case 0:
                latestLabel =
                    resources.getString(R.string.heart_rate_label_latest);
                break;
            case 1:
                latestLabel =resources.getString(R.string
                    .heart_rate_label_current);
                break;
            default:
                Log.e("HeartRateManager", "You shouldn't be here, but not " +
                    "throwing an IllegalArgumentException");
                latestLabel = "";
                break;
        }
        return latestLabel;
    }

    /**
     * Short forms of the same two labels, with the same empty-string fallback for other states.
     */
    public String getShortLabel() {
        final String shortLabel;
        switch (getState()) {
            case 0:
                shortLabel =
                    resources.getString(R.string.heart_rate_label_latest_short);
                break;
            case 1:
                shortLabel = resources.getString(R.string
                    .heart_rate_label_current_short);
                break;
            default:
                Log.e("HeartRateManager", "You shouldn't be here, but not " +
                    "throwing an IllegalArgumentException");
                shortLabel = "";
                break;
        }
        return shortLabel;
    }


    /**
     * The checks run in order, so bpm 255 takes priority over a bad signal. For example, bpm 255
     * with signal 9 gives the cannot-measure text, bpm 0 gives unknown, bpm 80 with signal 9 gives
     * bad signal, and bpm 80 with signal 8 gives "80". A missing rate also gives unknown.
     */
    public String getBpmText() {
        final HeartRate rate = deviceRepository.getHeartRate().get();
        String bpmText = resources.getString(R.string.heart_rate_bpm_unknown);
        if (rate != null) {
            final String cannotMeasureBpm =
                resources.getString(R.string
                    .heart_rate_bpm_cannot_measure);
            final String signalBad =
                resources.getString(R.string.heart_rate_signal_bad);
            final int signal = rate.getSignal();
            final int bpm = rate.getBpm();
            if (bpm == 255) {
                bpmText = cannotMeasureBpm;
            } else if (bpm == 0) {
                bpmText = resources.getString(R.string.heart_rate_bpm_unknown);
            } else if (signal > 8) {
                bpmText = signalBad;
            } else {
                bpmText = String.valueOf(bpm);
            }
        }
        return bpmText;
    }


    /**
     * Only the signal decides the icon: a signal above 8 gives the question icon, while a missing
     * rate or a signal up to 8 gives the plain heart.
     */
    public int getBpmIcon() {
        final HeartRate rate = deviceRepository.getHeartRate().get();
        return
            rate == null ?
                R.drawable
                    .ic_heart_dashboard
                : rate.getSignal() > 8 ?
                R.drawable.ic_heartrate_question :
                R.drawable.ic_heart_dashboard;
    }


    /**
     * Restarts monitoring when the stored state is 1, which sends the device commands again and
     * reconnects the client.
     */
    public void checkEnabled() {
        Log.v("HeartRateManager", "Checking state and enable if necessary");
        if (getState() == 1) {
            Log.v("HeartRateManager", "Start monitoring in checkEnabled");
            startMonitoring();
        }
    }

    public void showSignalWarning() {
        // Detects a bad signal by comparing the displayed text with the bad-signal string, so the
        // toast appears only when getBpmText reaches that branch, for example bpm 80 with signal
        // 9, but not bpm 255 or bpm 0.
        if (getBpmText().equals(resources.getString(R.string
            .heart_rate_signal_bad))) {
            Toast.makeText(context, R.string.heart_rate_error, Toast
                .LENGTH_SHORT).show();
        }
    }

    public void connectIfNeeded() {
        // Skips connect while the client is connecting or already connected, so repeated starts do
        // not begin overlapping attempts.
        if (googleApiClient != null &&
            !googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }
}

/*
 * Drives the device's custom characteristics, each wrapped in an IntCharacteristicHandler.
 * setCharacteristics hands the discovered characteristics to the handlers by UUID. The setters
 * then queue writes through ConnectionService, skipping settings already mirrored in
 * TrivolyApplication.buzzCustomValues unless forced. Reads and notifications come back through
 * handleCharacteristicRead and handleCharacteristicChanged and become broadcasts and listener
 * calls. The system control characteristic carries step counter commands: 0x04 enables SUOTA, 0x08
 * enables steps and 0x10 resets them. handleSystemControlWritten acts on a confirmed 0x10 write,
 * which lets resetAndEnableStepCounter go on to enable and read.
 */
package com.telnetro.trivoly.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.trivoly.LedColor;
import com.telnetro.trivoly.LedColors;
import com.telnetro.trivoly.PreferencesHelper;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.heartrate.HeartRate;
import com.telnetro.trivoly.log.EventLog;
import com.telnetro.trivoly.steps.StepCount;

import java.util.List;

//Uuids here are buzz specific.

public class BuzzService extends CharacteristicHandler {
    /**
     * WriteCommand sets this to true when a 0x10 system control write could not be started. It
     * goes back to false once resetAndEnableStepCounter's reset is confirmed, and configure reads
     * it to choose between resetting and only enabling the step counter.
     */
    private boolean needsStepCounterReset;
    /**
     * Only consulted in handleCharacteristicRead; measurement reads are ignored while it is null.
     */
    private MeasurementListener measurementListener;
    /**
     * Called on every step count read until readStepCount replaces it; passing null there switches
     * it off.
     */
    private StepCountListener stepCountListener;
    /**
     * Kept after it fires, so every later confirmed 0x10 write calls it again until
     * resetStepCounter replaces it.
     */
    private ResetListener resetListener;

    /**
     * Each handler is built with the GATT value format of its characteristic. UINT8 is used for
     * single-byte values such as LED colour, delay, brightness, repetition, action, measurement
     * and system control. UINT16 is used for interval, duration, threshold, gesture, heart rate
     * and step counter.
     */
    IntCharacteristicHandler ledColorHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);
    IntCharacteristicHandler intervalHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT16);
    IntCharacteristicHandler durationHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT16);
    IntCharacteristicHandler delayHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);
    IntCharacteristicHandler brightnessHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);
    IntCharacteristicHandler thresholdHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT16);
    IntCharacteristicHandler repetitionHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);
    IntCharacteristicHandler actionHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);
    IntCharacteristicHandler gestureHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT16);
    IntCharacteristicHandler measurementHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);
    IntCharacteristicHandler heartRateHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT16);
    IntCharacteristicHandler stepCounterHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT16);
    IntCharacteristicHandler systemControlHandler = new IntCharacteristicHandler(BluetoothGattCharacteristic.FORMAT_UINT8);

    /**
     * Within this class, the handlers receive their characteristics only here, through
     * setCharacteristics. Matching is by string, so each case must equal the lowercase text that
     * UUID.toString produces; unmatched UUIDs are ignored.
     */
    private void updateCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        String uuid = characteristic.getUuid().toString();
        switch (uuid) {

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c51b":
                ledColorHandler.updateCharacteristic(characteristic);
                // Values read from the device are mirrored into buzzCustomValues, so the setters
                // below skip writes that would not change anything.
                TrivolyApplication.buzzCustomValues.setLedColor(ledColorHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c51c":
                intervalHandler.updateCharacteristic(characteristic);
                TrivolyApplication.buzzCustomValues.setInterval(intervalHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c51d":
                durationHandler.updateCharacteristic(characteristic);
                TrivolyApplication.buzzCustomValues.setDuration(durationHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c51e":
                delayHandler.updateCharacteristic(characteristic);
                TrivolyApplication.buzzCustomValues.setDelay(delayHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c51f":
                brightnessHandler.updateCharacteristic(characteristic);
                TrivolyApplication.buzzCustomValues.setBrightness(brightnessHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c520":
                thresholdHandler.updateCharacteristic(characteristic);
                TrivolyApplication.buzzCustomValues.setThreshold(thresholdHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c521":
                repetitionHandler.updateCharacteristic(characteristic);
                TrivolyApplication.buzzCustomValues.setRepetitionCount(repetitionHandler.getValue());
                break;

            // Action, gesture, measurement, system control, heart rate and step counter values are
            // not stored in buzzCustomValues.
            case "6b6c4340-1030-11e5-a8ac-0002a5d5c522":
                actionHandler.updateCharacteristic(characteristic);
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c523":
                gestureHandler.updateCharacteristic(characteristic);
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c525":
                measurementHandler.updateCharacteristic(characteristic);
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c529":
                systemControlHandler.updateCharacteristic(characteristic);
                Log.d("BuzzCustomService", "setSystemControlChar: " + systemControlHandler.getValue());
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c527":
                heartRateHandler.updateCharacteristic(characteristic);
                break;

            case "6b6c4340-1030-11e5-a8ac-0002a5d5c52a":
                Log.v("BuzzCustomService", "Setting stepCounter characteristic");
                stepCounterHandler.updateCharacteristic(characteristic);
                break;
        }
    }

    /**
     * Reads byte 0 as the lower byte and byte 1 as the upper byte of the characteristic held by
     * heartRateHandler, which handleCharacteristicChanged has just updated. It passes them to
     * HeartRate upper first, so bytes 0x48, 0x01 give HeartRate(1, 72). The result travels as the
     * "heart_rate_change" extra.
     */
    private void broadcastHeartRate(Context context)
    {
        Integer lowerByte = heartRateHandler.getCharacteristic().getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Integer upperByte = heartRateHandler.getCharacteristic().getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

        Log.i("BuzzCustomService", "Lower byte: " + lowerByte);
        Log.i("BuzzCustomService", "Upper byte: " + upperByte);

        HeartRate heartRate = new HeartRate(upperByte, lowerByte);

        Intent intent = new Intent("com.telnetro.trivoly.ACTION_HEART_RATE_CHANGED");
        intent.putExtra("heart_rate_change", heartRate);
        context.sendBroadcast(intent);
    }

    /**
     * The count is stored under the "step_count" preference before the broadcast, which carries no
     * extras, so receivers have to take the count from preferences.
     */
    public void broadcastStepCount(Context context, int stepCounterValue)
    {
        Log.d("BuzzCustomService", "saving step count");
        StepCount stepCount = new StepCount(stepCounterValue);
        PreferencesHelper mSharedPrefs = PreferencesHelper.getInstance(context);
        mSharedPrefs.put("step_count", stepCount);
        context.sendBroadcast(new Intent("com.telnetro.trivoly.ACTION_STEP_COUNT_CHANGED"));
    }

    /**
     * Handles read results for the measurement and step counter characteristics only; other UUIDs
     * are ignored.
     */
    public void handleCharacteristicRead(Context context, BluetoothGattCharacteristic characteristic)
    {
        switch (characteristic.getUuid().toString())
        {
            case "6b6c4340-1030-11e5-a8ac-0002a5d5c525":
                // Without a listener, the measurement value is not even stored in its handler.
                if(measurementListener != null) {
                    measurementHandler.updateCharacteristic(characteristic);
                    int value = measurementHandler.getValue();
                    measurementListener.onMeasurement(value);
                }
                break;
            case "6b6c4340-1030-11e5-a8ac-0002a5d5c52a":
                // A step count read is always saved and broadcast; calling the listener is an
                // extra, optional step.
                stepCounterHandler.updateCharacteristic(characteristic);
                int stepCount = stepCounterHandler.getValue();
                broadcastStepCount(context, stepCount);
                if(stepCountListener != null) {
                    stepCountListener.onStepCount(stepCount);
                }
                break;
        }

    }

    /**
     * On the notification path, gestures broadcast their value as the "gesture" extra and action
     * changes broadcast with no extras. Step counts are saved and broadcast like a read but
     * without calling stepCountListener, and heart rate goes through broadcastHeartRate. Other
     * UUIDs are ignored.
     */
    public void handleCharacteristicChanged(Context context, BluetoothGattCharacteristic characteristic, EventLog eventLog)
    {
        String uuid = characteristic.getUuid().toString();
        if ("6b6c4340-1030-11e5-a8ac-0002a5d5c523".equals(uuid)) {
            Log.i("BuzzCustomService", "onCharacteristicChanged gesture characteristic");
            gestureHandler.updateCharacteristic(characteristic);
            int value = gestureHandler.getValue();
            Intent intent = new Intent("com.telnetro.trivoly.ACTION_GESTURE_DETECTED");
            intent.putExtra("gesture", value);
            context.sendBroadcast(intent);
            eventLog.log("gesture detected: " + value, 3);
        } else if ("6b6c4340-1030-11e5-a8ac-0002a5d5c522".equals(uuid)) {
            Intent intent = new Intent("com.telnetro.trivoly.ACTION_ACTION_EXECUTED");
            context.sendBroadcast(intent);
            eventLog.log("buzz execute action changed", uuid, characteristic);
        } else if ("6b6c4340-1030-11e5-a8ac-0002a5d5c52a".equals(uuid)) {
            Log.d("BuzzCustomService", "onCharacteristicChanged BUZZ_STEP_COUNTER_CHAR_UUID");
            stepCounterHandler.updateCharacteristic(characteristic);
            int stepCounterValue = stepCounterHandler.getValue();
            broadcastStepCount(context, stepCounterValue);
            eventLog.log("step count changed", uuid, stepCounterValue);
        } else if ("6b6c4340-1030-11e5-a8ac-0002a5d5c527".equals(uuid)) {
            heartRateHandler.updateCharacteristic(characteristic);
            broadcastHeartRate(context);
        }
    }

    public void enableSuota(ConnectionService connectionService) {
        // 0x04 goes to system control; handleSystemControlWritten has no case for it, so its
        // confirmation triggers nothing.
        int SUOTA_ENABLE = 0x04;
        Log.d("BuzzCustomService", "writeSuotaEnable with SUOTA_ENABLE: " + SUOTA_ENABLE);
        systemControlHandler.write(connectionService, SUOTA_ENABLE);
    }

    public void setInterval(ConnectionService connectionService, int interval) {
        // Writes only when the value differs from buzzCustomValues, which is updated before the
        // write is queued.
        if (TrivolyApplication.buzzCustomValues.getInterval() != interval) {
            TrivolyApplication.buzzCustomValues.setInterval(interval);
            intervalHandler.write(connectionService, interval);
        }
    }


    public void setVibrationRepetitionCount(ConnectionService connectionService, int count, boolean force) {
        // force writes even when buzzCustomValues already holds the count.
        if (TrivolyApplication.buzzCustomValues.getRepetitionCount() == count && !force) {
            Log.v("BuzzCustomService", "Returning writeVibrationRepetitionCount, already written");
        } else {
            Log.v("BuzzCustomService", "writeVibrationRepetitionCount");
            TrivolyApplication.buzzCustomValues.setRepetitionCount(count);
            repetitionHandler.write(connectionService, count);
        }
    }

    /**
     * Replaces any earlier reset listener; it fires only when handleSystemControlWritten later
     * reads 0x10 back from a written system control characteristic.
     */
    public void resetStepCounter(ConnectionService connectionService, ResetListener resetListener) {
        int STEPS_RESET = 0x10;
        this.resetListener = resetListener;
        Log.e("BuzzCustomService", "Resetting step counter: " + STEPS_RESET);
        systemControlHandler.write(connectionService, STEPS_RESET);
    }

    /**
     * Replaces stepCountListener and queues a read; the count arrives later in
     * handleCharacteristicRead.
     */
    public void readStepCount(ConnectionService connectionService, StepCountListener stepCountListener) {
        Log.w("BuzzCustomService", "Read step count");
        this.stepCountListener = stepCountListener;
        stepCounterHandler.read(connectionService);
    }

    /**
     * The colour's int value is compared with the mirror, so forceWrite is needed to resend the
     * same colour, as configure does.
     */
    public void setLedColor(ConnectionService connectionService, LedColor ledColor, boolean forceWrite) {
        int value = ledColor.getValue();
        if (TrivolyApplication.buzzCustomValues.getLedColor() == value && !forceWrite) {
            Log.v("BuzzCustomService", "Returning writeLedColor, already written");
        } else {
            Log.v("BuzzCustomService", "writeLedColor");
            TrivolyApplication.buzzCustomValues.setLedColor(value);
            ledColorHandler.write(connectionService, value);
        }
    }

    public void enableHeartRateNotifications(ConnectionService connectionService) {
        connectionService.setNotification(heartRateHandler.getCharacteristic(), true);
    }

    /**
     * Must run after service discovery and before the setters, reads and notification helpers,
     * which all work through the handlers' characteristics.
     */
    public void setCharacteristics(List<BluetoothGattCharacteristic> characteristics)
    {
        for (BluetoothGattCharacteristic characteristic :
                characteristics) {
            updateCharacteristic(characteristic);
        }
        Log.e("BuzzCustomService", "Done setting buzz custom characteristics: " + System.currentTimeMillis());
    }

    public void setNeedsStepCounterReset(boolean needsStepCounterReset) {
        this.needsStepCounterReset = needsStepCounterReset;
    }

    /**
     * Takes a written characteristic, ignores anything but system control and reads the written
     * value back from it.
     */
    public void handleSystemControlWritten(Context context, BluetoothGattCharacteristic characteristic)
    {
        switch (characteristic.getUuid().toString())
        {
            case "6b6c4340-1030-11e5-a8ac-0002a5d5c529":

                final int STEPS_DISABLE = 0x00;
                final int STEPS_ENABLE = 0x08;
                final int STEPS_RESET = 0x10;

                systemControlHandler.updateCharacteristic(characteristic);
                int systemControlValue = systemControlHandler.getValue();

                // Only 0x10 has an effect, calling resetListener; 0x00 and 0x08 are only logged,
                // and other values such as 0x04 pass through with no action.
                switch (systemControlValue) {
                    case STEPS_RESET:
                        Log.wtf("BuzzCustomService", "System control written STEPS_RESET: " + systemControlValue);
                        if(resetListener != null) {
                            resetListener.onReset();
                        }
                        break;
                    case STEPS_DISABLE:
                        Log.wtf("BuzzCustomService", "System control written STEPS_DISABLE: " + systemControlValue);
                        break;
                    case STEPS_ENABLE:
                        Log.wtf("BuzzCustomService", "System control written STEPS_ENABLE: " + systemControlValue);
                        break;

                }
        }
    }

    /**
     * Alias for getNeedsStepCounterReset, which logs the flag at wtf level on every call.
     */
    public boolean needsStepReset() { return getNeedsStepCounterReset(); }

    public boolean getNeedsStepCounterReset() {
        Log.wtf("BuzzCustomService", "needsStepCounterReset: " + needsStepCounterReset);
        return needsStepCounterReset;
    }

    /**
     * LED colour and repetition count are forced; the other settings are only sent if they differ
     * from buzzCustomValues.
     */
    public void configure(ConnectionService connectionService) {
        // These first two writes always go out; if the mirror already holds interval 500, for
        // example, setInterval below sends nothing.
        setLedColor(connectionService, LedColors.colorOff, true);
        setVibrationRepetitionCount(connectionService, 0, true);
        setInterval(connectionService, 500);
        setDuration(connectionService, 1000);
        setDelay(connectionService, 3);
        setBrightness(connectionService, 15);
        setThreshold(connectionService, 1000);

        // With a pending reset, the enable and the read wait for the reset's confirmation.
        // Otherwise both are queued at once, and readStepCount(null) clears any stored step count
        // listener.
        if(getNeedsStepCounterReset()) {
            resetAndEnableStepCounter(connectionService);
        } else {
            enableStepCounter(connectionService);
            readStepCount(connectionService, null);
        }
    }

    /**
     * The flag is cleared only inside the listener, so if the 0x10 write is never confirmed the
     * reset stays pending and this path never sends the enable or the read.
     */
    public void resetAndEnableStepCounter(final ConnectionService connectionService) {
        resetStepCounter(connectionService, new ResetListener() {
            public void onReset() {
                setNeedsStepCounterReset(false);
                enableStepCounter(connectionService);
                readStepCount(connectionService, null);
            }
        });
    }

    /**
     * Writes 1 to start, and stopMeasurement writes 0; results reach measurementListener only
     * through a measurement read.
     */
    public void startMeasurement(ConnectionService connectionService) {
        Log.d("BuzzCustomService", "startExecuteMeasurement");
        measurementHandler.write(connectionService, 1);
    }

    public void setDuration(ConnectionService connectionService, int duration) {
        // Follows the same pattern as setInterval, as do setDelay, setBrightness and setThreshold
        // below.
        if (TrivolyApplication.buzzCustomValues.getDuration() != duration) {
            TrivolyApplication.buzzCustomValues.setDuration(duration);
            durationHandler.write(connectionService, duration);
        }
    }

    public void stopMeasurement(ConnectionService connectionService) {
        Log.d("BuzzCustomService", "stopExecuteMeasurement");
        measurementHandler.write(connectionService, 0);
    }

    public void setDelay(ConnectionService connectionService, int delay) {
        if (TrivolyApplication.buzzCustomValues.getDelay() != delay) {
            TrivolyApplication.buzzCustomValues.setDelay(delay);
            delayHandler.write(connectionService, delay);
        }
    }

    public void setBrightness(ConnectionService connectionService, int brightness) {
        if (TrivolyApplication.buzzCustomValues.getBrightness() != brightness) {
            TrivolyApplication.buzzCustomValues.setBrightness(brightness);
            brightnessHandler.write(connectionService, brightness);
        }
    }

    public void setThreshold(ConnectionService connectionService, int threshold) {
        if (TrivolyApplication.buzzCustomValues.getThreshold() != threshold) {
            TrivolyApplication.buzzCustomValues.setThreshold(threshold);
            thresholdHandler.write(connectionService, threshold);
        }
    }

    public void enableStepCounter(ConnectionService connectionService) {
        // 0x08 matches STEPS_ENABLE in handleSystemControlWritten, where its confirmation is only
        // logged.
        int STEPS_ENABLE = 0x08;

        Log.d("BuzzCustomService", "Enabling step counter: " + STEPS_ENABLE);
        systemControlHandler.write(connectionService, STEPS_ENABLE);
    }


    /**
     * Unlike the settings, the action value is not mirrored, so every call writes.
     */
    public void setActionValue(ConnectionService connectionService, int actionValue) {
        actionHandler.write(connectionService, actionValue);
    }

    public void enableGestureNotifications(ConnectionService connectionService) {
        connectionService.setNotification(gestureHandler.getCharacteristic(), true);
    }

    public void enableStepCounterNotifications(ConnectionService connectionService) {
        connectionService.setNotification(stepCounterHandler.getCharacteristic(), true);
    }

    public void disableHeartRateNotifications(ConnectionService connectionService) {
        connectionService.setNotification(heartRateHandler.getCharacteristic(), false);
    }
}

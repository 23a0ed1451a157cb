/*
 * Turns accelerometer and magnetometer readings into an orientation code for CameraActivity. The
 * latest reading of each sensor is kept in the activity's gravity and geomagnetic fields, so
 * nothing is computed until both sensors have reported.
 */
package com.telnetro.trivoly.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Derives the device orientation from the accelerometer and magnetic field sensor values.
 */
class OrientationListener implements SensorEventListener
{
    final CameraActivity activity;

    OrientationListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Cloned because a SensorEvent's values array may be reused for later events.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            activity.gravity = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            activity.geomagnetic = event.values.clone();
        if (activity.geomagnetic != null && activity.gravity != null)
        {
            float[] orientationValues = new float[3];
            float[] I = new float[9];
            float[] R = new float[9];

            SensorManager.getRotationMatrix(R, I, activity.gravity, activity.geomagnetic);
            // orientationValues holds azimuth, pitch and roll in radians, at indices 0, 1 and 2.
            SensorManager.getOrientation(R, orientationValues);

            double pitch = Math.toDegrees(orientationValues[1]);
            double roll = Math.toDegrees(orientationValues[2]);

            // Starting from the current code means a reading outside every band (for example pitch
            // 10 and roll 20) keeps the previous orientation.
            int orientation = this.activity.orientation;

            // For example, pitch 0 and roll 80 give 2, and pitch 60 and roll 0 give 1.
            if (pitch >= -45 && pitch < 45 && roll >= 45)
                orientation = 2; // landscape
            else if (pitch < -45 && roll >= -45 && roll < 45)
                orientation = 1; // portrait
            else if (pitch >= -45 && pitch < 45 && roll < -45)
                orientation = 4; // reverse landscape
            else if (pitch >= 45 && roll >= -45 && roll < 45)
                orientation = 1; // portrait

            // The activity's orientation starts at -99, so the first reading that falls in a band
            // is always applied.
            if (orientation != this.activity.orientation)
                activity.applyOrientation(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }
}

/*
 * Handles gestures for MainActivity: a long press only logs, and a double tap shows a toast built
 * from device data.
 */
package com.telnetro.trivoly;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MainActivity activity;

    MainGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Log.i("MainActivity", "Long press detected");
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The format string receives the device version, a fixed version literal and the
        // activity's deviceAddress, in that order.
        final String message = activity.getString(R.string.suota_current_version_toast,
                TrivolyApplication.deviceInformation.getVersion(),
                "1.4.6",
                activity.deviceAddress);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return true;
    }
}

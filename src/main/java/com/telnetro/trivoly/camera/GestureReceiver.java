/*
 * Passes gesture broadcasts on to CameraActivity, which registers this receiver in onResume. Every
 * broadcast is logged to analytics before the permission check.
 */
package com.telnetro.trivoly.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.telnetro.trivoly.R;

class GestureReceiver extends BroadcastReceiver
{
    final CameraActivity activity;

    GestureReceiver(CameraActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra gives 0, which onGestureDetected ignores; only 128 starts the countdown.
        int gesture = intent.getIntExtra("gesture", 0);
        Log.i("CameraActivity", "Gesture detected: " + gesture);

        activity.analytics.log("camera gesture received", 3);

        if(!activity.cameraPermitted)
            Toast.makeText(activity, R.string.marshmallow_camera_error, Toast.LENGTH_SHORT).show();
        else
            activity.onGestureDetected(gesture);
    }
}

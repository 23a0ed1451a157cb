/*
 * Shows the introduction screen for the remote camera, and its got_it button opens CameraActivity.
 * The PREF_KEY_CAMERA_TOUR flag is stored on every creation, even if the button is never pressed.
 */
package com.telnetro.trivoly.camera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.R;

public class CameraTourActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_camera_tour);
        setupDrawers(savedInstanceState, true);
        setTitle(R.string.remote_camera);
        Button button = (Button) findViewById(R.id.got_it);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivityOf(CameraActivity.class);
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() queues the preference write without blocking onCreate.
        preferences.edit().putBoolean("com.telnetro.trivoly.PREF_KEY_CAMERA_TOUR", true).apply();
    }
}

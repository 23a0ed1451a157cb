/*
 * Shows a one-time introduction to notifications. Both the got_it button and the back key open
 * NotificationActivity and finish this screen, so the tour does not stay in the back stack.
 */
package com.telnetro.trivoly.notification;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.R;

public class NotificationTourActivity extends BaseActivity {
    final void openNotificationsAndFinish() {
        startActivityOf(NotificationActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        openNotificationsAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notification_tour);
        setupDrawers(savedInstanceState, true);

        setTitle(R.string.notifications);
        setSuppressSoftwareCheck(true);

        Button gotIt = (Button) findViewById(R.id.got_it);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationsAndFinish();
            }
        });
        // now that we have shown the tour, set the flag to true
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The seen flag is written as soon as the screen is created, not when the user taps, and
        // apply() saves it asynchronously.
        prefs.edit().putBoolean("com.telnetro.trivoly.PREF_KEY_NOTIFICATION_TOUR", true).apply();
    }
}

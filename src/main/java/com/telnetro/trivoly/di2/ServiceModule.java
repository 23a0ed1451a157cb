/*
 * Builds the helpers that work with the connection service. The ConnectionHelper needs only the
 * Context, while the HeartRateManager also takes the preferences, a ConnectionHelper and the buzz
 * service; each call builds a new object.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.heartrate.HeartRateManager;

/**
 * Provides the helpers that work with the connection service.
 */
public class ServiceModule {
    ConnectionHelper provideConnectionHelper(Context context) {
        return new ConnectionHelper(context);
    }

    HeartRateManager provideHeartRateManager(Context context, PreferenceService preferences,
            ConnectionHelper connectionHelper, BuzzService buzzService) {
        return new HeartRateManager(context, preferences, connectionHelper, buzzService);
    }
}

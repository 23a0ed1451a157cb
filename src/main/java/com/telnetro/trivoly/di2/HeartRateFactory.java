/*
 * Adapts ServiceModule.provideHeartRateManager into a Provider. Each get() resolves the Context,
 * preference, connection helper and buzz service providers, in that order, and builds a new
 * HeartRateManager from them.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.heartrate.HeartRateManager;

import javax.inject.Provider;

/**
 * Provides HeartRateManager through the module's provide method.
 */
public final class HeartRateFactory {
    public static Provider<HeartRateManager> create(final ServiceModule module, final Provider<Context> context, final Provider<PreferenceService> preferences,
            final Provider<ConnectionHelper> connectionHelper, final Provider<BuzzService> buzzService) {
        // Nothing is cached, so two get() calls give two managers, each built from whatever the
        // four providers return at that moment.
        return () -> module.provideHeartRateManager(
                context.get(), preferences.get(), connectionHelper.get(), buzzService.get());
    }
}

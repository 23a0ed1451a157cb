/*
 * Adapts DataModule.provideEventLog into a Provider. Each get() resolves the configuration,
 * preference and Context providers in that order and passes them on, so every get() makes a new
 * EventLog.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.log.EventLog;

import io.realm.RealmConfiguration;

import javax.inject.Provider;

/**
 * Provides EventLog through the module's provide method.
 */
public final class EventLogFactory {
    public static Provider<EventLog> create(final DataModule module, final Provider<RealmConfiguration> configuration,
            final Provider<PreferenceService> preferences, final Provider<Context> context) {
        return () -> module.provideEventLog(
                configuration.get(), preferences.get(), context.get());
    }
}

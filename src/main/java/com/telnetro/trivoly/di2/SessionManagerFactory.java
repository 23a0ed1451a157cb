/*
 * Adapts DataModule.providePreferenceService into a Provider. Each get() resolves the Context and
 * builds a new PreferenceService, and nothing is cached here.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import com.telnetro.trivoly.devices.PreferenceService;

import javax.inject.Provider;

/**
 * Provides PreferenceService through the module's provide method.
 */
public final class SessionManagerFactory {
    public static Provider<PreferenceService> create(final DataModule module, final Provider<Context> context) {
        return () -> module.providePreferenceService(context.get());
    }
}

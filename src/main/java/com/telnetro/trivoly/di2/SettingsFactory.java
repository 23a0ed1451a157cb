package com.telnetro.trivoly.di2;

import com.telnetro.trivoly.device.BuzzService;

import javax.inject.Provider;

/**
 * Provides BuzzService through the module's provide method.
 */
public final class SettingsFactory {
    public static Provider<BuzzService> create(final DataModule module) {
        return () -> module.provideBuzzService();
    }
}

package com.telnetro.trivoly.di2;

import com.telnetro.trivoly.device.BatteryService;

import javax.inject.Provider;

/**
 * Provides BatteryService through the module's provide method.
 */
public final class RemindersFactory {
    public static Provider<BatteryService> create(final DataModule module) {
        return () -> module.provideBatteryService();
    }
}

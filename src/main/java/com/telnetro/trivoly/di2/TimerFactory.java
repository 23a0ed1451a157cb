package com.telnetro.trivoly.di2;

import com.telnetro.trivoly.device.BleGattManager;

import javax.inject.Provider;

/**
 * Provides BleGattManager through the module's provide method.
 */
public final class TimerFactory {
    public static Provider<BleGattManager> create(final DataModule module) {
        return () -> module.provideBleGattManager();
    }
}

/*
 * Adapts ServiceModule.provideConnectionHelper into a Provider. Each get() resolves the Context
 * provider and builds a new ConnectionHelper, and nothing is cached here.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import com.telnetro.trivoly.connectivity.ConnectionHelper;

import javax.inject.Provider;

/**
 * Provides ConnectionHelper through the module's provide method.
 */
public final class ConnectivityFactory {
    public static Provider<ConnectionHelper> create(final ServiceModule module, final Provider<Context> context) {
        return () -> module.provideConnectionHelper(context.get());
    }
}

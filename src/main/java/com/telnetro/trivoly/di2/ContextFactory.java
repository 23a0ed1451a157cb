package com.telnetro.trivoly.di2;

import android.content.Context;

import javax.inject.Provider;

/**
 * Provides Context through the module's provide method.
 */
public final class ContextFactory {
    public static Provider<Context> create(final AppModule module) {
        return () -> module.provideContext();
    }
}

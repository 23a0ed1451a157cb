package com.telnetro.trivoly.di2;

import com.google.gson.Gson;

import javax.inject.Provider;

/**
 * Provides Gson through the module's provide method.
 */
public final class GsonFactory {
    public static Provider<Gson> create(final ApiModule module) {
        return () -> module.provideGson();
    }
}

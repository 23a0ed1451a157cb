/*
 * Adapts ApiModule.provideOkHttpClient into a Provider. Each get() resolves the preference and
 * Gson providers and builds a new client with the OkHttp builder defaults.
 */
package com.telnetro.trivoly.di2;

import com.google.gson.Gson;
import com.telnetro.trivoly.devices.PreferenceService;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

/**
 * Provides OkHttpClient through the module's provide method.
 */
public final class HttpClientFactory {
    public static Provider<OkHttpClient> create(final ApiModule module, final Provider<PreferenceService> preferences, final Provider<Gson> gson) {
        return () -> module.provideOkHttpClient(preferences.get(), gson.get());
    }
}

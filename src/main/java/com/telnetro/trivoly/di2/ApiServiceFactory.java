/*
 * Wraps ApiModule.provideAuthApi in a Provider: each get() resolves the Retrofit provider and
 * creates a new AuthApi from it.
 */
package com.telnetro.trivoly.di2;

import com.telnetro.trivoly.settings.AuthApi;

import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Provides AuthApi through the module's provide method.
 */
public final class ApiServiceFactory {
    public static Provider<AuthApi> create(final ApiModule module, final Provider<Retrofit> retrofit) {
        return () -> module.provideAuthApi(retrofit.get());
    }
}

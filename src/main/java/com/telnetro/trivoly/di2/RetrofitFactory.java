/*
 * Adapts ApiModule.provideRetrofit into a Provider. Each get() resolves the client and Gson
 * providers and builds a new Retrofit, reading ApiModule.baseUrl at that moment.
 */
package com.telnetro.trivoly.di2;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import javax.inject.Provider;

/**
 * Provides Retrofit through the module's provide method.
 */
public final class RetrofitFactory {
    public static Provider<Retrofit> create(final ApiModule module, final Provider<OkHttpClient> client, final Provider<Gson> gson) {
        return () -> module.provideRetrofit(client.get(), gson.get());
    }
}

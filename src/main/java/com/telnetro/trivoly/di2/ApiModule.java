package com.telnetro.trivoly.di2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.settings.AuthApi;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the account web service client. The server's address is a setting of the app: the
 * system property "trivoly.api.url", or this machine on port 8080 when it is not set.
 */
public class ApiModule {
    public static String baseUrl = System.getProperty("trivoly.api.url", "http://127.0.0.1:8080/");

    Gson provideGson() {
        return new Gson();
    }

    OkHttpClient provideOkHttpClient(PreferenceService preferences, Gson gson) {
        return new OkHttpClient.Builder().build();
    }

    Retrofit provideRetrofit(OkHttpClient client, Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // callbacks on the main thread, as Retrofit does on Android by itself
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    AuthApi provideAuthApi(Retrofit retrofit) {
        return retrofit.create(AuthApi.class);
    }
}

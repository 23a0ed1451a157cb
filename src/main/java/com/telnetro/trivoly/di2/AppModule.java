package com.telnetro.trivoly.di2;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application, which the graph hands out as its Context.
 */
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Context provideContext() {
        return application;
    }
}

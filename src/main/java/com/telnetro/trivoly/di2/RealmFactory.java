/*
 * Adapts DataModule.provideRealmConfiguration into a Provider. Each get() resolves the Context,
 * runs Realm.init and builds the "trivoly.realm" configuration.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import io.realm.RealmConfiguration;

import javax.inject.Provider;

/**
 * Provides RealmConfiguration through the module's provide method.
 */
public final class RealmFactory {
    public static Provider<RealmConfiguration> create(final DataModule module, final Provider<Context> context) {
        return () -> module.provideRealmConfiguration(context.get());
    }
}

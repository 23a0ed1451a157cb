/*
 * Adapts DataModule.provideRealm into a Provider. Each get() resolves the configuration provider
 * and opens a Realm instance from that configuration.
 */
package com.telnetro.trivoly.di2;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import javax.inject.Provider;

/**
 * Provides Realm through the module's provide method.
 */
public final class RealmConfigFactory {
    public static Provider<Realm> create(final DataModule module, final Provider<RealmConfiguration> configuration) {
        return () -> module.provideRealm(configuration.get());
    }
}

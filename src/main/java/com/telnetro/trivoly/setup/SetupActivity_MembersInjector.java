/*
 * Fills a SetupActivity in two steps: the AppCompatActivity injector runs first, and then
 * preferenceService is set from its provider, so the subclass field is written after the
 * supertype's members.
 */
package com.telnetro.trivoly.setup;

import android.support.v7.app.AppCompatActivity;

import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills SetupActivity's preference service after the AppCompatActivity members.
 */
public final class SetupActivity_MembersInjector implements MembersInjector<SetupActivity> {
    private final MembersInjector<AppCompatActivity> supertypeInjector;
    private final Provider<PreferenceService> preferenceServiceProvider;

    public SetupActivity_MembersInjector(MembersInjector<AppCompatActivity> supertypeInjector,
            Provider<PreferenceService> preferenceServiceProvider) {
        this.supertypeInjector = supertypeInjector;
        this.preferenceServiceProvider = preferenceServiceProvider;
    }

    @Override
    public void injectMembers(SetupActivity instance) {
        // A null activity fails at once with NullPointerException, before the supertype injector
        // is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // There is one get() per injection. With SessionManagerFactory's provider, that means a
        // new PreferenceService for each activity injected.
        instance.preferenceService = preferenceServiceProvider.get();
    }

    public static MembersInjector<SetupActivity> create(MembersInjector<AppCompatActivity> supertypeInjector,
            Provider<PreferenceService> preferenceServiceProvider) {
        return new SetupActivity_MembersInjector(supertypeInjector, preferenceServiceProvider);
    }
}

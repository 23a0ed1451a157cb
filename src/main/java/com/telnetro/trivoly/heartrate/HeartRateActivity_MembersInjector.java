/*
 * Fills HeartRateActivity's injected fields. The base injector first handles everything
 * BaseActivity declares, then values from the two providers are assigned directly to
 * heartRateManager and deviceRepository. create is a static factory that does the same as the
 * constructor. The asserts check for null providers only when Java assertions are enabled;
 * otherwise a null provider only fails when injectMembers calls it.
 */
package com.telnetro.trivoly.heartrate;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HeartRateActivity_MembersInjector
    implements MembersInjector<HeartRateActivity> {
    private final MembersInjector<BaseActivity> baseInjector;
    private final Provider<HeartRateManager> heartRateManagerProvider;
    private final Provider<PreferenceService>
        deviceRepositoryProvider;

    public HeartRateActivity_MembersInjector(
        MembersInjector<BaseActivity> baseInjector,
        Provider<HeartRateManager> heartRateManagerProvider,
        Provider<PreferenceService>
            deviceRepositoryProvider) {
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert heartRateManagerProvider != null;
        this.heartRateManagerProvider = heartRateManagerProvider;
        assert deviceRepositoryProvider != null;
        this.deviceRepositoryProvider = deviceRepositoryProvider;
    }

    public static MembersInjector<HeartRateActivity> create(
        MembersInjector<BaseActivity> baseInjector,
        Provider<HeartRateManager> heartRateManagerProvider,
        Provider<PreferenceService>
            deviceRepositoryProvider) {
        return new HeartRateActivity_MembersInjector(baseInjector,
            heartRateManagerProvider, deviceRepositoryProvider);
    }

    @Override
    public void injectMembers(HeartRateActivity instance) {
        // A null activity is rejected before any provider is called, so no field is assigned.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a " +
                "null reference");
        }
        // The superclass fields are injected first, and the two activity fields are set after
        // that.
        baseInjector.injectMembers(instance);
        instance.heartRateManager = heartRateManagerProvider.get();
        instance.deviceRepository = deviceRepositoryProvider.get();
    }
}

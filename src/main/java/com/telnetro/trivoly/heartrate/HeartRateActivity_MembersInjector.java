package com.telnetro.trivoly.heartrate;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.devices.PreferenceService;

/**
 * Injects the base activity members first, then the manager and the preference service.
 */
public final class HeartRateActivity_MembersInjector
    implements a.a_2<HeartRateActivity> {
    private final a.a_2<BaseActivity> baseInjector;
    private final b.a.a_2<HeartRateManager> heartRateManagerProvider;
    private final b.a.a_2<PreferenceService>
        deviceRepositoryProvider;

    public HeartRateActivity_MembersInjector(
        a.a_2<BaseActivity> baseInjector,
        b.a.a_2<HeartRateManager> heartRateManagerProvider,
        b.a.a_2<PreferenceService>
            deviceRepositoryProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider fails later
        // during injection.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert heartRateManagerProvider != null;
        this.heartRateManagerProvider = heartRateManagerProvider;
        assert deviceRepositoryProvider != null;
        this.deviceRepositoryProvider = deviceRepositoryProvider;
    }

    public static a.a_2<HeartRateActivity> create(
        a.a_2<BaseActivity> baseInjector,
        b.a.a_2<HeartRateManager> heartRateManagerProvider,
        b.a.a_2<PreferenceService>
            deviceRepositoryProvider) {
        return new HeartRateActivity_MembersInjector(baseInjector,
            heartRateManagerProvider, deviceRepositoryProvider);
    }

    /**
     * Each injection asks the providers for the manager and the repository again; whether that
     * gives a shared instance depends on their bindings.
     */
    @Override
    public void a(HeartRateActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a " +
                "null reference");
        }
        baseInjector.a(instance);
        instance.heartRateManager = heartRateManagerProvider.b();
        instance.deviceRepository = deviceRepositoryProvider.b();
    }
}

package com.telnetro.trivoly.heartrate;

import android.content.BroadcastReceiver;

import com.telnetro.trivoly.log.EventLog;

/**
 * Same injection order as the activity injector: base members first, then the manager and the
 * logger.
 */
public final class HeartRateReceiver_MembersInjector
    implements a.a_2<HeartRateReceiver> {

    private final a.a_2<BroadcastReceiver>
        baseInjector;
    private final b.a.a_2<HeartRateManager>
        heartRateManagerProvider;
    private final b.a.a_2<EventLog> loggerProvider;

    public HeartRateReceiver_MembersInjector(
        a.a_2<BroadcastReceiver> baseInjector,
        b.a.a_2<HeartRateManager> heartRateManagerProvider,
        b.a.a_2<EventLog> loggerProvider) {
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert heartRateManagerProvider != null;
        this.heartRateManagerProvider = heartRateManagerProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    public static a.a_2<HeartRateReceiver> create(
        a.a_2<BroadcastReceiver> baseInjector,
        b.a.a_2<HeartRateManager> heartRateManagerProvider,
        b.a.a_2<EventLog> loggerProvider) {
        return new HeartRateReceiver_MembersInjector(baseInjector,
            heartRateManagerProvider, loggerProvider);
    }

    /**
     * Throws on null before touching any provider.
     */
    @Override
    public void a(HeartRateReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a " +
                "null reference");
        }
        baseInjector.a(instance);
        instance.heartRateManager = heartRateManagerProvider.b();
        instance.logger = loggerProvider.b();
    }
}

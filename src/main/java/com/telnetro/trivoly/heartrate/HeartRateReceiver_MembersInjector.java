/*
 * Fills HeartRateReceiver's injected fields. The BroadcastReceiver base injector runs first, then
 * heartRateManager and logger are assigned from their providers. create is a static factory taking
 * the same arguments as the constructor. The null asserts run only when Java assertions are
 * enabled.
 */
package com.telnetro.trivoly.heartrate;

import android.content.BroadcastReceiver;

import com.telnetro.trivoly.log.EventLog;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HeartRateReceiver_MembersInjector
    implements MembersInjector<HeartRateReceiver> {

    private final MembersInjector<BroadcastReceiver>
        baseInjector;
    private final Provider<HeartRateManager>
        heartRateManagerProvider;
    private final Provider<EventLog> loggerProvider;

    public HeartRateReceiver_MembersInjector(
        MembersInjector<BroadcastReceiver> baseInjector,
        Provider<HeartRateManager> heartRateManagerProvider,
        Provider<EventLog> loggerProvider) {
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert heartRateManagerProvider != null;
        this.heartRateManagerProvider = heartRateManagerProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    public static MembersInjector<HeartRateReceiver> create(
        MembersInjector<BroadcastReceiver> baseInjector,
        Provider<HeartRateManager> heartRateManagerProvider,
        Provider<EventLog> loggerProvider) {
        return new HeartRateReceiver_MembersInjector(baseInjector,
            heartRateManagerProvider, loggerProvider);
    }

    @Override
    public void injectMembers(HeartRateReceiver instance) {
        // A null receiver is rejected before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a " +
                "null reference");
        }
        baseInjector.injectMembers(instance);
        // Each injection asks the providers again; whether the same manager instance comes back
        // depends on the provider's scope.
        instance.heartRateManager = heartRateManagerProvider.get();
        instance.logger = loggerProvider.get();
    }
}

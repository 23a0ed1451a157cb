/*
 * Fills the injected fields of a CameraActivity. The constructor or create() stores one injector
 * for the BaseActivity part and one provider for each of the two fields. injectMembers then runs
 * the base injector and assigns analytics and buzzService, calling get() on each provider for
 * every activity it injects.
 */
package com.telnetro.trivoly.camera;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CameraActivityMembersInjector implements MembersInjector<CameraActivity> {
    private final MembersInjector<BaseActivity> baseMembersInjector;
    private final Provider<EventLog> eventLogProvider;
    private final Provider<BuzzService> buzzServiceProvider;

    public CameraActivityMembersInjector(MembersInjector<BaseActivity> baseMembersInjector, Provider<EventLog> eventLogProvider,
            Provider<BuzzService> buzzServiceProvider) {
        // These asserts run only when Java assertions are enabled; otherwise a null argument is
        // stored and only fails when injectMembers uses it.
        assert baseMembersInjector != null;
        this.baseMembersInjector = baseMembersInjector;
        assert eventLogProvider != null;
        this.eventLogProvider = eventLogProvider;
        assert buzzServiceProvider != null;
        this.buzzServiceProvider = buzzServiceProvider;
    }

    public static MembersInjector<CameraActivity> create(MembersInjector<BaseActivity> baseMembersInjector,
            Provider<EventLog> eventLogProvider, Provider<BuzzService> buzzServiceProvider) {
        return new CameraActivityMembersInjector(baseMembersInjector, eventLogProvider, buzzServiceProvider);
    }

    @Override
    public void injectMembers(CameraActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Runs first, so the BaseActivity fields are set before the two CameraActivity fields.
        this.baseMembersInjector.injectMembers(instance);
        instance.analytics = this.eventLogProvider.get();
        instance.buzzService = this.buzzServiceProvider.get();
    }
}

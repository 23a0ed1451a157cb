/*
 * Fills the injected fields of a NotificationService. The Service-level injector runs first, then
 * the connection helper, event log and device link are taken from their providers and assigned
 * directly to the service's fields. create is a static factory that does the same as calling the
 * constructor.
 */
package com.telnetro.trivoly.notification;

import android.app.Service;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NotificationServiceMembersInjector implements MembersInjector<NotificationService> {
    private final MembersInjector<Service> membersInjector;
    private final Provider<ConnectionHelper> connectivityProvider;
    private final Provider<EventLog> logProvider;
    private final Provider<BuzzService> buzzServiceProvider;

    public NotificationServiceMembersInjector(MembersInjector<Service> membersInjector, Provider<ConnectionHelper> connectivityProvider, Provider<EventLog> logProvider, Provider<BuzzService> buzzServiceProvider) {
        // These null checks run only when assertions are enabled, so a null provider otherwise
        // surfaces as a NullPointerException on the first injectMembers call.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert connectivityProvider != null;
        this.connectivityProvider = connectivityProvider;
        assert logProvider != null;
        this.logProvider = logProvider;
        assert buzzServiceProvider != null;
        this.buzzServiceProvider = buzzServiceProvider;
    }

    public static MembersInjector<NotificationService> create(MembersInjector<Service> membersInjector, Provider<ConnectionHelper> connectivityProvider, Provider<EventLog> logProvider, Provider<BuzzService> buzzServiceProvider) {
        return new NotificationServiceMembersInjector(membersInjector, connectivityProvider, logProvider, buzzServiceProvider);
    }

    @Override
    public void injectMembers(NotificationService instance) {
        if(instance == null)
            throw new NullPointerException("Cannot inject members into a null reference");

        // Members declared for Service are injected before the service's own fields.
        membersInjector.injectMembers(instance);
        // get() is called on each injection, so whether services share one instance depends on the
        // providers' scopes.
        instance.connectivity = connectivityProvider.get();
        instance.logHelper = logProvider.get();
        instance.deviceLink = buzzServiceProvider.get();
    }
}

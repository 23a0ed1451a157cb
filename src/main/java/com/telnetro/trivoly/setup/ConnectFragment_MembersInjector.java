/*
 * Dagger members injector for ConnectFragment. injectMembers first runs the SetupFragment injector
 * and then assigns the ConnectionHelper and AuthApi from their providers into the fragment's
 * package-private fields. ConnectFragment.onCreate triggers this through the application
 * component.
 */
package com.telnetro.trivoly.setup;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.settings.AuthApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConnectFragment_MembersInjector implements MembersInjector<ConnectFragment> {
    private final MembersInjector<SetupFragment> supertypeInjector;
    private final Provider<ConnectionHelper> connectionManagerProvider;
    private final Provider<AuthApi> accountApiProvider;

    public ConnectFragment_MembersInjector(MembersInjector<SetupFragment> supertypeInjector,
            Provider<ConnectionHelper> connectionManagerProvider,
            Provider<AuthApi> accountApiProvider) {
        // These asserts only run when Java assertions are enabled; otherwise null providers pass
        // unchecked.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert connectionManagerProvider != null;
        this.connectionManagerProvider = connectionManagerProvider;
        assert accountApiProvider != null;
        this.accountApiProvider = accountApiProvider;
    }

    @Override
    public void injectMembers(ConnectFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype fields are injected before this class's own fields.
        supertypeInjector.injectMembers(instance);
        // A new get() call is made on each injection, so what each fragment receives depends on
        // the provider's scope.
        instance.connectionManager = connectionManagerProvider.get();
        instance.accountApi = accountApiProvider.get();
    }

    /**
     * Static factory that only forwards to the constructor.
     */
    public static MembersInjector<ConnectFragment> create(MembersInjector<SetupFragment> supertypeInjector,
            Provider<ConnectionHelper> connectionManagerProvider,
            Provider<AuthApi> accountApiProvider) {
        return new ConnectFragment_MembersInjector(
                supertypeInjector, connectionManagerProvider, accountApiProvider);
    }
}

package com.telnetro.trivoly.setup;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.settings.AuthApi;

public final class ConnectFragment_MembersInjector implements a.a_2<ConnectFragment> {
    private final a.a_2<SetupFragment> supertypeInjector;
    private final b.a.a_2<ConnectionHelper> connectionManagerProvider;
    private final b.a.a_2<AuthApi> accountApiProvider;

    public ConnectFragment_MembersInjector(a.a_2<SetupFragment> supertypeInjector,
            b.a.a_2<ConnectionHelper> connectionManagerProvider,
            b.a.a_2<AuthApi> accountApiProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert connectionManagerProvider != null;
        this.connectionManagerProvider = connectionManagerProvider;
        assert accountApiProvider != null;
        this.accountApiProvider = accountApiProvider;
    }

    @Override
    public void a(ConnectFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.a(instance);
        instance.connectionManager = connectionManagerProvider.b();
        instance.accountApi = accountApiProvider.b();
    }

    public static a.a_2<ConnectFragment> create(a.a_2<SetupFragment> supertypeInjector,
            b.a.a_2<ConnectionHelper> connectionManagerProvider,
            b.a.a_2<AuthApi> accountApiProvider) {
        return new ConnectFragment_MembersInjector(
                supertypeInjector, connectionManagerProvider, accountApiProvider);
    }
}

package com.telnetro.trivoly.setup;

import com.telnetro.trivoly.settings.AuthApi;

public final class LoginFragment_MembersInjector implements a.a_2<LoginFragment> {
    private final a.a_2<SetupFragment> supertypeInjector;
    private final b.a.a_2<AuthApi> accountApiProvider;

    public LoginFragment_MembersInjector(a.a_2<SetupFragment> supertypeInjector,
            b.a.a_2<AuthApi> accountApiProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert accountApiProvider != null;
        this.accountApiProvider = accountApiProvider;
    }

    @Override
    public void a(LoginFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.a(instance);
        instance.accountApi = accountApiProvider.b();
    }

    public static a.a_2<LoginFragment> create(a.a_2<SetupFragment> supertypeInjector,
            b.a.a_2<AuthApi> accountApiProvider) {
        return new LoginFragment_MembersInjector(supertypeInjector, accountApiProvider);
    }
}

/*
 * Dagger members injector for LoginFragment. injectMembers runs the SetupFragment injector, then
 * fills the package-private accountApi field from its provider. LoginFragment.onCreate triggers it
 * through the application component.
 */
package com.telnetro.trivoly.setup;

import com.telnetro.trivoly.settings.AuthApi;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
    private final MembersInjector<SetupFragment> supertypeInjector;
    private final Provider<AuthApi> accountApiProvider;

    public LoginFragment_MembersInjector(MembersInjector<SetupFragment> supertypeInjector,
            Provider<AuthApi> accountApiProvider) {
        // Checked only when Java assertions are enabled.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert accountApiProvider != null;
        this.accountApiProvider = accountApiProvider;
    }

    @Override
    public void injectMembers(LoginFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype members are injected before accountApi.
        supertypeInjector.injectMembers(instance);
        instance.accountApi = accountApiProvider.get();
    }

    public static MembersInjector<LoginFragment> create(MembersInjector<SetupFragment> supertypeInjector,
            Provider<AuthApi> accountApiProvider) {
        return new LoginFragment_MembersInjector(supertypeInjector, accountApiProvider);
    }
}

/*
 * Fills a RegisterFragment in two steps: the SetupFragment injector runs first, and then
 * accountApi is set from its provider, so the subclass field is written after the supertype's
 * members.
 */
package com.telnetro.trivoly.setup;

import com.telnetro.trivoly.settings.AuthApi;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills RegisterFragment's account API after the SetupFragment members.
 */
public final class RegisterFragment_MembersInjector implements MembersInjector<RegisterFragment> {
    private final MembersInjector<SetupFragment> supertypeInjector;
    private final Provider<AuthApi> accountApiProvider;

    public RegisterFragment_MembersInjector(MembersInjector<SetupFragment> supertypeInjector,
            Provider<AuthApi> accountApiProvider) {
        this.supertypeInjector = supertypeInjector;
        this.accountApiProvider = accountApiProvider;
    }

    @Override
    public void injectMembers(RegisterFragment instance) {
        // A null fragment fails at once with NullPointerException, before either step runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // The provider is asked once per injection. A provider that caches nothing, such as
        // ApiServiceFactory's, gives each fragment its own AuthApi.
        instance.accountApi = accountApiProvider.get();
    }

    public static MembersInjector<RegisterFragment> create(MembersInjector<SetupFragment> supertypeInjector,
            Provider<AuthApi> accountApiProvider) {
        return new RegisterFragment_MembersInjector(supertypeInjector, accountApiProvider);
    }
}

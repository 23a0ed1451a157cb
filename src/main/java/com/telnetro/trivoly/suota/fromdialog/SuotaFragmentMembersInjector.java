/*
 * Injects the three fields a SuotaFragment needs. injectMembers first runs the Fragment supertype
 * injector, then sets preferenceService, buzzService and connectionHelper in that order, calling
 * each provider's get() once per call. create is a static factory that just calls the constructor.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.support.v4.app.Fragment;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SuotaFragmentMembersInjector implements
    MembersInjector<SuotaFragment> {
  /**
   * Runs before the three assignments, so members declared on the Fragment supertype are filled
   * first.
   */
  private final MembersInjector<Fragment> fragmentMembersInjector;
  private final Provider<PreferenceService> preferenceServiceProvider;
  private final Provider<BuzzService> buzzServiceProvider;
  private final Provider<ConnectionHelper> connectionHelperProvider;

  public SuotaFragmentMembersInjector(
      MembersInjector<Fragment> fragmentMembersInjector,
      Provider<PreferenceService> preferenceServiceProvider,
      Provider<BuzzService> buzzServiceProvider,
      Provider<ConnectionHelper> connectionHelperProvider) {
    // Each assert checks only when the JVM has assertions enabled; otherwise a null provider is
    // stored and the failure surfaces later, at the get() call in injectMembers.
    assert fragmentMembersInjector != null;
    this.fragmentMembersInjector = fragmentMembersInjector;
    assert preferenceServiceProvider != null;
    this.preferenceServiceProvider = preferenceServiceProvider;
    assert buzzServiceProvider != null;
    this.buzzServiceProvider = buzzServiceProvider;
    assert connectionHelperProvider != null;
    this.connectionHelperProvider = connectionHelperProvider;
  }

  @Override
  public void injectMembers(SuotaFragment instance) {
    // A null target is rejected before the supertype injector or any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentMembersInjector.injectMembers(instance);
    // The assignments reach SuotaFragment's fields directly, which works because those fields are
    // not private and this class shares their package.
    instance.preferenceService = preferenceServiceProvider.get();
    instance.buzzService = buzzServiceProvider.get();
    instance.connectionHelper = connectionHelperProvider.get();
  }

  public static MembersInjector<SuotaFragment> create(
      MembersInjector<Fragment> fragmentMembersInjector,
      Provider<PreferenceService> preferenceServiceProvider,
      Provider<BuzzService> buzzServiceProvider,
      Provider<ConnectionHelper> connectionHelperProvider) {
        return new SuotaFragmentMembersInjector(
            fragmentMembersInjector,
            preferenceServiceProvider,
            buzzServiceProvider,
            connectionHelperProvider);
  }
}

/*
 * Dagger members injector for BuzzServiceReceiver. injectMembers first runs the supertype's
 * injector, then fills heartRateManager from the provider; create is the static factory for
 * building one from the two dependencies.
 */
package com.telnetro.trivoly.connectivity;

import android.content.BroadcastReceiver;

import com.telnetro.trivoly.heartrate.HeartRateManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BuzzServiceReceiverMembersInjector implements MembersInjector<BuzzServiceReceiver> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<HeartRateManager> heartRateProvider;

  public BuzzServiceReceiverMembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<HeartRateManager> heartRateProvider) {
    // assert checks run only when assertions are enabled, so a null could otherwise be stored and
    // fail later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert heartRateProvider != null;
    this.heartRateProvider = heartRateProvider;
  }

  public static MembersInjector<BuzzServiceReceiver> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<HeartRateManager> heartRateProvider) {
    return new BuzzServiceReceiverMembersInjector(supertypeInjector, heartRateProvider);
  }

  @Override
  public void injectMembers(BuzzServiceReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each injection asks the provider again, so whether receivers share one manager depends on
    // the provider's scope.
    instance.heartRateManager = heartRateProvider.get();
  }
}

/*
 * Injects a PhoneCallReceiver: the BroadcastReceiver injector runs first, then connectionHelper
 * and buzzService are taken from their providers.
 */
package com.telnetro.trivoly;

import android.content.BroadcastReceiver;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PhoneCallReceiverInjector implements MembersInjector<PhoneCallReceiver> {
  private final MembersInjector<BroadcastReceiver> base;
  private final Provider<ConnectionHelper> connectionManager;
  private final Provider<BuzzService> bleWriter;

  public PhoneCallReceiverInjector(
      MembersInjector<BroadcastReceiver> base,
      Provider<ConnectionHelper> connectionManager,
      Provider<BuzzService> bleWriter) {
    // These assert checks run only with VM assertions enabled; without them a null provider is
    // stored as is.
    assert base != null;
    this.base = base;
    assert connectionManager != null;
    this.connectionManager = connectionManager;
    assert bleWriter != null;
    this.bleWriter = bleWriter;
  }

  public static MembersInjector<PhoneCallReceiver> create(
      MembersInjector<BroadcastReceiver> base,
      Provider<ConnectionHelper> connectionManager,
      Provider<BuzzService> bleWriter) {
    return new PhoneCallReceiverInjector(base, connectionManager, bleWriter);
  }

  @Override
  public void injectMembers(PhoneCallReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base injection comes first, then one get() per field on every call; the injector caches
    // nothing.
    base.injectMembers(instance);
    instance.connectionHelper = connectionManager.get();
    instance.buzzService = bleWriter.get();
  }
}

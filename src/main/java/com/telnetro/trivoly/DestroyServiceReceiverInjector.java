/*
 * Injects a DestroyServiceReceiver: the BroadcastReceiver-level injector runs first, then
 * connectionHelper is set from its provider. A new get() is made for every instance injected.
 */
package com.telnetro.trivoly;

import android.content.BroadcastReceiver;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class DestroyServiceReceiverInjector implements MembersInjector<DestroyServiceReceiver> {
  private final MembersInjector<BroadcastReceiver> base;
  private final Provider<ConnectionHelper> connectionManager;

  public DestroyServiceReceiverInjector(
      MembersInjector<BroadcastReceiver> base,
      Provider<ConnectionHelper> connectionManager) {
    // Assertions are checked only when enabled in the VM, so a null argument may pass through
    // here.
    assert base != null;
    this.base = base;
    assert connectionManager != null;
    this.connectionManager = connectionManager;
  }

  public static MembersInjector<DestroyServiceReceiver> create(
      MembersInjector<BroadcastReceiver> base,
      Provider<ConnectionHelper> connectionManager) {
    return new DestroyServiceReceiverInjector(base, connectionManager);
  }

  @Override
  public void injectMembers(DestroyServiceReceiver instance) {
    // Rejects null before touching the base injector, so no instance is left partly injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    base.injectMembers(instance);
    instance.connectionHelper = connectionManager.get();
  }
}

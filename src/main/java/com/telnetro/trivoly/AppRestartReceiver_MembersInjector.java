/*
 * Fills an AppRestartReceiver's injected fields. injectMembers first runs the injector for the
 * BroadcastReceiver supertype, then sets connectionHelper and deviceStore from their providers.
 * The three collaborators are fixed at construction, through either the constructor or the static
 * create factory. Each injectMembers call asks the providers again.
 */
package com.telnetro.trivoly;

import android.content.BroadcastReceiver;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.devices.PreferenceService;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppRestartReceiver_MembersInjector implements MembersInjector<AppRestartReceiver> {
  private final MembersInjector<BroadcastReceiver> broadcastReceiverInjector;
  private final Provider<ConnectionHelper> connectionHelperProvider;
  private final Provider<PreferenceService> sessionManagerProvider;

  public AppRestartReceiver_MembersInjector(
      MembersInjector<BroadcastReceiver> broadcastReceiverInjector,
      Provider<ConnectionHelper> connectionHelperProvider,
      Provider<PreferenceService> sessionManagerProvider) {
    // These asserts only run when the JVM has assertions enabled. Otherwise a null argument is
    // stored and only fails later, inside injectMembers.
    assert broadcastReceiverInjector != null;
    this.broadcastReceiverInjector = broadcastReceiverInjector;
    assert connectionHelperProvider != null;
    this.connectionHelperProvider = connectionHelperProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<AppRestartReceiver> create(
      MembersInjector<BroadcastReceiver> broadcastReceiverInjector,
      Provider<ConnectionHelper> connectionHelperProvider,
      Provider<PreferenceService> sessionManagerProvider) {
    return new AppRestartReceiver_MembersInjector(
        broadcastReceiverInjector, connectionHelperProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(AppRestartReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first, so the receiver's inherited fields are set before its
    // own.
    broadcastReceiverInjector.injectMembers(instance);
    instance.connectionHelper = connectionHelperProvider.get();
    // The provider field named sessionManagerProvider supplies the PreferenceService that is
    // stored in deviceStore.
    instance.deviceStore = sessionManagerProvider.get();
  }
}

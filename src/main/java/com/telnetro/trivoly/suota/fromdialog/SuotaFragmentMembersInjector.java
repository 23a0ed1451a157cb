package com.telnetro.trivoly.suota.fromdialog;

import android.support.v4.app.Fragment;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SuotaFragmentMembersInjector implements
    MembersInjector<SuotaFragment> {
  private final MembersInjector<Fragment> fragmentMembersInjector;
  private final Provider<PreferenceService> bluetoothServiceProvider;
  private final Provider<BuzzService> deviceRegistryProvider;
  private final Provider<ConnectionHelper> connectionServiceProvider;

  public SuotaFragmentMembersInjector(
      MembersInjector<Fragment> fragmentMembersInjector,
      Provider<PreferenceService> bluetoothServiceProvider,
      Provider<BuzzService> deviceRegistryProvider,
      Provider<ConnectionHelper> connectionServiceProvider) {
    assert fragmentMembersInjector != null;
    this.fragmentMembersInjector = fragmentMembersInjector;
    assert bluetoothServiceProvider != null;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
    assert deviceRegistryProvider != null;
    this.deviceRegistryProvider = deviceRegistryProvider;
    assert connectionServiceProvider != null;
    this.connectionServiceProvider = connectionServiceProvider;
  }

  @Override
  public void injectMembers(SuotaFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentMembersInjector.injectMembers(instance);
    instance.bluetoothService = bluetoothServiceProvider.get();
    instance.deviceRegistry = deviceRegistryProvider.get();
    instance.connectionService = connectionServiceProvider.get();
  }

  public static MembersInjector<SuotaFragment> create(
      MembersInjector<Fragment> fragmentMembersInjector,
      Provider<PreferenceService> bluetoothServiceProvider,
      Provider<BuzzService> deviceRegistryProvider,
      Provider<ConnectionHelper> connectionServiceProvider) {
        return new SuotaFragmentMembersInjector(
            fragmentMembersInjector,
            bluetoothServiceProvider,
            deviceRegistryProvider,
            connectionServiceProvider);
  }
}

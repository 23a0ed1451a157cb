/*
 * Injects the one field a SuotaBackgroundService needs. injectMembers first runs the injector for
 * the Service supertype, then sets preferenceService from its provider, calling get() once per
 * injection.
 */
package com.telnetro.trivoly.suota.fromdialog;

import android.app.Service;

import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SuotaBackgroundServiceMembersInjector implements
    MembersInjector<SuotaBackgroundService> {
  private final MembersInjector<Service> serviceMembersInjector;
  /**
   * Despite its name, supplies the PreferenceService that is assigned to preferenceService.
   */
  private final Provider<PreferenceService> bluetoothServiceProvider;

  public SuotaBackgroundServiceMembersInjector(
      MembersInjector<Service> serviceMembersInjector,
      Provider<PreferenceService> bluetoothServiceProvider) {
    // These asserts only check when the JVM runs with assertions enabled; otherwise a null
    // argument is stored as is.
    assert serviceMembersInjector != null;
    this.serviceMembersInjector = serviceMembersInjector;
    assert bluetoothServiceProvider != null;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  @Override
  public void injectMembers(SuotaBackgroundService instance) {
    // A null target is rejected before either injector or provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    serviceMembersInjector.injectMembers(instance);
    instance.preferenceService = bluetoothServiceProvider.get();
  }

  public static MembersInjector<SuotaBackgroundService> create(
      MembersInjector<Service> serviceMembersInjector,
      Provider<PreferenceService> bluetoothServiceProvider) {
        return new SuotaBackgroundServiceMembersInjector(
            serviceMembersInjector, bluetoothServiceProvider);
  }
}

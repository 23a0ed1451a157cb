/*
 * Fills the injectable fields of a BaseActivity through Dagger's MembersInjector contract. The
 * AppCompatActivity-level injector runs first, then five fields are set from their providers with
 * one get() call each per injection. The providers are held for the injector's lifetime, so every
 * injected activity asks them again instead of receiving values cached here.
 */
package com.telnetro.trivoly;

import android.support.v7.app.AppCompatActivity;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BleGattManager;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.settings.AuthApi;
import com.telnetro.trivoly.devices.PreferenceService;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ServiceInjector implements MembersInjector<BaseActivity> {
  private final MembersInjector<AppCompatActivity> activity;
  private final Provider<ConnectionHelper> connectionManager;
  private final Provider<AuthApi> authApiProvider;
  private final Provider<PreferenceService> deviceStore;
  private final Provider<BuzzService> bleWriter;
  private final Provider<BleGattManager> gattManager;

  public ServiceInjector(
      MembersInjector<AppCompatActivity> activity,
      Provider<ConnectionHelper> connectionManager,
      Provider<AuthApi> authApiProvider,
      Provider<PreferenceService> deviceStore,
      Provider<BuzzService> bleWriter,
      Provider<BleGattManager> gattManager) {
    // These assert statements run only when the VM has assertions enabled; otherwise a null
    // provider is stored as is and throws a NullPointerException later at get().
    assert activity != null;
    this.activity = activity;
    assert connectionManager != null;
    this.connectionManager = connectionManager;
    assert authApiProvider != null;
    this.authApiProvider = authApiProvider;
    assert deviceStore != null;
    this.deviceStore = deviceStore;
    assert bleWriter != null;
    this.bleWriter = bleWriter;
    assert gattManager != null;
    this.gattManager = gattManager;
  }

  /**
   * Static factory that forwards to the constructor, keeping the same argument order.
   */
  public static MembersInjector<BaseActivity> create(
      MembersInjector<AppCompatActivity> activity,
      Provider<ConnectionHelper> connectionManager,
      Provider<AuthApi> authApiProvider,
      Provider<PreferenceService> deviceStore,
      Provider<BuzzService> bleWriter,
      Provider<BleGattManager> gattManager) {
    return new ServiceInjector(activity, connectionManager, authApiProvider, deviceStore, bleWriter, gattManager);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs first, so its fields are set before any of the five below, and
    // each provider is then read exactly once.
    activity.injectMembers(instance);
    instance.connectionHelper = connectionManager.get();
    instance.authApi = authApiProvider.get();
    instance.preferenceService = deviceStore.get();
    instance.buzzService = bleWriter.get();
    instance.bleGattManager = gattManager.get();
  }
}

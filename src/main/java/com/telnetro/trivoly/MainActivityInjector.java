/*
 * Injects a MainActivity in two stages: the BaseActivity injector fills the inherited activity
 * fields, then three MainActivity fields come from their providers. Each injection calls get()
 * once per field, so the providers' own scope decides whether instances are shared.
 */
package com.telnetro.trivoly;

import com.telnetro.trivoly.device.BatteryService;
import com.telnetro.trivoly.heartrate.HeartRateManager;
import com.telnetro.trivoly.log.EventLog;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivityInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<BaseActivity> base;
  private final Provider<HeartRateManager> heartRateManager;
  private final Provider<BatteryService> batteryServiceProvider;
  private final Provider<EventLog> logWriter;

  public MainActivityInjector(
      MembersInjector<BaseActivity> base,
      Provider<HeartRateManager> heartRateManager,
      Provider<BatteryService> batteryServiceProvider,
      Provider<EventLog> logWriter) {
    // The null checks here are assert statements, active only when the VM enables assertions.
    assert base != null;
    this.base = base;
    assert heartRateManager != null;
    this.heartRateManager = heartRateManager;
    assert batteryServiceProvider != null;
    this.batteryServiceProvider = batteryServiceProvider;
    assert logWriter != null;
    this.logWriter = logWriter;
  }

  public static MembersInjector<MainActivity> create(
      MembersInjector<BaseActivity> base,
      Provider<HeartRateManager> heartRateManager,
      Provider<BatteryService> batteryServiceProvider,
      Provider<EventLog> logWriter) {
    return new MainActivityInjector(base, heartRateManager, batteryServiceProvider, logWriter);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null instance throws NullPointerException before either stage runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs before the three assignments below, so the BaseActivity fields are already set when
    // these are.
    base.injectMembers(instance);
    instance.heartRateMonitor = heartRateManager.get();
    instance.batteryMonitor = batteryServiceProvider.get();
    instance.debugLog = logWriter.get();
  }
}

/*
 * A Dagger members injector that fills LogsActivity's package-private realm, realmConfig and
 * settings fields from providers. The providers are taken once through create or the constructor.
 * injectMembers first lets the AppCompatActivity injector handle superclass members, then draws a
 * value from each provider on every call. The assert checks in the constructor run only when
 * assertions are enabled; otherwise a null provider first fails inside injectMembers.
 */
package com.telnetro.trivoly.log;

import android.support.v7.app.AppCompatActivity;

import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import javax.inject.Provider;

public final class LogsActivity_MembersInjector implements MembersInjector<LogsActivity> {
  private final MembersInjector<AppCompatActivity> activityInjector;
  private final Provider<Realm> realmProvider;
  private final Provider<RealmConfiguration> realmConfigProvider;
  private final Provider<PreferenceService> settingsProvider;

  public LogsActivity_MembersInjector(
      MembersInjector<AppCompatActivity> activityInjector,
      Provider<Realm> realmProvider,
      Provider<RealmConfiguration> realmConfigProvider,
      Provider<PreferenceService> settingsProvider) {
    assert activityInjector != null;
    this.activityInjector = activityInjector;
    assert realmProvider != null;
    this.realmProvider = realmProvider;
    assert realmConfigProvider != null;
    this.realmConfigProvider = realmConfigProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<LogsActivity> create(
      MembersInjector<AppCompatActivity> activityInjector,
      Provider<Realm> realmProvider,
      Provider<RealmConfiguration> realmConfigProvider,
      Provider<PreferenceService> settingsProvider) {
    return new LogsActivity_MembersInjector(
        activityInjector, realmProvider, realmConfigProvider, settingsProvider);
  }

  @Override
  public void injectMembers(LogsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    activityInjector.injectMembers(instance);
    // get() is called on every injection, so whether activities share one instance depends on the
    // provider's scope.
    instance.realm = realmProvider.get();
    instance.realmConfig = realmConfigProvider.get();
    instance.settings = settingsProvider.get();
  }
}

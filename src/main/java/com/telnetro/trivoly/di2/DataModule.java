/*
 * Builds the stored-state objects the graph hands out: the preference service, the buzz service,
 * the GATT manager, the battery service, and the Realm setup behind the event log. The factories
 * in this package call these methods without caching, so each call returns a new object.
 */
package com.telnetro.trivoly.di2;

import android.content.Context;

import com.telnetro.trivoly.device.BatteryService;
import com.telnetro.trivoly.device.BleGattManager;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.log.EventLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Provides the stored state: preferences, the device services and the event log database.
 */
public class DataModule {
    PreferenceService providePreferenceService(Context context) {
        return new PreferenceService(context);
    }

    BuzzService provideBuzzService() {
        return new BuzzService();
    }

    BleGattManager provideBleGattManager() {
        return new BleGattManager();
    }

    BatteryService provideBatteryService() {
        return new BatteryService();
    }

    RealmConfiguration provideRealmConfiguration(Context context) {
        // Realm.init has to run before a RealmConfiguration.Builder is created. Calling it here
        // means any Realm or EventLog built from this configuration finds the library already set
        // up.
        Realm.init(context);
        return new RealmConfiguration.Builder().name("trivoly.realm").build();
    }

    Realm provideRealm(RealmConfiguration configuration) {
        return Realm.getInstance(configuration);
    }

    EventLog provideEventLog(RealmConfiguration configuration, PreferenceService preferences, Context context) {
        return new EventLog(configuration, preferences, context);
    }
}

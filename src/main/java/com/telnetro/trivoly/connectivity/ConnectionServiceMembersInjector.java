/*
 * Dagger members injector that fills ConnectionService's dependency fields from providers. The
 * constructor, or the static create factory that only delegates to it, stores the supertype
 * injector and five providers. injectMembers then runs the Service supertype injection first and
 * assigns one value from each provider. The field names on ConnectionService differ from the
 * provider types: EventLog goes to actionLogger, BleGattManager to deviceInfoService, BuzzService
 * to customService and PreferenceService to deviceAddressStore.
 */
package com.telnetro.trivoly.connectivity;

import android.app.Service;

import com.telnetro.trivoly.device.BatteryService;
import com.telnetro.trivoly.device.BleGattManager;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;
import com.telnetro.trivoly.devices.PreferenceService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector.
 */
public final class ConnectionServiceMembersInjector implements MembersInjector<ConnectionService> {
    private final MembersInjector<Service> supertypeInjector;
    private final Provider<EventLog> eventLogProvider;
    private final Provider<BleGattManager> bleGattManagerProvider;
    private final Provider<BuzzService> buzzServiceProvider;
    private final Provider<BatteryService> batteryServiceProvider;
    private final Provider<PreferenceService> preferenceServiceProvider;

    public ConnectionServiceMembersInjector(
            MembersInjector<Service> supertypeInjector,
            Provider<EventLog> actionLoggerProvider,
            Provider<BleGattManager> bleGattManagerProvider,
            Provider<BuzzService> customServiceProvider,
            Provider<BatteryService> batteryServiceProvider,
            Provider<PreferenceService> deviceAddressStoreProvider) {
        // These checks only run when Java assertions are enabled; without them a null argument is
        // stored as given.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert actionLoggerProvider != null;
        this.eventLogProvider = actionLoggerProvider;
        assert bleGattManagerProvider != null;
        this.bleGattManagerProvider = bleGattManagerProvider;
        assert customServiceProvider != null;
        this.buzzServiceProvider = customServiceProvider;
        assert batteryServiceProvider != null;
        this.batteryServiceProvider = batteryServiceProvider;
        assert deviceAddressStoreProvider != null;
        this.preferenceServiceProvider = deviceAddressStoreProvider;
    }

    public static MembersInjector<ConnectionService> create(
            MembersInjector<Service> supertypeInjector,
            Provider<EventLog> actionLoggerProvider,
            Provider<BleGattManager> bleGattManagerProvider,
            Provider<BuzzService> customServiceProvider,
            Provider<BatteryService> batteryServiceProvider,
            Provider<PreferenceService> deviceAddressStoreProvider) {
        return new ConnectionServiceMembersInjector(
                supertypeInjector,
                actionLoggerProvider,
                bleGattManagerProvider,
                customServiceProvider,
                batteryServiceProvider,
                deviceAddressStoreProvider);
    }

    @Override
    public void injectMembers(ConnectionService instance) {
        // A null target throws NullPointerException before any provider is consulted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype injector runs first, so Service-level members are set before this class's
        // own fields.
        supertypeInjector.injectMembers(instance);
        // Each injection calls get() on every provider; whether that gives a shared or a fresh
        // instance depends on the provider's binding.
        instance.actionLogger = eventLogProvider.get();
        instance.deviceInfoService = bleGattManagerProvider.get();
        instance.customService = buzzServiceProvider.get();
        instance.batteryService = batteryServiceProvider.get();
        instance.deviceAddressStore = preferenceServiceProvider.get();
    }
}

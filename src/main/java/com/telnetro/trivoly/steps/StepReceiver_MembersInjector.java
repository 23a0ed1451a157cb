/*
 * Sets StepReceiver's injected fields for the Dagger component. The BroadcastReceiver members
 * injector runs first. Then each field gets the value from its provider's get(), which is called
 * again on every injection, so whether each receiver shares an instance depends on the provider's
 * scope. The static create method only forwards to the constructor.
 */
package com.telnetro.trivoly.steps;

import android.content.BroadcastReceiver;

import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.log.EventLog;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StepReceiver_MembersInjector implements MembersInjector<StepReceiver> {

	private final MembersInjector<BroadcastReceiver> broadcastReceiverInjector;

	private final Provider<ConnectionHelper> connectivityProvider;

	private final Provider<EventLog> logProvider;

	private final Provider<BuzzService> stepCounterProvider;

	private final Provider<PreferenceService> deviceSettingsProvider;

	public StepReceiver_MembersInjector(MembersInjector<BroadcastReceiver> broadcastReceiverInjector,
										Provider<ConnectionHelper> connectivityProvider, Provider<EventLog> logProvider,
										Provider<BuzzService> stepCounterProvider, Provider<PreferenceService> deviceSettingsProvider) {
		// These checks run only when Java assertions are enabled; otherwise a null provider is
		// stored and fails later, at injection time.
		assert broadcastReceiverInjector != null;
		this.broadcastReceiverInjector = broadcastReceiverInjector;
		assert connectivityProvider != null;
		this.connectivityProvider = connectivityProvider;
		assert logProvider != null;
		this.logProvider = logProvider;
		assert stepCounterProvider != null;
		this.stepCounterProvider = stepCounterProvider;
		assert deviceSettingsProvider != null;
		this.deviceSettingsProvider = deviceSettingsProvider;
	}

	@Override
	public void injectMembers(StepReceiver instance) {
		// A null target fails at once with an explicit message, before any provider is asked for a
		// value.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Superclass members are injected before this class's own fields.
		broadcastReceiverInjector.injectMembers(instance);
		instance.connectivity = connectivityProvider.get();
		instance.log = logProvider.get();
		instance.stepCounter = stepCounterProvider.get();
		instance.deviceSettings = deviceSettingsProvider.get();
	}

	public static MembersInjector<StepReceiver> create(MembersInjector<BroadcastReceiver> broadcastReceiverInjector,
													   Provider<ConnectionHelper> connectivityProvider, Provider<EventLog> logProvider,
													   Provider<BuzzService> stepCounterProvider, Provider<PreferenceService> deviceSettingsProvider) {
		return new StepReceiver_MembersInjector(broadcastReceiverInjector, connectivityProvider, logProvider,
				stepCounterProvider, deviceSettingsProvider);
	}
}

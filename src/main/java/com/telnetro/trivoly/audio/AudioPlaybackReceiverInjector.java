/*
 * Fills the receiver's injected fields. After a null check on the instance, it first runs the
 * injector for the BroadcastReceiver supertype and then assigns logger from its provider, calling
 * get() again on each injection.
 */
package com.telnetro.trivoly.audio;

import android.content.BroadcastReceiver;

import com.telnetro.trivoly.log.EventLog;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class AudioPlaybackReceiverInjector implements MembersInjector<AudioPlaybackReceiver> {
    private final MembersInjector<BroadcastReceiver> superInjector;
    private final Provider<EventLog> loggerProvider;

    public AudioPlaybackReceiverInjector(MembersInjector<BroadcastReceiver> superInjector, Provider<EventLog> loggerProvider) {
        // These asserts run only when Java assertions are enabled; otherwise null arguments are
        // stored without a check.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(AudioPlaybackReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        superInjector.injectMembers(instance);
        instance.logger = loggerProvider.get();
    }

    public static MembersInjector<AudioPlaybackReceiver> create(MembersInjector<BroadcastReceiver> superInjector, Provider<EventLog> loggerProvider) {
        return new AudioPlaybackReceiverInjector(superInjector, loggerProvider);
    }
}

/*
 * Stand-in for the part of the phone's system that Robolectric leaves out: it creates the app's
 * ConnectionService and hands its binder to every bindService call, as Android does for a bound
 * service.
 */
package com.telnetro.trivoly.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.telnetro.trivoly.connectivity.ConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Phone {
    private Phone() {
    }

    /** Creates ConnectionService and makes it bindable; returns the running service. */
    public static ConnectionService startConnectionService() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionService service = Robolectric.setupService(ConnectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
                service.onBind(new Intent(app, ConnectionService.class)));
        return service;
    }
}

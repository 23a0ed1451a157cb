package com.telnetro.trivoly.camera;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

/**
 * Fills the injected fields of CameraActivity after the BaseActivity fields.
 */
public final class CameraActivityMembersInjector implements a.a_2<CameraActivity> {
    private final a.a_2<BaseActivity> baseMembersInjector;
    private final b.a.a_2<EventLog> eventLogProvider;
    private final b.a.a_2<BuzzService> buzzServiceProvider;

    public CameraActivityMembersInjector(a.a_2<BaseActivity> baseMembersInjector, b.a.a_2<EventLog> eventLogProvider,
            b.a.a_2<BuzzService> buzzServiceProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider fails
        // later, at injection time.
        assert baseMembersInjector != null;
        this.baseMembersInjector = baseMembersInjector;
        assert eventLogProvider != null;
        this.eventLogProvider = eventLogProvider;
        assert buzzServiceProvider != null;
        this.buzzServiceProvider = buzzServiceProvider;
    }

    public static a.a_2<CameraActivity> create(a.a_2<BaseActivity> baseMembersInjector,
            b.a.a_2<EventLog> eventLogProvider, b.a.a_2<BuzzService> buzzServiceProvider) {
        return new CameraActivityMembersInjector(baseMembersInjector, eventLogProvider, buzzServiceProvider);
    }

    @Override
    public void a(CameraActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The base fields come first, so a subclass value can overwrite a base one.
        this.baseMembersInjector.a(instance);
        instance.analytics = this.eventLogProvider.b();
        instance.sessionManager2 = this.buzzServiceProvider.b();
    }
}

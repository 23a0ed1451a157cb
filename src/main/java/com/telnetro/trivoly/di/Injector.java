/*
 * Lists the component types the dependency graph can fill in, with one inject overload each.
 * AppComponentImpl implements it, and callers get an instance through
 * AppComponentImpl.builder().build(). Each call takes an object that already exists, sets its
 * injected fields and returns nothing. Java picks the overload from the argument's declared type
 * at compile time, so an object must be passed as its own type to get its own fields rather than
 * only those for BaseActivity.
 */
package com.telnetro.trivoly.di;

import com.telnetro.trivoly.AppRestartReceiver;
import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.DestroyServiceReceiver;
import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.PhoneCallReceiver;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.audio.AudioPlaybackReceiver;
import com.telnetro.trivoly.camera.CameraActivity;
import com.telnetro.trivoly.connectivity.BuzzServiceReceiver;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.heartrate.HeartRateActivity;
import com.telnetro.trivoly.heartrate.HeartRateReceiver;
import com.telnetro.trivoly.log.LogsActivity;
import com.telnetro.trivoly.notification.NotificationService;
import com.telnetro.trivoly.scan.ScanActivity;
import com.telnetro.trivoly.setup.ConnectFragment;
import com.telnetro.trivoly.setup.LoginFragment;
import com.telnetro.trivoly.setup.RegisterFragment;
import com.telnetro.trivoly.setup.SetupActivity;
import com.telnetro.trivoly.steps.StepReceiver;
import com.telnetro.trivoly.suota.fromdialog.SuotaBackgroundService;
import com.telnetro.trivoly.suota.fromdialog.SuotaFragment;

public interface Injector {
    /**
     * The implementation leaves the application untouched, so calling this has no effect.
     */
    void inject(TrivolyApplication app);
    void inject(BaseActivity activity);
    void inject(MainActivity mainActivity);

    void inject(ScanActivity scanActivity);
    void inject(HeartRateActivity heartRateActivity);
    void inject(SetupActivity setupActivity);
    void inject(LogsActivity logsActivity);
    void inject(CameraActivity cameraActivity);

    void inject(ConnectFragment connectFragment);
    void inject(RegisterFragment registerFragment);
    void inject(LoginFragment loginFragment);

    /**
     * Both services are filled without any BaseActivity providers, since their injectors start
     * from noOp.
     */
    void inject(ConnectionService connectionService);
    void inject(NotificationService notificationService);


    void inject(HeartRateReceiver heartRateReceiver);
    void inject(AudioPlaybackReceiver audioPlaybackReceiver);
    void inject(StepReceiver stepReceiver);
    void inject(BuzzServiceReceiver buzzServiceReceiver);
    void inject(AppRestartReceiver appRestartReceiver);
    void inject(DestroyServiceReceiver destroyServiceReceiver);
    void inject(PhoneCallReceiver phoneCallReceiver);

    /**
     * Both SUOTA types get the shared PreferenceService. Only the fragment also receives the
     * connection and buzz providers.
     */
    void inject(SuotaFragment suotaFragment);
    void inject(SuotaBackgroundService suotaBackgroundService);

}

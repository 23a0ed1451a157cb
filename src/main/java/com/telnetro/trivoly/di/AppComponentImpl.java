/*
 * Implements Injector by wiring a fixed graph of providers and member injectors from the builder's
 * modules, once, in the constructor. Each inject overload then forwards to its stored injector.
 * Shared objects such as the OkHttpClient, Retrofit, PreferenceService, HeartRateManager and
 * EventLog sit behind DoubleCheck.provider, so each is created on first use and the same instance
 * goes to every injector that takes it. MainActivity, HeartRateActivity, CameraActivity and
 * ScanActivity chain onto baseActivityInjector, and every other injector starts from
 * MembersInjectors.noOp(). Instances come from builder().build(), and every field is assigned
 * before the constructor returns.
 */
package com.telnetro.trivoly.di;

import android.content.Context;

import com.telnetro.trivoly.AppRestartReceiver;
import com.telnetro.trivoly.AppRestartReceiver_MembersInjector;
import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.DestroyServiceReceiver;
import com.telnetro.trivoly.DestroyServiceReceiverInjector;
import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.MainActivityInjector;
import com.telnetro.trivoly.PhoneCallReceiver;
import com.telnetro.trivoly.PhoneCallReceiverInjector;
import com.telnetro.trivoly.ServiceInjector;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.audio.AudioPlaybackReceiver;
import com.telnetro.trivoly.audio.AudioPlaybackReceiverInjector;
import com.telnetro.trivoly.camera.CameraActivity;
import com.telnetro.trivoly.camera.CameraActivityMembersInjector;
import com.telnetro.trivoly.connectivity.BuzzServiceReceiver;
import com.telnetro.trivoly.connectivity.BuzzServiceReceiverMembersInjector;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.connectivity.ConnectionServiceMembersInjector;
import com.telnetro.trivoly.device.BatteryService;
import com.telnetro.trivoly.device.BleGattManager;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.di2.ApiServiceFactory;
import com.telnetro.trivoly.di2.ConnectivityFactory;
import com.telnetro.trivoly.di2.ContextFactory;
import com.telnetro.trivoly.di2.EventLogFactory;
import com.telnetro.trivoly.di2.GsonFactory;
import com.telnetro.trivoly.di2.HeartRateFactory;
import com.telnetro.trivoly.di2.HttpClientFactory;
import com.telnetro.trivoly.di2.RealmConfigFactory;
import com.telnetro.trivoly.di2.RealmFactory;
import com.telnetro.trivoly.di2.RemindersFactory;
import com.telnetro.trivoly.di2.RetrofitFactory;
import com.telnetro.trivoly.di2.SessionManagerFactory;
import com.telnetro.trivoly.di2.SettingsFactory;
import com.telnetro.trivoly.di2.TimerFactory;
import com.telnetro.trivoly.heartrate.HeartRateActivity;
import com.telnetro.trivoly.heartrate.HeartRateActivity_MembersInjector;
import com.telnetro.trivoly.heartrate.HeartRateManager;
import com.telnetro.trivoly.heartrate.HeartRateReceiver;
import com.telnetro.trivoly.heartrate.HeartRateReceiver_MembersInjector;
import com.telnetro.trivoly.log.EventLog;
import com.telnetro.trivoly.log.LogsActivity;
import com.telnetro.trivoly.log.LogsActivity_MembersInjector;
import com.telnetro.trivoly.notification.NotificationService;
import com.telnetro.trivoly.notification.NotificationServiceMembersInjector;
import com.telnetro.trivoly.scan.ScanActivity;
import com.telnetro.trivoly.setup.ConnectFragment;
import com.telnetro.trivoly.setup.ConnectFragment_MembersInjector;
import com.telnetro.trivoly.setup.LoginFragment;
import com.telnetro.trivoly.setup.LoginFragment_MembersInjector;
import com.telnetro.trivoly.setup.RegisterFragment;
import com.telnetro.trivoly.setup.RegisterFragment_MembersInjector;
import com.telnetro.trivoly.setup.SetupActivity;
import com.telnetro.trivoly.setup.SetupActivity_MembersInjector;
import com.telnetro.trivoly.settings.AuthApi;
import com.telnetro.trivoly.steps.StepReceiver;
import com.telnetro.trivoly.steps.StepReceiver_MembersInjector;
import com.telnetro.trivoly.suota.fromdialog.SuotaBackgroundService;
import com.telnetro.trivoly.suota.fromdialog.SuotaBackgroundServiceMembersInjector;
import com.telnetro.trivoly.suota.fromdialog.SuotaFragment;
import com.telnetro.trivoly.suota.fromdialog.SuotaFragmentMembersInjector;

import com.google.gson.Gson;

import io.realm.Realm;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class AppComponentImpl implements Injector {
    private MembersInjector<ConnectionService> connectionServiceInjector;
    private MembersInjector<NotificationService> notificationServiceInjector;
    private Provider<ConnectionHelper> connectionManagerProvider;
    private Provider<HeartRateManager> heartRateManagerProvider;
    private Provider<EventLog> logManagerProvider;
    private Provider<BatteryService> batteryServiceProvider;
    private Provider<AuthApi> apiServiceProvider;
    private Provider<BuzzService> buzzServiceProvider;
    /**
     * Reaches twelve factories and injectors, more than any other provider here, so one cached
     * PreferenceService backs all of them.
     */
    private Provider<PreferenceService> prefsProvider;
    /**
     * Only the LogsActivity injector takes this provider.
     */
    private Provider<Realm> realmProvider;
    private MembersInjector<ScanActivity> scanActivityInjector;
    private MembersInjector<BaseActivity> baseActivityInjector;
    private MembersInjector<CameraActivity> cameraActivityInjector;
    private MembersInjector<HeartRateActivity> heartRateActivityInjector;
    private MembersInjector<HeartRateReceiver> heartRateReceiverInjector;
    private MembersInjector<AudioPlaybackReceiver> audioPlaybackReceiverInjector;
    private MembersInjector<BuzzServiceReceiver> buzzServiceReceiverInjector;
    private MembersInjector<StepReceiver> stepReceiverInjector;      
    private MembersInjector<AppRestartReceiver> appRestartReceiverInjector;
    private MembersInjector<DestroyServiceReceiver> destroyServiceReceiverInjector;
    private MembersInjector<PhoneCallReceiver> phoneCallReceiverInjector;
    private MembersInjector<LogsActivity> logsActivityInjector;
    private MembersInjector<ConnectFragment> connectFragmentInjector;
    private MembersInjector<RegisterFragment> registerFragmentInjector;
    private MembersInjector<LoginFragment> loginFragmentInjector;
    private MembersInjector<MainActivity> mainActivityInjector;
    private MembersInjector<SetupActivity> setupActivityInjector;

    private MembersInjector<SuotaFragment> suotaFragmentInjector;
    private MembersInjector<SuotaBackgroundService> suotaBackgroundServiceInjector;

    /**
     * Holds a RealmConfiguration, not a Realm, and feeds the EventLog provider, realmProvider and
     * the LogsActivity injector.
     */
    private Provider<io.realm.RealmConfiguration> databaseProvider;
    private Provider<BleGattManager> bleGattManagerProvider;
    private Provider<Gson> gsonProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<OkHttpClient> clientProvider;
    private Provider<Context> contextProvider;

    /**
     * build() hands over a builder whose four module fields are non-null, because it fills
     * defaults and rejects a missing app module.
     */
    AppComponentImpl(AppComponentBuilder builder) {
        // Java asserts run only when enabled. Otherwise a null builder shows up as a
        // NullPointerException at the first builder field read in initialize.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Returns an empty builder, and appModule must be set on it before build().
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    // Creates all providers and member injectors in dependency order.
    @SuppressWarnings("unchecked")
    private void initialize(final AppComponentBuilder builder) {
        // Assigned first because five factories below take it. Each factory receives whatever
        // provider object is in the field at call time, so a provider must be assigned above its
        // first use as an argument. Moving a line above its dependencies would pass null into that
        // factory.
        this.contextProvider = ContextFactory.create(builder.appModule);
        // Providers wrapped in DoubleCheck.provider are set up the same way as the other shared objects such
        // as Gson and Retrofit. The unwrapped contextProvider is taken straight from the app
        // module.
        this.connectionManagerProvider = DoubleCheck.provider(
                ConnectivityFactory.create(builder.helpersModule, contextProvider));
        // Must precede the HTTP client, because HttpClientFactory takes this provider together
        // with gsonProvider.
        this.prefsProvider = DoubleCheck.provider(SessionManagerFactory.create(builder.persistenceModule, contextProvider));
        // The network chain runs Gson, then OkHttpClient, then Retrofit, then AuthApi, each step
        // taking the cached provider of the one before it. All API calls therefore share one
        // client and one Gson.
        this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.apiModule));
        this.clientProvider = DoubleCheck.provider(HttpClientFactory.create(builder.apiModule, prefsProvider, gsonProvider));
        this.retrofitProvider = DoubleCheck.provider(
                RetrofitFactory.create(builder.apiModule, clientProvider, gsonProvider));
        this.apiServiceProvider = DoubleCheck.provider(ApiServiceFactory.create(builder.apiModule, retrofitProvider));
        // These two come from SettingsFactory and TimerFactory on the data module and take no
        // other provider. They only have to precede their first consumer, baseActivityInjector.
        this.buzzServiceProvider = DoubleCheck.provider(SettingsFactory.create(builder.persistenceModule));
        this.bleGattManagerProvider = DoubleCheck.provider(TimerFactory.create(builder.persistenceModule));

        // Serves inject(BaseActivity) and is also the supertype injector given to the
        // MainActivity, HeartRateActivity and CameraActivity injectors and wrapped for
        // ScanActivity. Changing its providers changes what all five calls set.
        this.baseActivityInjector =
                ServiceInjector.create(MembersInjectors.noOp(), connectionManagerProvider, apiServiceProvider, prefsProvider, buzzServiceProvider, bleGattManagerProvider);

        // Needs the context, PreferenceService, ConnectionHelper and buzzServiceProvider
        // providers, all assigned above. Because it is cached, the HeartRateActivity,
        // HeartRateReceiver, BuzzServiceReceiver and MainActivity injectors share the same
        // HeartRateManager.
        this.heartRateManagerProvider =
                DoubleCheck.provider(
                        HeartRateFactory.create(
                                builder.helpersModule, contextProvider, prefsProvider, connectionManagerProvider, buzzServiceProvider));
        this.heartRateActivityInjector =
                HeartRateActivity_MembersInjector.create(
                        baseActivityInjector, heartRateManagerProvider, prefsProvider);
        this.databaseProvider = DoubleCheck.provider(RealmFactory.create(builder.persistenceModule, contextProvider));
        // Must follow databaseProvider, which it takes. Seven injectors below receive this one
        // cached EventLog.
        this.logManagerProvider =
                DoubleCheck.provider(
                        EventLogFactory.create(
                                builder.persistenceModule, databaseProvider, prefsProvider, contextProvider));
        // Receivers and services pass MembersInjectors.noOp() where activities pass baseActivityInjector. They
        // get no BaseActivity fields.
        this.heartRateReceiverInjector =
                HeartRateReceiver_MembersInjector.create(
                        MembersInjectors.noOp(), heartRateManagerProvider, logManagerProvider);
        this.buzzServiceReceiverInjector =
                BuzzServiceReceiverMembersInjector.create(MembersInjectors.noOp(), heartRateManagerProvider);
        // MainActivity and ConnectionService are the only injectors here that receive it.
        this.batteryServiceProvider = DoubleCheck.provider(RemindersFactory.create(builder.persistenceModule));
        // Gets the BaseActivity providers through baseActivityInjector, plus the heart-rate,
        // battery-service and event-log providers.
        this.mainActivityInjector =
                MainActivityInjector.create(
                        baseActivityInjector, heartRateManagerProvider, batteryServiceProvider, logManagerProvider);
        this.cameraActivityInjector =
                CameraActivityMembersInjector.create(
                        baseActivityInjector, logManagerProvider, buzzServiceProvider);

        // ScanActivity has no injector of its own. delegatingTo forwards to baseActivityInjector,
        // so ScanActivity gets exactly what a BaseActivity gets.
        this.scanActivityInjector = MembersInjectors.delegatingTo(baseActivityInjector);
        this.notificationServiceInjector =
                NotificationServiceMembersInjector.create(
                        MembersInjectors.noOp(),
                        connectionManagerProvider,
                        logManagerProvider,
                        buzzServiceProvider);

        // The step, phone-call and app-restart receivers share the one cached ConnectionHelper
        // with every other injector that takes connectionManagerProvider.
        this.stepReceiverInjector = StepReceiver_MembersInjector.create(MembersInjectors.noOp(), connectionManagerProvider, logManagerProvider, buzzServiceProvider, prefsProvider);
        this.phoneCallReceiverInjector = PhoneCallReceiverInjector.create(MembersInjectors.noOp(), connectionManagerProvider, buzzServiceProvider);
        this.appRestartReceiverInjector = AppRestartReceiver_MembersInjector.create(MembersInjectors.noOp(), connectionManagerProvider, prefsProvider);

        this.connectFragmentInjector = ConnectFragment_MembersInjector.create(MembersInjectors.noOp(), connectionManagerProvider, apiServiceProvider);
        // Built on noOp, and it takes the bleGattManagerProvider, which otherwise reaches only
        // baseActivityInjector. It takes no context or ConnectionHelper provider.
        this.connectionServiceInjector = ConnectionServiceMembersInjector.create(MembersInjectors.noOp(), logManagerProvider, bleGattManagerProvider, buzzServiceProvider, batteryServiceProvider, prefsProvider);
        // Caches one Realm, built from databaseProvider's configuration, for the component's
        // lifetime. It can be assigned this late because only the next line uses it.
        this.realmProvider = DoubleCheck.provider(RealmConfigFactory.create(builder.persistenceModule, databaseProvider));
        // Starts from noOp rather than baseActivityInjector, so injecting a LogsActivity fills
        // only what this injector sets from the Realm, RealmConfiguration and PreferenceService
        // providers.
        this.logsActivityInjector = LogsActivity_MembersInjector.create(MembersInjectors.noOp(), realmProvider, databaseProvider, prefsProvider);
        this.audioPlaybackReceiverInjector = AudioPlaybackReceiverInjector.create(MembersInjectors.noOp(), logManagerProvider);
        // Both setup fragments take only the AuthApi provider, so they share the cached Retrofit
        // and OkHttpClient behind it.
        this.registerFragmentInjector = RegisterFragment_MembersInjector.create(MembersInjectors.noOp(), apiServiceProvider);
        this.loginFragmentInjector = LoginFragment_MembersInjector.create(MembersInjectors.noOp(), apiServiceProvider);
        // Like LogsActivity, SetupActivity starts from noOp and receives only the
        // PreferenceService provider.
        this.setupActivityInjector = SetupActivity_MembersInjector.create(MembersInjectors.noOp(), prefsProvider);

        this.destroyServiceReceiverInjector = DestroyServiceReceiverInjector.create(MembersInjectors.noOp(), connectionManagerProvider);

        // The SUOTA fragment and background service share the cached PreferenceService. Only the
        // fragment also gets the buzz and connection providers.
        this.suotaFragmentInjector = SuotaFragmentMembersInjector.create(MembersInjectors.noOp(), prefsProvider, buzzServiceProvider, connectionManagerProvider);
        this.suotaBackgroundServiceInjector = SuotaBackgroundServiceMembersInjector.create(MembersInjectors.noOp(), prefsProvider);
    }

    /**
     * The noOp injector ignores its argument, so this call sets no fields on the application.
     */
    @Override
    public void inject(TrivolyApplication app) {
        // The application is handed to MembersInjectors.noOp() directly rather than to a stored injector.
        MembersInjectors.<TrivolyApplication>noOp().injectMembers(app);
    }

    /**
     * Overloads are chosen by static type. A MainActivity or other subclass passed through a
     * BaseActivity-typed reference lands here and gets only BaseActivity's fields.
     */
    @Override
    public void inject(BaseActivity activity) {
        baseActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(AudioPlaybackReceiver receiver) {
        audioPlaybackReceiverInjector.injectMembers(receiver);
    }

    @Override
    public void inject(SetupActivity activity) {
        setupActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(SuotaFragment suotaFragment) {
        suotaFragmentInjector.injectMembers(suotaFragment);
    }

    @Override
    public void inject(SuotaBackgroundService suotaBackgroundService) {
        suotaBackgroundServiceInjector.injectMembers(suotaBackgroundService);
    }

    @Override
    public void inject(LoginFragment loginFragment) {
        loginFragmentInjector.injectMembers(loginFragment);
    }

    @Override
    public void inject(RegisterFragment registerFragment) {
        registerFragmentInjector.injectMembers(registerFragment);
    }

    @Override
    public void inject(PhoneCallReceiver phoneCallReceiver) {
        phoneCallReceiverInjector.injectMembers(phoneCallReceiver);
    }

    /**
     * Has the same effect as inject(BaseActivity), reached through the delegating injector.
     */
    @Override
    public void inject(ScanActivity scanActivity) {
        scanActivityInjector.injectMembers(scanActivity);
    }

    @Override
    public void inject(CameraActivity cameraActivity) {
        cameraActivityInjector.injectMembers(cameraActivity);
    }

    @Override
    public void inject(HeartRateActivity heartRateActivity) {
        heartRateActivityInjector.injectMembers(heartRateActivity);
    }

    @Override
    public void inject(HeartRateReceiver heartRateReceiver) {
        heartRateReceiverInjector.injectMembers(heartRateReceiver);
    }

    @Override
    public void inject(BuzzServiceReceiver buzzServiceReceiver) {
        buzzServiceReceiverInjector.injectMembers(buzzServiceReceiver);
    }

    @Override
    public void inject(StepReceiver stepReceiver) {
        stepReceiverInjector.injectMembers(stepReceiver);
    }

    @Override
    public void inject(ConnectionService connectionService) {
        connectionServiceInjector.injectMembers(connectionService);
    }

    @Override
    public void inject(NotificationService notificationService) {
        notificationServiceInjector.injectMembers(notificationService);
    }

    @Override
    public void inject(MainActivity mainActivity) {
        mainActivityInjector.injectMembers(mainActivity);
    }

    @Override
    public void inject(LogsActivity logsActivity) {
        logsActivityInjector.injectMembers(logsActivity);
    }

    @Override
    public void inject(ConnectFragment connectFragment) {
        connectFragmentInjector.injectMembers(connectFragment);
    }

    @Override
    public void inject(DestroyServiceReceiver destroyServiceReceiver) {
        destroyServiceReceiverInjector.injectMembers(destroyServiceReceiver);
    }

    @Override
    public void inject(AppRestartReceiver appRestartReceiver) {
        appRestartReceiverInjector.injectMembers(appRestartReceiver);
    }
}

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
import com.telnetro.trivoly.log.LogsActivityMembersInjector;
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

import c.ai;

import retrofit2.Retrofit;

/**
 * Holds every provider and member injector of the app graph. The fields are written only during
 * construction, through initialize, and are only read after that.
 */
public final class AppComponentImpl implements Injector {
    private a.a_2<ConnectionService> connectionServiceInjector;
    private a.a_2<NotificationService> notificationServiceInjector;
    private b.a.a_2<ConnectionHelper> connectionManagerProvider;
    private b.a.a_2<HeartRateManager> heartRateManagerProvider;
    private b.a.a_2<EventLog> logManagerProvider;
    private b.a.a_2<BatteryService> settingsProvider;
    private b.a.a_2<AuthApi> apiServiceProvider;
    private b.a.a_2<BuzzService> repositoryProvider;
    private b.a.a_2<PreferenceService> prefsProvider;
    private b.a.a_2<Realm> realmProvider;
    private a.a_2<ScanActivity> scanActivityInjector;
    private a.a_2<BaseActivity> applicationInjector;
    private a.a_2<CameraActivity> cameraActivityInjector;
    private a.a_2<HeartRateActivity> heartRateActivityInjector;
    private a.a_2<HeartRateReceiver> heartRateReceiverInjector;
    private a.a_2<AudioPlaybackReceiver> audioPlaybackReceiverInjector;
    private a.a_2<BuzzServiceReceiver> buzzServiceReceiverInjector;
    private a.a_2<StepReceiver> stepReceiverInjector;      
    private a.a_2<AppRestartReceiver> appRestartReceiverInjector;
    private a.a_2<DestroyServiceReceiver> destroyServiceReceiverInjector;
    private a.a_2<PhoneCallReceiver> phoneCallReceiverInjector;
    private a.a_2<LogsActivity> logsActivityInjector;
    private a.a_2<ConnectFragment> setupFragmentInjector;
    private a.a_2<RegisterFragment> setupInjector;
    private a.a_2<LoginFragment> setupItemInjector;
    private a.a_2<MainActivity> mainActivityInjector;
    private a.a_2<SetupActivity> setupActivityInjector;

    private a.a_2<SuotaFragment> suotaDialogInjector;
    private a.a_2<SuotaBackgroundService> suotaBackgroundServiceInjector;

    private b.a.a_2<io.realm.RealmConfiguration> databaseProvider;
    private b.a.a_2<BleGattManager> dataSourceProvider;
    private b.a.a_2<Gson> gsonProvider;
    private b.a.a_2<Retrofit> retrofitProvider;
    private b.a.a_2<ai> clientProvider;
    private b.a.a_2<Context> contextProvider;

    /**
     * Building goes through AppComponentBuilder.build, which fills in the default modules first,
     * so initialize can read every module field of the builder.
     */
    AppComponentImpl(AppComponentBuilder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    // Creates all providers and member injectors in dependency order.
    @SuppressWarnings("unchecked")
    private void initialize(final AppComponentBuilder builder) {
        // The order matters: each provider is passed into later factories as it is created, so it
        // must be assigned before any line that reads it. Moving a line above its dependencies
        // would hand a null provider to a factory.
        this.contextProvider = ContextFactory.create(builder.appModule);
        // Providers wrapped in a.a.d_2.a are set up the same way as the other shared objects such
        // as Gson and Retrofit. The unwrapped contextProvider is taken straight from the app
        // module.
        this.connectionManagerProvider = a.a.d_2.a(
                ConnectivityFactory.create(builder.helpersModule, contextProvider));
        this.prefsProvider = a.a.d_2.a(SessionManagerFactory.create(builder.persistenceModule, contextProvider));
        this.gsonProvider = a.a.d_2.a(GsonFactory.create(builder.apiModule));
        // The HTTP client needs prefsProvider and gsonProvider, so both are created on the lines
        // above it.
        this.clientProvider = a.a.d_2.a(HttpClientFactory.create(builder.apiModule, prefsProvider, gsonProvider));
        // Retrofit is built from the client and Gson, and the API service is built from Retrofit.
        // These three lines must stay in this order.
        this.retrofitProvider = a.a.d_2.a(
                RetrofitFactory.create(builder.apiModule, clientProvider, gsonProvider));
        this.apiServiceProvider = a.a.d_2.a(ApiServiceFactory.create(builder.apiModule, retrofitProvider));
        this.repositoryProvider = a.a.d_2.a(SettingsFactory.create(builder.persistenceModule));
        this.dataSourceProvider = a.a.d_2.a(TimerFactory.create(builder.persistenceModule));

        // This injector fills the BaseActivity fields. Several activity injectors below take it as
        // their first argument, so it must exist before any of them is built.
        this.applicationInjector =
                ServiceInjector.create(a.a.b_2.a(), connectionManagerProvider, apiServiceProvider, prefsProvider, repositoryProvider, dataSourceProvider);

        // The heart rate manager depends on context, prefs, connection and the BuzzService
        // provider. All four are assigned above it.
        this.heartRateManagerProvider =
                a.a.d_2.a(
                        HeartRateFactory.create(
                                builder.helpersModule, contextProvider, prefsProvider, connectionManagerProvider, repositoryProvider));
        this.heartRateActivityInjector =
                HeartRateActivity_MembersInjector.create(
                        applicationInjector, heartRateManagerProvider, prefsProvider);
        // The Realm configuration is needed by the event log and by realmProvider below, so it
        // comes before both.
        this.databaseProvider = a.a.d_2.a(RealmFactory.create(builder.persistenceModule, contextProvider));
        this.logManagerProvider =
                a.a.d_2.a(
                        EventLogFactory.create(
                                builder.persistenceModule, databaseProvider, prefsProvider, contextProvider));
        // Receivers and services pass a.a.b_2.a() where activities pass applicationInjector. They
        // get no BaseActivity fields.
        this.heartRateReceiverInjector =
                HeartRateReceiver_MembersInjector.create(
                        a.a.b_2.a(), heartRateManagerProvider, logManagerProvider);
        this.buzzServiceReceiverInjector =
                BuzzServiceReceiverMembersInjector.create(a.a.b_2.a(), heartRateManagerProvider);
        // settingsProvider is typed BatteryService even though it comes from RemindersFactory.
        // MainActivity and ConnectionService are the only injectors here that receive it.
        this.settingsProvider = a.a.d_2.a(RemindersFactory.create(builder.persistenceModule));
        this.mainActivityInjector =
                MainActivityInjector.create(
                        applicationInjector, heartRateManagerProvider, settingsProvider, logManagerProvider);
        this.cameraActivityInjector =
                CameraActivityMembersInjector.create(
                        applicationInjector, logManagerProvider, repositoryProvider);

        // ScanActivity has no injector of its own. The base injector is wrapped, so only the
        // BaseActivity fields are filled.
        this.scanActivityInjector = a.a.b_2.a(applicationInjector);
        this.notificationServiceInjector =
                NotificationServiceMembersInjector.create(
                        a.a.b_2.a(),
                        connectionManagerProvider,
                        logManagerProvider,
                        repositoryProvider);

        this.stepReceiverInjector = StepReceiver_MembersInjector.create(a.a.b_2.a(), connectionManagerProvider, logManagerProvider, repositoryProvider, prefsProvider);
        this.phoneCallReceiverInjector = PhoneCallReceiverInjector.create(a.a.b_2.a(), connectionManagerProvider, repositoryProvider);
        this.appRestartReceiverInjector = AppRestartReceiver_MembersInjector.create(a.a.b_2.a(), connectionManagerProvider, prefsProvider);

        this.setupFragmentInjector = ConnectFragment_MembersInjector.create(a.a.b_2.a(), connectionManagerProvider, apiServiceProvider);
        this.connectionServiceInjector = ConnectionServiceMembersInjector.create(a.a.b_2.a(), logManagerProvider, dataSourceProvider, repositoryProvider, settingsProvider, prefsProvider);
        // realmProvider is created from databaseProvider, so it must come after RealmFactory.
        // LogsActivity receives both.
        this.realmProvider = a.a.d_2.a(RealmConfigFactory.create(builder.persistenceModule, databaseProvider));
        this.logsActivityInjector = LogsActivityMembersInjector.create(a.a.b_2.a(), realmProvider, databaseProvider, prefsProvider);
        this.audioPlaybackReceiverInjector = AudioPlaybackReceiverInjector.create(a.a.b_2.a(), logManagerProvider);
        this.setupInjector = RegisterFragment_MembersInjector.create(a.a.b_2.a(), apiServiceProvider);
        this.setupItemInjector = LoginFragment_MembersInjector.create(a.a.b_2.a(), apiServiceProvider);
        this.setupActivityInjector = SetupActivity_MembersInjector.create(a.a.b_2.a(), prefsProvider);

        this.destroyServiceReceiverInjector = DestroyServiceReceiverInjector.create(a.a.b_2.a(), connectionManagerProvider);

        this.suotaDialogInjector = SuotaFragmentMembersInjector.create(a.a.b_2.a(), prefsProvider, repositoryProvider, connectionManagerProvider);
        this.suotaBackgroundServiceInjector = SuotaBackgroundServiceMembersInjector.create(a.a.b_2.a(), prefsProvider);
    }

    @Override
    public void inject(TrivolyApplication app) {
        // The application is handed to a.a.b_2.a() directly rather than to a stored injector.
        a.a.b_2.a().a(app);
    }

    @Override
    public void inject(BaseActivity activity) {
        applicationInjector.a(activity);
    }

    @Override
    public void inject(AudioPlaybackReceiver receiver) {
        audioPlaybackReceiverInjector.a(receiver);
    }

    @Override
    public void inject(SetupActivity activity) {
        setupActivityInjector.a(activity);
    }

    @Override
    public void inject(SuotaFragment suotaDialog) {
        suotaDialogInjector.a(suotaDialog);
    }

    @Override
    public void inject(SuotaBackgroundService suotaBackgroundService) {
        suotaBackgroundServiceInjector.a(suotaBackgroundService);
    }

    @Override
    public void inject(LoginFragment loginFragment) {
        setupItemInjector.a(loginFragment);
    }

    @Override
    public void inject(RegisterFragment registerFragment) {
        setupInjector.a(registerFragment);
    }

    @Override
    public void inject(PhoneCallReceiver phoneCallReceiver) {
        phoneCallReceiverInjector.a(phoneCallReceiver);
    }

    @Override
    public void inject(ScanActivity scanActivity) {
        scanActivityInjector.a(scanActivity);
    }

    @Override
    public void inject(CameraActivity cameraActivity) {
        cameraActivityInjector.a(cameraActivity);
    }

    @Override
    public void inject(HeartRateActivity heartRateActivity) {
        heartRateActivityInjector.a(heartRateActivity);
    }

    @Override
    public void inject(HeartRateReceiver heartRateReceiver) {
        heartRateReceiverInjector.a(heartRateReceiver);
    }

    @Override
    public void inject(BuzzServiceReceiver buzzServiceReceiver) {
        buzzServiceReceiverInjector.a(buzzServiceReceiver);
    }

    @Override
    public void inject(StepReceiver activityReceiver) {
        stepReceiverInjector.a(activityReceiver);
    }

    @Override
    public void inject(ConnectionService connectionService) {
        connectionServiceInjector.a(connectionService);
    }

    @Override
    public void inject(NotificationService notificationService) {
        notificationServiceInjector.a(notificationService);
    }

    @Override
    public void inject(MainActivity mainActivity) {
        mainActivityInjector.a(mainActivity);
    }

    @Override
    public void inject(LogsActivity logsActivity) {
        logsActivityInjector.a(logsActivity);
    }

    @Override
    public void inject(ConnectFragment connectFragment) {
        setupFragmentInjector.a(connectFragment);
    }

    @Override
    public void inject(DestroyServiceReceiver destroyServiceReceiver) {
        destroyServiceReceiverInjector.a(destroyServiceReceiver);
    }

    @Override
    public void inject(AppRestartReceiver appRestartReceiver) {
        appRestartReceiverInjector.a(appRestartReceiver);
    }
}

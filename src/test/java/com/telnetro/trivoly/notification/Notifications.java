package com.telnetro.trivoly.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.telnetro.trivoly.LedColors;
import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps the notification and stealth-mode tests share: the phone's apps, the band link, posted notifications. */
public final class Notifications {
    public static final String DIALER = "com.android.dialer";

    private Notifications() {
    }

    /** A phone with notification access granted, a default dialer, the messenger and the given apps, and a paired band. */
    public static Band phone(String... packages) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + TrivolyNotificationListener.class.getName());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = DIALER;
        dialer.activityInfo.name = DIALER + ".Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        shadowOf(app.getPackageManager()).installPackage(packageInfo(DIALER));
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.google.android.apps.messaging"));
        for (String p : packages) {
            shadowOf(app.getPackageManager()).installPackage(packageInfo(p));
        }
        Band band = new Band();
        band.pair();
        Phone.startConnectionService();
        return band;
    }

    /** Opens the dashboard, which connects the band, and waits until the band's set-up writes are done. */
    public static ActivityController<MainActivity> connect(Band band) {
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Band.await(() -> band.written(Band.SYSTEM_CONTROL) != null, 20000));
        int writes;
        do {
            writes = band.writes.size();
            Band.await(() -> false, 1500);
        } while (writes != band.writes.size());
        return dashboard;
    }

    /** The per-app choices, as the pickers store them. */
    public static void choose(String packageName, int color, int vibrations) {
        NotificationPreferences preferences = new NotificationPreferences(RuntimeEnvironment.getApplication());
        preferences.setColor(LedColors.forIndex(color), packageName);
        preferences.setVibrationCount(vibrations, packageName);
    }

    /** Another app posts a notification, which the system hands to the app's listener. */
    public static void post(String packageName, String title) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle(title).build();
        Robolectric.buildService(TrivolyNotificationListener.class).create().get().onNotificationPosted(
                new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                        Process.myUserHandle(), null, System.currentTimeMillis()));
        Band.await(() -> false, 50);
    }

    /** Runs NotificationService as the system would if the app started it; false when nothing started it. */
    public static boolean runStartedService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(NotificationService.class.getName())) {
                Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    /** Waits until the band got the LED colour, vibration count and action 0x01. */
    public static boolean buzzed(Band band, int color, int vibrations) {
        return Band.await(() -> Integer.valueOf(1).equals(band.written(Band.ACTION))
                && Integer.valueOf(color).equals(band.written(Band.LED))
                && Integer.valueOf(vibrations).equals(band.written(Band.REPETITIONS)), 20000);
    }

    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }
}

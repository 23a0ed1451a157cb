/*
 * Application class that builds the dependency-injection component at startup and holds
 * process-wide static state: the supported notification apps, buzz custom values, device
 * information and a data-collection flag. onCreate sets up libraries, then the component, then
 * creates the static objects when they are null and fills the supported-app list when it is empty.
 * Receivers and activities reach the component through getAppComponent. Static helpers schedule
 * the daily step alarm, resolve the default dialer package and match package names against the
 * supported list.
 */
package com.telnetro.trivoly;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.format.DateUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.telnetro.trivoly.device.BuzzCustomValues;
import com.telnetro.trivoly.device.DeviceInformation;
import com.telnetro.trivoly.di.AppComponentImpl;
import com.telnetro.trivoly.di.Injector;
import com.telnetro.trivoly.di2.ApiModule;
import com.telnetro.trivoly.di2.AppModule;
import com.telnetro.trivoly.di2.DataModule;
import com.telnetro.trivoly.di2.ServiceModule;
import com.telnetro.trivoly.notification.AppNotification;
import com.telnetro.trivoly.steps.StepReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.fabric.sdk.android.Fabric;

public class TrivolyApplication extends Application {

	// Dependency injection component of the application
	private Injector appComponent;

	/**
	 * Static and mutable; registerSupportedApps fills it and isSupportedApp reads it.
	 */
	public static List<AppNotification> supportedApps = new ArrayList<>();
	/**
	 * Process-wide flag that starts false in every new process until enableDataCollection is
	 * called.
	 */
	private static boolean dataCollectionEnabled = false;
	// Whether the wristband link is up, and whether one of the app's screens is in the foreground
	private static boolean connected;
	private static boolean activityVisible;

	// Objects
	public static BuzzCustomValues	   buzzCustomValues;
	public static DeviceInformation deviceInformation;

	/**
	 * Schedules StepReceiver to fire at local midnight and then once a day. The PendingIntent uses
	 * request code 0 and no flags, so the cancel call removes an alarm set by an earlier call with
	 * an equal intent, leaving at most one repeating alarm.
	 */
	public static void scheduleDailyStepAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, StepReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		alarmManager.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);

		// Move to midnight, then to the next day if that moment has already passed
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		String midnightText = DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
		Log.v("TrivolyApplication", "Trying to set alarm for but needs check: " + midnightText);

		// Midnight of today is before now unless now is exactly 00:00:00.000. For example, at
		// 14:30 the calendar holds today 00:00, which is past, so one day is added and the first
		// trigger becomes tomorrow 00:00.
		if (calendar.getTimeInMillis() < now) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		String alarmText = DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
		Log.v("TrivolyApplication", "Setting alarm for: " + alarmText);

		// RTC_WAKEUP counts in wall-clock time and wakes the device; INTERVAL_DAY repeats it every
		// 24 hours. Android may deliver repeating alarms inexactly.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Replaces the shared static instance with a new BuzzCustomValues, discarding whatever the
	 * previous one held.
	 */
	public static void resetBuzzCustomValues(boolean shouldResetCustomBuzzSettings) {
		buzzCustomValues = null;
		buzzCustomValues = new BuzzCustomValues();
	}

	/**
	 * True when packageName matches a registered package; if none match, the messenger package
	 * from resources is also accepted. With an empty list every name, messenger included, gives
	 * false.
	 */
	public static boolean isSupportedApp(Context context, String packageName) {
		if (!supportedApps.isEmpty()) {
			for (AppNotification supportedApp : supportedApps) {
				if (packageName.equals(supportedApp.getPackageName())) {
					return true;
				}
			}
			return packageName.equals(context.getString(R.string.messenger_package));
		} else {
			return false;
		}
	}

	/**
	 * Returns the package of the activity that handles ACTION_DIAL, or null when nothing resolves.
	 * When several dialers exist and none is the default, resolveActivity can return the system
	 * chooser, whose package is then returned.
	 */
	public static String getDefaultDialerPackage(Context context) {
		Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo resolveInfo = packageManager.resolveActivity(dialerIntent, dialerIntent.getFlags());

		String packageName = null;
		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			Log.w("TrivolyApplication", "resolveInfo.activityInfo.packageName [1]: " + resolveInfo.activityInfo.packageName);
			packageName = resolveInfo.activityInfo.packageName;
		}

		return packageName;
	}

	public static void setConnected(boolean isConnected) {
		connected = isConnected;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	/**
	 * The package whose picker row reports its selections: the default dialer.
	 */
	public static String readPackageName(Context context) {
		return getDefaultDialerPackage(context);
	}

	/**
	 * (Re)arms the daily step alarm; runs when the dashboard loads and after each alarm.
	 */
	public static void rescheduleDailyStepAlarm(Context context) {
		scheduleDailyStepAlarm(context);
	}

	public static void enableDataCollection() {
		dataCollectionEnabled = true;
	}

	public static void disableDataCollection() {
		dataCollectionEnabled = false;
	}

	/**
	 * Initializes the third-party libraries.
	 */
	private void setupLibraries() {
		CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder().build();

		Fabric.with(this, new Crashlytics.Builder().core(crashlyticsKit).build());
	}

	/**
	 * Builds the component from the app, service, data and API modules; AppModule receives this
	 * application as its context.
	 */
	private void setupAppComponent() {
		Injector appComponent = AppComponentImpl.builder()
												.appModule(new AppModule(this))
												.serviceModule(new ServiceModule())
												.dataModule(new DataModule())
												.apiModule(new ApiModule())
												.build();

		appComponent.inject(this);
		// getAppComponent returns null to any caller that runs before this assignment.
		this.appComponent = appComponent;
		this.appComponent.inject(this);
	}

	public Injector getAppComponent() {
		return appComponent;
	}

	public Injector getComponent() {
		return appComponent;
	}

	/**
	 * Fills the list of supported apps.
	 */
	private void registerSupportedApps() {
		supportedApps.add(new AppNotification(this, R.string.whatsapp,               R.drawable.whatsapp,     R.string.whatsapp_package));
		supportedApps.add(new AppNotification(this, R.string.instagram,              R.drawable.instagram,    R.string.instagram_package));
		supportedApps.add(new AppNotification(this, R.string.facebook,               R.drawable.facebook,     R.string.facebook_package));
		supportedApps.add(new AppNotification(this, R.string.facebook_messenger,     R.drawable.fb_messenger, R.string.facebook_messenger_package));
		supportedApps.add(new AppNotification(this, R.string.twitter,                R.drawable.twitter,      R.string.twitter_package));
		supportedApps.add(new AppNotification(this, R.string.linkedin,               R.drawable.linkedin,     R.string.linkedin_package));
		supportedApps.add(new AppNotification(this, R.string.spotify,                R.drawable.spotify,      R.string.spotify_package));
		supportedApps.add(new AppNotification(this, R.string.gmail,                  R.drawable.gmail,        R.string.gmail_package));
		supportedApps.add(new AppNotification(this, R.string.inbox,                  R.drawable.inbox,        R.string.inbox_package));
		supportedApps.add(new AppNotification(this, R.string.sunrise,                R.drawable.sunrise,      R.string.sunrise_package));
		supportedApps.add(new AppNotification(this, R.string.pinterest,              R.drawable.pinterest,    R.string.pinterest_package));
		supportedApps.add(new AppNotification(this, R.string.snapchat,               R.drawable.snapchat,     R.string.snapchat_package));
		supportedApps.add(new AppNotification(this, R.string.flitsmeister,           R.drawable.flitsmeister, R.string.flitsmeister_package));
		supportedApps.add(new AppNotification(this, R.string.periscope,              R.drawable.periscope,    R.string.periscope_package));
		supportedApps.add(new AppNotification(this, R.string.google_maps,            R.drawable.google_maps,  R.string.google_maps_package));
		supportedApps.add(new AppNotification(this, R.string.uber,                   R.drawable.uber,         R.string.uber_package));

		supportedApps.add(new AppNotification(this, R.string.wechat,                 R.drawable.wechat,       R.string.wechat_package));
		supportedApps.add(new AppNotification(this, R.string.qqmusic,                R.drawable.qqmusic,      R.string.qqmusic_package));
		supportedApps.add(new AppNotification(this, R.string.ucbrowser,              R.drawable.ucweb,        R.string.ucbrowser_package));
		supportedApps.add(new AppNotification(this, R.string.ucweb,                  R.drawable.ucweb,        R.string.ucweb_package));
		supportedApps.add(new AppNotification(this, R.string.taobao,                 R.drawable.taobao,       R.string.taobao_package));

		supportedApps.add(new AppNotification(this, R.string.line,                   R.drawable.line,         R.string.line_package));
		supportedApps.add(new AppNotification(this, R.string.didi,                   R.drawable.didi,         R.string.didi_package));
		supportedApps.add(new AppNotification(this, R.string.talk,                   R.drawable.talk,         R.string.talk_package));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setupLibraries();
		// Activities and receivers are created after Application.onCreate returns, so the
		// component is in place when they call getAppComponent.
		setupAppComponent();

		// Set up singletons
		if (buzzCustomValues == null) {
			Log.i("TrivolyApplication", "sBuzzCustomValues == null");
			buzzCustomValues = new BuzzCustomValues();
		}

		if (deviceInformation == null) {
			Log.i("TrivolyApplication", "sDeviceInformation == null");
			deviceInformation = new DeviceInformation();
		}

		// Register the supported apps
		if (supportedApps.isEmpty()) {
			registerSupportedApps();
		}
	}
}

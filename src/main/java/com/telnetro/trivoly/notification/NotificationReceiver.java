/*
 * Receives the posted-notification broadcast from TrivolyNotificationListener. When the package is
 * supported and the notification title passes the stealth-mode check, it starts
 * NotificationService with the package name. setEnabled switches this receiver component
 * on or off in the package manager; while it is disabled the broadcast is not delivered here at
 * all.
 */
package com.telnetro.trivoly.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.stealthmode.StealthModeHelper;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive; they carry nothing between broadcasts.
     */
    private String packageName;
    private String title;

    public static void setEnabled(Context context, boolean enabled) {
        int componentMode = (enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        ComponentName receiver = new ComponentName(context, NotificationReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive when the component state changes.
        pm.setComponentEnabledSetting(receiver,
                componentMode, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        packageName = intent.getStringExtra("packageName");
        // title is null when the notification had no EXTRA_TITLE, and it is passed to isAllowed as
        // it is.
        title = intent.getStringExtra("title");

        Log.i("NotifReceiver", "handleBroadcast for package: " + packageName + ", title: " + title);

        // A broadcast without a package ends here silently, and only supported apps go further.
        if (packageName != null) {
            if (TrivolyApplication.isSupportedApp(context, packageName)) {

                StealthModeHelper stealthMode = StealthModeHelper.getInstance(context);
                boolean isStealthModeEnabled = stealthMode.isStealthModeEnabled();
                boolean mayShowWristband = stealthMode.isAllowed(isStealthModeEnabled, title);
                if (mayShowWristband) {
                    // Only the package name is forwarded; the title is used solely for the stealth
                    // check.
                    Intent startIntent = new Intent(context, NotificationService.class);
                    startIntent.putExtra("packageName", packageName);
                    context.startService(startIntent);
                }
            }
        }
    }
}

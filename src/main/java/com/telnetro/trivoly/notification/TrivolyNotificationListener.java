/*
 * Listens for notifications posted on the device and rebroadcasts each one inside the app. The
 * broadcast carries the source package and, when present, the title, and NotificationReceiver
 * picks it up. promptForAccess reads the secure setting that lists enabled listeners. If this
 * app's package text is missing from it, it offers a dialog that opens the system's listener
 * settings. The listener holds no state of its own.
 */
package com.telnetro.trivoly.notification;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.telnetro.trivoly.R;

public class TrivolyNotificationListener extends NotificationListenerService {
    public static void promptForAccess(final Context context) {
        // The setting is one string of component names. A plain substring test looks for the
        // package name, and a null setting counts as no access.
        String notiEnabledList = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        Log.v("NotificationListener", "enabledAppList: " + notiEnabledList);

        boolean hasNotificationAccess = notiEnabledList != null && notiEnabledList.contains("com.telnetro.trivoly");
        if (!hasNotificationAccess) {
            // The dialog needs an activity context to show; NotificationActivity passes itself.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

            builder.setMessage(context.getString(R.string.confirm_notification_settings))
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openListenerSettings(context);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            // Create the AlertDialog object and show it
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    static void openListenerSettings(Context context) {
        // Started from the context passed in, which here is the activity, so no new-task flag is
        // added.
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("NotificationListener", "NotificationListener onCreate");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.v("NotificationListener", "NotificationListener onNotificationPosted: " + sbn);

        String pack = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        // extras may lack a title. In that case no title extra is sent, and the receiver reads
        // null.
        CharSequence androidTitle = extras.getCharSequence(Notification.EXTRA_TITLE);

        Intent intent = new Intent("com.telnetro.trivoly.NOTIFICATION_POSTED");
        if (androidTitle != null) {
            intent.putExtra("title", androidTitle.toString());
        }
        intent.putExtra("packageName", pack);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's own receivers, so the package and title are not
        // broadcast to other apps.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        Log.v("NotificationListener", "Sending broadcast");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}

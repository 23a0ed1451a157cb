/*
 * Sends one notification on to the device. Each start injects the dependencies, logs the package
 * with type 2 and passes the package name to NotificationWriter.writeValues together with
 * connectivity and deviceLink. It then stops itself.
 */
package com.telnetro.trivoly.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnetro.trivoly.NotificationWriter;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;

public class NotificationService extends Service {
    BuzzService deviceLink;

    ConnectionHelper connectivity;
    EventLog logHelper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((TrivolyApplication) getApplicationContext()).getAppComponent().inject(this);

        // A start without packageName returns the superclass result and neither logs nor writes.
        String packageName = intent.getStringExtra("packageName");
        if (packageName == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        logHelper.saveLog("Send notification: " + packageName, 2);
        NotificationWriter.writeValues(this, packageName, connectivity, deviceLink);

        this.stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Delayed runnable that requests one permission for an activity with the caller's request code.
 */
package com.telnetro.trivoly;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

final class PermissionRetryTask implements Runnable {
    final String permission;
    final Activity activity;
    final int requestCode;

    PermissionRetryTask(String permission, Activity activity, int requestCode) {
        this.permission = permission;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        String[] permissions = new String[]{permission};
        // The activity field is held until this runs, so the activity stays reachable while the
        // task is queued.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

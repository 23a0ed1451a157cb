// Stand-in for Google Play services GooglePlayServicesUtil (not served by the registries here):
// the error dialog HeartRateActivity shows for an unresolvable connection failure.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
            .setMessage("Google Play services error " + errorCode)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}

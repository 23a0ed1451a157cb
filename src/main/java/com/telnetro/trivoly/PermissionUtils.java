/*
 * Wraps Android runtime permission checks and requests for an Activity. requestAll checks and
 * requests a batch under the fixed request code 700. requestPermission handles a single permission
 * and may defer its request by two seconds through PermissionRetryTask. Both only start requests;
 * the user's answer arrives later in the activity's permission result callback.
 */
package com.telnetro.trivoly;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static SimpleArrayMap<String, Boolean> requestAll(Activity activity,
                                                             List<PermissionRequest> permissionRequests) {
        SimpleArrayMap<String, Boolean> grantResults = new SimpleArrayMap<>();
        List<String> permissionList = new ArrayList<>();
        // Every permission is queued for the request, even ones already granted; a duplicate
        // appears twice in the array while its map entry is overwritten.
        for (PermissionRequest request : permissionRequests) {
            int givenPermission = ContextCompat.checkSelfPermission(activity, request.permission);
            Log.w("MarshmallowUtils", "givenPermission: " + givenPermission);
            // The map records the state before the request, so a false here does not mean the user
            // refused.
            Boolean granted = (givenPermission == PackageManager.PERMISSION_GRANTED);
            grantResults.put(request.permission, granted);
            permissionList.add(request.permission);

            if (request.showRationale) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, request.permission)) {
                    //Show message
                    Toast.makeText(activity, request.rationaleMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
        final String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
        // Results return to the activity's callback with request code 700, which that callback can
        // match on.
        ActivityCompat.requestPermissions(activity, permissionArray, 700);
        return grantResults;
    }

    /**
     * Takes a result code such as the one from checkSelfPermission, not a permission name.
     */
    public static boolean isGranted(int permission) {
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestPermission(Activity activity,
                            String permission,
                            boolean showRationale,
                            String rationaleMessage,
                            int requestCode) {
        // Returns true only when the permission is already granted; false means a request was
        // started or scheduled, not that it was denied.
        boolean granted = true;
        int givenPermission = ContextCompat.checkSelfPermission(activity, permission);
        Log.w("Permission", "givenPermission: " + givenPermission);

        //Check whether permission is granted
        if (givenPermission != PackageManager.PERMISSION_GRANTED) {
            if (showRationale) {
                // When a rationale should be shown, the toast appears first and the request is
                // posted 2000 ms later on a Handler for the calling thread, which gives the user
                // time to read it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    //Show message
                    Toast.makeText(activity, rationaleMessage, Toast.LENGTH_LONG).show();
                    Handler handler = new Handler();
                    //Retry after delay
                    handler.postDelayed(new PermissionRetryTask(permission, activity, requestCode), 2000);
                    granted = false;
                } else {
                    ActivityCompat.requestPermissions(activity, new String[] {permission},
                            requestCode);
                    granted = false;
                }
            } else {
                ActivityCompat.requestPermissions(activity, new String[] {permission},
                        requestCode);
                granted = false;
            }
        }
        return granted;
    }

}

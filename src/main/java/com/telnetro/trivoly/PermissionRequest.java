/*
 * One runtime permission for PermissionUtils.requestAll, with whether to show a rationale toast
 * first and the message to show.
 */
package com.telnetro.trivoly;

public class PermissionRequest {

    final boolean showRationale;
    final String rationaleMessage;
    final int requestCode;
    final String permission;

    public PermissionRequest(boolean showRationale, String rationaleMessage, int requestCode, String permission) {
        this.showRationale = showRationale;
        this.rationaleMessage = rationaleMessage;
        this.requestCode = requestCode;
        this.permission = permission;
    }
}

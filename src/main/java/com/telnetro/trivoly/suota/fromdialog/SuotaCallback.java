/*
 * Listener for update progress, status text, readiness, reboot requests and completion.
 */
package com.telnetro.trivoly.suota.fromdialog;

public interface SuotaCallback {
    void onRebootRequested();

    void onStatus(String msg);

    void onFinished();

    void onReady();

    void onStepChanged(int step);
}

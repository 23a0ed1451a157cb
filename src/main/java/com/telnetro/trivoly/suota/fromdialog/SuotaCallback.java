/*
 * Told by SuotaController of the update's start (step 0), progress, errors and the end and reboot
 * signal writes.
 */
package com.telnetro.trivoly.suota.fromdialog;

public interface SuotaCallback {
    void onEndSignalWritten();

    void onError(String message);

    void onRebootSignalWritten();

    void onStepZero();

    void onProgress(int progress);
}

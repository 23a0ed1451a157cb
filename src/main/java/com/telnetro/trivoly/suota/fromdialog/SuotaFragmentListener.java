/*
 * What a SuotaFragment tells its host: the update completed, or the user asked to close.
 */
package com.telnetro.trivoly.suota.fromdialog;

public interface SuotaFragmentListener {
    void onUpdateCompleted();
    void onCloseRequested();
}

/*
 * ConnectFragment reports its step changes through these; SetupActivity updates the footer to
 * match.
 */
package com.telnetro.trivoly.setup;

public interface SetupStateListener {
    void showSearching();

    void showVerifying();

    void showConnectPrompt();

    void showManageStep();

    public void openNotificationSettings();
}

package com.telnetro.trivoly.setup;

/**
 * Told by RegisterFragment when an account was created or the user wants to log in instead.
 */
public interface SetupListener {
    void onRegistered(String email, String password);

    void onGoToLogin();
}

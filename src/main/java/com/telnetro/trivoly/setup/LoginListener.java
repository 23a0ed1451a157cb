/*
 * Callbacks from LoginFragment to its host activity, implemented by SetupActivity.
 */
package com.telnetro.trivoly.setup;

public interface LoginListener {
    void onLoggedIn(String email, String password);

    void setLoginEnabled(boolean enabled);

    void onRegisterRequested();
}

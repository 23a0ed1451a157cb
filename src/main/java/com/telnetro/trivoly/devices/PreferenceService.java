/*
 * Exposes typed, reactive handles over the default SharedPreferences for heart rate, monitor
 * state, logging mode, auth token, user and connected device address. Object values go through
 * GsonPreference as JSON strings and read as null until first set. The helper methods read through
 * these handles, and clearAll deletes all six keys.
 */
package com.telnetro.trivoly.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.telnetro.trivoly.heartrate.HeartRate;
import com.telnetro.trivoly.settings.AuthToken;
import com.telnetro.trivoly.setup.User;
import com.google.gson.Gson;

/**
 * Preference management in Shared Preferences for Trivoly
 */
public class PreferenceService {


    private final Preference<Integer> monitorState;
    private final Preference<Boolean> extremeLogging;
    private final Preference<AuthToken> authToken;
    private final Preference<User> user;

    private final Preference<String> connectedMacAddress;
    private final Preference<HeartRate> heartRate;

    public PreferenceService(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        RxSharedPreferences rxPrefs = RxSharedPreferences.create(prefs);

        // Each object preference gets its own Gson instance, while all handles share one
        // RxSharedPreferences over the same file.
        heartRate = rxPrefs.getObject("heart_rate", new GsonPreference<>(new Gson(), HeartRate.class));
        monitorState = rxPrefs.getInteger("monitor_state", 0);
        extremeLogging = rxPrefs.getBoolean("extreme_logging", false);
        authToken = rxPrefs.getObject("auth_token", new GsonPreference<>(new Gson(), AuthToken.class));
        user = rxPrefs.getObject("user", new GsonPreference<>(new Gson(), User.class));
        connectedMacAddress = rxPrefs.getString("connected_mac_address", null);
    }

    public Preference<String> getConnectedMacAddress(){
        return connectedMacAddress;
    }

    public Preference<HeartRate> getHeartRate() {
        return heartRate;
    }

    public Preference<Integer> getMonitorState() {
        return monitorState;
    }

    public Preference<AuthToken> getAuthToken() {
        return authToken;
    }

    public Preference<User> getUser() {
        return user;
    }

    public boolean isLoggedIn(){
        Log.i("PreferenceService", "mUser: " + user.get());
        // Logged in means a stored user exists and its email is non-null. The token is not
        // checked.
        User user = this.user.get();
        boolean loggedIn;
        if(user != null){
            Log.i("PreferenceService", "user email != null: " + (user.getEmail() != null));
            loggedIn = user.getEmail() != null;
        }else{
            loggedIn = false;
        }
        return loggedIn;
    }

    public boolean isExtremeLogging() {
        // The handle is read twice, and a null on either read falls back to false.
        if(extremeLogging.get() != null){
            Boolean isExtreme = extremeLogging.get();
            if(isExtreme != null) {
                return isExtreme;
            }
        }
        return false;
    }

    public Preference<Boolean> getExtremeLoggingPref() {
        return extremeLogging;
    }

    public void clearAll() {
        // Removes the keys entirely, so each handle falls back to its default (0, false or null)
        // on the next read.
        monitorState.delete();
        heartRate.delete();
        extremeLogging.delete();
        authToken.delete();
        this.user.delete();
        this.connectedMacAddress.delete();
    }

    public String getAuthTokenValue(){
        AuthToken token = this.authToken.get();
        // Stays null when no token object is stored. Otherwise it is the stored token's string,
        // which may itself be null.
        String returnValue = null;
        if(token != null)
            returnValue = token.token;
        return returnValue;
    }
}

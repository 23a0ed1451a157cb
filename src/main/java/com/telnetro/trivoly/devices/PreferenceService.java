package com.telnetro.trivoly.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.b.a.a.e_2;
import com.b.a.a.g;
import com.telnetro.trivoly.heartrate.HeartRate;
import com.telnetro.trivoly.settings.AuthToken;
import com.telnetro.trivoly.setup.User;
import com.google.gson.Gson;

/**
 * Preference management in Shared Preferences for Trivoly
 */
public class PreferenceService {


    private final e_2<Integer> monitorState;
    private final e_2<Boolean> extremeLogging;
    private final e_2<AuthToken> authToken;
    private final e_2<User> user;

    private final e_2<String> connectedMacAddress;
    private final e_2<HeartRate> heartRate;

    /**
     * Each entry is bound to its key in the default shared preferences; renaming a key leaves old
     * stored values unread.
     */
    public PreferenceService(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        g rxPrefs = g.a(prefs);

        heartRate = rxPrefs.a("heart_rate", new GsonPreference<>(new Gson(), HeartRate.class));
        monitorState = rxPrefs.a("monitor_state", 0);
        extremeLogging = rxPrefs.a("extreme_logging", false);
        authToken = rxPrefs.a("auth_token", new GsonPreference<>(new Gson(), AuthToken.class));
        user = rxPrefs.a("user", new GsonPreference<>(new Gson(), User.class));
        // The null default means no address is stored until one is written.
        connectedMacAddress = rxPrefs.a("connected_mac_address", (String) null);
    }

    public e_2<String> getConnectedMacAddress(){
        return connectedMacAddress;
    }

    public e_2<HeartRate> getHeartRate() {
        return heartRate;
    }

    public e_2<Integer> getMonitorState() {
        return monitorState;
    }

    public e_2<AuthToken> getAuthToken() {
        return authToken;
    }

    public e_2<User> getUser() {
        return user;
    }

    /**
     * Logged in only when a stored user has a non-null email; the auth token is not checked.
     */
    public boolean isLoggedIn(){
        Log.i("PreferenceService", "mUser: " + user.a());
        User user = this.user.a();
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
        // Reads the value twice; only the second result is used.
        if(extremeLogging.a() != null){
            Boolean isExtreme = extremeLogging.a();
            if(isExtreme != null) {
                return isExtreme;
            }
        }
        return false;
    }

    public e_2<Boolean> getExtremeLoggingPref() {
        return extremeLogging;
    }

    /**
     * Clears every entry this service owns.
     */
    public void clearAll() {
        monitorState.b();
        heartRate.b();
        extremeLogging.b();
        authToken.b();
        this.user.b();
        this.connectedMacAddress.b();
    }

    /**
     * Returns null when no token object is stored or its token field is empty of a value.
     */
    public String getAuthTokenValue(){
        AuthToken token = this.authToken.a();
        String returnValue = null;
        if(token != null)
            returnValue = token.token;
        return returnValue;
    }
}

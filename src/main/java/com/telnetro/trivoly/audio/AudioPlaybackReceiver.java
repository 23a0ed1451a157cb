/*
 * Turns a broadcast carrying an integer gesture code into a media action. onReceive injects the
 * logger, fetches the AudioManager and reads the stored player type, then dispatchGesture maps the
 * code to play/pause, next, previous or a one-step volume change. Track commands reach the
 * AudioManager as a down/up media key pair, except next and previous for player type 1, which go
 * out as a broadcast to the package named by a string resource. The static setEnabled turns the
 * receiver component on or off and stores the choice in the default preferences that the settings
 * screen reads.
 */
package com.telnetro.trivoly.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.log.EventLog;

/**
 * Broadcast receiver for audio gesture intents
 */

public class AudioPlaybackReceiver extends BroadcastReceiver {

    private static final String TAG = "AudioService";

    // 0 = Play Music, 1 = Spotify, 2 = Sonos
    private int playerType;

    /**
     * Package-private so the members injector in this package can assign it. It stays null until
     * onReceive has called inject.
     */
    EventLog logger;

    /**
     * Set at the start of each onReceive. Every volume and media-key method depends on it.
     */
    private AudioManager audioManager;

    private void volumeUp() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    private void volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    private void sendMediaKey(int keyCode) {
        Log.d(TAG, "sendMediaButton keycode: "+keyCode);

        // A down event and then an up event are dispatched, so the key arrives as one complete
        // press.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        audioManager.dispatchMediaKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        audioManager.dispatchMediaKeyEvent(upEvent);
    }

    private void dispatchGesture(Context ctx, int gesture) {
        // Each case matches one exact code. A value that differs from all five, for example 0x80 |
        // 0x200, matches no case and is ignored.
        switch (gesture) {
            case 0x80:
                togglePlayPause(ctx);
                break;

            case 0x200:
                playNext(ctx);
                break;

            case 0x0800:
                playPrevious(ctx);
                break;

            case 0x2000:
                volumeUp();
                break;

            case 0x8000:
                Log.i(TAG, "Play previous");
                volumeDown();
                break;
        }
    }

    private static void sendAction(Context ctx, String action) {
        Log.d(TAG, "sendAction: "+action);
        Intent i = new Intent(action);
        // Restricting the intent to one package makes the broadcast go only to that app, not to
        // every receiver of the action.
        i.setPackage(ctx.getString(R.string.spotify_package));
        ctx.sendBroadcast(i);
    }

    private void playPrevious(Context ctx) {
        Log.i(TAG, "Play previous");
        switch (playerType) {
            case 1: // Spotify
                sendAction(ctx, "com.spotify.mobile.android.ui.widget.PREVIOUS");
                break;

            case 0: // Play Music
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;

            case 2: // Sonos
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
        }
    }

    private void playNext(Context ctx) {
        Log.i(TAG, "Play next");
        switch (playerType) {
            case 1: // Spotify
                sendAction(ctx, "com.spotify.mobile.android.ui.widget.NEXT");
                break;

            case 0: // Play Music
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;

            case 2: // Sonos
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
        }
    }

    private void togglePlayPause(Context ctx) {
        Log.i(TAG, "Toggle Pause/Play");
        switch (playerType) {
            // All three player types share the same play/pause media key, so no player-specific
            // broadcast is sent here.
            case 1: // Spotify
            case 0: // Play Music
            case 2: // Sonos
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
        }
    }

    /**
     * Enables or disables the audio receiver and stores the setting
     */
    public static void setEnabled(Context ctx, boolean enabled) {
        int enabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        if (!enabled) {
            enabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        ComponentName recComponent = new ComponentName(ctx, AudioPlaybackReceiver.class);
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        ctx.getPackageManager().setComponentEnabledSetting(recComponent, enabledState, PackageManager.DONT_KILL_APP);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The settings screen reads this flag to set its switch. It is written after the component
        // state has been changed.
        prefs.edit().putBoolean("com.telnetro.trivoly.PREF_KEY_AUDIO_ENABLED", enabled).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((TrivolyApplication) context.getApplicationContext())
                .getAppComponent()
                .inject(this);
        // Must be assigned before dispatchGesture, which uses it for every volume and media-key
        // action.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        playerType = prefs.getInt("com.telnetro.trivoly.PREF_KEY_AUDIO_PLAYER", 0);

        // A missing extra gives 0, which matches no case in dispatchGesture, so nothing happens
        // beyond the logging below.
        int gesture = intent.getIntExtra("gesture", 0);

        dispatchGesture(context, gesture);

        Log.d(TAG, "Gesture was detected: " + gesture + ", and handled");
        logger.log("audio gesture received: "+gesture, 3);
    }
}

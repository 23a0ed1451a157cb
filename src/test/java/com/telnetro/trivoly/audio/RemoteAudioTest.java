/*
 * Prepares a paired band and a started connection service for each test, drives
 * PreferredAudioPlayerActivity as a user would through choose, and feeds band gestures through
 * gesture. A gesture's effect is read from one of two places, depending on the player: media key
 * events recorded by the AudioManager shadow, of which only ACTION_UP keys are kept so each press
 * counts once, or broadcasts addressed to the SPOTIFY player's package. Tests that send gestures
 * call connectBand first, so the band is connected before the player is chosen.
 */
package com.telnetro.trivoly.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Remote audio (issue 10): choose the player, switch it on, and drive it with band gestures. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAudioTest {
    /**
     * Positions of the two players in the choice dialog's list, passed to performItemClick as both
     * position and id.
     */
    private static final int PLAY_MUSIC = 0, SPOTIFY = 1;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application so the test can read both the dispatched media keys and the
     * stream volume.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
    private Band band;

    @Before
    public void pairedBandInRange() {
        band = new Band();
        band.pair();
        Phone.startConnectionService();
    }

    /** Picks the player in the screen's dialog and sets the switch, as a user does. */
    private PreferredAudioPlayerActivity choose(int player, boolean on) {
        PreferredAudioPlayerActivity screen = Robolectric.buildActivity(PreferredAudioPlayerActivity.class).setup().get();
        screen.findViewById(R.id.audio_player_container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selecting a row needs no view here; the player index serves as both list position and
        // row id.
        dialog.getListView().performItemClick(null, player, player);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work of the positive button finish before the switch is read.
        ShadowLooper.idleMainLooper();
        // A click toggles the switch, so it is clicked only when its state differs from on;
        // choosing again with the same value leaves it unchanged.
        if (screen.toggle.isChecked() != on) {
            screen.toggle.performClick();
        }
        return screen;
    }

    private void connectBand() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the dashboard starts the connection, which is polled for up to 20 s.
        assertTrue(Band.await(band::isConnected, 20000));
    }

    /** The band sends a gesture; returns the media keys pressed as a result. */
    private List<Integer> gesture(int gesture) {
        ShadowAudioManager shadow = shadowOf(audio);
        // Cleared first so that only keys from this gesture are returned.
        shadow.clearDispatchedMediaKeyEvents();
        band.notifyGesture(gesture);
        ShadowLooper.idleMainLooper();
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent event : shadow.getDispatchedMediaKeyEvents()) {
            // Each key press is dispatched as a down event and an up event; keeping only ACTION_UP
            // counts a press once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keys.add(event.getKeyCode());
            }
        }
        return keys;
    }

    private List<String> spotifyActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Matched by the package name held in resources, so broadcasts to other receivers are
            // ignored; the list covers every broadcast sent since the test began.
            if (app.getString(R.string.spotify_package).equals(intent.getPackage())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void choosePlayerAndSwitchOn() {
        PreferredAudioPlayerActivity screen = choose(SPOTIFY, true);
        assertEquals("Spotify", ((TextView) screen.findViewById(R.id.audio_player_name)).getText().toString());
        // Switching on enables AudioPlaybackReceiver in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AudioPlaybackReceiver.class)));
        // A fresh screen still shows the choice and the switch, so both outlive the first screen.
        PreferredAudioPlayerActivity again = Robolectric.buildActivity(PreferredAudioPlayerActivity.class).setup().get();
        assertEquals("Spotify", ((TextView) again.findViewById(R.id.audio_player_name)).getText().toString());
        assertTrue(again.toggle.isChecked());
    }

    @Test
    public void gesturePlaysOrPauses() {
        connectBand();
        choose(SPOTIFY, true);
        // For the SPOTIFY choice, 0x80 yields exactly one play/pause key press.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), gesture(0x80));
    }

    @Test
    public void gesturesSkipTracks() {
        connectBand();
        choose(SPOTIFY, true);
        gesture(0x200);
        gesture(0x800);
        // With the SPOTIFY choice, next and previous go out as broadcasts to its package, not as
        // keys, in the order the gestures were sent.
        assertEquals(Arrays.asList("com.spotify.mobile.android.ui.widget.NEXT",
                "com.spotify.mobile.android.ui.widget.PREVIOUS"), spotifyActions());
        // After switching to PLAY_MUSIC on a new screen, the same two gestures become media key
        // presses.
        choose(PLAY_MUSIC, true);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT), gesture(0x200));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS), gesture(0x800));
    }

    @Test
    public void gesturesChangeVolume() {
        connectBand();
        choose(PLAY_MUSIC, true);
        // Volume starts at 5: one 0x2000 gesture raises it a step to 6, then two 0x8000 gestures
        // lower it to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        gesture(0x2000);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        gesture(0x8000);
        gesture(0x8000);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void switchedOffGesturesDoNothing() {
        // Switched on first, so switching off is a real change away from an enabled receiver.
        choose(SPOTIFY, true);
        choose(SPOTIFY, false);
        // The phone delivers the band's gestures only to an enabled receiver (Robolectric delivers
        // to every manifest receiver), so the switch must leave the receiver disabled, also on return.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AudioPlaybackReceiver.class)));
        // A new screen must read the switch back as off.
        assertFalse(Robolectric.buildActivity(PreferredAudioPlayerActivity.class).setup().get().toggle.isChecked());
    }
}

/*
 * Robolectric tests of the heart-rate screen against a paired Band: the measurement commands it
 * writes, what it shows, what it stores in Google Fit and when it refuses to start. setUp clears
 * the recorded Fit inserts and pairs a fresh band. connect opens the dashboard, which connects the
 * band, and open pauses that dashboard before starting the tracker, so one screen is resumed at a
 * time. Both controllers stay in fields, so a test can later pause the tracker and resume the
 * dashboard.
 */
package com.telnetro.trivoly.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.fitness.data.Field;
import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TranslucentActivity;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the heart-rate tracker with a paired band in range. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Band band;
    private ActivityController<MainActivity> dashboard;
    private ActivityController<HeartRateActivity> screen;

    @Before
    public void setUp() {
        // insertedDataSets is static and gathers every insert, so it is emptied before each test
        // for the single-insert count below.
        HistoryApi.insertedDataSets.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        band = new Band();
        band.pair();
        Phone.startConnectionService();
    }

    @Test
    public void startAndStopWriteTheirCommands() {
        connect();
        Activity screen = open();
        click(screen, R.id.start_heart_rate);
        // Start writes 1 to MEASUREMENT and shows the bottom bar's second child; stop writes 0 and
        // returns to the first child.
        assertTrue(Band.await(() -> Integer.valueOf(1).equals(band.written(Band.MEASUREMENT)), 10000));
        assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.bottom_bar)).getDisplayedChild());
        click(screen, R.id.stop_heart_rate);
        assertTrue(Band.await(() -> Integer.valueOf(0).equals(band.written(Band.MEASUREMENT)), 10000));
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.bottom_bar)).getDisplayedChild());
    }

    @Test
    public void startShowsNotConnectedWhenNotConnectedOrConnectingLater() {
        Activity screen = open();
        click(screen, R.id.start_heart_rate);
        // connect has not run yet, so the band is not connected and start only warns.
        assertEquals(app.getString(R.string.heart_rate_not_connected), ShadowToast.getTextOfLatestToast());

        connect();
        // With the connect-later preference set, start shows the same not-connected toast even
        // though the band was connected above.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", true).commit();
        ShadowToast.reset();
        click(open(), R.id.start_heart_rate);
        assertEquals(app.getString(R.string.heart_rate_not_connected), ShadowToast.getTextOfLatestToast());
        // After 1.5 s MEASUREMENT must still be unwritten: the refused start sends no command at
        // all.
        Band.await(() -> false, 1500);
        assertNull(band.written(Band.MEASUREMENT));
    }

    @Test
    public void readingShowsOnThisScreenAndOnTheDashboard() {
        connect();
        Activity screen = open();
        click(screen, R.id.start_heart_rate);
        band.notifyHeartRate(72, 3);
        Band.await(() -> false, 200);
        assertEquals("72", text(screen, R.id.heart_rate_value));
        assertEquals(app.getString(R.string.heart_rate_label_current), text(screen, R.id.heart_rate_label));
        // Pausing the tracker and resuming the dashboard checks that the dashboard shows the
        // latest reading when it comes back.
        this.screen.pause();
        dashboard.resume();
        assertEquals("72", text(dashboard.get(), R.id.bpm_value));
    }

    @Test
    public void goodSignalReadingIsStoredInGoogleFit() {
        connect();
        click(open(), R.id.start_heart_rate);
        band.notifyHeartRate(72, 3);
        // Only the first reading is stored: 72 with a second argument of 3 is inserted, while 90
        // with 12 is not stored and shows the heart-rate error toast instead.
        band.notifyHeartRate(90, 12);
        Band.await(() -> false, 200);
        assertEquals(1, HistoryApi.insertedDataSets.size());
        assertEquals(72, HistoryApi.insertedDataSets.get(0).getDataPoints().get(0).getValue(Field.FIELD_BPM).asInt());
        assertEquals(app.getString(R.string.heart_rate_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reading255StopsMeasuringAndWarns() {
        connect();
        Activity screen = open();
        click(screen, R.id.start_heart_rate);
        assertTrue(Band.await(() -> Integer.valueOf(1).equals(band.written(Band.MEASUREMENT)), 10000));
        // A reading of 255 makes the tracker stop on its own (MEASUREMENT 0) and return the bar to
        // its first child. The 255 warning then shows somewhere in the window, found by the
        // recursive text search.
        band.notifyHeartRate(255, 0);
        assertTrue(Band.await(() -> Integer.valueOf(0).equals(band.written(Band.MEASUREMENT)), 10000));
        assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.bottom_bar)).getDisplayedChild());
        assertTrue(shows(screen.getWindow().getDecorView(), app.getString(R.string.heart_rate_bpm_255)));
    }

    @Test
    public void monitoringThatWasOnResumesAfterRestart() {
        // The preference is set before any screen opens; creating only TranslucentActivity must
        // still lead to MEASUREMENT 1, so the saved state alone restarts monitoring.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("monitor_state", 1).commit();
        Robolectric.buildActivity(TranslucentActivity.class).create();
        assertTrue(Band.await(() -> Integer.valueOf(1).equals(band.written(Band.MEASUREMENT)), 20000));
    }

    /** Opens the dashboard, which connects the band, and waits until its services are set up. */
    private void connect() {
        dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 20 s for a SYSTEM_CONTROL write, taken as the point where the band's
        // services are set up.
        assertTrue(Band.await(() -> band.written(Band.SYSTEM_CONTROL) != null, 20000));
    }

    /** Opens the tracker over the dashboard, as the drawer does. */
    private Activity open() {
        if (dashboard != null) {
            // dashboard is null when connect has not run, and the tracker then opens alone.
            dashboard.pause();
        }
        screen = Robolectric.buildActivity(HeartRateActivity.class).setup();
        return screen.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by 100 ms of waiting, so writes it triggers can reach the band.
        Band.await(() -> false, 100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text; returns true on
     * the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

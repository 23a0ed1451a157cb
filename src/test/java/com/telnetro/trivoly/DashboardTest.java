/*
 * Exercises MainActivity, its drawer and its background receivers against a stub band, which is
 * paired before each test, and a started ConnectionService. setUp first clears two static values
 * shared with the app, the device information and StepsHelper.instance, so they do not carry over
 * from the previous test. Most tests go through open(), which builds the dashboard and polls
 * Band.await until the band is connected and counting, then waits a further 1.5 s. Drawer actions
 * go through select, which runs the main looper forward 500 ms; alarms go through fire, which
 * sends the scheduled PendingIntent directly and idles the looper.
 */
package com.telnetro.trivoly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnetro.trivoly.audio.PreferredAudioPlayerActivity;
import com.telnetro.trivoly.camera.CameraTourActivity;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.heartrate.HeartRate;
import com.telnetro.trivoly.heartrate.HeartRateActivity;
import com.telnetro.trivoly.notification.NotificationTourActivity;
import com.telnetro.trivoly.setup.SetupActivity;
import com.telnetro.trivoly.setup.User;
import com.telnetro.trivoly.stealthmode.StealthModeActivity;
import com.telnetro.trivoly.steps.StepReceiver;
import com.telnetro.trivoly.steps.StepsHelper;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

/** Issue 8: the dashboard, its version check, the drawer and the background parts, with a paired band. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Band band;
    private MainActivity dashboard;

    @Before
    public void setUp() {
        TrivolyApplication.deviceInformation.setValue(null);
        StepsHelper.instance = null;
        band = new Band();
        band.pair();
        Phone.startConnectionService();
    }

    // Dashboard

    @Test
    public void showsConnectedWithBatteryStepsAndHeartRate() {
        // Stored before the dashboard opens so it is read at start; only the second value, 72, is
        // expected on screen.
        new PreferenceService(app).getHeartRate().set(new HeartRate(3, 72));
        band.setSteps(321);
        open();
        // Child 0 of the flipper is the connected view and child 1 the disconnected one, as the
        // band-gone test confirms.
        assertEquals(0, ((ViewFlipper) dashboard.findViewById(R.id.connection_state_flipper)).getDisplayedChild());
        // Battery arrives asynchronously, so it is polled for up to 5 s; 85% is what the stub band
        // reports when the test sets no level.
        assertTrue(Band.await(() -> "85%".equals(text(R.id.battery_life)), 5000));
        assertEquals("321", text(R.id.step_count));
        assertEquals("Latest", text(R.id.bpm_title));
        assertEquals("72", text(R.id.bpm_value));
    }

    @Test
    public void batteryAndStepNotificationsUpdateTheDashboard() {
        open();
        band.notifyBattery(42);
        band.notifySteps(1234);
        // A condition that is never true makes await simply wait 100 ms, giving the two
        // notifications time to reach the screen; its false result is ignored.
        Band.await(() -> false, 100);
        assertEquals("42%", text(R.id.battery_life));
        assertEquals("1234", text(R.id.step_count));
    }

    @Test
    public void bandGoneShowsDisconnectedAndTapReconnects() {
        open();
        band.goAway();
        // Waits until the stub itself sees the link drop before looking at the screen.
        assertTrue(Band.await(() -> !band.isConnected(), 5000));
        ViewFlipper flipper = dashboard.findViewById(R.id.connection_state_flipper);
        assertEquals(1, flipper.getDisplayedChild());
        // Without a band the dashboard shows placeholders rather than the last values it had.
        assertEquals("--%", text(R.id.battery_life));
        assertEquals("--", text(R.id.step_count));
        band.inRange = true; // back in range after the service's own attempt has lapsed
        flipper.performClick();
        // The toast appears at once on the tap, while the reconnect itself is polled for up to 10
        // s.
        assertEquals(app.getString(R.string.reconnect_trivoly), ShadowToast.getTextOfLatestToast());
        assertTrue(Band.await(() -> flipper.getDisplayedChild() == 0, 10000));
    }

    @Test
    public void doubleTapShowsVersionAndAddress() {
        open();
        View flipper = dashboard.findViewById(R.id.connection_state_flipper);
        // Builds a double tap by hand: down at 0 ms and up at 50 ms form the first tap, down at
        // 150 ms and up at 200 ms the second. Offsets below 150 use t as the down time and the
        // rest use t + 150, so each event carries its own tap's ACTION_DOWN time.
        long t = SystemClock.uptimeMillis();
        for (long[] e : new long[][] {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP},
                {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}}) {
            long at = t + e[0];
            flipper.dispatchTouchEvent(MotionEvent.obtain(e[0] < 150 ? t : t + 150, at, (int) e[1], 10, 10, 0));
        }
        // The toast joins the band's revision, the app's version name and the stub's address.
        assertEquals("Band: V1.0.1.0, app: 1.4.6, address: " + Band.ADDRESS, ShadowToast.getTextOfLatestToast());
        // the band's version equals the app's: neither the update panel nor the dialog opens
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("suota"));
    }

    // Version check

    @Test
    public void olderBandOpensTheUpdatePanel() {
        band.softwareRevision = "V1.0.0.9";
        open();
        assertTrue(Band.await(() -> dashboard.getSupportFragmentManager().findFragmentByTag("suota") != null, 5000));
        // The revision read from the band is also kept in the application's static
        // deviceInformation, which setUp clears.
        assertEquals("V1.0.0.9", TrivolyApplication.deviceInformation.getSoftwareRevision());
    }

    @Test
    public void newerBandAsksForAnAppUpdate() {
        band.softwareRevision = "V1.0.2.0";
        open();
        // No polling here: open has already waited 1.5 s after setup, and the dialog must be
        // showing by then.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_update_required), shadowOf(dialog).getTitle().toString());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("suota"));
    }

    // Drawer

    @Test
    public void eachDrawerItemOpensItsScreen() {
        open();
        // Each row pairs a drawer item id with the activity class that item must start.
        Object[][] items = {{R.id.drawer_notifications, NotificationTourActivity.class},
                {R.id.drawer_fitness, HeartRateActivity.class}, {R.id.drawer_remote_camera, CameraTourActivity.class},
                {R.id.drawer_remote_audio, PreferredAudioPlayerActivity.class},
                {R.id.drawer_stealth_mode, StealthModeActivity.class}};
        for (Object[] item : items) {
            select(R.id.navigation_drawer, (Integer) item[0]);
            // getNextStartedActivity removes the Intent it returns, so each item is checked
            // against its own start only.
            assertEquals(((Class<?>) item[1]).getName(), nextStarted().getComponent().getClassName());
        }
        select(R.id.navigation_drawer, R.id.drawer_dashboard);
        // Choosing the dashboard while on it starts no activity.
        assertNull(nextStarted());
        // From another screen, the same dashboard item must start MainActivity; the handler is
        // called directly with that screen's menu item.
        HeartRateActivity other = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        other.onNavigationItemSelected(((NavigationView) other.findViewById(R.id.navigation_drawer)).getMenu()
                .findItem(R.id.drawer_dashboard));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void disconnectAndLogOutAskThenForgetTheBand() {
        for (int item : new int[] {R.id.drawer_disconnect, R.id.drawer_log_out}) {
            // Both items run through the same steps; the band is paired again because the previous
            // round forgets it, and counting is set false so open waits for a fresh setup instead
            // of passing on stale state.
            band.pair();
            band.counting = false;
            open();
            select(R.id.navigation_drawer_bottom, item);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(item == R.id.drawer_disconnect ? R.string.confirm_disconnect : R.string.confirm_logout),
                    shadowOf(dialog).getMessage().toString());
            // Nothing is torn down before the dialog is confirmed.
            assertTrue(band.isConnected());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Band.await(() -> !band.isConnected(), 5000));
            // Confirming also clears the stored band address, and the dashboard finishes after
            // starting setup.
            assertNull(new PreferenceService(app).getConnectedMacAddress().get());
            assertEquals(SetupActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(dashboard.isFinishing());
        }
    }

    @Test
    public void logOutForgetsTheAccountAndSetupOpensAtCreateAccount() {
        PreferenceService preferences = new PreferenceService(app);
        // A stored account, so the log-out has something to remove.
        preferences.getUser().set(new User("user@example.com", "x"));
        open();
        select(R.id.navigation_drawer_bottom, R.id.drawer_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirmation posted to the main looper before the account is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(preferences.getUser().get());
        // Built from the Intent MainActivity started, so setup sees whatever extras log-out put
        // into it.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, nextStarted()).setup().get();
        assertEquals("Create account", ((TextView) setup.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aboutOpensTheBrowser() {
        open();
        select(R.id.navigation_drawer_bottom, R.id.drawer_about);
        Intent intent = nextStarted();
        // The about item hands a fixed page to the system as an ACTION_VIEW Intent.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.brand.example/en/about-us.html", intent.getDataString());
    }

    @Test
    public void connectLaterShowsBannerAndConnectItem() {
        // Sets connect-later and removes the stored band address directly; commit writes
        // synchronously, so the dashboard built next reads both, and open() is not used because no
        // band should connect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", true).remove("connected_mac_address").commit();
        dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner is the parent view that contains get_one.
        assertEquals(View.VISIBLE, ((View) dashboard.findViewById(R.id.get_one).getParent()).getVisibility());
        NavigationView bottom = dashboard.findViewById(R.id.navigation_drawer_bottom);
        assertTrue(bottom.getMenu().findItem(R.id.drawer_connect).isVisible());
        assertFalse(bottom.getMenu().findItem(R.id.drawer_disconnect).isVisible());
        select(R.id.navigation_drawer_bottom, R.id.drawer_connect);
        assertEquals(SetupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Background

    @Test
    public void restartBroadcastReconnectsTheStoredBand() {
        // TranslucentActivity finishes inside onCreate; the reconnect it sets off is polled on the
        // band side for up to 10 s.
        TranslucentActivity activity = Robolectric.buildActivity(TranslucentActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(Band.await(() -> band.isConnected(), 10000));
    }

    @Test
    public void destroyServiceReceiverStopsTheService() {
        // An explicit broadcast to the receiver class; idling delivers it before checking which
        // service was stopped.
        app.sendBroadcast(new Intent(app, DestroyServiceReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dailyStepAlarmIsScheduledAndResetsTheStepsAtMidnight() {
        band.setSteps(500);
        open();
        assertTrue(Band.await(() -> "500".equals(text(R.id.step_count)), 5000));
        // The daily alarm is scheduled when the dashboard opens; the next scheduled alarm is
        // taken.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        long at = alarm.getTriggerAtMs(), now = System.currentTimeMillis();
        // Adding the zone offset turns the UTC trigger time into local time, which must be a whole
        // number of days. In UTC+2, for example, 22:00 UTC plus 2 h is 24:00 local, and that is 0
        // modulo a day.
        assertEquals(0, (at + TimeZone.getDefault().getOffset(at)) % AlarmManager.INTERVAL_DAY); // next local midnight
        // Strictly ahead of now and at most one day away, so it is the coming midnight rather than
        // a later one.
        assertTrue(at > now && at <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(StepReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Delivers the alarm to StepReceiver as the system would at midnight.
        fire(alarm);
        assertTrue(Band.await(() -> band.steps() == 0 && "0".equals(text(R.id.step_count)), 10000));
        // Compared as an Integer because written returns a boxed value for the SYSTEM_CONTROL
        // characteristic.
        assertEquals(Integer.valueOf(0x08), band.written(Band.SYSTEM_CONTROL));
    }

    @Test
    public void midnightWithoutTheBandFlagsTheResetForTheNextConnection() {
        band.setSteps(500);
        band.goAway();
        dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        fire(alarm);
        // With the band away, the reset cannot reach it, so its count stays at 500.
        assertEquals(500, band.steps());
        band.comeBack();
        // The reset must reach the band once it reconnects; 20 s allows for the service's
        // reconnect attempts.
        assertTrue(Band.await(() -> band.steps() == 0 && "0".equals(text(R.id.step_count)), 20000));
    }

    /** Opens the dashboard, which connects the band, and waits until the band is set up. */
    private void open() {
        dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 20 s for the connection plus the band's setup, which is marked by its counting
        // flag.
        assertTrue(Band.await(() -> band.isConnected() && band.counting, 20000));
        // A fixed 1.5 s wait, since an always-false condition only sleeps, so the dashboard can
        // finish its work after setup before tests inspect it.
        Band.await(() -> false, 1500);
    }

    private void select(int drawer, int item) {
        ((NavigationView) dashboard.findViewById(drawer)).getMenu().performIdentifierAction(item, 0);
        // The menu action may post its results to the main looper; idling 500 ms of looper time
        // runs posted and delayed tasks that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            // send throws a checked CanceledException; it is rethrown as AssertionError so that a
            // cancelled alarm fails the test.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs the receiver's work queued by the send before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Returns null once no started Intent remains.
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of ConnectionService connected to a Band, checking what the service stores,
 * broadcasts and does with its command lock. setUp clears the shared device information, gives the
 * band a software revision, starts the service and waits until the band reports counting, so every
 * test begins on a connected link. Values then arrive through band notifications or service reads,
 * and are checked in preferences, service fields or the last matching broadcast.
 */
package com.telnetro.trivoly.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telnetro.trivoly.PreferencesHelper;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.steps.StepCount;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 6: the app's ConnectionService against the wristband stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Band band;
    private ConnectionService service;

    @Before
    public void setUp() {
        // deviceInformation is static on the application class, so without this a revision from an
        // earlier test could satisfy the revision check.
        TrivolyApplication.deviceInformation.setValue(null);
        band = new Band();
        band.softwareRevision = "V1.0.2.3";
        service = Phone.startConnectionService();
        service.connect(band.device, false, false);
        assertTrue(Band.await(() -> band.counting, 20000));
    }

    @Test
    public void connectStoresTheBandAndReadsBatteryAndRevision() {
        assertTrue(band.isConnected());
        assertEquals(Band.ADDRESS, service.deviceAddressStore.getConnectedMacAddress().get());
        // No level is set here, so 85 must come from the band's answer to the service's read.
        assertTrue(Band.await(() -> service.batteryService.getBatteryLevel() == 85, 5000));
        assertEquals(85, last("com.telnetro.trivoly.ACTION_BATTERY_CHANGED").getIntExtra("battery_level", 0));
        assertEquals("V1.0.2.3", TrivolyApplication.deviceInformation.getSoftwareRevision());
        assertEquals("V1.0.2.3", last("com.telnetro.trivoly.ACTION_SOFTWARE_REVISION_READ")
                .getStringExtra("com.telnetro.trivoly.KEY_SOFTWARE_REVISION"));
    }

    @Test
    public void stepCountReadAndNotifiedReachesTheApp() {
        band.setSteps(321);
        service.customService.readStepCount(service, null);
        assertTrue(Band.await(() -> steps() == 321, 5000));
        band.notifySteps(1234);
        // A never-true condition just spends its 100 ms, giving the notification time to be
        // handled before the stored count is read.
        Band.await(() -> false, 100);
        assertEquals(1234, steps());
        assertTrue(last("com.telnetro.trivoly.ACTION_STEP_COUNT_CHANGED") != null);
    }

    @Test
    public void batteryNotificationReachesTheApp() {
        band.notifyBattery(42);
        Band.await(() -> false, 100);
        assertEquals(42, service.batteryService.getBatteryLevel());
        assertEquals(42, last("com.telnetro.trivoly.ACTION_BATTERY_CHANGED").getIntExtra("battery_level", 0));
    }

    @Test
    public void gestureArrivesAsGestureDetected() {
        band.notifyGesture(0x200);
        Band.await(() -> false, 100);
        assertEquals(0x200, last("com.telnetro.trivoly.ACTION_GESTURE_DETECTED").getIntExtra("gesture", 0));
    }

    @Test
    public void commandTimedOutThenAnsweredLateFreesTheLockOnce() {
        // A write the band does not answer holds the lock.
        assertTrue(Band.await(service.commandLock::tryAcquire, 5000));
        // The poll above keeps the permit once tryAcquire succeeds, leaving the lock held as if a
        // command were outstanding.
        service.handleCommandTimeout(); // 30 s later
        service.onCommandCompleted(); // its answer comes after all
        // After the timeout and the late answer exactly one permit is free, so the late completion
        // does not release a second time.
        assertEquals(1, service.commandLock.availablePermits());
    }

    private int steps() {
        StepCount count = PreferencesHelper.getInstance(app).get("step_count", StepCount.class);
        // -1 stands for no stored count, so awaits on a real count keep waiting.
        return count == null ? -1 : count.getSteps();
    }

    private Intent last(String action) {
        Intent found = null;
        // Scans every broadcast sent so far and keeps the last match, so the newest value wins;
        // the result is null when nothing matched.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}

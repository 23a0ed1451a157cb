package com.telnetro.trivoly.suota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;
import com.telnetro.trivoly.suota.fromdialog.GattHolder;
import com.telnetro.trivoly.suota.fromdialog.SuotaBackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Issue 12: the band's firmware update through the update panel, an error status from the band,
 * and a band left in update mode brought back. The looper clock is never advanced, so the
 * 5-second restart after an error (System.exit) never runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SuotaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Band band;
    private MainActivity activity;

    /** The update's process-wide state would outlive this test's app in the shared test JVM. */
    @After
    public void tearDown() throws Exception {
        setStatic(ConnectionService.class, "suotaActive", false);
        setStatic(SuotaBackgroundService.class, "instance", null);
        GattHolder.setGatt(null);
    }

    @Before
    public void setUp() {
        // deviceInformation is static, so without this a revision read in an earlier test would
        // already be there when this test checks it.
        TrivolyApplication.deviceInformation.setValue(null);
        band = new Band();
        band.pair();
        band.softwareRevision = "V1.0.0.9";
        Phone.startConnectionService();
    }

    @Test
    public void panelShowsCurrentVersion() {
        Fragment panel = openPanel();
        assertEquals("Current version: V1.0.0.9", text(panel, R.id.current_version));
    }

    @Test
    public void startSendsImageInBlocksWithProgressAndTimeRemaining() {
        Fragment panel = openPanel();
        // Each text change is stored with the bar's progress at that moment, so the list records
        // both the order of the phases and the percentage shown with each.
        List<String> shown = new ArrayList<>();
        ProgressBar bar = panel.getView().findViewById(R.id.progress_bar);
        ((TextView) panel.getView().findViewById(R.id.progress_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                shown.add(bar.getProgress() + " " + s);
            }
        });
        startUpdate(panel);

        // Only the presence of this SYSTEM_CONTROL write is checked, not its position among the
        // other writes.
        assertTrue(band.writes.contains(new SimpleEntry<>(Band.SYSTEM_CONTROL, 0x04)));
        assertEquals("13000000", suotaWrites(Band.MEM_DEV).get(0)); // SPI flash
        assertEquals("[5060300]", suotaWrites(Band.GPIO_MAP).toString());
        assertEquals("[f0, 79]", suotaWrites(Band.PATCH_LEN).toString()); // blocks of 240, the last 121
        // Two full blocks of 240 and a last one of 121 add up to 480 + 121 = 601.
        assertEquals(601, band.receivedBytes); // 600-byte image and its check byte
        // The regex turns every time estimate, such as "12 seconds" or "1 second", into "0
        // seconds", so the check does not depend on how fast the blocks went. Three blocks give
        // integer progress of 33, 66 and then 100.
        assertEquals("[0 Preparing your Trivoly…, 0 Updating…, 33 0 seconds remaining, 66 0 seconds remaining, "
                + "100 0 seconds remaining, 100 Finishing…]", shown.toString().replaceAll("\\d+ seconds?", "0 seconds"));
    }

    @Test
    public void endSignalThenRebootSignalAfterTheLastBlock() {
        startUpdate(openPanel());
        // Asking for both UUIDs keeps the data writes and the memory-device writes in one list, in
        // the order the band got them. That lets the end and reboot writes be checked to come
        // after the last data chunk.
        List<String> tail = suotaWrites(Band.PATCH_DATA, Band.MEM_DEV);
        // The last chunk is the check byte; the reboot signal goes twice.
        assertEquals("[fe, fe000000, fd000000, fd000000]", tail.subList(tail.size() - 4, tail.size()).toString());
    }

    @Test
    public void bandComesBackUpdatedAndDoneClosesThePanel() {
        Fragment panel = openPanel();
        startUpdate(panel);
        // The 30 s limit covers the whole transfer and the band's return, and the test fails here
        // if Done never becomes visible.
        assertTrue(Band.await(() -> panel.getView().findViewById(R.id.suota_done_button).getVisibility() == View.VISIBLE, 30000));
        assertEquals("Update finished", text(panel, R.id.start_update_explanation));
        assertEquals("Current version: V1.0.1.0", text(panel, R.id.current_version));
        assertFalse(band.suotaMode);
        // The app reads the band's revision again on the new link; Done does not wait for that read.
        assertTrue(Band.await(() -> "V1.0.1.0".equals(TrivolyApplication.deviceInformation.getSoftwareRevision()), 10000));

        panel.getView().findViewById(R.id.suota_done_button).performClick();
        // The condition never holds, so this only lets up to 500 ms pass for the fragment removal
        // to run before it is checked.
        Band.await(() -> false, 500);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("suota"));
        assertTrue(band.isConnected());
        // Child 0 of the connection-state flipper is expected once the band is connected again
        // after the update.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.connection_state_flipper)).getDisplayedChild());
    }

    @Test
    public void errorStatusFromTheBandShowsTheErrorDialog() {
        // The band answers the block with this status, which comes back in the dialog message as
        // lower-case "0x8a".
        band.blockStatus = 0x8A;
        startUpdate(openPanel());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("An error occurred", shadowOf(dialog).getTitle().toString());
        assertEquals("SUOTA status 0x8a The app will restart.", shadowOf(dialog).getMessage().toString());
        assertEquals(240, band.receivedBytes); // nothing sent after the failed block
    }

    @Test
    public void bandLeftInUpdateModeIsRebootedToNormal() {
        band.softwareRevision = "V1.0.1.0";
        band.suotaMode = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition also requires ConnectionService to have left the update state, so the test
        // waits past the reboot and not only for the reconnect.
        assertTrue(Band.await(() -> !band.suotaMode && band.isConnected() && !ConnectionService.isSuota(), 20000));
        List<String> memDev = suotaWrites(Band.MEM_DEV);
        // END then REBOOT (Robolectric reports the service binding twice, so the app connects twice)
        assertEquals("fe000000", memDev.get(0));
        assertEquals("fd000000", memDev.get(memDev.size() - 1));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("suota"));
    }

    @Test
    public void appStartedAgainDuringAnUpdateRebootsTheBand() throws Exception {
        // Setting suotaActive beforehand makes the app start as if it had been relaunched in the
        // middle of an update, and tearDown clears it again.
        setStatic(ConnectionService.class, "suotaActive", true);
        band.softwareRevision = "V1.0.1.0";
        band.suotaMode = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Band.await(() -> !band.suotaMode && band.isConnected(), 20000));
    }

    @Test
    public void updateServiceWithoutAPairedBandStops() {
        // Clearing the stored MAC address leaves the service with no band to update, and the test
        // expects it to stop itself on its first start command.
        new PreferenceService(app).getConnectedMacAddress().set(null);
        ServiceController<SuotaBackgroundService> service = Robolectric.buildService(SuotaBackgroundService.class).create();
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** What the app wrote to these characteristics, in order, in hex. */
    private List<String> suotaWrites(UUID... uuids) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<UUID, Integer> w : band.writes) {
            if (Arrays.asList(uuids).contains(w.getKey())) {
                // Integer.toHexString adds no 0x prefix and no zero padding, so 240 becomes "f0"
                // and a single byte can show as one digit.
                values.add(Integer.toHexString(w.getValue()));
            }
        }
        return values;
    }

    /** Launches the dashboard with the paired band, whose revision is below V1.0.1.0. */
    private Fragment openPanel() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The panel is added asynchronously, so the test polls for its tag for up to 15 s instead
        // of reading it right after setup.
        assertTrue(Band.await(() -> activity.getSupportFragmentManager().findFragmentByTag("suota") != null, 15000));
        return activity.getSupportFragmentManager().findFragmentByTag("suota");
    }

    /** Clicks Start and runs the update service the panel starts, as the system would. */
    private void startUpdate(Fragment panel) {
        panel.getView().findViewById(R.id.start_update_button).performClick();
        // This is a one-element array because the lambda can only capture effectively final
        // locals, yet it has to hand the found intent out.
        Intent[] started = new Intent[1];
        assertTrue(Band.await(() -> {
            // getNextStartedService removes each intent it returns, so services other than the
            // update service are skipped and not seen again.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(SuotaBackgroundService.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        }, 15000));
        // Robolectric records started services without running them, so the update service is
        // built and started here with the intent the panel sent.
        Robolectric.buildService(SuotaBackgroundService.class, started[0]).create().startCommand(0, 1);
        // The never-true condition makes this a plain wait of up to one second for the transfer to
        // run.
        Band.await(() -> false, 1000);
    }

    private static String text(Fragment panel, int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField reaches the private static field, and set with a null target writes the
        // static value.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

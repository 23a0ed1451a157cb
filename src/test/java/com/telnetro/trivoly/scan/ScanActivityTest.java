/*
 * Checks the scan screen against a stub band and the phone's connection service. Scanning lists
 * the band's name and address. Turning Bluetooth on after the screen is already open still lets
 * the scan menu item start a BLE scan. Tapping a row shows progress, connects the band and
 * finishes with RESULT_OK. The disconnect item on a new screen drops the link. Each test builds
 * its own Band in setUp, and scan() runs a scan and lays out the list so its rows exist as child
 * views.
 */
package com.telnetro.trivoly.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 13: the scan screen. Nothing in the app starts it, so it is launched directly, as its
 * manifest entry allows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * A new stub band for each test, so one test's connection state is not seen by the next.
     */
    private Band band;

    @Before
    public void setUp() {
        // The band is built before the connection service starts, the same order
        // Notifications.phone uses.
        band = new Band();
        Phone.startConnectionService();
    }

    @Test
    public void scanListsBandsWithNameAndAddress() {
        ScanActivity scan = scan();
        RecyclerView list = scan.findViewById(R.id.list_ble_devices);
        assertEquals(1, list.getChildCount());
        assertEquals(Band.NAME, text(list.getChildAt(0), R.id.device_name));
        assertEquals(Band.ADDRESS, text(list.getChildAt(0), R.id.device_address));
    }

    @Test
    public void bluetoothTurnedOnAfterTheScreenOpenedScans() {
        // Bluetooth is off and BLE scanning is not always available, so when the screen opens it
        // has no way to scan yet.
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(adapter).setEnabled(true);
        shadowOf(scan).clickMenuItem(R.id.action_scan);
        // Exactly one registered callback shows that the menu item started one scan once Bluetooth
        // was back on.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void tapConnectsBandAndFinishesOk() {
        ScanActivity scan = scan();
        ((RecyclerView) scan.findViewById(R.id.list_ble_devices)).getChildAt(0).performClick();
        // The progress view is visible at once after the tap, while the connection is still
        // pending.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.progress).getVisibility());
        assertTrue(Band.await(scan::isFinishing, 5000));
        assertTrue(band.isConnected());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    @Test
    public void disconnectDropsConnection() {
        ScanActivity scan = scan();
        ((RecyclerView) scan.findViewById(R.id.list_ble_devices)).getChildAt(0).performClick();
        assertTrue(Band.await(band::isConnected, 5000));
        // A second screen that did not make the connection, which shows disconnect acts on the
        // shared link.
        ScanActivity again = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_disconnect);
        assertTrue(Band.await(() -> !band.isConnected(), 5000));
    }

    private static ScanActivity scan() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(scan).clickMenuItem(R.id.action_scan);
        // Runs the tasks posted to the main thread, so scan results reach the list's adapter.
        ShadowLooper.idleMainLooper();
        RecyclerView list = scan.findViewById(R.id.list_ble_devices);
        // RecyclerView only creates its child views during measure and layout, so without these
        // two calls getChildCount stays 0. measure(0, 0) passes the UNSPECIFIED mode with size 0,
        // and layout gives the list a 1000 by 1000 box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return scan;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Stand-in for the wristband, which these machines don't have: a Bluetooth LE peripheral built on
 * Robolectric's Bluetooth shadows. It is in range under a name containing "trivoly", offers the
 * battery, device information and custom services (or the SUOTA service in firmware-update mode),
 * keeps what the app writes, answers reads with its own values and notifies gestures, steps,
 * heart-rate readings and its battery level.
 */
package com.telnetro.trivoly.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class Band {
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    public static final String NAME = "Trivoly Band";

    public static final UUID BATTERY_SERVICE = uuid16(0x180F), BATTERY_LEVEL = uuid16(0x2A19);
    public static final UUID DEVICE_INFO_SERVICE = uuid16(0x180A), SOFTWARE_REVISION = uuid16(0x2A28);
    public static final UUID CCCD = uuid16(0x2902);
    public static final UUID CUSTOM_SERVICE = UUID.fromString("6e782a80-05fa-11e5-aad0-0002a5d5c51b");
    public static final UUID LED = custom(0x1b), INTERVAL = custom(0x1c), DURATION = custom(0x1d),
            DELAY = custom(0x1e), BRIGHTNESS = custom(0x1f), THRESHOLD = custom(0x20),
            REPETITIONS = custom(0x21), ACTION = custom(0x22), GESTURE = custom(0x23),
            MEASUREMENT = custom(0x25), HEART_RATE = custom(0x27), SYSTEM_CONTROL = custom(0x29),
            STEPS = custom(0x2a);
    public static final UUID SUOTA_SERVICE = uuid16(0xFEF5);
    public static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34"),
            GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651"),
            MEM_INFO = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4"),
            PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31"),
            PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2"),
            SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    private static final int R = BluetoothGattCharacteristic.PROPERTY_READ,
            W = BluetoothGattCharacteristic.PROPERTY_WRITE,
            N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final BluetoothDevice device;
    /** Every value the app wrote, in order, as (characteristic, value read as an unsigned int). */
    public final List<Map.Entry<UUID, Integer>> writes = new ArrayList<>();
    /** What the band keeps: the last value written to each characteristic. */
    public final Map<UUID, Integer> settings = new HashMap<>();
    public final List<BluetoothGatt> gatts = new ArrayList<>();
    public String softwareRevision = "V1.0.1.0";
    public String updatedRevision = "V1.0.1.0";
    public boolean inRange = true;
    public boolean counting;
    public boolean suotaMode;
    /** SUOTA: the status the band answers each received block with, and the bytes received. */
    public int blockStatus = 0x02;
    public int receivedBytes;
    public int patchLength;
    private int blockBytes;
    private boolean linked;
    private BluetoothGatt linkedGatt;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService battery = service(BATTERY_SERVICE);
    private final BluetoothGattService deviceInfo = service(DEVICE_INFO_SERVICE);
    private final BluetoothGattService customService = service(CUSTOM_SERVICE);
    private final BluetoothGattService suota = service(SUOTA_SERVICE);
    private BluetoothGatt gatt;

    /** Puts a band in range, with Bluetooth on and the band in the scanner's results. */
    public Band() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));

        add(battery, BATTERY_LEVEL, R | N).setValue(new byte[] {85});
        add(deviceInfo, uuid16(0x2A29), R).setValue("Telnetro");
        add(deviceInfo, uuid16(0x2A24), R).setValue("Band");
        add(deviceInfo, uuid16(0x2A26), R).setValue("1.0");
        add(deviceInfo, SOFTWARE_REVISION, R);
        for (UUID u : new UUID[] {LED, INTERVAL, DURATION, DELAY, BRIGHTNESS, THRESHOLD, REPETITIONS, SYSTEM_CONTROL}) {
            add(customService, u, W);
        }
        add(customService, ACTION, W | N);
        add(customService, GESTURE, N);
        add(customService, MEASUREMENT, W | R).setValue(new byte[] {0});
        add(customService, HEART_RATE, N);
        add(customService, STEPS, R | N);
        setSteps(0);
        for (UUID u : new UUID[] {MEM_DEV, GPIO_MAP, PATCH_LEN, PATCH_DATA}) {
            add(suota, u, W);
        }
        add(suota, MEM_INFO, R).setValue(new byte[] {0, 0, 0, 0});
        add(suota, SERV_STATUS, R | N);

        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /**
     * The band advertises again: each scan running now gets its result on the main looper, later,
     * as a phone delivers it (the shadow scanner hands stored results over inside startScan).
     */
    public void advertise() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            post(() -> callback.onScanResult(1, new ScanResult(device, null, -50, 0)));
        }
    }

    /** Marks the band as paired with the app, as the app stores it after a first connection. */
    public void pair() {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString("connected_mac_address", ADDRESS).commit();
    }

    public boolean isConnected() {
        return linked;
    }

    /** The band leaves range: the link drops and later connections get no answer. */
    public void goAway() {
        inRange = false;
        if (linked) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    /** The band is in range again; the app's pending connection attempt is answered. */
    public void comeBack() {
        inRange = true;
        if (gatt != null && !linked) {
            connect(gatt);
        }
    }

    public void notifyGesture(int gesture) {
        notify(GESTURE, new byte[] {(byte) gesture, (byte) (gesture >> 8)});
    }

    public void setSteps(int steps) {
        characteristic(STEPS).setValue(new byte[] {(byte) steps, (byte) (steps >> 8)});
    }

    public void notifySteps(int steps) {
        setSteps(steps);
        notify(STEPS, characteristic(STEPS).getValue());
    }

    public void notifyHeartRate(int bpm, int signal) {
        notify(HEART_RATE, new byte[] {(byte) bpm, (byte) signal});
    }

    public void notifyBattery(int level) {
        notify(BATTERY_LEVEL, new byte[] {(byte) level});
    }

    /** The last value the app wrote to a characteristic, or null. */
    public Integer written(UUID characteristic) {
        return settings.get(characteristic);
    }

    public int steps() {
        return characteristic(STEPS).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
    }

    /** Runs the main looper and lets the app's GATT thread work until the condition holds. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        gatts.add(newGatt);
        gatt = newGatt;
        connect(newGatt);
    }

    private void connect(BluetoothGatt target) {
        post(() -> shadowOf(target).notifyConnection(ADDRESS));
    }

    /** Offers the services of the band's current mode to a link that has just come up. */
    private void offerServices(ShadowBluetoothGatt shadow) {
        characteristic(SOFTWARE_REVISION).setValue(softwareRevision);
        for (BluetoothGattService s : new BluetoothGattService[] {battery, deviceInfo, customService, suota}) {
            shadow.removeDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & N) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        shadow.addDiscoverableService(deviceInfo);
        if (suotaMode) {
            shadow.addDiscoverableService(suota);
        } else {
            shadow.addDiscoverableService(battery);
            shadow.addDiscoverableService(customService);
        }
    }

    /** The band leaves the link by itself, as it does to reboot or to enter update mode. */
    private void dropLink() {
        BluetoothGatt current = gatt;
        post(() -> shadowOf(current).notifyDisconnection(ADDRESS));
    }

    /**
     * Hands work to the main thread, as the phone's Bluetooth stack reports later. What the app's
     * GATT thread still sends after its test has ended is dropped, not handed to the next test's app.
     */
    private void post(Runnable work) {
        main.post(() -> {
            if (RuntimeEnvironment.getApplication() == context) {
                work.run();
            }
        });
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(uuid);
        c.setValue(value);
        if (isConnected()) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }
    }

    /** Acts on a value the app wrote, as the band's firmware does. */
    private void onWrite(BluetoothGattCharacteristic c) {
        byte[] value = c.getValue();
        int v = 0;
        for (int i = value.length - 1; i >= 0; i--) {
            v = (v << 8) | (value[i] & 0xFF);
        }
        UUID uuid = c.getUuid();
        writes.add(new java.util.AbstractMap.SimpleEntry<>(uuid, v));
        settings.put(uuid, v);
        if (SYSTEM_CONTROL.equals(uuid)) {
            if ((v & 0x10) != 0) {
                setSteps(0);
            }
            if ((v & 0x08) != 0) {
                counting = true;
            }
            if (v == 0x04) {
                suotaMode = true;
                dropLink();
            }
        } else if (MEM_DEV.equals(uuid)) {
            onMemDev(v);
        } else if (PATCH_LEN.equals(uuid)) {
            patchLength = v;
        } else if (PATCH_DATA.equals(uuid)) {
            receivedBytes += value.length;
            blockBytes += value.length;
            if (blockBytes >= patchLength) {
                blockBytes = 0;
                status(blockStatus);
            }
        }
    }

    /** SUOTA: MEM_DEV carries the memory type, the end signal or the reboot signal. */
    private void onMemDev(int v) {
        if (v == 0xFD000000) {
            suotaMode = false;
            softwareRevision = updatedRevision;
            dropLink();
        } else if (v != 0xFE000000) {
            receivedBytes = 0;
            blockBytes = 0;
            status(0x10);
        }
    }

    private void status(int status) {
        post(() -> notify(SERV_STATUS, new byte[] {(byte) status}));
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService s : new BluetoothGattService[] {battery, deviceInfo, customService, suota}) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException(uuid.toString());
    }

    private static BluetoothGattService service(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private static UUID custom(int last) {
        return UUID.fromString(String.format("6b6c4340-1030-11e5-a8ac-0002a5d5c5%02x", last));
    }

    /**
     * The band's end of the link: it sees each write before the app's callback does, and hands
     * connection changes over on the main thread, as a real link reports them later.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> {
                ShadowBluetoothGatt shadow = shadowOf(g);
                // The app disconnected and closed its link at once: the link is down, the app hears nothing.
                if (shadow.isClosed() && newState != BluetoothProfile.STATE_CONNECTED && g == linkedGatt) {
                    linked = false;
                    linkedGatt = null;
                    ShadowBluetoothManager.reset();
                }
                // A link that is already up is not reported up again (connectGatt then connect()).
                if (shadow.isClosed() || (newState == BluetoothProfile.STATE_CONNECTED && (!inRange || (linked && g == linkedGatt)))) {
                    return;
                }
                if (newState != BluetoothProfile.STATE_CONNECTED && linked && g != linkedGatt) {
                    app.onConnectionStateChange(g, status, newState); // an old link: the current one stays up
                    return;
                }
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                ShadowBluetoothManager.reset();
                linked = newState == BluetoothProfile.STATE_CONNECTED;
                linkedGatt = linked ? g : null;
                if (linked) {
                    gatt = g;
                    offerServices(shadow);
                    shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                }
                app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!shadowOf(g).isClosed()) {
                answer(g, () -> app.onServicesDiscovered(g, status));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            int result = outcome(g, status);
            answer(g, () -> app.onCharacteristicRead(g, c, result));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            int result = outcome(g, status);
            // The write is answered before the band acts on it (status notification, dropped link).
            answer(g, () -> app.onCharacteristicWrite(g, c, result));
            if (result == status) {
                onWrite(c);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            int result = outcome(g, status);
            answer(g, () -> app.onDescriptorWrite(g, d, result));
        }

        /**
         * Answers later on the main thread. As on a phone, a link the app closes before the answer
         * comes hears nothing; one closed before the start hears the failure (a refused start).
         */
        private void answer(BluetoothGatt g, Runnable callback) {
            boolean openAtStart = !shadowOf(g).isClosed();
            post(() -> {
                if (!openAtStart || !shadowOf(g).isClosed()) {
                    callback.run();
                }
            });
        }

        /** A link the app has closed no longer reaches the band: an operation on it fails. */
        private int outcome(BluetoothGatt g, int status) {
            return shadowOf(g).isClosed() ? BluetoothGatt.GATT_FAILURE : status;
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}

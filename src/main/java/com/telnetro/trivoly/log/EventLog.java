/*
 * Records TimedEntry rows made of a name and an int type. logTitle uses type 0, while the value and
 * characteristic overloads of log use type 3 after turning a UUID into a readable key through findKeyName. Every
 * public logging method is gated by the same constant string comparison before it does any work.
 * saveLog gets its own Realm from realmConfig through Realm.getInstance for each entry and closes it afterwards, so
 * callers need no instance of their own.
 */
package com.telnetro.trivoly.log;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.telnetro.trivoly.BleUuids;
import com.telnetro.trivoly.data.database.TimedEntry;
import com.telnetro.trivoly.devices.PreferenceService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Field;

public class EventLog {
    private final RealmConfiguration realmConfig;
    private final PreferenceService settings;
    private Field[] keyFields;

    public EventLog(RealmConfiguration realmConfig, PreferenceService settings, Context context) {
        this.realmConfig = realmConfig;
        this.settings = settings;

        // The reflection over BleUuids is done once here, and findKeyName reuses this array for
        // every lookup.
        keyFields = BleUuids.class.getDeclaredFields();
    }

    public void log(String title) {
        logTitle(title);
    }

    public void logTitle(String title) {
        if ("live".equals("dev")) {
            Log.wtf("LogHelper", "saving log with title");
            saveLog(title, 0);
        }
    }

    public void log(String name, int type) {
        saveLog(name, type);
    }

    public void saveLog(String name, int type) {
        if ("live".equals("dev")) {
            Log.wtf("LogHelper", "saving log, creating realm instance");

            Realm realm = Realm.getInstance(realmConfig);

            realm.beginTransaction();
            realm.copyToRealm(new TimedEntry(name, type));
            realm.commitTransaction();
            realm.close();
        }
    }

    public void log(String title, String uuid, int value) {
        if ("live".equals("dev")) {
            Log.wtf("LogHelper", "saving log with title, uuid, value");
            String keyName = findKeyName(uuid);
            saveLog(title + " " + keyName + ": " + String.valueOf(value), 3);
        }
    }

    public void log(String title, String uuid, BluetoothGattCharacteristic characteristic) {
        if ("live".equals("dev")) {
            Log.wtf("LogHelper", "saving log with title, uuid, characteristic");
            String keyName = findKeyName(uuid);
            int value = 0;
            // A null characteristic or a null value keeps value at 0. Otherwise the first byte is
            // read as an unsigned number from 0 to 255.
            if (characteristic != null && characteristic.getValue() != null) {
                value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            }
            saveLog(title + " " + keyName + ": " + String.valueOf(value), 3);
        }
    }

    /**
     * Scans the declared String fields of BleUuids and returns the name of the first one whose
     * static value equals the argument, lower-cased. For example, a field named FOO_BAR holding
     * the given uuid yields "foo_bar". Fields of other types are skipped. A value that matches
     * nothing gives the empty string. An IllegalAccessException ends the whole scan, not just that
     * field, and also gives the empty string.
     */
    public String findKeyName(String value) {
        if (keyFields != null && keyFields.length != 0) {
            try {
                for (Field field : keyFields) {
                    if (field.getType() == String.class) {
                        String fieldValue = (String) field.get(null);
                        if (fieldValue.equals(value)) {
                            return field.getName().toLowerCase();
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                Log.w("LogHelper", "", e);
            }
        }
        return "";
    }
}

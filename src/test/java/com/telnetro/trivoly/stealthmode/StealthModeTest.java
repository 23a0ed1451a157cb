/*
 * Checks stealth mode with a fake contacts provider built from the CONTACTS table. The screen's
 * switch and contact picker are saved and shown again on a new screen. Messenger notifications
 * start NotificationService only when their title is a chosen contact's name or number. Incoming
 * calls buzz the band only for chosen contacts, and the dashboard footer shows whether the mode is
 * on. setUp clears the StealthModeHelper instance field, registers the provider, grants
 * READ_CONTACTS and sets up a phone with the messenger app. stealthFor writes the two stealth
 * settings directly, with each contact stored as "lookup key;name".
 */
package com.telnetro.trivoly.stealthmode;

import static com.telnetro.trivoly.notification.Notifications.DIALER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.notification.Notifications;
import com.telnetro.trivoly.stubs.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Issue 9: stealth mode lets only the chosen contacts' calls and messages reach the band. */
@RunWith(RobolectricTestRunner.class)
public class StealthModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The paired band that Notifications.phone returns.
     */
    private Band band;

    /** The phone's contacts: id, lookup key, name and number. */
    private static final String[][] CONTACTS = {{"1", "alice-key", "Alice", "06 1234 5678"}, {"2", "bob-key", "Bob", "06 8765 4321"},
            {"3", "desk-key", "Desk", "1233"}};

    /** The phone's contacts provider: contacts by id or lookup key, and their numbers as data rows. */
    public static class Contacts extends ContentProvider {
        /**
         * When selection args are given, this matches a contact by the lookup key in args[0].
         * Otherwise it matches by the id in the URI's last path segment. For example, a URI ending
         * in 1 with no args and a projection of LOOKUP_KEY and DISPLAY_NAME gives one row holding
         * the first contact's key and name.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's columns, and it stays empty when no contact matches.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] c : CONTACTS) {
                if (args != null ? c[1].equals(args[0]) : c[0].equals(uri.getLastPathSegment())) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        // Every column other than LOOKUP_KEY and DATA1, the number, gets the
                        // display name, and that includes _ID.
                        row[i] = projection[i].equals(ContactsContract.Contacts.LOOKUP_KEY) ? c[1]
                                : projection[i].equals(ContactsContract.Data.DATA1) ? c[3] : c[2];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The tests only read contacts, so the other operations do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Clears the static instance field, so the next use builds a new StealthModeHelper rather
        // than reusing one from an earlier test.
        ReflectionHelpers.setStaticField(StealthModeHelper.class, "instance", null);
        // Registered under the contacts authority, so the app's contact queries reach this fake.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        // The messenger app is installed in addition to the dialer and messaging apps that phone()
        // always adds.
        band = Notifications.phone("com.whatsapp");
    }

    @Test
    public void screenTurnsStealthModeOnAndPicksContacts() {
        Activity screen = Robolectric.buildActivity(StealthModeActivity.class).setup().get();
        SwitchCompat toggle = screen.findViewById(R.id.stealth_mode_switch);
        // Stealth mode is off until the user turns it on.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        screen.findViewById(R.id.pick_contact).performClick();
        // The pick is recorded, not run. The result fed back is a contact URI with id 1, which the
        // provider resolves by its last path segment.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));

        // A new screen reads the saved state, which shows the switch and the choice were stored.
        Activity reopened = Robolectric.buildActivity(StealthModeActivity.class).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.stealth_mode_switch)).isChecked());
        ViewGroup contacts = reopened.findViewById(R.id.contacts);
        assertEquals(1, contacts.getChildCount());
        assertEquals("Alice", ((TextView) contacts.getChildAt(0)).getText().toString());
    }

    @Test
    public void onlyChosenContactsMessagesReachTheBand() {
        stealthFor("alice-key;Alice");
        // A title naming a contact who was not chosen starts no service. The chosen contact's name
        // starts NotificationService.
        Notifications.post("com.whatsapp", "Bob");
        assertFalse(Notifications.runStartedService());
        Notifications.post("com.whatsapp", "Alice");
        assertTrue(Notifications.runStartedService());
    }

    @Test
    public void shortNumbersAreComparedWhole() {
        // The chosen contact's number is only four digits. A different short title must not match,
        // and the exact number must.
        stealthFor("desk-key;Desk");
        Notifications.post("com.whatsapp", "999");
        assertFalse(Notifications.runStartedService());
        Notifications.post("com.whatsapp", "1233");
        assertTrue(Notifications.runStartedService());
    }

    @Test
    public void onlyChosenContactsCallsReachTheBand() {
        stealthFor("alice-key;Alice");
        // Connecting first waits until the band's set-up writes stop, so any later ACTION write
        // comes from a call. The dialer then gets colour index 3 and 4 vibrations.
        Notifications.connect(band);
        Notifications.choose(DIALER, 3, 4);
        // This is the second contact's number in international form without spaces. Since that
        // contact was not chosen, no ACTION write should follow.
        ring("+31687654321");
        // Lets time pass so a buzz would have landed before the test checks that none did.
        Band.await(() -> false, 1500);
        assertNull(band.written(Band.ACTION));
        ring("+31612345678");
        // Expects action 1 with LED 3 and 4 repetitions for the chosen contact's number.
        assertTrue(Notifications.buzzed(band, 3, 4));
    }

    @Test
    public void dashboardFooterShowsWhetherStealthModeIsOn() {
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.stealth_mode_off), footer(dashboard));
        // The dashboard is paused while the stealth screen turns the mode on and is destroyed.
        // resume then lets the footer refresh.
        dashboard.pause();
        ActivityController<StealthModeActivity> screen = Robolectric.buildActivity(StealthModeActivity.class).setup();
        screen.get().findViewById(R.id.stealth_mode_switch).performClick();
        screen.pause().stop().destroy();
        dashboard.resume();
        assertEquals(app.getString(R.string.stealth_mode_on), footer(dashboard));
    }

    private void stealthFor(String contact) {
        // commit writes synchronously, so the settings are in place before anything is posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.telnetro.trivoly.PREF_KEY_STEALTH_MODE_ENABLED", true)
                .putStringSet("com.telnetro.trivoly.PREF_KEY_STEALTH_MODE_CONTACTS", Collections.singleton(contact)).commit();
    }

    private void ring(String number) {
        // Sends the broadcast the system sends when an incoming call starts ringing.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private static String footer(ActivityController<MainActivity> dashboard) {
        return ((TextView) dashboard.get().findViewById(R.id.stealth_mode)).getText().toString();
    }
}

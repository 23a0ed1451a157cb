/*
 * Robolectric tests of the logs screen over a Realm named trivoly.realm, which the test writes to
 * directly. seed replaces every TimedEntry row with three entries one second apart before each
 * test. open builds the screen and waits until its progress view is gone. Menu items are then
 * clicked through the shadow, and results are read from the log text view, preferences, the
 * started intent, dialogs or the Realm itself.
 */
package com.telnetro.trivoly.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.data.database.TimedEntry;
import com.telnetro.trivoly.devices.PreferenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import com.telnetro.trivoly.stubs.Band;

/**
 * Issue 13: the logs screen. EventLog writes nothing in the "live" flavour, so the entries are
 * put into the Realm stand-in as EventLog writes them (a characteristic log is type 3).
 */
@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("trivoly.realm").build());

    @Before
    public void seed() {
        realm.beginTransaction();
        // Deleting first makes the three rows below the only entries, whatever a previous test
        // left.
        realm.delete(TimedEntry.class);
        long now = System.currentTimeMillis();
        for (String name : new String[] {"write led: 1", "read steps: 20", "write action: 1"}) {
            TimedEntry entry = new TimedEntry(name, 3);
            // now += 1000 gives timestamps now + 1 s, now + 2 s and now + 3 s, so "write action:
            // 1" is the newest entry and should be listed first.
            entry.realmSet$timestamp(now += 1000);
            realm.copyToRealm(entry);
        }
        realm.commitTransaction();
    }

    @Test
    public void opensWithEntriesNewestFirst() {
        String text = logText(open());
        assertTrue(text, text.indexOf("write action: 1") < text.indexOf("read steps: 20"));
        assertTrue(text, text.indexOf("read steps: 20") < text.indexOf("write led: 1"));
        // indexOf returns -1 for a missing line, which would let the first comparison pass on its
        // own; this rules that out.
        assertTrue(text, text.indexOf("write action: 1") >= 0);
    }

    @Test
    public void readWriteTogglesExtendedLogging() {
        LogsActivity logs = open();
        shadowOf(logs).clickMenuItem(R.id.read_write);
        // Idling lets the toggle and the menu refresh finish before the preference and the title
        // are read.
        ShadowLooper.idleMainLooper();
        assertTrue(new PreferenceService(app).isExtremeLogging());
        Toolbar toolbar = logs.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.log_menu_read_write_disable),
                toolbar.getMenu().findItem(R.id.read_write).getTitle().toString());
    }

    @Test
    public void mailSendsLogText() {
        LogsActivity logs = open();
        shadowOf(logs).clickMenuItem(R.id.mail);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The mail body must equal the text on screen exactly.
        assertEquals(logText(logs), sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void clearEmptiesLogAfterConfirmation() {
        LogsActivity logs = open();
        shadowOf(logs).clickMenuItem(R.id.clear);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.clear_logs_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the view and the Realm must be empty after the positive button, so clearing removes
        // the stored rows as well.
        ShadowLooper.idleMainLooper();
        assertEquals("", logText(logs));
        assertEquals(0, realm.where(TimedEntry.class).findAll().size());
    }

    @Test
    public void restartAppAsksThenRestarts() {
        LogsActivity logs = open();
        shadowOf(logs).clickMenuItem(R.id.restart_app);
        // Its button (and a timer 5 s later) arms the restart alarm and ends the process with
        // System.exit, so the test stops at the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.log_resetting_app), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.suota_error_restart_button),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog cannot be dismissed by cancelling it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    private static LogsActivity open() {
        LogsActivity logs = Robolectric.buildActivity(LogsActivity.class).setup().get();
        // Waits up to 5 s for the progress view to be GONE, which the tests take as the end of
        // loading.
        assertTrue(Band.await(() -> logs.findViewById(R.id.progress).getVisibility() == View.GONE, 5000));
        return logs;
    }

    private static String logText(LogsActivity logs) {
        return ((TextView) logs.findViewById(R.id.log_text)).getText().toString();
    }
}

/*
 * Robolectric tests of the notification settings screen and of forwarding app notifications and
 * incoming calls to the band. setUp prepares the phone through the Notifications helper and gets
 * the band. Forwarding tests connect that band, store a package's settings with choose, then post
 * or broadcast, and check the result with runStartedService and buzzed. Screen tests build
 * NotificationActivity through open on a 400 by 2400 dp screen, so rows far down the list exist as
 * views, and find rows by their text with recursive searches.
 */
package com.telnetro.trivoly.notification;

import static com.telnetro.trivoly.notification.Notifications.DIALER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.stubs.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 9: the notification screen, forwarding of notifications and calls to the band. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Band band;

    @Before
    public void setUp() {
        // Notifications.phone sets up the phone for the given package and hands back the band the
        // tests connect to.
        band = Notifications.phone("com.whatsapp");
    }

    @Test
    public void screenListsEachSectionUnderItsHeader() {
        List<String> texts = new ArrayList<>();
        collect(open().get().findViewById(R.id.recycler_notifications), texts);
        // The first seven texts are, in order: the Defaults header with its two entries, the
        // Installed header with the installed app, and the Supported header with an app that is
        // not installed. The last text in the tree is the missing-an-app link.
        assertEquals(Arrays.asList("Defaults", "Phone", "Messages", "Installed", "WhatsApp", "Supported", "Instagram"),
                texts.subList(0, 7));
        assertEquals(app.getString(R.string.missing_an_app), texts.get(texts.size() - 1));
    }

    @Test
    public void installOpensTheStore() {
        Activity screen = open().get();
        row(screen, "Instagram").findViewById(R.id.install_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store's market URI for the package is tried first.
        assertEquals("market://details?id=com.instagram.android", store.getDataString());

        // A phone without a store app opens the store's web page in the browser.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // A browser is registered only for https, and checkActivities makes startActivity throw
        // for intents nothing resolves. The market intent therefore fails, and the second click
        // must fall back to the store's web page.
        shadowOf(app).checkActivities(true);
        row(screen, "Instagram").findViewById(R.id.install_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.instagram.android",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void appRemovedWhileTheAppRunsMovesToSupportedWithInstall() {
        ActivityController<NotificationActivity> screen = open();
        // The package is removed while the screen is paused, so the change can only be picked up
        // on resume; idling lets the refreshed list bind before the row is searched.
        screen.pause();
        shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        screen.resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(row(screen.get(), "WhatsApp").findViewById(R.id.install_button));
    }

    @Test
    public void missingAppLinkOpensEmail() {
        Activity screen = open().get();
        // The link opens a chooser, and the intent it wraps is an email send with one recipient.
        find(screen.findViewById(R.id.recycler_notifications), app.getString(R.string.missing_an_app)).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@brand.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void pickersSaveTheChoiceAndShowItWhenReopened() {
        ActivityController<NotificationActivity> first = open();
        View whatsapp = row(first.get(), "WhatsApp");
        whatsapp.findViewById(R.id.vibration_picker).performClick();
        whatsapp.findViewById(R.id.led_picker).performClick();
        ((ViewGroup) whatsapp.findViewById(R.id.led_container)).getChildAt(2).performClick();
        // With the LED row closed, the vibration strip opens its picker again.
        whatsapp.findViewById(R.id.vibration_picker).performClick();
        // One second of looper time lets the slide finish; the general strip then sits left of its
        // parent (x < 0), showing that the vibration picker is open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(whatsapp.findViewById(R.id.general).getX() < 0);
        ((ViewGroup) whatsapp.findViewById(R.id.vibrations_container)).getChildAt(3).performClick();
        // Destroying the first screen before reopening shows that the choices outlive the
        // activity.
        first.pause().stop().destroy();

        View reopened = row(open().get(), "WhatsApp");
        ViewGroup counts = reopened.findViewById(R.id.vibrations_container);
        for (int i = 0; i < counts.getChildCount(); i++) {
            // Among the vibration counts only index 3 is fully opaque and every other one is at
            // alpha 0; among the colours only index 2 is selected, matching the two picks above.
            assertEquals("count " + i, i == 3 ? 1f : 0f, counts.getChildAt(i).getAlpha(), 0f);
        }
        ViewGroup colors = reopened.findViewById(R.id.led_container);
        for (int i = 0; i < colors.getChildCount(); i++) {
            assertEquals("colour " + i, i == 2, colors.getChildAt(i).isSelected());
        }
    }

    @Test
    public void doubleTapSendsATestBuzz() {
        // The band is connected and settings are stored before the screen opens, and the dashboard
        // is paused, so only the settings screen is resumed.
        ActivityController<MainActivity> dashboard = Notifications.connect(band);
        Notifications.choose("com.whatsapp", 2, 3);
        dashboard.pause();
        View general = row(open().get(), "WhatsApp").findViewById(R.id.general);
        long t = SystemClock.uptimeMillis();
        // Two taps: down at 0 ms, up at 50, down at 150, up at 200, all at (40, 20) in the strip.
        // The second tap starts 100 ms after the first ends, within the platform's 300 ms
        // double-tap timeout.
        for (long[] e : new long[][] {{t, MotionEvent.ACTION_DOWN}, {t + 50, MotionEvent.ACTION_UP},
                {t + 150, MotionEvent.ACTION_DOWN}, {t + 200, MotionEvent.ACTION_UP}}) {
            general.dispatchTouchEvent(MotionEvent.obtain(t, e[0], (int) e[1], 40, 20, 0));
        }
        assertTrue(Notifications.runStartedService());
        // The buzz must carry the same two numbers that were given to choose.
        assertTrue(Notifications.buzzed(band, 2, 3));
    }

    @Test
    public void tourShowsOnceBeforeTheScreen() {
        // The first manage action lands on the tour; got_it then starts the screen itself, and a
        // second manage action skips the tour.
        assertEquals(NotificationTourActivity.class.getName(), manageNotifications());
        Activity tour = Robolectric.buildActivity(NotificationTourActivity.class).setup().get();
        tour.findViewById(R.id.got_it).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NotificationActivity.class.getName(), manageNotifications());
    }

    @Test
    public void supportedAppNotificationReachesTheBand() {
        Notifications.connect(band);
        Notifications.choose("com.whatsapp", 5, 2);
        // A notification from the supported package must start a service, and that service buzzes
        // with the chosen 5 and 2.
        Notifications.post("com.whatsapp", "Alice");
        assertTrue(Notifications.runStartedService());
        assertTrue(Notifications.buzzed(band, 5, 2));
    }

    @Test
    public void unsupportedAppNotificationSendsNothing() {
        Notifications.post("com.example.chat", "Alice");
        // For a package without support, no service is started at all.
        assertFalse(Notifications.runStartedService());
    }

    @Test
    public void incomingCallBuzzesWithTheDialerSettings() {
        Notifications.connect(band);
        Notifications.choose(DIALER, 3, 4);
        // A ringing phone-state broadcast alone must buzz the band with the dialer settings chosen
        // above.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+31612345678"));
        assertTrue(Notifications.buzzed(band, 3, 4));
    }

    private static ActivityController<NotificationActivity> open() {
        // visible() attaches the window so the list is laid out; idling runs work posted during
        // startup before tests search the rows.
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Opens the dashboard with the manage-notifications action and returns the screen it starts. */
    private String manageNotifications() {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .setAction("com.telnetro.trivoly.ACTION_SHOW_MANAGE_NOTIFICATIONS")).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Drains the started activities and returns the first whose class name contains
        // "Notification". Intents without a component count as empty and are skipped, and null
        // means none matched.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (name.contains("Notification")) {
                return name;
            }
        }
        return null;
    }

    /** The list row that shows an app's name. */
    private static View row(Activity screen, String name) {
        View text = find(screen.findViewById(R.id.recycler_notifications), name);
        assertNotNull(name, text);
        // Climbs from the matched text to the ancestor that is a direct child of the recycler,
        // which is the whole row.
        View row = text;
        while (row.getParent() != screen.findViewById(R.id.recycler_notifications)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Depth-first with children in order, so the first match from the top is returned; null when
     * none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Section headers and app names, top to bottom. */
    private static void collect(View view, List<String> texts) {
        // Pre-order walk that adds the text of header and app_name views; views with those ids are
        // cast to TextView.
        if (view.getId() == R.id.header || view.getId() == R.id.app_name) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

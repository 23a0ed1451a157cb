/*
 * Walks a new user through setup, using a stub account server and a stub band. Tests cover start
 * to register, register with its errors, login and the way back, and the connect step's results:
 * paired, failed link, no band found, and connect later. setUp starts a new server and the
 * connection service for each test, and tearDown stops the server. step() reads whichever fragment
 * is in R.id.content, so assertions follow the current step. idle() moves the main looper's clock
 * forward so that delayed posts run. launchConnectStep stores a user first, so setup opens at the
 * connect step.
 */
package com.telnetro.trivoly.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.notification.NotificationTourActivity;
import com.telnetro.trivoly.stubs.AccountServer;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 7: a new user's first run, from the welcome screen to a paired band or "connect later". */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so accounts added in one test are absent in the next. It is
        // stopped in tearDown.
        server = AccountServer.start();
        Phone.startConnectionService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void letsGoOpensSetupAtRegisterStep() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.lets_go).performClick();
        // Robolectric records started activities rather than running them, so the test builds
        // SetupActivity itself from the same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        // With no stored user, setup begins at the register step.
        assertTrue(step(setup) instanceof RegisterFragment);
        assertEquals("Create account", text(setup, R.id.title));
    }

    @Test
    public void registerStoresAccountAndMovesToConnect() {
        SetupActivity setup = launchSetup();
        register(setup, "new@example.com");
        // Registration replies off the main thread, so this polls for up to 5 seconds for the step
        // to change.
        assertTrue(Band.await(() -> step(setup) instanceof ConnectFragment, 5000));
        assertTrue(server.hasAccount("new@example.com"));
        assertEquals("Connect", text(setup, R.id.title));
        // The locally stored user carries the email that was just registered.
        assertEquals("new@example.com", new PreferenceService(app).getUser().get().getEmail());
    }

    @Test
    public void registerErrors() {
        SetupActivity setup = launchSetup();
        // An empty email fails with field_required before any request is sent, and a malformed one
        // fails with invalid_email. Each register call overwrites the fields on the same screen.
        register(setup, "");
        assertEquals(app.getString(R.string.field_required), field(setup, R.id.email).getError().toString());
        register(setup, "not-an-email");
        assertEquals(app.getString(R.string.invalid_email), field(setup, R.id.email).getError().toString());

        // Seeds the server so this email is already taken.
        server.addAccount("taken@example.com", "x");
        register(setup, "taken@example.com");
        // The server's rejection arrives later and shows as a toast, and the register step stays
        // in place.
        assertTrue(Band.await(() -> "An account with this email address already exists"
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(step(setup) instanceof RegisterFragment);

        // A null active network makes the phone look offline. The toast is checked without
        // waiting, and the server never receives the account.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register(setup, "other@example.com");
        assertEquals(app.getString(R.string.setup_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(server.hasAccount("other@example.com"));
    }

    @Test
    public void loginStepReachedFromRegisterAndBack() {
        SetupActivity setup = launchSetup();
        // The fragment switch is only committed once the main looper idles.
        step(setup).getView().findViewById(R.id.go_to_login).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(step(setup) instanceof LoginFragment);
        assertEquals("Log in", text(setup, R.id.title));
        step(setup).getView().findViewById(R.id.create_account).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(step(setup) instanceof RegisterFragment);
    }

    @Test
    public void registeredAccountLogsIn() {
        // The server holds the password in the form PasswordEncryptor produces, so logging in with
        // the same plain text matches.
        server.addAccount("user@example.com", PasswordEncryptor.encryptToBase64("secret1"));
        SetupActivity setup = login("user@example.com", "secret1");
        assertTrue(Band.await(() -> step(setup) instanceof ConnectFragment, 5000));
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsInvalidUser() {
        server.addAccount("user@example.com", PasswordEncryptor.encryptToBase64("secret1"));
        SetupActivity setup = login("user@example.com", "wrong");
        assertTrue(Band.await(() -> app.getString(R.string.invalid_user).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(step(setup) instanceof LoginFragment);
    }

    @Test
    public void leavingLoginBeforeTheAnswerComes() {
        server.addAccount("user@example.com", PasswordEncryptor.encryptToBase64("secret1"));
        // The login is sent with a wrong password, and the user leaves for register before the
        // reply comes.
        SetupActivity setup = login("user@example.com", "wrong");
        step(setup).getView().findViewById(R.id.create_account).performClick();
        // Lets a second pass so the late failure reply can arrive. The step must still be register
        // afterwards, so the reply does not pull the user back to login.
        Band.await(() -> false, 1000);
        assertTrue(step(setup) instanceof RegisterFragment);
    }

    @Test
    public void failedConnectionOffersConnectAgain() {
        Band band = new Band();
        // Marks the stub band out of range, the state in which this test expects the link not to
        // complete.
        band.inRange = false;
        SetupActivity setup = launchConnectStep();
        // Location is granted before Connect is pressed, as in connect().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        setup.findViewById(R.id.footer_button).performClick();
        band.advertise();
        // A GATT client appears once the app starts connecting to the advertised band.
        assertTrue(Band.await(() -> !band.gatts.isEmpty(), 5000));
        // The phone gives up on the band and reports the link down.
        shadowOf(band.gatts.get(0)).notifyDisconnection(Band.ADDRESS);
        // After the link goes down, the footer button comes back as Connect.
        assertTrue(Band.await(() -> setup.findViewById(R.id.footer_button).getVisibility() == View.VISIBLE, 5000));
        assertEquals(app.getString(R.string.connect), text(setup, R.id.footer_button));
    }

    @Test
    public void connectPairsFirstBandThenManageStep() {
        Band band = new Band();
        SetupActivity setup = launchConnectStep();
        // Opening the connect step asks for coarse location, which scanning needs.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        connect(setup, band);
        // Right after the link comes up, the footer reads verifying.
        assertEquals(app.getString(R.string.verifying), text(setup, R.id.footer_status));
        assertTrue(band.isConnected());
        assertEquals(Band.ADDRESS, new PreferenceService(app).getConnectedMacAddress().get());
        // Two seconds of looper time let the delayed verification steps run, and then the footer
        // offers manage notifications.
        idle(2000);
        assertEquals(app.getString(R.string.manage_notifications), text(setup, R.id.footer_button));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.footer_button).getVisibility());
    }

    @Test
    public void manageStepOpensDashboardWithNotificationScreen() {
        SetupActivity setup = launchConnectStep();
        connect(setup, new Band());
        idle(2000);
        setup.findViewById(R.id.footer_button).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // This action tells the dashboard to go on to the notification screen.
        assertEquals("com.telnetro.trivoly.ACTION_SHOW_MANAGE_NOTIFICATIONS", main.getAction());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Lets the dashboard's delayed start of the notification tour run.
        idle(500);
        assertEquals(NotificationTourActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBandInRangeShowsToastAndConnectPrompt() {
        // Bluetooth is on but no Band exists, so the scan can find nothing.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        SetupActivity setup = launchConnectStep();
        setup.findViewById(R.id.footer_button).performClick();
        assertEquals(app.getString(R.string.searching), text(setup, R.id.footer_status));
        // Five seconds of looper time let the scan give up.
        idle(5000);
        assertEquals(app.getString(R.string.no_devices_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.footer_button).getVisibility());
        assertEquals(app.getString(R.string.connect), text(setup, R.id.footer_button));
        // Connect later is offered alongside the retry button.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.connect_later).getVisibility());
    }

    @Test
    public void connectLaterOpensDashboardWithBannerAndConnectItem() {
        SetupActivity setup = launchConnectStep();
        setup.findViewById(R.id.connect_later).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(dashboard.isFinishing());
        // The get_one banner shows because no band is paired.
        assertTrue(dashboard.findViewById(R.id.get_one).isShown());
        android.support.design.widget.NavigationView bottom = dashboard.findViewById(R.id.navigation_drawer_bottom);
        // With no band, the drawer offers connect and hides disconnect.
        assertTrue(bottom.getMenu().findItem(R.id.drawer_connect).isVisible());
        assertFalse(bottom.getMenu().findItem(R.id.drawer_disconnect).isVisible());
    }

    private SetupActivity launchSetup() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    private SetupActivity launchConnectStep() {
        // Storing a user makes setup skip register and login and open at the connect step.
        new PreferenceService(app).getUser().set(new User("user@example.com", "x"));
        SetupActivity setup = launchSetup();
        assertTrue(step(setup) instanceof ConnectFragment);
        return setup;
    }

    /** Grants location as the user would, presses Connect and waits until the band is verifying. */
    private void connect(SetupActivity setup, Band band) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        setup.findViewById(R.id.footer_button).performClick();
        // The band advertises after the click, so it shows up during the scan the click started.
        band.advertise();
        assertTrue(Band.await(() -> app.getString(R.string.verifying).equals(text(setup, R.id.footer_status)), 5000));
    }

    private SetupActivity login(String email, String password) {
        SetupActivity setup = launchSetup();
        step(setup).getView().findViewById(R.id.go_to_login).performClick();
        ShadowLooper.idleMainLooper();
        // The fields are filled after the switch to login, so field() finds the login step's
        // views.
        field(setup, R.id.email).setText(email);
        field(setup, R.id.password).setText(password);
        setup.findViewById(R.id.footer_button).performClick();
        return setup;
    }

    private static void register(SetupActivity setup, String email) {
        field(setup, R.id.first_name).setText("Ann");
        field(setup, R.id.last_name).setText("Lee");
        field(setup, R.id.email).setText(email);
        field(setup, R.id.password).setText("secret1");
        // The footer button submits whichever step is showing.
        setup.findViewById(R.id.footer_button).performClick();
    }

    private static SetupFragment step(SetupActivity setup) {
        // R.id.content holds the current step. The cast assumes every step fragment is a
        // SetupFragment.
        return (SetupFragment) setup.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static EditText field(SetupActivity setup, int id) {
        // Searches the step's own view, so a field is found only on the step now showing.
        return step(setup).getView().findViewById(id);
    }

    private static void idle(long millis) {
        // idleFor advances the looper's clock by the given time and runs every task that falls due
        // in that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(SetupActivity setup, int id) {
        return ((TextView) setup.findViewById(id)).getText().toString();
    }
}

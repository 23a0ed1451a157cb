/*
 * Hosts the setup flow: register, login and connect fragments in one content area above a shared
 * footer button. onCreate chooses the first step from stored preferences. Login or registration
 * saves the user and moves to the connect step. The fragments drive the footer through the
 * SetupStateListener and LoginListener callbacks, and footer clicks are passed to whichever
 * fragment showFragment installed last. Choosing connect-later, or reaching the manage step,
 * starts MainActivity with a flag saved in shared preferences and closes setup.
 */
package com.telnetro.trivoly.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.devices.PreferenceService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SetupActivity extends AppCompatActivity implements View.OnClickListener, SetupStateListener, LoginListener, SetupListener {
    PreferenceService preferenceService;

    Button connectButton;
    TextView statusText;
    HeaderLayout header;
    View connectLaterButton;
    View userStep;
    View connectStep;
    View verifyStep;
    SharedPreferences preferences;

    /**
     * Set by showFragment and used by onClick to route footer button presses.
     */
    SetupFragment currentFragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        TrivolyApplication application = (TrivolyApplication) getApplication();

        application.getComponent().inject(this);

        connectButton = (Button) findViewById(R.id.footer_button);
        connectButton.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.footer_status);
        connectLaterButton = findViewById(R.id.connect_later);
        connectLaterButton.setOnClickListener(this);
        userStep = findViewById(R.id.step_user);
        header = (HeaderLayout) findViewById(R.id.header);
        connectStep = findViewById(R.id.step_connect);
        verifyStep = findViewById(R.id.step_verify);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // True once the user has picked connect later; reset to false in openNotificationSettings.
        boolean connectLater = preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false);
        boolean loggedIn = preferenceService.isLoggedIn();

        Log.v("SetupActivity", "connectLaterChosen: " + connectLater);
        Log.v("SetupActivity", "alreadyRegistered: " + loggedIn);

        // A returning user, or one who chose connect later, skips the account step and goes
        // straight to connect with the stored credentials.
        if (connectLater || loggedIn) {
            userStep.setSelected(true);
            // When no user is stored, no fragment is shown on this path.
            User user = preferenceService.getUser().get();
            if (user != null) {
                showConnect(user.getEmail(), user.getPassword());
            }
        } else {
            // First-time users start on register, without the enter animation.
            showRegister(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    // Listener methods ----

    @Override
    public void showSearching() {
        // During searching and verifying the footer shows status text in place of the button, and
        // connect later is hidden.
        connectButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        connectLaterButton.setVisibility(View.GONE);
        statusText.setText(R.string.searching);
    }

    @Override
    public void showVerifying() {
        connectButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.verifying);
        connectLaterButton.setVisibility(View.GONE);

        // Marks the connect step as done in the step indicator; showConnectPrompt clears it again.
        connectStep.setSelected(true);
    }

    @Override
    public void showConnectPrompt() {
        statusText.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText(R.string.connect);
        connectLaterButton.setVisibility(View.VISIBLE);

        connectStep.setSelected(false);
    }

    @Override
    public void showManageStep() {
        statusText.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText(R.string.manage_notifications);
        connectLaterButton.setVisibility(View.GONE);

        verifyStep.setSelected(true);
    }

    @Override
    public void openNotificationSettings() {
        // The connect-later flag is cleared before leaving, so the next launch does not skip back
        // into setup as a deferred connect.
        preferences.edit().putBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false).apply();
        openMain(true);
    }

    @Override
    public void onLoggedIn(String email, String password) {
        Log.i("SetupActivity", "onUserLoggedIn: " + email);
        onAccountReady(email, password);
    }

    @Override
    public void onRegistered(String email, String password) {
        Log.i("SetupActivity", "onUserRegistered: " + email);
        onAccountReady(email, password);
    }

    @Override
    public void onRegisterRequested() {
        showRegister(true);
    }

    @Override
    public void onGoToLogin() {
        showLogin();
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        // LoginFragment disables the footer button while a login request is in flight.
        connectButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer_button:
                // The footer button's meaning depends on the current fragment: login, register or
                // connect.
                currentFragment.onButtonClicked(view);
                break;
            case R.id.connect_later:
                connectLater();
                break;
        }
    }

    private void connectLater() {
        // Stored so the next onCreate skips the account step and opens connect directly.
        preferences.edit().putBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", true).apply();
        openMain(false);
    }

    private void showLogin() {
        connectLaterButton.setVisibility(View.GONE);
        header.animateTextChange(R.string.login_title, R.string.login_subtitle);
        connectButton.setText(R.string.login);

        showFragment(new LoginFragment(), "login_fragment", true);
    }

    private void showConnect(String email, String password) {
        header.animateTextChange(R.string.connect_title, R.string.connect_subtitle);
        connectButton.setText(R.string.connect);
        connectLaterButton.setVisibility(View.VISIBLE);

        SetupFragment fragment = new ConnectFragment();

        Bundle args = new Bundle();
        Log.i("SetupActivity", "showConnectFragment: " + email);
        args.putString("email", email);
        args.putString("password", password);
        fragment.setArguments(args);

        showFragment(fragment, "connect_fragment", true);
    }

    private void showRegister(boolean animate) {
        connectLaterButton.setVisibility(View.GONE);
        header.animateTextChange(R.string.register_title, R.string.register_subtitle);
        connectButton.setText(R.string.register_account);

        showFragment(new RegisterFragment(), "register_fragment", animate);
    }

    private void onAccountReady(String email, String password) {
        // Both login and registration end here. The user is saved before the connect step is
        // shown, and ConnectFragment gets the same credentials as arguments.
        saveUser(email, password);
        userStep.setSelected(true);
        showConnect(email, password);
    }

    private void saveUser(String email, String password) {
        Log.i("SetupActivity", "saveUser: " + email);
        preferenceService.getUser().set(new User(email, password));
    }

    private void showFragment(SetupFragment f, String tag, boolean animate) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing the fragment leaves one setup fragment in the content area at a time.
        fragmentTransaction.replace(R.id.content, f, tag);

        if (animate) {
            fragmentTransaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        fragmentTransaction.commit();

        // commit only schedules the transaction, so currentFragment points to the new fragment
        // before it is attached.
        currentFragment = f;
    }

    private void openMain(boolean openNotificationSettings) {
        Intent mainActivity = new Intent(this, MainActivity.class);

        if (openNotificationSettings) {
            // This action asks MainActivity to open notification management; without it
            // MainActivity starts plainly.
            mainActivity.setAction("com.telnetro.trivoly.ACTION_SHOW_MANAGE_NOTIFICATIONS");
        }

        // Clear back stack
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);

        // Finishing here removes setup from the task, so Back does not return to it.
        finish();
    }
}

package com.telnetro.trivoly;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telnetro.trivoly.audio.PreferredAudioPlayerActivity;
import com.telnetro.trivoly.camera.CameraActivity;
import com.telnetro.trivoly.camera.CameraTourActivity;
import com.telnetro.trivoly.connectivity.ConnectionHelper;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.devices.PreferenceService;
import com.telnetro.trivoly.device.BleGattManager;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.heartrate.HeartRateActivity;
import com.telnetro.trivoly.notification.NotificationActivity;
import com.telnetro.trivoly.notification.NotificationTourActivity;
import com.telnetro.trivoly.scan.DeviceScanner;
import com.telnetro.trivoly.scan.ScanListener;
import com.telnetro.trivoly.settings.AuthApi;
import com.telnetro.trivoly.setup.SetupActivity;
import com.telnetro.trivoly.stealthmode.StealthModeActivity;
import com.telnetro.trivoly.suota.fromdialog.GattHolder;
import com.telnetro.trivoly.suota.fromdialog.SuotaBackgroundService;
import com.telnetro.trivoly.suota.fromdialog.SuotaFragment;
import com.telnetro.trivoly.suota.fromdialog.SuotaFragmentListener;
import com.telnetro.trivoly.suota.fromdialog.SuotaGattConstants;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
        , ScanListener, SuotaFragmentListener {

  /**
   * Created with no looper argument, so it posts to the thread that built the activity.
   * suotaReceiver and startActivityWithTour both run their work through it.
   */
  private Handler handler = new Handler();

  private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d("BaseActivity", "=== onReceive bluetooth state ===");
      // An intent without EXTRA_STATE is treated as STATE_OFF, so it also resets state and shows
      // the no-connection toast. Other states, such as turning on, are ignored.
      int state = BluetoothAdapter.STATE_OFF;
      if (intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
        state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
      }
      if (state == BluetoothAdapter.STATE_OFF) {
        resetState();
        Toast.makeText(BaseActivity.this, R.string.no_connection_available, Toast.LENGTH_SHORT).show();
      }
    }
  };

  AuthApi authApi;

  PreferenceService preferenceService;

  BuzzService buzzService;

  BleGattManager bleGattManager;

  protected SharedPreferences preferences;

  private Toolbar toolbar;

  DrawerLayout drawerLayout;

  private NavigationView navigationDrawer;
  private NavigationView bottomNavigationDrawer;
  private int selectedPosition;
  private boolean hasRestoredSelection;

  private FrameLayout contentFrame;
  private ViewGroup inflatedContentView;

  private ViewGroup noTrivolyBanner;

  /**
   * Set through setSuppressSoftwareCheck; when true, onStart skips the software revision check.
   */
  private boolean suppressSoftwareCheck = false;

  DeviceScanner scanHelper;
  /**
   * Band address read from PreferenceService in onCreate. It is null when no band is stored; then
   * reconnectTrivoly starts a scan instead and onDeviceFound ignores every result.
   */
  String connectedAddress;

  /**
   * These flags let onPause unregister only what onResume registered, since unregisterReceiver
   * throws for a receiver that is not registered.
   */
  private boolean suotaReceiverRegistered;
  private boolean bluetoothReceiverRegistered;

  public ConnectionHelper connectionHelper;

  /**
   * Created lazily by handleSuotaFound and set back to null by the callback after the reboot
   * write, so the next SUOTA discovery builds a fresh one.
   */
  BaseActivityGattCallback gattCallback;


  private void dispatchBroadcast(Intent intent) {
    // Actions other than these three, including the server-state action added in
    // registerSuotaReceiver, do nothing here.
    switch (intent.getAction()) {
      case "com.telnetro.trivoly.ACTION_SOFTWARE_REVISION_READ":
        // A shown panel stays until closed: the band's new revision must not remove "finished".
        if (isSuotaViewVisible()) break;
      // A revision read while the panel is hidden falls through to this case, so a new revision
      // and a found buzz service trigger the same check.
      case "com.telnetro.trivoly.ACTION_BUZZ_SERVICE_FOUND":
        checkSoftwareRevision();
        break;
      case "com.telnetro.trivoly.ACTION_SUOTA_SERVICE_FOUND":
        Log.i("BaseActivity", "Handling Suota service found broadcast");
        handleSuotaFound();
        break;
    }
  }

  private void updateDrawerConnectionItems(Menu menu) {
    // In connect-later mode the drawer offers Connect, hides Disconnect and shows the banner;
    // otherwise it does the reverse.
    boolean connectLater = preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false);
    menu.findItem(R.id.drawer_connect).setVisible(connectLater);
    menu.findItem(R.id.drawer_disconnect).setVisible(!connectLater);

    // The banner exists only after setContentLayout has inflated it, so it may be null here.
    if (noTrivolyBanner != null)
      noTrivolyBanner.setVisibility(connectLater ? View.VISIBLE : View.GONE);
  }

  private void applyMediumFont(MenuItem item) {
    applyFont(item, "fonts/Gotham-Rounded-Medium.ttf");
  }

  private void applyFont(MenuItem item, String fontPath) {
    CalligraphyTypefaceSpan font = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), fontPath));
    SpannableString title = new SpannableString(item.getTitle());
    // The span covers the whole title, from index 0 to its length.
    title.setSpan(font, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    item.setTitle(title);
  }

  private void openUrl(String url) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(browserIntent);
  }

  private void checkSuotaStatus() {
    // Either a running background SUOTA service or a connection service in SUOTA mode sends
    // onCreate into handleSuotaFound.
    boolean suota = SuotaBackgroundService.isStarted();
    boolean csSuota = ConnectionService.isSuota();
    Log.w("BaseActivity", "<< suotaBackgroundStarted: " + suota + " >>");
    Log.w("BaseActivity", "<< connectionServiceSuota: " + csSuota + " >>");
    if (suota || csSuota) {
      handleSuotaFound();
    }
  }

  private void checkSuotaUpdateViewVisibility() {
    String currentVersion = TrivolyApplication.deviceInformation.getSoftwareRevision();
    // With no revision read yet there is nothing to compare, so the fragment is left alone.
    if (currentVersion == null) return;

    Log.w("BaseActivity", "checkSuotaUpdateViewVisibility currentVersion: " + currentVersion);
    Log.w("BaseActivity", "checkSuotaUpdateViewVisibility newVersion: V1.0.1.0");

    // Compare with the version to update.
    Integer compResult = compareVersions(currentVersion, "V1.0.1.0");
    switch (compResult) {
      case 0:
        hideSuotaFragment();
        break;
    }
  }

  private void registerBluetoothReceiver() {
    // ACTION_STATE_CHANGED is the system broadcast sent when the Bluetooth adapter changes state.
    registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    bluetoothReceiverRegistered = true;
  }

  private void unregisterBluetoothReceiver() {
    if (bluetoothReceiverRegistered) {
      unregisterReceiver(bluetoothStateReceiver);
      bluetoothReceiverRegistered = false;
    }
  }

  private void resetState() {
  }

  private void setupToolbar() {
    // The local variable hides the toolbar field; setToolbar then stores it in the field and
    // installs it as the action bar.
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setVisibility(View.VISIBLE);

    setToolbar(toolbar);
  }

  private void setupNavigationIcon() {
    // The navigation icon is only added once setToolbar has stored a toolbar; without one this
    // step is skipped.
    if (toolbar != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          drawerLayout.openDrawer(GravityCompat.START);
        }
      });
    }
  }

  private void goToMain() {
    drawerLayout.closeDrawer(GravityCompat.START);
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TOP brings back an existing MainActivity by removing the activities above it, and
    // finish also closes this screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  private void showDisconnectDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    builder.setMessage(R.string.confirm_disconnect)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            connectionHelper.connectionService.disconnect();
            TrivolyApplication.setConnected(false);
            // Clearing the address makes the next BaseActivity find no stored band in onCreate.
            preferenceService.getConnectedMacAddress().set(null);
            Intent intent = new Intent(BaseActivity.this, SetupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
          }
        })
        .setNegativeButton(android.R.string.cancel, null);
    builder.create().show();
  }

  private void showLogoutDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    builder.setMessage(R.string.confirm_logout)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            resetAndGoToSetup();
          }
        })
        .setNegativeButton(android.R.string.cancel, null);
    builder.create().show();
  }

  /**
   * Logout: clears all default shared preferences and every session value, not just the
   * connected address as disconnect does.
   */
  final void resetAndGoToSetup() {
    // delete ALL datastore data
    connectionHelper.connectionService.disconnect();
    TrivolyApplication.setConnected(false);
    // This also removes the connect-later flag and the tour flags that startActivityWithTour
    // reads.
    PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
    preferenceService.clearAll();
    Intent intent = new Intent(BaseActivity.this, SetupActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  private void showUpdateRequiredDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    // The dialog is not cancelable and has only a positive button, so it stays until the user taps
    // it.
    builder.setCancelable(false)
        .setTitle(R.string.app_update_required)
        .setMessage(R.string.app_update_message)
        .setPositiveButton(R.string.go_to_play_store, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            openPlayStore();
          }
        });

    builder.create().show();
  }

  final void openPlayStore() {
    try {
      // The market URI needs a store app to handle it. When none exists, startActivity throws
      // ActivityNotFoundException and the web page opens instead.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telnetro.trivoly")));
    } catch (ActivityNotFoundException ex) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telnetro.trivoly")));
    }
  }

  private void handleSuotaFound() {
    Log.i("BaseActivity", "Suota service was found in BaseActivity. isSuotaViewVisible()" + isSuotaViewVisible() + ", gatt: " + GattHolder.getGatt());
    // Does nothing while the SUOTA fragment is marked as shown.
    if (!isSuotaViewVisible()) {
      // Null while the service binding made in onCreate is still pending.
      if (connectionHelper.connectionService != null) {
        connectionHelper.connectionService.onSuotaFound();
      }
      // A held GATT is written to at once. Otherwise a new connection runs through
      // BaseActivityGattCallback, which writes the end signal after service discovery and then the
      // reboot signal.
      if (GattHolder.getGatt() != null) {
        Log.i("BaseActivity", "Send reboot signal");
        sendRebootSignal();
      } else {
        Log.i("BaseActivity", "getGatt was null, Init new suota found callback");
        if (gattCallback == null) {
          gattCallback = new BaseActivityGattCallback(this);
        }
        // The device comes from the scanner by the stored address, and connectGatt is called on it
        // directly, so the lookup must return a device.
        BluetoothDevice device = scanHelper.getDeviceByAddress(connectedAddress);
        Log.i("BaseActivity", "getDevice from scan helper: " + device);
        // autoConnect false requests a direct connection; its progress is reported to
        // gattCallback.onConnectionStateChange.
        BluetoothGatt gatt = device.connectGatt(this, false, gattCallback);
        gatt.connect();
        Log.i("BaseActivity", "now connect");
      }
    }
  }

  final void sendRebootSignal() {
    // Requires GattHolder to hold a GATT. If the SUOTA service or the memory-device characteristic
    // is missing, nothing is written.
    BluetoothGatt gatt = GattHolder.getGatt();
    BluetoothGattService suotaService = gatt.getService(SuotaGattConstants.SUOTA_SERVICE_UUID);
    if (suotaService != null) {
      BluetoothGattCharacteristic memDevice = suotaService.getCharacteristic(SuotaGattConstants.SPOTA_MEM_DEV_UUID);
      if (memDevice != null) {
        // reboot signal (0xFD000000)
        memDevice.setValue(0xFD000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        // The write completes asynchronously. When BaseActivityGattCallback owns the connection,
        // its onCharacteristicWrite reacts to the result.
        GattHolder.getGatt().writeCharacteristic(memDevice);
      }
    }
  }

  /**
   * Same write path as sendRebootSignal but with the end signal. The callback answers a completed
   * end write by sending the reboot signal.
   */
  final void sendEndSignal() {
    BluetoothGatt gatt = GattHolder.getGatt();
    BluetoothGattService suotaService = gatt.getService(SuotaGattConstants.SUOTA_SERVICE_UUID);
    if (suotaService != null) {
      BluetoothGattCharacteristic memDevice = suotaService.getCharacteristic(SuotaGattConstants.SPOTA_MEM_DEV_UUID);
      if (memDevice != null) {
        // end signal (0xFE000000)
        memDevice.setValue(0xFE000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        GattHolder.getGatt().writeCharacteristic(memDevice);
      }
    }
  }

  /**
   * Returns -1, 0 or 1 when v1 is below, equal to or above v2. Both strings must start with one
   * character to drop and contain only numeric parts, or Integer.valueOf throws.
   */
  public Integer compareVersions(String v1, String v2) {
    String[] oldVals = v1.substring(1).split("\\."); // Remove the V
    String[] newVals = v2.substring(1).split("\\.");

    int i;

    // Skips the leading parts that match as text.
    for (i = 0; i < oldVals.length && i < newVals.length && oldVals[i].equals(newVals[i]); i++) ;

    if (i < oldVals.length && i < newVals.length) {
      return Integer.signum(Integer.valueOf(oldVals[i]).compareTo(Integer.valueOf(newVals[i])));
    } else {
      return Integer.signum(oldVals.length - newVals.length);
    }
  }

  /**
   * Called from onResume; unregisterSuotaReceiver in onPause undoes it before the next call.
   */
  void registerSuotaReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.telnetro.trivoly.ACTION_SUOTA_SERVER_STATE_CHANGED");
    intentFilter.addAction("com.telnetro.trivoly.ACTION_SUOTA_SERVICE_FOUND");
    intentFilter.addAction("com.telnetro.trivoly.ACTION_BUZZ_SERVICE_FOUND");
    intentFilter.addAction("com.telnetro.trivoly.ACTION_SOFTWARE_REVISION_READ");
    registerReceiver(suotaReceiver, intentFilter);
    suotaReceiverRegistered = true;
  }

  @Override
  public void onDeviceFound(BluetoothDevice device) {
    // Only the stored band is connected. Results for other addresses, and all results when no
    // address is stored, are ignored.
    if (connectedAddress != null && connectionHelper != null) {
      String address = device.getAddress();
      if (connectedAddress.equals(address)) {
        Log.i("BaseActivity", "mConnectionHelper: " + connectionHelper);
        Log.i("BaseActivity", "mConnectionHelper.connectionService: " + connectionHelper.connectionService);
        if (connectionHelper != null && connectionHelper.connectionService != null) {
          // Connects with both flags false; reconnectTrivoly is the path that passes its
          // forceConnect as the last one.
          connectionHelper.connectionService.connect(device, false, false);
        }
      }
    }
  }

  @Override
  public void onScanStopped() {

  }

  /**
   * Needs the views of activity_base, which onCreate sets. It reads the saved selection, styles
   * both menus and sets up the toolbar and navigation icon.
   */
  public void setupDrawers(Bundle savedInstanceState, boolean enableBackButton) {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    navigationDrawer = (NavigationView) findViewById(R.id.navigation_drawer);
    // A null tint list keeps the icons' own colors.
    navigationDrawer.setItemIconTintList(null);
    navigationDrawer.setNavigationItemSelectedListener(this);

    // Apply Fonts
    Menu menu = navigationDrawer.getMenu();
    // Top drawer items get the medium font; the bottom items get the book font below.
    for (int i = 0, max = menu.size(); i < max; i++) {
      applyMediumFont(menu.getItem(i));
    }

    // Restores a position saved by a recreated activity; onRestoreInstanceState sets the same
    // value again later.
    if (savedInstanceState != null) {
      selectedPosition = savedInstanceState.getInt("com.telnetro.trivoly.STATE_SELECTED_POSITION");
      hasRestoredSelection = true;
    }

    bottomNavigationDrawer = (NavigationView) findViewById(R.id.navigation_drawer_bottom);
    bottomNavigationDrawer.setNavigationItemSelectedListener(this);

    // Apply Fonts
    Menu bottomMenu = bottomNavigationDrawer.getMenu();
    for (int i = 0, max = bottomMenu.size(); i < max; i++) {
      applyFont(bottomMenu.getItem(i), "fonts/Gotham-Rounded-Book.ttf");
    }

    updateDrawerConnectionItems(bottomMenu);

    // Only when enableBackButton is true is the layout's toolbar shown and installed.
    if (enableBackButton)
      setupToolbar();

    setupNavigationIcon();
  }

  public void setToolbar(Toolbar toolbar) {
    this.toolbar = toolbar;

    if (toolbar != null)
      setSupportActionBar(toolbar);
  }

  public void startActivityWithTour(Class<?> cls) {
    // Until its tour preference is true, each feature opens its tour screen instead.
    // isAssignableFrom matches the named class or any of its supertypes.
    if (cls.isAssignableFrom(CameraActivity.class) && !preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_CAMERA_TOUR", false)) {
      Log.d("BaseActivity", "Starting Tour for Camera");
      cls = CameraTourActivity.class;
    }

    if (cls.isAssignableFrom(NotificationActivity.class) && !preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_NOTIFICATION_TOUR", false)) {
      Log.d("BaseActivity", "Starting Tour for Notification");
      cls = NotificationTourActivity.class;
    }

    final Class<?> finalCls = cls;
    // The start waits 400 ms, while the drawer is closed right away below.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startActivityOf(finalCls);
      }
    }, 400);

    drawerLayout.closeDrawer(GravityCompat.START);
  }

  public void setSuppressSoftwareCheck(boolean suppressSoftwareCheck) {
    this.suppressSoftwareCheck = suppressSoftwareCheck;
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      default:
        break;
      case R.id.drawer_dashboard:
        // Compares the action bar title with the dashboard string, ignoring case. The item only
        // navigates from another screen; on the dashboard it just closes the drawer. This requires
        // an action bar with a title.
        if (!getSupportActionBar().getTitle().toString().toLowerCase().equals(getString(R.string.dashboard).toLowerCase())) {
          selectedPosition = 0;
          goToMain();
        } else {
          // we are on the main dashboard
          if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // The drawer is open so close the drawer
            drawerLayout.closeDrawer(GravityCompat.START);
          }
        }
        break;
      case R.id.drawer_notifications:
        // selectedPosition records the drawer entry for onSaveInstanceState. Connect, disconnect,
        // logout and about leave it unchanged.
        selectedPosition = 1;
        startActivityWithTour(NotificationActivity.class);
        break;
      case R.id.drawer_fitness:
        selectedPosition = 2;
        startActivityWithTour(HeartRateActivity.class);
        break;
      case R.id.drawer_remote_camera:
        selectedPosition = 3;
        startActivityWithTour(CameraActivity.class);
        break;
      case R.id.drawer_remote_audio:
        selectedPosition = 4;
        startActivityWithTour(PreferredAudioPlayerActivity.class);
        break;
      case R.id.drawer_stealth_mode:
        selectedPosition = 5;
        startActivityWithTour(StealthModeActivity.class);
        break;
      case R.id.drawer_connect:
        startActivityWithTour(SetupActivity.class);
        break;
      case R.id.drawer_disconnect:
        showDisconnectDialog();
        break;
      case R.id.drawer_log_out:
        showLogoutDialog();
        break;
      case R.id.drawer_about:
        openUrl("http://www.brand.example/en/about-us.html");
        break;
    }

    // Always returns true, so every item counts as handled.
    return true;
  }

  public void setContentLayout(int layoutId) {
    LayoutInflater li = LayoutInflater.from(this);
    // The layout is inflated against contentFrame for its layout parameters without attaching,
    // then added by hand so the field keeps the layout's root.
    inflatedContentView = (ViewGroup) li.inflate(layoutId, contentFrame, false);
    contentFrame.addView(inflatedContentView);

    // The banner is added only once and only in connect-later mode. Because it is added after the
    // content, the frame draws it on top.
    if (preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false) && noTrivolyBanner == null) {
      noTrivolyBanner = (ViewGroup) li.inflate(R.layout.include_no_trivoly_banner, contentFrame, false);
      contentFrame.addView(noTrivolyBanner);

      noTrivolyBanner.findViewById(R.id.get_one).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openUrl("http://www.brand.example/en/where-to-buy.html");
        }
      });
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping the base context lets Calligraphy apply font attributes to the views this activity
    // inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  public View findViewInContent(int layoutId) {
    // setContentLayout must have run first, or inflatedContentView is still null.
    return inflatedContentView.findViewById(layoutId);
  }

  public void startActivityOf(Class<?> cls) {
    startActivity(new Intent(this, cls));
  }

  public void reconnectTrivoly(boolean forceConnect) {
    // With no stored band, scanning starts. Otherwise the existing GATT is reconnected first, and
    // a fresh connect by address is the fallback. While the connection service is unbound, nothing
    // happens.
    if (connectedAddress == null) {
      Log.d("BaseActivity", "no connected trivoly, scan and connect after scan");
      scanHelper.setScanning(true);
    } else {
      Log.v("BaseActivity", "Reconnect Trivoly connectionService: " + connectionHelper.connectionService);
      if (connectionHelper.connectionService != null) {
        boolean reconnected = connectionHelper.connectionService.reconnectGatt();
        Log.v("BaseActivity", "Reconnect Trivoly: " + reconnected);
        if (!reconnected) {
          Log.d("BaseActivity", "Reconnecting didn't work, so connect device to gatt");
          BluetoothDevice device = scanHelper.getDeviceByAddress(connectedAddress);
          connectionHelper.connectionService.connect(device, false, forceConnect);
        }
      }
    }
  }

  void unregisterSuotaReceiver() {
    if (suotaReceiverRegistered) {
      unregisterReceiver(suotaReceiver);
      suotaReceiverRegistered = false;
    }
  }

  @Override
  public void onUpdateCompleted() {
    // After a finished update, the band is reconnected with forceConnect set to true.
    reconnectTrivoly(true);
  }

  @Override
  public void onCloseRequested() {
    hideSuotaFragment();
  }

  public void checkSoftwareRevision() {
    // TrivolyApplication.deviceInformation is used without a null check, so it must be set before
    // this runs.
    String currentVersion = TrivolyApplication.deviceInformation.getSoftwareRevision();
    Log.w("BaseActivity", "sDeviceInformation: " + TrivolyApplication.deviceInformation + ", currentVersion: " + currentVersion);
    if (currentVersion == null) return;
    Log.w("BaseActivity", "doSoftwareRevisionCheck currentVersion: " + currentVersion);
    Log.w("BaseActivity", "doSoftwareRevisionCheck newVersion: V1.0.1.0");

    // Compare with the version to update.
    int compResult = compareVersions(currentVersion, "V1.0.1.0");
    switch (compResult) {
      case -1:
        Log.w("BaseActivity", "Old version IS_LOWER than new. Start software update");
        showSuotaFragment();
        break;
      case 1:
        Log.w("BaseActivity", "Old version IS_HIGHER than new. Show Play store dialog");
        showUpdateRequiredDialog();
        break;
      case 0:
        hideSuotaFragment();
        break;
    }
  }

  void showSuotaFragment() {
    FragmentManager fragMan = getSupportFragmentManager();
    // Show and hide both find the fragment by the "suota" tag, so at most one is added.
    Fragment suotaFragment = fragMan.findFragmentByTag("suota");

    if (suotaFragment == null) {
      SuotaFragment fragment = new SuotaFragment();
      fragment.setListener(this);
      fragMan.beginTransaction().add(R.id.over_root, fragment, "suota").commit();
      // Runs the add at once, so the fragment exists before any later lookup by tag.
      fragMan.executePendingTransactions();
    }
    suotaFragmentShown = true;
  }

  /**
   * The shown flag stays true when no fragment was found, so isSuotaViewVisible can report a
   * fragment that is already gone.
   */
  void hideSuotaFragment() {
    FragmentManager fragMan = getSupportFragmentManager();
    Fragment suotaFragment = fragMan.findFragmentByTag("suota");

    if (suotaFragment != null) {
      fragMan.beginTransaction().remove(suotaFragment).commit();
      suotaFragmentShown = false;
    }
  }

  /**
   * Set by showSuotaFragment and cleared only when hideSuotaFragment removes a fragment. Broadcast
   * handling and handleSuotaFound read it through isSuotaViewVisible.
   */
  boolean suotaFragmentShown = false;

  public boolean isSuotaViewVisible() {
    return suotaFragmentShown;
  }

  @Override
  public void onBackPressed() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
      // The drawer is open so close the drawer
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      // Instead of the default back action, this goes to MainActivity and finishes this screen.
      goToMain();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base);

    // Injection must happen before connectionHelper and preferenceService are used below.
    TrivolyApplication app = (TrivolyApplication) getApplicationContext();
    app.getComponent().inject(this);


    // The binding completes later, so connectionService is checked for null in the methods that
    // use it.
    connectionHelper.bindConnectionService();


    contentFrame = (FrameLayout) findViewById(R.id.content);

    // preferences is set only here, so code that reads it must run after this point in onCreate.
    this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // The scanner reports to this activity through onDeviceFound and onScanStopped.
    scanHelper = new DeviceScanner(this);
    scanHelper.initialize(this);

    connectedAddress = preferenceService.getConnectedMacAddress().get();

    // Runs last, once the scanner and the stored address it needs are set.
    checkSuotaStatus();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the fragment when the activity is destroyed, which also resets the shown flag if a
    // fragment was found.
    hideSuotaFragment();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with activityResumed in onResume.
    TrivolyApplication.activityPaused();
    unregisterSuotaReceiver();
    unregisterBluetoothReceiver();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    selectedPosition = savedInstanceState.getInt("com.telnetro.trivoly.STATE_SELECTED_POSITION", 0);
  }

  @Override
  protected void onResume() {
    super.onResume();

    Log.w("BaseActivity", "onResume from Base ConnectionService.isSuota: " + ConnectionService.isSuota());

    TrivolyApplication.activityResumed();
    // bottomNavigationDrawer is set by setupDrawers, which must have run before the first resume.
    updateDrawerConnectionItems(bottomNavigationDrawer.getMenu());

    registerSuotaReceiver();
    registerBluetoothReceiver();
    resetState();
    // Runs after the receivers are registered, so a revision read from here on is also handled.
    checkSuotaUpdateViewVisibility();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Uses the same key that setupDrawers and onRestoreInstanceState read.
    savedInstanceState.putInt("com.telnetro.trivoly.STATE_SELECTED_POSITION", selectedPosition);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.v("BaseActivity", "Base onStart");

    // The revision check runs on start only when the scanner sees the stored band as connected and
    // the check is not suppressed.
    if (scanHelper.isDeviceConnected(connectedAddress) && !suppressSoftwareCheck) {
      checkSoftwareRevision();
    }
  }

  @Override
  public void setTitle(int titleId) {
    // The title is uppercased and set in the book font; the EXCLUSIVE_EXCLUSIVE span does not
    // extend to text inserted at its edges.
    String title = getString(titleId).toUpperCase();
    SpannableString text = new SpannableString(title);
    text.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Gotham-Rounded-Book.ttf"))
        , 0
        , text.length()
        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    getSupportActionBar().setTitle(text);
  }

  private BroadcastReceiver suotaReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
      // onReceive only posts the intent, so dispatchBroadcast and its fragment changes run later
      // on the handler's thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          dispatchBroadcast(intent);
        }
      });
    }
  };
}

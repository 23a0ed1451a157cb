/*
 * Dashboard screen showing the connection state, battery level, step count and heart-rate reading
 * of the paired device, and keeping them current. onCreate calls setupFromIntent, which sends
 * first-time users to StartActivity when no address is stored and connecting later was not chosen.
 * Otherwise it injects dependencies, starts the connection service, binds the views and tries a
 * reconnect. While the screen is resumed, gattReceiver turns connection, battery, step and service
 * broadcasts into the connected and connectLater flags and into view refreshes. onPause removes
 * exactly the receiver and heart-rate listener that onResume adds, so those two must stay paired.
 */
package com.telnetro.trivoly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telnetro.trivoly.audio.AudioPlaybackReceiver;
import com.telnetro.trivoly.camera.CameraActivity;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.device.BatteryService;
import com.telnetro.trivoly.heartrate.HeartRate;
import com.telnetro.trivoly.heartrate.HeartRateListener;
import com.telnetro.trivoly.heartrate.HeartRateManager;
import com.telnetro.trivoly.log.EventLog;
import com.telnetro.trivoly.notification.NotificationActivity;
import com.telnetro.trivoly.scan.DeviceScanner;
import com.telnetro.trivoly.setup.PasswordEncryptor;
import com.telnetro.trivoly.setup.StartActivity;
import com.telnetro.trivoly.steps.StepCount;
import com.telnetro.trivoly.steps.StepsHelper;
import com.telnetro.trivoly.stealthmode.StealthModeActivity;
import com.telnetro.trivoly.stealthmode.StealthModeFooterView;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import javax.inject.Inject;

public class MainActivity extends BaseActivity implements View.OnClickListener, HeartRateListener {

	private static final String TEST_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TrivolyTest";
	private TextView stepCountView;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts are handled only while
	 * this screen is in the foreground.
	 */
	private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(intent);
		}
	};

	private boolean reconnectPending = false;

	GestureDetectorCompat gestureDetector;
	private MainGestureListener gestureListener = new MainGestureListener(this);


	@Inject
	EventLog debugLog;
	@Inject
	BatteryService batteryMonitor;
	@Inject
	HeartRateManager heartRateMonitor;

	private ImageView bpmIcon;
	private DeviceScanner scanner;
	private Snackbar snackbar;
	private TextView batteryView;
	private ViewFlipper connectionStateFlipper;
	private StepsHelper stepCounter;
	private TextView bpmValue,bpmTitle;
	private StealthModeFooterView stealthModeFooter;

	/**
	 * Sets the screen up from an intent; both onCreate and onNewIntent call it, so on one instance
	 * it can run more than once, each time replacing the scanner, step helper and view listeners.
	 */
	private void setupFromIntent(Intent intent) {

		String testText = PasswordEncryptor.encryptToBase64("test");

		Log.wtf("MainActivity", "encrypted PK7NogwaPadding: " + testText);

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		deviceAddress = preferenceService.getConnectedMacAddress().get();

		connectLater = defaultSharedPreferences.getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false);
		// A missing address with connect-later off means no device has been set up yet; this
		// screen is replaced by the start screen and the rest of the setup is skipped.
		if (deviceAddress == null && !connectLater) {
			// on first start selected mac address is empty
			// go to start screen
			AudioPlaybackReceiver.setEnabled(this, false);
			startActivity(new Intent(this, StartActivity.class));
			finish();
		} else {
			((TrivolyApplication)getApplication()).getAppComponent().inject(this);

			// Only starts ConnectionService, and only when isServiceRunning reports it stopped.
			startConnectionServiceIfNeeded();

			scanner = new DeviceScanner(this);
			scanner.initialize(this);
			// Initial connection state comes from the scanner; later changes arrive through
			// gattReceiver.
			connected = scanner.isDeviceConnected(deviceAddress);

			stepCounter = StepsHelper.getInstance(this, connectionHelper, buzzService);

			stealthModeFooter = (StealthModeFooterView) findViewById(R.id.stealth_mode);
			stealthModeFooter.bringToFront();
			findViewById(R.id.footer_button).setOnClickListener(this);

			connectionStateFlipper = (ViewFlipper) findViewById(R.id.connection_state_flipper);
			connectionStateFlipper.setInAnimation(this, R.anim.fade_in);
			connectionStateFlipper.setOutAnimation(this, R.anim.fade_out);
			connectionStateFlipper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Taps do nothing while connected or while the user has deferred connecting.
					if (connected || connectLater) {
						return;
					}

					Log.i("MainActivity", "We are not connected, trying to reconnect");
					Toast.makeText(MainActivity.this, R.string.reconnect_trivoly, Toast.LENGTH_SHORT).show();
					reconnectTrivoly(false);
				}
			});

			gestureDetector = new GestureDetectorCompat(this, gestureListener);

			// Every touch on the flipper goes through the gesture detector; when it returns true,
			// the view's own touch handling, and with it the click listener above, is skipped.
			connectionStateFlipper.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return gestureDetector.onTouchEvent(motionEvent);
				}
			});

			batteryView = (TextView) findViewById(R.id.battery_life);
			bpmValue = (TextView) findViewById(R.id.bpm_value);
			bpmTitle = (TextView) findViewById(R.id.bpm_title);
			bpmIcon = (ImageView) findViewById(R.id.bpm_icon);
			bpmIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					heartRateMonitor.showSignalWarning();
				}
			});
			// The snackbar is anchored to the bpm value view and used again in
			// onMonitoringStopped.
			snackbar = heartRateMonitor.createBpmWarningSnackbar(bpmValue);
			stepCountView = (TextView) findViewById(R.id.step_count);

			stepCounter.scheduleDailyStepAlarm();
			refreshAndReconnect();

			String action = intent.getAction();

			// onNewIntent clears the action before calling here, so only the launching intent can
			// open the notification-management screen.
			if (action != null && action.equals("com.telnetro.trivoly.ACTION_SHOW_MANAGE_NOTIFICATIONS")) {
				startActivityWithTour(NotificationActivity.class);
			}
		}
	}

	/**
	 * Connection changes set connected and refresh all views, battery and step broadcasts refresh
	 * only their own view, and a service-connected event reconnects when disconnected and not
	 * deferred. Other actions change nothing.
	 */
	private void handleBroadcast(Intent intent) {
		switch (intent.getAction()) {
			case "com.telnetro.trivoly.ACTION_GATT_CONNECTED":
				connected = true;
				refreshDashboard();
				break;
			case "com.telnetro.trivoly.ACTION_GATT_DISCONNECTED":
				connected = false;
				refreshDashboard();
				break;
			case "com.telnetro.trivoly.ACTION_BATTERY_CHANGED":
				updateBatteryView();
				break;
			case "com.telnetro.trivoly.ACTION_STEP_COUNT_CHANGED":
				updateStepCountView();
				break;
			case "com.telnetro.trivoly.ACTION_ON_SERVICE_CONNECTED":
				Log.w("MainActivity", "onReceived service connected, check if we need to reconnect");

				if (!connected && !connectLater) {
					reconnectTrivoly(false);
				}
				break;
		}
	}

	/**
	 * Rereads the connect-later preference, so a change made on another screen is picked up on
	 * resume. When not deferred, it refreshes the views and restarts battery and step monitoring.
	 * It then reconnects if the device is not connected.
	 */
	private void refreshAndReconnect() {
		connectLater = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.telnetro.trivoly.PREF_KEY_CONNECT_LATER", false);

		if (!connectLater) {
			refreshDashboard();
			readDashboardValues();
		}

		// if we are connected we stay connected, if we are not connected we try connect
		if (!connected && !connectLater) {
			reconnectTrivoly(false);
		}
	}

	/**
	 * Starts battery listening on the current connection service with no listener. Depending on
	 * whether settings report a step reset is due, it either stops step counting or registers a
	 * step callback with no listener.
	 */
	private void readDashboardValues() {
		// reset universal stuff
		Log.d("MainActivity", "Read dashboard values after onCreate");
		batteryMonitor.startListening(connectionHelper.connectionService, null);

		// reset feature specific stuff
		boolean needsReset = buzzService.needsStepReset();
		debugLog.logTitle("needsStepReset: " + needsReset);
		if (needsReset) {
			Log.e("MainActivity", "Apparently we need to reset our step counter now");
			debugLog.logTitle("doStepCounter reset from MainActivity");
			stepCounter.resetAndEnableStepCounter();
		} else {
			stepCounter.readStepCount(null);
		}
	}

	private void updateBatteryView() {
		// The level is formatted first and then replaced with dashes when disconnected, so a
		// disconnected device shows "--" instead of the last known level.
		String batteryValue = getString(R.string.battery_value, batteryMonitor.getBatteryLevel());
		if (!connected) {
			batteryValue = getString(R.string.battery_value, "--");
		}
		batteryView.setText(batteryValue);
	}

	private void updateHeartRateView() {
		bpmTitle.setText(heartRateMonitor.getShortLabel());
		bpmValue.setText(heartRateMonitor.getBpmText());
		bpmIcon.setImageResource(heartRateMonitor.getBpmIcon());
	}

	/**
	 * Writes the step count: the current count when connected, 0 when
	 * connected but no count has been read yet, and "--" when disconnected.
	 */
	private void updateStepCountView() {
		if (connected) {
			StepCount stepCount = stepCounter.getStepCount();
			if (stepCount != null) {
				String step = String.valueOf(stepCount.getSteps());
				stepCountView.setText(step);
			} else {
				stepCountView.setText(String.valueOf(0));
			}
		} else {
			stepCountView.setText("--");
		}
	}

	private void updateConnectionStateView() {
		// Child 0 is shown while connected and child 1 otherwise; the fade animations set in
		// setupFromIntent play on each switch.
		int index = connected ? 0 : 1;
		connectionStateFlipper.setDisplayedChild(index);
	}

	private void startConnectionServiceIfNeeded() {
		if (!ConnectionService.isServiceRunning()) {
			startService(new Intent(this, ConnectionService.class));
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onMonitoringStateChanged(int state) {
		updateHeartRateView();
	}

	String deviceAddress;
	boolean connected;
	boolean connectLater;

	/**
	 * Refreshes every dashboard view from the current connected flag: flipper page, battery text,
	 * step count and heart-rate display. Call it after connected changes.
	 */
	void refreshDashboard() {
		updateConnectionStateView();
		updateBatteryView();
		updateStepCountView();
		updateHeartRateView();
	}

	@Override
	public void onHeartRateChanged() {
		updateHeartRateView();
	}

	@Override
	public void onMonitoringStopped() {
		snackbar.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 999 with RESULT_OK rechecks the connection through the scanner; any other
		// result leaves connected as it was.
		if (requestCode == 999 && resultCode == RESULT_OK) {
			connected = scanner.isDeviceConnected(deviceAddress);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.footer_button:
				startActivityWithTour(CameraActivity.class);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_main);
		setupDrawers(savedInstanceState, true);
		setTitle(R.string.dashboard);

		Log.v("MainActivity", "onCreate");
		setupFromIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.wtf("MainActivity", "onNewIntent");
		// Clearing the action means setupFromIntent never reopens NotificationActivity from a
		// new intent.
		intent.setAction(null);
		setupFromIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_stealth_mode:
				startActivityWithTour(StealthModeActivity.class);
				break;
		}

		Log.d("MainActivity", "onOptionItemSelected handle super");
		// The superclass still handles every item, including stealth mode after its screen has
		// been started.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.w("MainActivity", "onPause");
		// Undoes exactly what onResume registered; unregistering a receiver that was never
		// registered throws, so these calls must stay paired with onResume.
		heartRateMonitor.removeListener(this);
		unregisterReceiver(gattReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.w("MainActivity", "onResume");
		heartRateMonitor.addListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telnetro.trivoly.ACTION_GATT_CONNECTED");
		filter.addAction("com.telnetro.trivoly.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.telnetro.trivoly.ACTION_BATTERY_CHANGED");
		filter.addAction("com.telnetro.trivoly.ACTION_STEP_COUNT_CHANGED");
		filter.addAction("com.telnetro.trivoly.ACTION_ON_SERVICE_CONNECTED");
		registerReceiver(gattReceiver, filter);

		stealthModeFooter.refresh();

		// Rechecked on every resume, because broadcasts sent while paused were not received.
		connected = scanner.isDeviceConnected(deviceAddress);
		refreshAndReconnect();
		// Repeats the refresh for the connect-later case, where refreshAndReconnect skips
		// its own.
		refreshDashboard();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.w("MainActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.w("MainActivity", "onStop");
		// Drops anything still posted to heartRateHandler, including heartRateRunnable, which reposts
		// itself.
		heartRateHandler.removeCallbacksAndMessages(null);
	}

	Handler heartRateHandler = new Handler();
	long heartRateIntervalMs = 10000L;
	Random random = new Random();
	/**
	 * Builds a random reading, bpm 0 to 189 from nextInt(190) and signal 0 to 19 from nextInt(20),
	 * passes it to the heart-rate manager, and reposts itself every 10 000 ms until onStop clears
	 * the handler.
	 */
	Runnable heartRateRunnable = new Runnable() {
		@Override
		public void run() {
			int bpm = random.nextInt(190);
			int signalStrength = random.nextInt(20);
			Log.i("MainActivity", "Sending broadcast for new heart rate with bpm: " + bpm + ", and signal strength: " + signalStrength);
			final HeartRate heartRate = new HeartRate(signalStrength, bpm);
			heartRateMonitor.onHeartRateReceived(heartRate);
			heartRateHandler.postDelayed(heartRateRunnable, heartRateIntervalMs);
		}
	};
}

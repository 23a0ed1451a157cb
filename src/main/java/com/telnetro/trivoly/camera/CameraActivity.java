package com.telnetro.trivoly.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.CountdownListener;
import com.telnetro.trivoly.CountdownTimer;
import com.telnetro.trivoly.LedColors;
import com.telnetro.trivoly.PermissionRequest;
import com.telnetro.trivoly.PermissionUtils;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.audio.AudioPlaybackReceiver;
import com.telnetro.trivoly.connectivity.ConnectionService;
import com.telnetro.trivoly.device.BuzzService;
import com.telnetro.trivoly.log.EventLog;
import com.telnetro.trivoly.notification.NotificationReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Camera screen driven by on-screen buttons and by gesture broadcasts from the BLE device; it owns
 * at most one open Camera at a time and releases it on pause and stop.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, PreviewSizeListener, CountdownListener
{
    Camera camera;
    CameraPreview cameraPreview;

    int cameraId;
    String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * Starts at -99, which matches none of the orientation codes 1, 2 or 4, so the first sensor
     * reading always differs and always triggers applyOrientation.
     */
    int orientation = -99;

    FrameLayout previewContainer;
    ViewGroup functionsContainer;
    ImageButton switchCameraButton;
    ImageButton captureButton;
    CircleImageView imagePreviewButton;
    ImageButton flashButton;
    TextView timerText;

    EventLog analytics;

    BuzzService buzzService;

    boolean cameraPermitted = false;
    boolean storagePermitted = false;

    /**
     * {@link Camera.PictureCallback} that handles the saving of a picture to local storage.
     */
    Camera.PictureCallback pictureCallback = new PhotoSaver(this);

    private boolean audioEnabled;


    // These need to be used for getting the device sensors
    SensorManager sensorManager;
    SensorEventListener sensorListener;
    float[] gravity = null;
    float[] geomagnetic = null;
    private static final String TAG = "CameraActivity";


    /**
     * Used as the starting camera; the flash button is enabled when the back camera is selected
     * and disabled when the front camera is selected.
     */
    int defaultCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    CountdownTimer countdown;

    /**
     * Connection to the BLE device, used to change its LED, vibration and action settings.
     */
    ConnectionService connection;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Injection comes before anything else because resetDeviceFeedback below uses
        // buzzService, which only the injector sets.
        super.onCreate(savedInstanceState);
        ((TrivolyApplication) getApplicationContext()).getComponent().inject(this);
        setContentLayout(R.layout.activity_camera);
        setupToolbar(savedInstanceState);

        connection = ConnectionService.Companion.getInstance();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new OrientationListener(this);


        // Sensor listeners are registered here, before any view is looked up; the listener calls
        // applyOrientation, which does nothing until cameraPermitted is true.
        registerSensorListeners();

        previewContainer = (FrameLayout) findViewById(R.id.camera_layout);
        functionsContainer = (ViewGroup) findViewById(R.id.camera_functions_container);

        captureButton = (ImageButton) findViewById(R.id.capture);
        switchCameraButton = (ImageButton) findViewById(R.id.front_or_rear);
        flashButton = (ImageButton) findViewById(R.id.flash);

        captureButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        timerText = (TextView) findViewById(R.id.timer);

        switchCameraButton.setOnClickListener(this);

        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
        {
            switchCameraButton.setVisibility(View.GONE);
        }

        imagePreviewButton = (CircleImageView) findViewById(R.id.image_preview_fab);
        imagePreviewButton.setVisibility(View.GONE);
        imagePreviewButton.setOnClickListener(this);

        // Start with the default camera
        cameraId = defaultCameraId;

        // Request codes 701 and 703 tell the two permission requests apart.
        List<PermissionRequest> permissionRequests = new ArrayList<>();
        permissionRequests.add(new PermissionRequest(false, null, 701, Manifest.permission.CAMERA));
        permissionRequests.add(new PermissionRequest(false, null, 703, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        SimpleArrayMap<String, Boolean> requestResult = PermissionUtils.requestAll(this, permissionRequests);
        // Unboxes the map values, so a permission missing from the result map would throw a
        // NullPointerException here.
        cameraPermitted = requestResult.get(Manifest.permission.CAMERA);
        storagePermitted = requestResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Log.e(TAG, "Done asking permissions i think");
        // Without camera permission no preview is created here; it is created later in
        // handleCameraPermission once the permission is granted.
        if(cameraPermitted)
            setupCameraPreview();

        setupCountdown();

        resetDeviceFeedback();
    }

    /**
     * Resets the LED color and the vibration repetition count on the connected BLE device.
     */
    private void resetDeviceFeedback()
    {
        // Turns the device LED off and sets vibration to a single repetition while the camera
        // screen is open.
        buzzService.setLedColor(connection, LedColors.colorOff, false);
        buzzService.setVibrationRepetitionCount(connection, 1, false);
    }

    /**
     * Sets up the countdown timer shown before a picture is taken, with its animation.
     */
    private void setupCountdown()
    {
        // A 3-tick countdown; each tick lights the torch and the picture is taken in onFinished.
        countdown = new CountdownTimer(timerText, 3);
        countdown.setListener(this);
        // Each tick number shrinks to nothing about its own centre while fading out.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation);
        countdown.setAnimation(animationSet);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.wtf(TAG, "im pausing the CameraActivity");
        // Releases the camera so other apps can use it while this screen is paused; onResume opens
        // it again. The countdown is stopped first, so onFinished never runs on a released camera.
        countdown.stop();
        stopAndReleaseCamera();

        // Pairs with the registerReceiver in onResume, so register and unregister calls stay
        // balanced.
        unregisterReceiver(gestureReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.wtf(TAG, "onRequestPermissionsResult reqCode: " + requestCode + ", grantResults size: " + grantResults.length);
        // With two or more results the first is taken as camera and the second as storage, in the
        // order they were requested in onCreate.
        switch (grantResults.length)
        {
            default:
                Log.e(TAG, "Permission result length was else");
                handleCameraPermission(grantResults[0]);
                handleStoragePermission(grantResults[1]);
                break;
            case 1:
                Log.e(TAG, "Permission result length was 1");
                // With a single result, the code assumes it belongs to whichever permission is
                // still missing, camera first.
                if (!cameraPermitted)
                    handleCameraPermission(grantResults[0]);
                else
                    handleStoragePermission(grantResults[0]);
                break;
            case 0:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.wtf(TAG, "I'm resuming the activity");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);



        IntentFilter filter = new IntentFilter("com.telnetro.trivoly.ACTION_GESTURE_DETECTED");
        registerReceiver(gestureReceiver, filter);

        // Audio playback and notification receivers stay off while the camera is in the
        // foreground; onStop turns them back on.
        AudioPlaybackReceiver.setEnabled(this, false);
        NotificationReceiver.setEnabled(this, false);

        // Only reopens the camera when it was released; cameraPreview is null if the camera was
        // never granted, and then setupCameraPreview builds it instead.
        if (camera == null && cameraPermitted)
        {
            Log.e(TAG, "onResuming and opening camera");
            openCamera(cameraId);
            if (cameraPreview != null)
            {
                cameraPreview.restartPreview(camera, cameraId);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Read once per start, before onResume turns the receiver off and stores false; a pause
        // and resume in between (the permission dialog) must not read that false back.
        audioEnabled = preferences.getBoolean("com.telnetro.trivoly.PREF_KEY_AUDIO_ENABLED", false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Audio is set back to the stored preference read in onStart; notifications are always
        // turned back on.
        AudioPlaybackReceiver.setEnabled(this, audioEnabled);
        NotificationReceiver.setEnabled(this, true);

        stopAndReleaseCamera();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            Log.v(TAG, "ORIENTATION_LANDSCAPE");
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            Log.v(TAG, "ORIENTATION_PORTRAIT");
    }

    BroadcastReceiver gestureReceiver = new GestureReceiver(this);

    /**
     * Create a File for saving an image or video
     */
    static File createImageFile(Context context)
    {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists())
        {
            Log.d(TAG, "mediastorageDir does not exist");
            if (!mediaStorageDir.mkdirs())
            {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names files from the time to the second, for example IMG_20240101_093015.jpg, so two
        // shots in the same second get the same path.
        return new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Shows the captured photo in a Floating Action Button.
     */
    private void showCapturedPhoto(final Uri uri)
    {
        // Scan callbacks arrive off the main thread, so the view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (camera != null)
                {
                    // takePicture stops the preview, so it is restarted here to keep the
                    // viewfinder live.
                    camera.startPreview();
                }
                imagePreviewButton.setVisibility(View.VISIBLE);

                Glide.with(CameraActivity.this)
                        .load(uri)
                        .centerCrop()
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .listener(new RequestListener<Uri, GlideDrawable>()
                        {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Uri model,
                                    Target<GlideDrawable> target, boolean
                                    isFromMemoryCache, boolean isFirstResource)
                            {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                    boolean isFirstResource)
                            {
                                // Hides the thumbnail button again when the image fails to load.
                                imagePreviewButton.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imagePreviewButton);
            }
        });
    }

    /**
     * Initializes the Toolbar for use in this Activity.
     */
    private void setupToolbar(Bundle savedInstanceState)
    {
        Toolbar toolbar = (Toolbar) findViewInContent(R.id.camera_toolbar);
        setToolbar(toolbar);
        setupDrawers(savedInstanceState, false);
        setTitle("");
    }

    /**
     * Tells the MediaScanner to scan a specific file in our case it will scan our
     * newly stored image.
     *
     * @param path the new File location to scan
     */
    void scanMediaFile(String path)
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);

        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        // Runs the scan a second time through MediaScannerConnection because only that path
        // returns the content Uri used for the thumbnail.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{f.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                        showCapturedPhoto(uri);
                    }
                });
    }

    /**
     * Opens the camera and registers the orientation sensors again.
     *
     * @param cameraId id of the camera to open
     * @return whether the camera was opened
     */
    private boolean openCamera(int cameraId)
    {
        boolean open = false;
        try
        {
            // Releases any camera held by the existing preview before opening, since only one
            // Camera can be open at a time.
            releaseCamera();
            // Camera.open may throw when the camera is busy or missing; the catch leaves camera
            // null and returns false.
            camera = Camera.open(cameraId);
            if (camera != null)
                open = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "failed to open Camera");
            e.printStackTrace();
        }
        // Listeners are registered again even when opening failed.
        registerSensorListeners();
        return open;
    }

    /**
     * Tells the view elements to invert their rotation.
     *
     * @param orientation 1 for portrait, 2 for landscape, 4 for reverse landscape
     */
    final void applyOrientation(int orientation)
    {
        if (cameraPermitted)
        {
            // Unknown orientation codes keep rotation 1, which turns the views by only one degree.
            int rotation = 1;
            switch (orientation)
            {
                case 1:
                    rotation = 0;
                    break;
                case 2:
                    rotation = -90;
                    break;
                case 4:
                    rotation = 90;
                    break;
                default:
                    break;
            }

            flashButton.animate().rotation(rotation);
            captureButton.animate().rotation(rotation);
            switchCameraButton.animate().rotation(rotation);
            imagePreviewButton.animate().rotation(rotation);
            timerText.animate().rotation(rotation);

            // cameraPreview is not null-checked here; this runs only while cameraPermitted is
            // true, which is also the state in which setupCameraPreview creates the preview.
            cameraPreview.applyRotation(cameraId, orientation);

            this.orientation = orientation;
        }
    }

    final void onGestureDetected(int gesture)
    {
        switch (gesture)
        {
            // Gesture 128 from the device starts the same countdown capture as the capture button.
            case 128:
                startCaptureCountdown();
                break;
            default:
                break;
        }
    }

    private void handleStoragePermission(int resultCode)
    {
        if (PermissionUtils.isGranted(resultCode))
            storagePermitted = true;
        else
            Toast.makeText(this, R.string.marshmallow_storage_error, Toast.LENGTH_SHORT).show();
    }

    private void handleCameraPermission(int resultCode)
    {
        Log.e(TAG, "handleCameraPermission");
        if (PermissionUtils.isGranted(resultCode))
        {
            cameraPermitted = true;
            setupCameraPreview();
        } else
            Toast.makeText(this, R.string.marshmallow_camera_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cycles the flash mode, sets the matching flash button icon and passes the mode to the preview.
     */
    private void cycleFlashMode()
    {
        // Cycles auto, on, off, back to auto; a value outside these three leaves the mode and icon
        // unchanged.
        switch (flashMode)
        {
            case Camera.Parameters.FLASH_MODE_AUTO:
                flashMode = Camera.Parameters.FLASH_MODE_ON;
                flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                flashButton.setImageResource(R.drawable.ic_flash_auto_white_24dp);
                break;
        }
        cameraPreview.setFlashMode(flashMode);
    }

    /**
     * Releases the camera and switches it to the opposite i.e front <-> rear.
     */
    private void switchCamera()
    {
        // Release the camera so we can open the other one.
        releaseCamera();

        // Swaps the camera, its icon and the flash button state together.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            switchCameraButton.setImageResource(R.drawable.ic_camera_front_white_24dp);
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            flashButton.setEnabled(false);
        } else
        {
            switchCameraButton.setImageResource(R.drawable.ic_camera_rear_white_24dp);
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            flashButton.setEnabled(true);
        }

        // Unlike openCamera, an exception thrown here is not caught.
        camera = Camera.open(cameraId);
        cameraPreview.restartPreview(camera, cameraId);
        // Releasing the camera above also stopped the orientation sensors.
        registerSensorListeners();
    }

    /**
     * Starts the countdown and sets the action value on the BLE device after three seconds.
     */
    private void startCaptureCountdown()
    {
        countdown.start();

        // Three seconds matches the 3-tick countdown, so the device action is sent around the
        // moment the picture is taken.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                buzzService.setActionValue(connection, 1);
            }
        }, 3000);
    }

    /**
     * Stops the orientation sensors and releases the camera, if a preview exists.
     */
    private void releaseCamera()
    {
        // Does nothing without a preview, so a camera opened before the preview exists is not
        // released here.
        if (cameraPreview != null)
        {
            unregisterSensorListener();
            if (camera != null)
            {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Unregisters the orientation sensor listener.
     */
    private void unregisterSensorListener()
    {

        if (sensorManager != null)
        {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Closes this activity and opens an app to view images.
     */
    private void openGallery()
    {
        finish();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // The super call already finishes the activity; stopping the countdown keeps a pending
        // onFinished from calling takePicture.
        super.onBackPressed();
        countdown.stop();
        finish();
    }

    /**
     * Registers the accelerometer and magnetic field listeners used to track the device orientation
     */
    private void registerSensorListeners()
    {
        // SENSOR_DELAY_GAME is used so orientation changes show up quickly; registering twice
        // keeps a single listener registered.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stops the orientation sensors, the camera preview and releases the camera.
     */
    public void stopAndReleaseCamera()
    {
        // Sensors are only unregistered when a camera is actually held.
        if (camera != null)
        {
            unregisterSensorListener();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Main listener for all the buttons used to take pictures, switch cameras, turn on/off
     * flash and view last image.
     */
    @Override
    public void onClick(View widget)
    {
        // Every button is blocked until camera permission is granted, including the thumbnail
        // button.
        if (!cameraPermitted)
            Toast.makeText(this, R.string.marshmallow_camera_error, Toast.LENGTH_SHORT).show();
        else
        {
            switch (widget.getId())
            {
                case R.id.capture:
                    startCaptureCountdown();
                    break;
                case R.id.front_or_rear:
                    switchCamera();
                    break;
                case R.id.flash:
                    cycleFlashMode();
                    break;
                case R.id.image_preview_fab:
                    openGallery();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPreviewSizeChanged(int width, int height, int orientation)
    {
    }

    /**
     * Turns on the torch on each countdown tick.
     */
    @Override
    public void onTick(int remainingSeconds)
    {
        // The torch is switched on for each tick as a visible countdown signal; onFinished
        // restores the chosen flash mode.
        cameraPreview.turnOnTorch();
    }

    /**
     * Exec the {@link Camera.PictureCallback} Initial Callback
     */
    @Override
    public void onFinished(CountdownTimer countdown)
    {
        cameraPreview.setFlashMode(flashMode);
        // onPause stops the countdown, so the camera is still open here.
        camera.takePicture(null, null, pictureCallback);
    }

    /**
     * Opens the camera and adds its preview to the layout.
     */
    void setupCameraPreview()
    {
        // If opening fails the preview is built with a null camera.
        openCamera(cameraId);
        cameraPreview = new CameraPreview(this, camera, cameraId, this);
        previewContainer.addView(cameraPreview);
        cameraPreview.setFlashMode(flashMode);
    }
}

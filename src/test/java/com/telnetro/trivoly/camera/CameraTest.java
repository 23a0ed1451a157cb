/*
 * Robolectric tests that drive the camera screen through clicks, band gestures and lifecycle
 * steps, then check what lands in the public pictures folder, on the band and in the component
 * states. Two shadows replace the system camera's capture and the media scanner, so a capture
 * click ends in a real JPEG file and a scan result within one main-looper run. Each test starts
 * from phoneWithTwoCameras and opens the screen with openCamera. Most tests reach a saved photo
 * through capture, which advances the looper past the countdown and requires exactly one file.
 */
package com.telnetro.trivoly.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;

import com.telnetro.trivoly.LedColors;
import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.audio.AudioPlaybackReceiver;
import com.telnetro.trivoly.notification.NotificationPreferences;
import com.telnetro.trivoly.notification.NotificationReceiver;
import com.telnetro.trivoly.notification.NotificationService;
import com.telnetro.trivoly.stubs.Band;
import com.telnetro.trivoly.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Remote camera: tour, preview, capture, band gesture, flash, switch, gallery, band settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.JpegCamera.class, CameraTest.MediaScanner.class})
public class CameraTest {

    /** The phone's camera hands over a real (tiny) JPEG instead of Robolectric's empty array. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Builds a 4 x 4 bitmap, compresses it to JPEG at quality 90 and hands the bytes straight
         * to the JPEG callback on the calling thread. The shutter and raw callbacks are never
         * called and the camera argument is null, so the saving path sees only the JPEG callback.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** The system's media scanner: reports the scanned file back, as the phone does. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(android.content.Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener listener) {
            // Only the first path is reported, so at least one path is needed. The listener runs
            // before scanFile returns, and the MIME types are ignored.
            listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // A fresh band for each test: tests send gestures through it and read back the values the app
    // wrote to it.
    private Band band;

    @Before
    public void phoneWithTwoCameras() {
        // Clearing first leaves exactly the two cameras added below.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing equals the id, so id 0 gets CAMERA_FACING_BACK (0) and id 1 gets
            // CAMERA_FACING_FRONT (1); frontRearSwitchesCamera compares the last opened id with
            // these constants.
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The front-camera feature and both permissions let the screen open a preview and save
        // without asking; the permission tests revoke them again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The band is paired and the connection service started, but connecting is left to
        // connectBand for the tests that need it.
        band = new Band();
        band.pair();
        Phone.startConnectionService();
    }

    private CameraActivity openCamera() {
        // setup() runs create, start, postCreate and resume and makes the activity visible, so the
        // views exist when this returns.
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private File photoDir() {
        // Photos are expected in a folder named after the app under the public Pictures directory;
        // the storage tests check that this folder is never created.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
    }

    /** The dashboard connects the paired band, which is then set up. */
    private void connectBand() {
        // The dashboard's own startup connects the band; a REPETITIONS write within 20 s is taken
        // as the sign that band setup has reached it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Band.await(() -> band.written(Band.REPETITIONS) != null, 20000));
    }

    private File capture(Runnable trigger) {
        trigger.run();
        // 3100 ms covers the three countdown steps "3", "2", "1" with 100 ms to spare; the shadow
        // camera and scanner then finish inside the same looper run.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        File[] photos = photoDir().listFiles();
        // listFiles returns null when the folder was never created, so this also proves that a
        // save happened.
        assertNotNull(photos);
        assertEquals(1, photos.length);
        return photos[0];
    }

    @Test
    public void tourShowsOnceThenCameraOpens() {
        // The first footer click leads to the tour; idling 500 ms runs anything posted in that
        // window before the started intent is read.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        dashboard.findViewById(R.id.footer_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent tour = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraTourActivity.class.getName(), tour.getComponent().getClassName());
        // The tour is built with the intent it was started with, so it sees any extras that intent
        // carried.
        CameraTourActivity tourScreen = Robolectric.buildActivity(CameraTourActivity.class, tour).setup().get();
        tourScreen.findViewById(R.id.got_it).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The second click goes straight to the camera: the tour shows only once.
        dashboard.findViewById(R.id.footer_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewShows() {
        CameraActivity camera = openCamera();
        CameraPreview preview = (CameraPreview) camera.previewContainer.getChildAt(0);
        // Each registered surface callback is invoked by hand with the preview's holder; only
        // after surfaceCreated is the shadow camera expected to be previewing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(((ShadowCamera) Shadow.extract(camera.camera)).isPreviewing());
    }

    @Test
    public void captureCountsDownAndSavesJpegWithThumbnail() {
        CameraActivity camera = openCamera();
        List<String> shown = new ArrayList<>();
        // Records each distinct timer text in first-seen order. Repeats are dropped, so the list
        // reads [3, 2, 1] even when a digit is set twice, while any other text adds an entry and
        // fails the check.
        camera.timerText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                if (!shown.contains(s.toString())) shown.add(s.toString());
            }
        });
        File photo = capture(() -> camera.findViewById(R.id.capture).performClick());
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg; a non-empty
        // file shows that the shadow's JPEG bytes were written.
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(photo.length() > 0);
        // The thumbnail may arrive after the save, so it is awaited for up to 5 s before its
        // visibility is checked.
        assertTrue(Band.await(() -> camera.imagePreviewButton.getDrawable() != null, 5000));
        assertEquals(View.VISIBLE, camera.imagePreviewButton.getVisibility());
    }

    @Test
    public void bandGestureTakesPicture() {
        connectBand();
        openCamera();
        // A gesture notification of 0x80 must lead to the same countdown and single saved file as
        // the capture button.
        capture(() -> band.notifyGesture(0x80));
    }

    @Test
    public void flashCyclesAutoOnOffOnRearCamera() {
        CameraActivity camera = openCamera();
        View flash = camera.findViewById(R.id.flash);
        // Three clicks give on, off and then auto again, so the rear camera starts in auto and the
        // cycle has length three.
        for (String mode : new String[] {"on", "off", "auto"}) {
            flash.performClick();
            assertEquals(mode, camera.camera.getParameters().getFlashMode());
        }
        assertTrue(flash.isEnabled());
    }

    @Test
    public void frontRearSwitchesCamera() {
        CameraActivity camera = openCamera();
        // The front camera (id 1) disables flash and the rear camera (id 0) re-enables it, so the
        // flash state follows the opened camera.
        camera.findViewById(R.id.front_or_rear).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertFalse(camera.findViewById(R.id.flash).isEnabled());
        camera.findViewById(R.id.front_or_rear).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.findViewById(R.id.flash).isEnabled());
        // The buttons still turn with the phone.
        assertTrue(shadowOf(camera.sensorManager).hasListener(camera.sensorListener));
    }

    @Test
    public void thumbnailOpensGallery() {
        CameraActivity camera = openCamera();
        capture(() -> camera.findViewById(R.id.capture).performClick());
        camera.imagePreviewButton.performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void openingSetsBandLedOffAndSingleVibration() {
        connectBand();
        // A notification lights the band red with three vibrations.
        NotificationPreferences chat = new NotificationPreferences(app);
        chat.setColor(LedColors.colorRed, "com.example.chat");
        chat.setVibrationCount(3, "com.example.chat");
        Robolectric.buildService(NotificationService.class, new Intent().putExtra("packageName", "com.example.chat"))
                .create().startCommand(0, 1);
        // REPETITIONS reaching 3 proves the notification reached the band before the camera opens;
        // its LED write reads back as 1.
        assertTrue(Band.await(() -> Integer.valueOf(3).equals(band.written(Band.REPETITIONS)), 10000));
        assertEquals(Integer.valueOf(1), band.written(Band.LED));
        // Opening the camera replaces that state: REPETITIONS goes to 1 and LED to 0.
        openCamera();
        assertTrue(Band.await(() -> Integer.valueOf(1).equals(band.written(Band.REPETITIONS)), 10000));
        assertEquals(Integer.valueOf(0), band.written(Band.LED));
    }

    @Test
    public void audioAndNotificationsPausedWhileShownThenRestored() {
        // Enabled first, so the DISABLED state that follows can only come from the camera screen.
        AudioPlaybackReceiver.setEnabled(app, true);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AudioPlaybackReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(NotificationReceiver.class));
        // getComponentEnabledSetting reports DEFAULT for a component that was never set, so
        // ENABLED after pause and stop means the screen set it explicitly.
        controller.pause().stop();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AudioPlaybackReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(NotificationReceiver.class));
    }

    private int state(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    @Test
    public void cameraPermissionAskedThenGrantedOpensPreview() {
        // Both permissions are revoked after the fixture granted them, so no preview view is added
        // when the screen opens.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = openCamera();
        assertEquals(0, camera.previewContainer.getChildCount());
        // Capturing without permission shows the toast and makes the activity request permissions.
        // The test grants exactly what was requested and feeds the result back as the system
        // would.
        camera.findViewById(R.id.capture).performClick();
        assertEquals(app.getString(R.string.marshmallow_camera_error), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Two GRANTED entries, one for each of the permissions revoked above.
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(camera.previewContainer.getChildAt(0) instanceof CameraPreview);
        capture(() -> camera.findViewById(R.id.capture).performClick());
    }

    @Test
    public void withoutStoragePermissionPictureIsNotSaved() {
        // Only storage is denied: the camera opens and counts down, but saving fails with the
        // toast and the app's Pictures folder is never created.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.capture).performClick();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.marshmallow_storage_save_error), ShadowToast.getTextOfLatestToast());
        assertFalse(photoDir().exists());
    }

    @Test
    public void leavingDuringCountdownTakesNoPicture() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        controller.get().findViewById(R.id.capture).performClick();
        // Pausing and stopping before the countdown ends must cancel it; the looper still runs
        // past 3100 ms to show that no late capture fires.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertFalse(photoDir().exists());
    }
}

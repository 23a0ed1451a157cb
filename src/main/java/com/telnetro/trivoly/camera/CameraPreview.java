/*
 * A SurfaceView that shows a live Camera preview and reapplies the camera settings whenever its
 * surface changes. The constructor reads the supported preview sizes and registers the view as its
 * holder's callback. onMeasure picks a preview size from those sizes and sizes the view to that
 * aspect ratio. surfaceChanged then calls restartPreview, which stops the preview, sets rotation,
 * preview size, focus and flash, reports the size to the PreviewSizeListener and starts the
 * preview again, so for the back camera onMeasure must have chosen previewSize first. The
 * orientation field is shared by restartPreview and getCameraOrientation, which stores each
 * orientation it is given.
 */
package com.telnetro.trivoly.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
  private static final String TAG = "CameraPreview3";
  private final Context context;

  /**
   * Called only from restartPreview, and only for the back camera.
   */
  private PreviewSizeListener sizeListener;

  private SurfaceHolder surfaceHolder;
  /**
   * Replaced through setCamera, which restartPreview calls with the camera it has just configured.
   */
  Camera camera;
  /**
   * Passed to Camera.getCameraInfo and compared with the CameraInfo facing constants to decide
   * whether flash and preview-size handling apply.
   */
  private int cameraId;

  /**
   * A Configuration orientation value; -1 means restartPreview has not yet read it from the
   * resources.
   */
  private int orientation = -1;

  private List<Camera.Size> supportedPreviewSizes;
  private Camera.Size previewSize;

  public CameraPreview(Context context, Camera camera, int cameraId, PreviewSizeListener sizeListener) {
    super(context);
    this.context = context;
    this.camera = camera;
    this.cameraId = cameraId;
    this.sizeListener = sizeListener;

    Camera.Parameters parameters = this.camera.getParameters();
    // Read once here; onMeasure chooses previewSize from this list on every measure pass.
    supportedPreviewSizes = parameters.getSupportedPreviewSizes();

    for(Camera.Size s : supportedPreviewSizes){
      Log.e(TAG, s.width + "/" + s.height);
    }

    // Install a SurfaceHolder.Callback so we get notified when the
    // underlying surface is created and destroyed.
    surfaceHolder = getHolder();
    // With this registration, surfaceCreated and surfaceChanged start and restart the preview.
    surfaceHolder.addCallback(this);
    // deprecated setting, but required on Android versions prior to 3.0
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /**
   * Among sizes whose height/width ratio is within 0.1 of h/w, picks the height closest to h, and
   * keeps the first size on ties because the comparison is strict. If no size passes the ratio
   * test, it picks the closest height among all sizes. Example: w=1000, h=750 gives a target of
   * 0.75; 640x480 (difference 270) and 1280x960 (difference 210) pass, 1920x1080 (0.5625) is
   * skipped, so 1280x960 wins. Returns null for a null or empty list.
   */
  private Camera.Size chooseOptimalSize(final List<Camera.Size> parameterSizes, final int w, final int h) {
    final double ASPECT_TOLERANCE = 0.1;
    // Both the view and the camera sizes use height over width, so the ratios can be compared
    // directly.
    double targetRatio = (double) h / w;

    if (parameterSizes == null) return null;

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    int targetHeight = h;

    // Try to find an size match aspect ratio and size
    for (Camera.Size size : parameterSizes) {
      double ratio = (double) size.height / size.width;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
      if (Math.abs(size.height - targetHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      // The second pass starts fresh and ignores the aspect ratio.
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : parameterSizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }
    return optimalSize;
  }

  /**
   * Combines the display rotation with the sensor orientation and applies the result through
   * setDisplayOrientation. The return value is the Surface.ROTATION_* constant (0 to 3), not
   * degrees, and it is 0 when camera is null.
   */
  public int setCameraDisplayOrientation(Camera camera) {
    int result = 0;

    if (camera == null)
      Log.d(TAG, "setCameraDisplayOrientation - camera null");
    else {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      int rotation = wm.getDefaultDisplay().getRotation();
      // Keeps the raw rotation constant for the return value before it is converted to degrees.
      result = rotation;
      int degrees = 0;
      switch (rotation) {
        case Surface.ROTATION_0:
          degrees = 0;
          break;
        case Surface.ROTATION_90:
          degrees = 90;
          break;
        case Surface.ROTATION_180:
          degrees = 180;
          break;
        case Surface.ROTATION_270:
          degrees = 270;
          break;
      }

      int displayOrientation;
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        // Example: a front sensor at 270 with the display at 0 gives 270, and the mirror step
        // below turns that into 90.
        displayOrientation = (info.orientation + degrees) % 360;
        displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
      } else {
        // Adding 360 keeps the value non-negative before the modulo. Example: a sensor at 90 with
        // the display at 270 gives (90 - 270 + 360) % 360 = 180.
        displayOrientation = (info.orientation - degrees + 360) % 360;
      }
      Log.wtf(TAG, "What is display orientation: "+ displayOrientation + ", rotation: " + rotation);
      camera.setDisplayOrientation(displayOrientation);
    }
    // returns the display rotation
    return result;
  }

  /**
   * Sets torch mode now and posts the same parameters again 300 ms later. new Handler() binds to
   * the calling thread's Looper, so this must run on a thread that has one.
   */
  public void turnOnTorch() {
    // Returns without action when there is no camera or when cameraId equals the front-facing
    // constant.
    if(camera == null || cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return;
    }

    final Camera.Parameters p = camera.getParameters();
    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    camera.setParameters(p);
    new Handler().postDelayed(new Runnable() {
      public void run() {
        camera.setParameters(p);
      }
    }, 300);
  }

  /**
   * Sets the JPEG rotation for the held camera; getCameraOrientation also stores orientation into
   * the field.
   */
  public void applyRotation(int cameraId, int orientation) {
    Camera.Parameters parameters = camera.getParameters();
    parameters.setRotation(getCameraOrientation(cameraId, orientation));
    camera.setParameters(parameters);
  }

  public void restartPreview(Camera camera, int cameraId) {
      // Checks the held camera, but the settings below go to the camera that was passed in, which
      // setCamera then stores.
      if (surfaceHolder.getSurface() == null || this.camera == null) {
          return;
      }

      // stop preview before making changes
      try {
          // stopPreview must come before the parameter changes.
          this.camera.stopPreview();
      } catch (Exception e) {
          // ignore: tried to stop a non-existent preview
      }

      // set preview size and make any resize, rotate or
      // reformatting changes here
      Camera.Parameters parameters = camera.getParameters();

      setCameraDisplayOrientation(camera);
      // Stored for the later flash and torch checks, which use this field.
      this.cameraId = cameraId;
      // The orientation is read from the configuration only on the first run. After that, the last
      // value passed to getCameraOrientation is kept.
      if(orientation == -1) {
        orientation = getResources().getConfiguration().orientation;
      }
      // getCameraOrientation writes orientation back to the field; here it writes the same value.
      parameters.setRotation(getCameraOrientation(cameraId, orientation));

      // Only the back camera gets a preview size, a listener callback and a focus mode; other
      // cameras keep their current preview size.
      if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
        // set preview size and make any resize, rotate or
        // reformatting changes here
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        Log.wtf(TAG, "setting previewsize called new width: " + previewSize.width + ", height: " + previewSize.height);
        if(sizeListener != null) {
          sizeListener.onPreviewSizeChanged(previewSize.width, previewSize.height, orientation);
        }

        // Continuous-picture focus is preferred, auto focus is the fallback, and if neither is
        // supported the focus mode is left unchanged.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
      }

      // Flash is switched off on every restart where the mode is supported, so a torch turned on
      // earlier is cleared when the surface changes.
      if(parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      }
      // The parameters are applied before setCamera, so the camera started below is already
      // configured.
      camera.setParameters(parameters);
      setCamera(camera);

      // start preview with new settings
      try {
          // Failures are only logged, so the preview stays stopped without the caller being told.
          this.camera.setPreviewDisplay(surfaceHolder);
          this.camera.startPreview();
      } catch (Exception e) {
          Log.d("View", "Error starting camera preview: " + e.getMessage());
      }
  }

  /**
   * Applies the mode only when the camera lists it as supported; a null list leaves the flash
   * unchanged.
   */
  public void setFlashMode(String flashMode) {
    if(camera == null || cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return;
    }

    Camera.Parameters p = camera.getParameters();
    List<String> modes = p.getSupportedFlashModes();
    if(modes != null && modes.contains(flashMode)) {
      p.setFlashMode(flashMode);
      camera.setParameters(p);
    }
  }

  /**
   * Besides computing the rotation, it stores the given orientation, which restartPreview then
   * reuses. Portrait gives 90 for the back camera and 270 for any other id, landscape gives 180,
   * and any other value gives 0. Example: portrait with cameraId 0 (back) returns 90.
   */
  public int getCameraOrientation(int cameraId, int orientation) {
    this.orientation = orientation;
    Log.v(TAG, "getCameraOrientation(" + cameraId + ", " + orientation +")");

    int rotation = 0;
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      // camera is on the backside
      rotation = (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? 90 : 270;
    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      rotation = 180;
    }

    return rotation;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height that resolveSize returns is used only to choose the preview size; the measured
    // height comes from the width.
    final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    if (supportedPreviewSizes != null) {
      previewSize = chooseOptimalSize(supportedPreviewSizes, width, height);
    }
    // The ratio is always long side over short side, so it is at least 1.
    float ratio = previewSize.height >= previewSize.width
            ? (float) previewSize.height / previewSize.width
            : (float) previewSize.width / previewSize.height;
    // Example: width 1080 with a 1920x1080 preview gives a ratio of about 1.778 and a measured
    // height of 1920.
    setMeasuredDimension(width, (int) (width * ratio));
  }

  public void setCamera(Camera camera) {
    this.camera = camera;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Every surface change reapplies all camera settings through restartPreview.
    restartPreview(camera, cameraId);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    // The Surface has been created, now tell the camera where to draw the preview.
    try {
        if(camera != null) {
            // Only starts the preview here; restartPreview applies the settings once
            // surfaceChanged follows.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    } catch (IOException e) {
        Log.d("View", "Error setting camera preview: " + e.getMessage());
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  /**
   * Turns the flash off using the given parameters object and applies it to whichever camera the
   * preview holds when the task runs, if any.
   */
  static class FlashOffTask implements Runnable {
    final CameraPreview preview;
    final Camera.Parameters parameters;

    FlashOffTask(CameraPreview preview, Camera.Parameters parameters) {
      this.preview = preview;
      this.parameters = parameters;
    }

    @Override
    public void run() {
      // The mode is set on the parameters even when there is no camera to apply them to.
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

      if(preview.camera != null) {
        preview.camera.setParameters(parameters);
      }
    }
  }
}

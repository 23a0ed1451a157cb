package com.telnetro.trivoly.camera;

import android.hardware.Camera;

/**
 * Turns the flash off on the preview's camera when it runs.
 */
class CameraPreview$1 implements Runnable {
    final CameraPreview preview;
    final Camera.Parameters parameters;

    CameraPreview$1(CameraPreview preview1, Camera.Parameters parameters1) {
        preview = preview1;
        parameters = parameters1;
    }

    @Override
    public void run() {
        parameters.setFlashMode("off");

        // The camera may be released before this runs, so a null camera is skipped.
        if(preview.camera != null) {
            preview.camera.setParameters(parameters);
        }
    }
}

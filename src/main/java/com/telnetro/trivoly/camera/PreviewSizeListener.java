/*
 * Callback through which CameraPreview reports the chosen preview size and the orientation after
 * it configures the back camera.
 */
package com.telnetro.trivoly.camera;

public interface PreviewSizeListener {
  public void onPreviewSizeChanged(int width, int height, int orientation);
}

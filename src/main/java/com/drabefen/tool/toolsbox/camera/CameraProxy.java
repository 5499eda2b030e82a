/*
 * Finds the first back-facing camera, opens it, turns its preview to match the screen rotation and
 * picks a preview size, then runs the preview on a given surface and applies tap focus and zoom
 * steps. All state sits in the camera field: openCamera must run before startPreview, focusOnTouch
 * or zoom, which dereference it, and releaseCamera ends the session by setting it back to null.
 */
package com.drabefen.tool.toolsbox.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Opens the back camera with android.hardware.Camera and drives its preview, focus and zoom.
 */
public class CameraProxy {

  private static final String TAG = "CameraProxy";

  /** Half the side of the focus area, in the camera's -1000..1000 coordinates. */
  private static final int FOCUS_AREA_HALF = 100;

  private final Activity activity;

  /**
   * Null before openCamera and again after releaseCamera.
   */
  private Camera camera;

  /**
   * The chosen preview size as the camera reports it, 0 until openCamera has run.
   */
  private int previewWidth;

  private int previewHeight;

  public CameraProxy(Activity activity) {
    this.activity = activity;
  }

  public void openCamera() {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int cameraId = 0;
    for (; cameraId < Camera.getNumberOfCameras(); cameraId++) {
      Camera.getCameraInfo(cameraId, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        break;
      }
    }
    camera = Camera.open(cameraId);

    // Surface.ROTATION_0..ROTATION_270 are 0..3, a quarter turn each.
    int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    // Camera mounting angle minus screen rotation, kept in 0..359 by adding 360 first: a sensor at
    // 90 gives (90 - 0 + 360) % 360 = 90 at rotation 0, and (90 - 90 + 360) % 360 = 0 at rotation
    // 1.
    camera.setDisplayOrientation((cameraInfo.orientation - degrees + 360) % 360);

    Camera.Parameters parameters = camera.getParameters();
    Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes());
    parameters.setPreviewSize(size.width, size.height);
    camera.setParameters(parameters);
    previewWidth = size.width;
    previewHeight = size.height;
  }

  /** Of the sizes whose aspect ratio is nearest the screen's, the largest. */
  private Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    float screenRatio = ratio(metrics.widthPixels, metrics.heightPixels);
    Camera.Size best = null;
    float bestDiff = Float.MAX_VALUE;
    for (Camera.Size size : sizes) {
      float diff = Math.abs(ratio(size.width, size.height) - screenRatio);
      // The first size always replaces null, since any finite diff is below Float.MAX_VALUE; on an
      // equal ratio the larger area wins, so with a 640x360 screen 1920x1080 beats 1280x720, and
      // 2048x1536 (4:3) loses despite its size.
      if (diff < bestDiff
          || diff == bestDiff && size.width * size.height > best.width * best.height) {
        best = size;
        bestDiff = diff;
      }
    }
    return best;
  }

  /** Long side over short side. */
  private static float ratio(int width, int height) {
    // Long side over short side makes the ratio the same in portrait and landscape, so 1080x1920
    // and 1920x1080 both give about 1.78.
    return (float) Math.max(width, height) / Math.min(width, height);
  }

  public int getPreviewWidth() {
    return previewWidth;
  }

  public int getPreviewHeight() {
    return previewHeight;
  }

  public void startPreview(SurfaceHolder holder) {
    try {
      // The display is set before startPreview; a failure here is only logged, and the preview is
      // started anyway.
      camera.setPreviewDisplay(holder);
    } catch (IOException e) {
      Log.e(TAG, "setPreviewDisplay failed", e);
    }
    camera.startPreview();
  }

  public void releaseCamera() {
    // The null check makes a second call, or a call before openCamera, do nothing.
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /** Focuses (and meters, where the camera can) on a small area around the touched point. */
  public void focusOnTouch(int x, int y, int viewWidth, int viewHeight) {
    // Maps view pixels linearly onto -1000..1000 with integer division: a touch a quarter across
    // gives 2000 / 4 - 1000 = -500. viewWidth and viewHeight must be nonzero, as integer division
    // by zero throws.
    int focusX = x * 2000 / viewWidth - 1000;
    int focusY = y * 2000 / viewHeight - 1000;
    // Each side is clamped on its own, so at an edge the square shrinks rather than shifting: a
    // touch at (viewWidth, 0) maps to (1000, -1000) and gives the rect 900, -1000, 1000, -900.
    Rect rect = new Rect(clamp(focusX - FOCUS_AREA_HALF), clamp(focusY - FOCUS_AREA_HALF),
        clamp(focusX + FOCUS_AREA_HALF), clamp(focusY + FOCUS_AREA_HALF));
    List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));

    Camera.Parameters parameters = camera.getParameters();
    parameters.setFocusAreas(areas);
    // Metering areas are set only when the camera reports that it accepts at least one.
    if (parameters.getMaxNumMeteringAreas() > 0) {
      parameters.setMeteringAreas(areas);
    }
    camera.setParameters(parameters);
    // The parameters are applied first so that the new area is in place for this focus run; no
    // callback is passed.
    camera.autoFocus(null);
  }

  private static int clamp(int value) {
    return Math.max(-1000, Math.min(1000, value));
  }

  /** One zoom step in or out, kept within 0 and the camera's maximum zoom. */
  public void zoom(boolean zoomIn) {
    Camera.Parameters parameters = camera.getParameters();
    if (parameters.isZoomSupported()) {
      // One step either way, then clamped: with a max zoom of 1, zooming in from 1 gives 2, which
      // is held at 1, and zooming out from 0 is held at 0.
      int zoom = parameters.getZoom() + (zoomIn ? 1 : -1);
      parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
      camera.setParameters(parameters);
    }
  }
}

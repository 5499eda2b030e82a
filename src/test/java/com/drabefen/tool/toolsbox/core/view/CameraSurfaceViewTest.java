/*
 * Drives CameraSurfaceView through its surface callbacks and touch events on a Robolectric shadow
 * camera, and checks the results through the camera parameters. Those results are the orientation
 * and preview size chosen, the measured size after surfaceChanged, preview start and release, the
 * focus and metering area of a tap, and the zoom steps of a pinch. Each test calls surfaceCreated
 * itself, since setUp only lays the view out and captures the holder and its first callback.
 */
package com.drabefen.tool.toolsbox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's shadow camera is the device: one back camera mounted at 90 degrees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CameraSurfaceViewTest {

  private CameraSurfaceView view;
  private ShadowSurfaceView.FakeSurfaceHolder holder;
  private SurfaceHolder.Callback callback;
  /**
   * Fetched from camera 0 before the view opens it; the assertions read back, through this object,
   * the preview size, areas and zoom that the view sets.
   */
  private Camera.Parameters parameters;

  @Before
  public void setUp() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    info.orientation = 90;
    ShadowCamera.addCameraInfo(0, info);
    parameters = Camera.open(0).getParameters();
    ShadowCamera.ShadowParameters shadowParameters = shadowOf(parameters);
    shadowParameters.initSupportedPreviewSizes();
    // 1920x1080 and 1280x720 share the 640x360 screen's 16:9; 2048x1536 is larger but 4:3.
    shadowParameters.addSupportedPreviewSize(1280, 720);
    shadowParameters.addSupportedPreviewSize(2048, 1536);
    shadowParameters.addSupportedPreviewSize(1920, 1080);
    shadowParameters.addSupportedPreviewSize(640, 480);

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new CameraSurfaceView(activity);
    activity.setContentView(view);
    // Runs pending main looper work so the view is attached and its holder has a callback
    // registered before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    holder = shadowOf(view).getFakeSurfaceHolder();
    callback = holder.getCallbacks().iterator().next();
  }

  private Camera openedCamera() {
    // Reads the proxy's private camera field by reflection, as the proxy offers no getter for it.
    return ReflectionHelpers.getField(view.getCameraProxy(), "camera");
  }

  @Test
  public void surfaceCallbacksOpenSizeStartAndReleaseCamera() {
    callback.surfaceCreated(holder);
    Camera camera = openedCamera();
    // Orientation 90 at rotation 0 gives (90 - 0 + 360) % 360 = 90.
    assertEquals(90, shadowOf(camera).getDisplayOrientation());
    assertEquals(1920, parameters.getPreviewSize().width);
    assertEquals(1080, parameters.getPreviewSize().height);

    // The assertions below expect the view to be measured again, and the preview to be running,
    // once this change has been processed on the looper.
    holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 360, 600);
    shadowOf(Looper.getMainLooper()).idle();
    // Portrait: the 1920x1080 preview stands as 1080x1920, fitted into the content height.
    int height = ((View) view.getParent()).getHeight();
    assertEquals(height, view.getMeasuredHeight());
    // Integer arithmetic as in the view's expected width: with content height h, the width is h *
    // 1080 / 1920, rounded down.
    assertEquals(height * 1080 / 1920, view.getMeasuredWidth());
    assertTrue(shadowOf(camera).isPreviewing());
    assertSame(holder, shadowOf(camera).getPreviewDisplay());

    callback.surfaceDestroyed(holder);
    assertTrue(shadowOf(camera).isReleased());
  }

  private static MotionEvent touch(int action, float... xy) {
    // Coordinates come in x, y pairs, one pair per pointer, and pointer ids run 0, 1, ... in that
    // order.
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Times, meta and button state, device, edge flags, source and flags are all 0, and both
    // precisions are 1; only the action, the pointer count, the ids and the coordinates vary.
    return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void tapFocusesOnAreaAroundPointKeptInBounds() {
    callback.surfaceCreated(holder);
    // Set after surfaceCreated but before the tap, so the camera reports one metering area and the
    // tap sets metering too.
    shadowOf(parameters).setMaxNumMeteringAreas(1);
    int width = view.getWidth();
    int height = view.getHeight();

    // A quarter across and down maps to -500 on each axis, and the half side of 100 gives
    // -600..-400.
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, width / 4f, height / 4f));
    assertEquals(new Rect(-600, -600, -400, -400), parameters.getFocusAreas().get(0).rect);
    assertEquals(new Rect(-600, -600, -400, -400), parameters.getMeteringAreas().get(0).rect);
    assertTrue(shadowOf(openedCamera()).hasRequestedAutoFocus());

    // The top right corner maps to (1000, -1000), and clamping each side keeps the area within
    // 900..1000 by -1000..-900.
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, width, 0));
    assertEquals(new Rect(900, -1000, 1000, -900), parameters.getFocusAreas().get(0).rect);
  }

  @Test
  public void pinchZoomsOneStepWithinZeroAndMaxZoom() {
    // Zoom support and a maximum of 1 are set as raw parameters, so a single step reaches the
    // limit.
    parameters.set("zoom-supported", "true");
    parameters.set("max-zoom", 1);
    parameters.setZoom(0);
    callback.surfaceCreated(holder);

    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
    // Pointer index 1 is packed into the action bits, so the second finger is reported as going
    // down.
    int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    view.dispatchTouchEvent(touch(pointerDown, 100, 100, 150, 100));
    // The pointers start 50 px apart and then spread to 100 and 150, and zoom is expected to reach
    // 1 and stay there at the maximum.
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
    assertEquals(1, parameters.getZoom());
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100));
    assertEquals(1, parameters.getZoom());

    // Closing back to 100 and then to 50 px is expected to step down to 0 and hold there at the
    // lower bound.
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
    assertEquals(0, parameters.getZoom());
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 150, 100));
    assertEquals(0, parameters.getZoom());
  }
}

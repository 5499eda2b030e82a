/*
 * Shows the camera preview from a CameraProxy on a SurfaceView and ties the camera to the surface
 * lifecycle: the camera opens when the surface is created, the preview size is set and the preview
 * starts when the surface changes, and the camera is released when the surface is destroyed. After
 * the preview size is stored, onMeasure shrinks the view to that aspect ratio within its bounds.
 * One finger tapping asks the proxy to focus there, and a two-finger pinch zooms one step per move
 * event.
 */
package com.drabefen.tool.toolsbox.core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.drabefen.tool.toolsbox.camera.CameraProxy;

public class CameraSurfaceView extends SurfaceView {

  private CameraProxy cameraProxy;

  /** 相机预览宽度 */
  private int previewWidth = 0;

  /** 相机预览高度 */
  private int previewHeight = 0;

  /** 两指缩放距离 */
  private float pinchDistance;

  private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
      // 获取摄像头的最佳预览尺寸值
      int expectPreviewWidth = cameraProxy.getPreviewWidth();
      int expectPreviewHeight = cameraProxy.getPreviewHeight();

      // Expected sizes are swapped for a portrait surface, e.g. an expected 1920x1080 on a
      // 1080x1920 surface stores previewWidth 1080 and previewHeight 1920.
      if (width > height) { // 如果横向长度大于竖向长度，即横屏的状态，横的尺寸长度大于竖的尺寸长度
        setPreviewSize(expectPreviewWidth, expectPreviewHeight);
      } else {
        setPreviewSize(expectPreviewHeight, expectPreviewWidth);
      }

      // The preview starts only after the size has been stored and a relayout requested.
      cameraProxy.startPreview(surfaceHolder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
      cameraProxy.openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
      cameraProxy.releaseCamera();
    }
  };

  public CameraSurfaceView(Context context) {
    this(context, null);
  }

  public CameraSurfaceView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    getHolder().addCallback(surfaceCallback);
    // The context must be an Activity or this cast throws ClassCastException; the callback added
    // above uses cameraProxy only once the surface events fire, after this assignment.
    cameraProxy = new CameraProxy((Activity) context);
  }

  /**
   * 需要设置previewSize，而且设置的SurfaceView宽高比之间的比例
   */
  private void setPreviewSize(int width, int height) {
    // Zero is accepted and makes onMeasure fall back to the full measured size.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Size cannot be negative.");
    }
    previewWidth = width;
    previewHeight = height;
    // Requests a new measure pass so onMeasure applies the new ratio.
    requestLayout();
  }

  public CameraProxy getCameraProxy() {
    return cameraProxy;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);

    // 校正比例
    if (previewWidth != 0 && previewHeight != 0) {
      // Fits the preview ratio inside the bounds; e.g. bounds 1080x1920 with a 1440x1080 preview:
      // 1080 < 1920*1440/1080 = 2560, so the view measures 1080 x 1080*1080/1440 = 810.
      if (width < height * previewWidth / previewHeight) {
        setMeasuredDimension(width, width * previewHeight / previewWidth);
      } else {
        setMeasuredDimension(height * previewWidth / previewHeight, height);
      }
    } else {
      setMeasuredDimension(width, height);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A single finger only triggers focus on ACTION_DOWN; returning true keeps the rest of that
    // gesture coming to this view.
    if (event.getPointerCount() == 1) {
      // 因为是相对于SurfaceView所以取值的时候应该减去距离左边或上边的距离，如果有的话
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        cameraProxy.focusOnTouch((int) event.getX(), (int) event.getY(), getWidth(), getHeight());
      }
      return true;
    } else {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
          // Records the starting finger spacing when a second pointer goes down, as the reference
          // for the following moves.
          pinchDistance = spacing(event);
          break;
        case MotionEvent.ACTION_MOVE:
          final float fingerDis = spacing(event);
          // Only the direction of change matters: each move zooms one step in or out whatever the
          // distance moved, and an unchanged spacing does nothing.
          if (fingerDis > pinchDistance) {
            cameraProxy.zoom(true);
          } else if (fingerDis < pinchDistance) {
            cameraProxy.zoom(false);
          }
          pinchDistance = fingerDis;
          break;
      }
    }
    // Multi-touch events are still passed on to the default handling after the pinch logic.
    return super.onTouchEvent(event);
  }

  /**
   * 两个触摸点的距离
   */
  private static float spacing(MotionEvent event) {
    // Only the first two pointers are measured, even if more fingers are down.
    float pointX = event.getX(0) - event.getX(1);
    float pointY = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(pointX * pointX + pointY * pointY);
  }
}

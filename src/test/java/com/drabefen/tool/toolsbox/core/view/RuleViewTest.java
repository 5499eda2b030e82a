/*
 * Robolectric tests of RuleView inside MyHorizontalScrollView, covering what it draws, the value
 * it reports while scrolling, the snap after a touch ends, and programmatic scrolling to a value.
 * setUp builds the pair, wires the listener into the values list and links the ruler to the scroll
 * view. settle and idleFor advance the main looper so that delayed and smooth scrolls finish
 * before the assertions.
 */
package com.drabefen.tool.toolsbox.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** At xhdpi 10 dp is 20 px: one tick is 20 px, one unit (ten ticks) 200 px; the screen is 640 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xhdpi")
public class RuleViewTest {

  private MyHorizontalScrollView scrollView;
  private RuleView ruleView;
  /**
   * Each value passed to the scale listener, in order; the tests read the last one.
   */
  private final List<Float> values = new ArrayList<>();

  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    scrollView = new MyHorizontalScrollView(activity);
    ruleView = new RuleView(activity);
    scrollView.addView(ruleView);
    activity.setContentView(scrollView);
    ruleView.setScaleListener(values::add);
    ruleView.setHorizontalScrollView(scrollView);
    // Runs the pending layout pass so the ruler is measured before any test scrolls or draws.
    idleFor(0);
  }

  private static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Runs one second of frames; each drawn frame lets the scroll view advance its smooth scroll. */
  private void settle() {
    for (int frame = 0; frame < 60; frame++) {
      idleFor(16);
      // Calling computeScroll once per 16 ms frame is what moves a running smooth scroll forward
      // in these tests.
      scrollView.computeScroll();
    }
  }

  /** Records the lines and label texts drawn on it. */
  private static class RecordingCanvas extends Canvas {
    final List<float[]> lines = new ArrayList<>();
    final List<String> labels = new ArrayList<>();

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
      // There is no call to super, so nothing is drawn; only the coordinates are kept, in call
      // order.
      lines.add(new float[] {startX, startY, stopX, stopY});
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      labels.add(text);
    }
  }

  @Test
  public void drawsTicksFromScreenCentreWithLabelsEveryTenth() {
    // 500 ticks of 20 px give 10000, plus 640 - 20 = 620, so the ruler should measure 10620 px.
    assertEquals(500 * 20 + 640 - 20, ruleView.getMeasuredWidth());

    RecordingCanvas canvas = new RecordingCanvas();
    ruleView.draw(canvas);
    // 501 lines means ticks 0 through 500 inclusive; the first is at the screen centre, 320 px,
    // and each next one is 20 px further on, with ticks 0 and 5 drawn 44 long and tick 1 only 20.
    assertEquals(501, canvas.lines.size());
    assertEquals(Arrays.asList(320f, 0f, 320f, 44f), asList(canvas.lines.get(0)));
    assertEquals(Arrays.asList(340f, 0f, 340f, 20f), asList(canvas.lines.get(1)));
    assertEquals(Arrays.asList(420f, 0f, 420f, 44f), asList(canvas.lines.get(5)));
    // 51 labels means one per ten ticks, from 0 to 50.
    assertEquals(51, canvas.labels.size());
    assertEquals(Arrays.asList("0", "1", "2"), canvas.labels.subList(0, 3));

    ruleView.setScaleValue(5);
    canvas = new RecordingCanvas();
    ruleView.draw(canvas);
    // With scale value 5 the labels are expected to begin 0, 0, 1, 1, 2, while the tick count
    // stays at 501.
    assertEquals(Arrays.asList("0", "0", "1", "1", "2"), canvas.labels.subList(0, 5));
    assertEquals(501, canvas.lines.size());
  }

  private static List<Float> asList(float[] line) {
    return Arrays.asList(line[0], line[1], line[2], line[3]);
  }

  @Test
  public void scrollReportsValueToListener() {
    scrollView.scrollTo(200, 0);

    // 200 px is one unit of ten ticks, so the reported value is 1.0.
    assertEquals(1.0f, values.get(values.size() - 1), 0f);
  }

  @Test
  public void releaseSnapsToNearestTenthOnceSettled() {
    scrollView.scrollTo(276, 0);
    settle();
    // Settling before any touch shows that scrolling alone does not snap: 276 px stays put.
    assertEquals(276, scrollView.getScrollX());

    scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
    settle();
    // 276 px is 13.8 ticks, and the nearest tenth of a unit is 14 ticks, which is 280 px.
    assertEquals(280, scrollView.getScrollX());

    // A ruler made where the decimal separator is a comma snaps the same.
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    // setUp is run again while the default locale is German, and the locale is restored straight
    // after, once the new ruler has been built.
    setUp();
    Locale.setDefault(locale);
    scrollView.scrollTo(276, 0);
    scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
    settle();
    assertEquals(280, scrollView.getScrollX());
  }

  @Test
  public void scrollsToGivenValue() {
    ruleView.setDefaultScaleValue(15);
    // After 50 ms the scroll is still at 0; only settling reaches the target.
    idleFor(50);
    assertEquals(0, scrollView.getScrollX());
    settle();
    // 15 lands at 300 px, which is 15 ticks, or 1.5 units at 200 px a unit.
    assertEquals(300, scrollView.getScrollX());

    ruleView.setScaleScroll(3);
    settle();
    // 3 lands at 600 px, which is three units, and the listener's last value is 3.0.
    assertEquals(600, scrollView.getScrollX());
    assertEquals(3.0f, values.get(values.size() - 1), 0f);
  }
}

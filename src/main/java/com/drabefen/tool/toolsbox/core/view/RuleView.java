/*
 * Draws a horizontal ruler meant to sit inside a MyHorizontalScrollView and turns the scroll
 * position into a value reported to a ScaleListener. The view is measured a screen width wider
 * than its ticks, and the ticks start half a screen from its left edge, so a scroll offset maps
 * directly to a reading: value = scrollX / (unitWidth * ticksPerUnit). After the finger lifts, a
 * polling task waits until the scroll position stops changing, then snaps it to one decimal place.
 * setHorizontalScrollView has to be called before any scrolling method or touch, and a listener
 * set before onScrollOffsetChanged runs, since both fields are used without null checks.
 */
package com.drabefen.tool.toolsbox.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.drabefen.tool.toolsbox.core.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RuleView extends View {
  private Context context;

  private float rulerLeft;

  private float rulerTop;

  private int tickCount = 500;

  private Paint paint;

  /**
   * Overwritten for every tick in onDraw, so the value set in init is never drawn.
   */
  private float tickLength;

  /**
   * Replaced in init by 10dp converted to pixels; every position and value calculation depends on
   * it.
   */
  private float unitWidth = 10f;
  private float stepWidth = 10f;
  private float minorTickLength = 10f;//小刻度
  private float majorTickLength = 22f;//大刻度

  private float textSize;//default scale value font size

  private DecimalFormat integerFormat;

  private DisplayMetrics displayMetrics = null;

  private Handler handler = null;
  /**
   * A sentinel no real offset equals, so the first run of scrollSettleTask records the position
   * and reschedules instead of snapping.
   */
  private int lastScrollX = -999999999;
  private MyHorizontalScrollView scrollView;

  public ScaleListener scaleListener;

  private int ticksPerUnit = 10;//1格10个区域
  /**
   * Labels show scaleValue * index / 10 in integer arithmetic; e.g. scaleValue 25 at label 3 gives
   * 75 / 10 = 7.
   */
  private int scaleValue = 10;
  boolean scrollEnabled = true;

  /**
   * Locale.ROOT keeps '.' as the decimal separator so Double.parseDouble in scrollSettleTask can
   * read the formatted text; a comma would throw NumberFormatException.
   */
  DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
  int scrollOffset = 0;

  public interface ScaleListener {
    public void onScaleChanged(float value);
  }

  public RuleView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public RuleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  /**
   * Returns 0 for null or empty text, otherwise measures with a fresh TextPaint whose size is
   * textSize multiplied by scaledDensity.
   */
  private float measureText(String content) {
    if (TextUtils.isEmpty(content)) return 0;
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(textSize * displayMetrics.scaledDensity);
    return textPaint.measureText(content);
  }

  public void init() {

    integerFormat = new DecimalFormat("0");
    displayMetrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(1);
    paint.setColor(Color.parseColor("#999999"));
    textSize = DisplayUtil.dipToPx(context, 16f);
    rulerTop = DisplayUtil.dipToPx(context, 0f);
    tickLength = DisplayUtil.dipToPx(context, 10f);

    unitWidth = DisplayUtil.dipToPx(context, 10f);

    // Half the screen width, so tick 0 starts half a screen in from the view's left edge.
    rulerLeft = DisplayUtil.getScreenWidth(context) / 2.0F;

    // Tied to the main looper; both the touch listener and the settle task post through it.
    handler = new Handler(context.getMainLooper());


  }

  public void setScaleListener(ScaleListener scaleListener) {

    this.scaleListener = scaleListener;
  }

  //监听滚动
  public void onScrollOffsetChanged(int l, int t, int oldl, int oldt) {
    scrollOffset = l;
    // Offset in pixels becomes ticks, then units; e.g. l = 300 with unitWidth 30 gives 10 ticks,
    // reported as 1.0.
    float value = (l / unitWidth) / ticksPerUnit;
    scaleListener.onScaleChanged(value);
  }

  public void setMinScaleValue(Float minScaleValue) {
  }

  public void setMaxScaleValue(Float maxScaleValue) {
  }

  public Float getMaxScaleValue() {
    return 33F;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setColor(Color.parseColor("#121212"));//刻度
    // Draws ticks 0 through tickCount inclusive, 501 with the default, and every fifth tick uses
    // the longer length.
    for (int index = 0; index <= tickCount; index++) {
      if (index % 5 == 0) {
        tickLength = DisplayUtil.dipToPx(context, majorTickLength);
      } else {
        tickLength = DisplayUtil.dipToPx(context, minorTickLength);
      }
      canvas.drawLine(index * unitWidth + rulerLeft, rulerTop, index * unitWidth + rulerLeft, rulerTop + tickLength, paint);
    }

    paint.setTextSize(textSize);
    stepWidth = unitWidth * ticksPerUnit;
    paint.setColor(Color.parseColor("#333333"));
    // One label per ticksPerUnit ticks, spaced stepWidth apart, 51 labels with the defaults; half
    // the measured text width is subtracted to centre each label on its tick.
    for (int index = 0; index <= (tickCount / ticksPerUnit); index++) {//每一个区间都有scaleValue值
      String scaleText = integerFormat.format(scaleValue * index / 10);
      float textWidth = DisplayUtil.pxToDip(context, measureText(scaleText)) / 2.0F;
      float topMargin = 24;
      canvas.drawText(scaleText, rulerLeft - textWidth + index * stepWidth, rulerTop + DisplayUtil.dipToPx(context, majorTickLength) + DisplayUtil.dipToPx(context, topMargin), paint);
    }
  }

  //设置ScrollView宽度
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Adds a screen width to the tick span so the last tick can scroll to where tick 0 sits at
    // offset 0; the height is taken unchanged from the spec.
    int width = (int) (tickCount * unitWidth + DisplayUtil.getScreenWidth(context) - 20);
    setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
  }

  public void setDefaultScaleValue(float value) {
    // Divides by 10, unlike setScaleScroll; e.g. value 25 with unitWidth 30 scrolls to 25*30*10/10
    // = 750, which onScrollOffsetChanged reports as 2.5.
    final int scrollTo = (int) (value * unitWidth * ticksPerUnit / 10);

    //滚动到指定位置
    new Handler().postDelayed(new Runnable() {
      public void run() {
        // Runs 100 ms later on the looper of the thread that called setDefaultScaleValue, so that
        // thread needs a looper.
        scrollView.smoothScrollTo(scrollTo, 0);
      }
    }, 100L);
  }

  //设置ScrollView
  public void setHorizontalScrollView(MyHorizontalScrollView scrollView) {

    this.scrollView = scrollView;
    // Gives the scroll view a reference back to this ruler.
    scrollView.setRuleView(this);
    scrollView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger starts the settle polling, and any move cancels a pending poll so
        // snapping does not fight the finger; returning false leaves normal scrolling to the
        // scroll view.
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
            handler.post(scrollSettleTask);
            break;
          case MotionEvent.ACTION_MOVE:
            handler.removeCallbacks(scrollSettleTask);
            break;
          default:
            break;
        }
        return false;
      }
    });
  }


  private Runnable scrollSettleTask = new Runnable() {
    public void run() {
      // Scrolling counts as stopped when two samples 50 ms apart match; e.g. scrollX 745 with
      // unitWidth 30 gives 745/300 = 2.48, formatted as "2.5", and snaps to 750.
      if (lastScrollX == scrollView.getScrollX()) {
        try {
          float value = scrollView.getScrollX() / (unitWidth * ticksPerUnit);
          int scrollTo = (int) (Double.parseDouble(decimalFormat.format(value)) * unitWidth * ticksPerUnit);
          scrollView.smoothScrollTo(scrollTo, 0);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        // Ends the polling loop; lastScrollX keeps the final position, so the next poll snaps at
        // once if nothing has moved.
        handler.removeCallbacks(scrollSettleTask);
      } else {
        lastScrollX = scrollView.getScrollX();
        handler.postDelayed(scrollSettleTask, 50);
      }
    }
  };

  public void setScaleScroll(float value) {

    // Value 0 sits at scroll 0, as for the listener. For example, 2.5 with unitWidth 30 gives
    // 2.5*300 = 750.
    int scrollTo = (int) (value * unitWidth * ticksPerUnit);
    scrollView.smoothScrollTo(scrollTo, 0);
  }

  public void setScaleValue(int ivalue) {
    // Only the labels change; invalidate redraws them, while tick positions and reported values
    // stay the same.
    scaleValue = ivalue;
    invalidate();
  }
}

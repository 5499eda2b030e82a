package com.drabefen.tool.toolsbox.core.utils;

import android.content.Context;

/**
 * Converts between dp and px and reads the screen width, from the context's display metrics.
 */
public class DisplayUtil {

  public static int dipToPx(Context context, float dipValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
  }

  public static int pxToDip(Context context, float pxValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}

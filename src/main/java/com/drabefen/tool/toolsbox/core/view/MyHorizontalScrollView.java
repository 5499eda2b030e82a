/*
 * Passes each horizontal scroll position change on to the RuleView given through setRuleView,
 * after the scroll view's own handling has run.
 */
package com.drabefen.tool.toolsbox.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that hands each scroll change to the RuleView it holds.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

  private RuleView ruleView;

  public MyHorizontalScrollView(Context context) {
    super(context);
  }

  public MyHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRuleView(RuleView ruleView) {
    this.ruleView = ruleView;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Until setRuleView is called, or after it is given null, scroll changes reach only the base
    // class.
    if (ruleView != null) {
      ruleView.onScrollOffsetChanged(l, t, oldl, oldt);
    }
  }
}

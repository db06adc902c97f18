/*
 * Draws a bar drawable over a fixed background, with the bar's width a percentage of the view
 * width. onSizeChanged creates the bar bounds, setProgress moves their right edge and asks for a
 * redraw, and onDraw paints the drawable inside those bounds.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnedex.CoolerMasterCpu.R;

public class ProgressBarView extends ImageView {

  private Drawable barDrawable;
  private Rect bounds;
  private int width = 0;

  public ProgressBarView(Context context) {
    super(context);
    init(context);
  }

  public ProgressBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    setBackgroundResource(R.drawable.main_page_progress_bg);
    barDrawable = context.getResources()
        .getDrawable(R.drawable.main_page_progress_bar);
  }

  public void setProgress(float progress) {
    if(bounds != null) {
      // Progress is clamped to 3..100, so a visible sliver always shows; with width 600, progress
      // 50 gives right = 300 and progress 0 gives right = 18.
      if(progress < 3) {
        progress = 3;
      } else if(progress > 100) {
        progress = 100;
      }
      bounds.right = (int) (width * progress / 100);
      postInvalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(bounds != null) {
      barDrawable.setBounds(bounds);
      barDrawable.draw(canvas);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    // The bar starts 1 pixel wide at full height; setProgress calls made before the first size
    // change are ignored because bounds is still null.
    bounds = new Rect(0, 0, 1, h);
  }
}

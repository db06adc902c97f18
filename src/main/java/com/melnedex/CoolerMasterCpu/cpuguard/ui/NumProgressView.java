/*
 * Shows a percentage both as text and as a ProgressBarView bar, and animates over 400 ms from the
 * last value to a new one. setPercent caps the value at 100, stores it as the new target, then
 * restarts a single shared ValueAnimator between the old and new values. Each animation frame
 * writes the rounded text and the float progress to the bar. An optional listener is attached to
 * the animator, and it is also called directly with a null animator when there is nothing to
 * animate.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.R;

import java.util.Locale;

public class NumProgressView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener {
  private Context context;

  private TextView percentText;
  private TextView descText;
  private ProgressBarView progressBar;

  private int percent = 0;

  private ValueAnimator animator;
  private AnimatorListenerAdapter animatorListener;

  public NumProgressView(Context context) {
    super(context);
    init(context);
  }

  public NumProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public NumProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public NumProgressView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    inflate(context, R.layout.num_progress_layout, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    bindViews();
  }

  private void bindViews() {
    percentText = (TextView) findViewById(R.id.percent_tv);
    progressBar = (ProgressBarView) findViewById(R.id.progress_iv);
    descText = (TextView) findViewById(R.id.desc_tv);
    // The animator is created here, so setPercent before inflation finishes takes the no-animation
    // path.
    animator = ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(400L);
    animator.addUpdateListener(this);
  }

  public void setDescriptionText(int resId) {
    String text = context.getString(resId);
    if (TextUtils.isEmpty(text) || descText == null) {
      return;
    }
    descText.setText(text);
  }

  /**
   * Each call adds another listener to the animator, and earlier ones stay attached; the field
   * keeps only the latest one.
   */
  public void setAnimatorListener(AnimatorListenerAdapter l) {
    animatorListener = l;
    if (animator != null) {
      animator.addListener(animatorListener);
    }
  }

  public void setPercent(int percent) {
    AppLog.log("NumProgressView", "change from %d to %d", this.percent, percent);
    // Only values above 100 are capped; values below 3 are raised to 3 by ProgressBarView when
    // drawing.
    if (percent > 100) {
      AppLog.log("NumProgressView", "limit percent to 100");
      percent = 100;
    }
    // An unchanged value or a missing animator ends at once through onAnimationEnd(null), so
    // listeners must accept a null animator.
    if (this.percent == percent || animator == null) {
      if (animatorListener != null) {
        animatorListener.onAnimationEnd(null);
      }
      return;
    }
    // The animation starts from the previous target, not from the value on screen, so a call made
    // during a running animation jumps to that target first; for example, going from 30 to 80
    // animates 30 to 80.
    animator.setFloatValues(new float[] {
        this.percent, percent
    });
    this.percent = percent;
    animator.start();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    float percent_f = (Float) animation.getAnimatedValue();
    // Rounds to a whole number, so 42.6 shows as "43%"; the English locale keeps ASCII digits.
    String percent_str = String.format(Locale.ENGLISH, "%.0f%%", percent_f);
    AppLog.log("NumProgressView", "percent str=%s", percent_str);
    percentText.setText(percent_str);
    progressBar.setProgress(percent_f);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After detach the animator and listener are gone, so any later setPercent only logs and
    // returns.
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    animatorListener = null;
  }
}

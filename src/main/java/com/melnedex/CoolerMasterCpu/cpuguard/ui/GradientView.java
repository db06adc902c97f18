/*
 * Fills the whole view with a vertical four-stop linear gradient taken from one of three fixed
 * color sets, and can animate from one set to another. onSizeChanged records the size, and onDraw
 * builds a fresh LinearGradient from currentColors on every frame. animateTo runs a 0-to-1
 * ValueAnimator; each update blends fromColors toward toColors into currentColors and posts a
 * redraw. When the animation ends, fromColors becomes toColors, so the next animation starts from
 * the set that was reached. setColorType switches sets at once, with no animation.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.melnedex.CoolerMasterCpu.utils.ScreenUtils;

public class GradientView extends View {

  public static final int[] BLUE_COLORS = new int[] {
      0xFF021659, 0xFF021659, 0xFF355DD7, 0xFF355DD7
  };
  public static final int[] GREEN_COLORS = new int[] {
      0xFF2252B8, 0xFF2252B8, 0xFF00B7F4, 0xFF00B7F4
  };
  public static final int[] RED_COLORS = new int[] {
      0xFFDE3636, 0xFFDE3636, 0xFFF14C4C, 0xFFF14C4C
  };

  /**
   * These pair index by index with the four entries of each color set. Every set repeats its first
   * color and its last color, so the fill is solid from 0 to 0.16 and from 0.9 to 1 of the height,
   * and blends only in between.
   */
  private static final float[] STOP_POSITIONS = new float[] {
      0f, 0.16f, 0.9f, 1f
  };

  private LinearGradient gradient;
  private Paint fillPaint;
  private Paint shaderPaint;

  private int viewWidth;
  private int viewHeight;
  private int centerX;
  private int centerY;

  private PaintFlagsDrawFilter drawFilter;
  /**
   * Set only by the animateToType overloads and cleared in onAnimationEnd, so a second
   * animateToType call is ignored until the running animation finishes.
   */
  private boolean animating;
  private GradientListener listener;

  private Interpolator interpolator;
  /**
   * fromColors is where a blend starts, currentColors is what onDraw paints, and toColors is the
   * target; blendColors returns new arrays, so the shared static sets are never written.
   */
  private int[] fromColors = BLUE_COLORS;
  private int[] currentColors = BLUE_COLORS;
  private int[] toColors = BLUE_COLORS;
  private long duration = 2000;

  int startColor = 0xFF021659;
  int endColor = 0xFF355DD7;

  /**
   * Updated when animateTo starts, so getCurrentType reports the target type while the animation
   * is still running.
   */
  private ColorType colorType = ColorType.BLUE;

  public enum ColorType {
    BLUE, GREEN, RED;
  }

  public interface GradientListener {
    void onGradientStart();

    void onGradientEnd();
  }

  public GradientView(Context context) {
    super(context);
    init();
  }

  public GradientView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public GradientView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    initPaints();
    drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
        | Paint.DITHER_FLAG);
    interpolator = new LinearInterpolator();
  }

  private void initPaints() {
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);

    shaderPaint = new Paint();
    shaderPaint.setAntiAlias(true);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The filter sets anti-alias and dither on every paint drawn through this canvas.
    canvas.setDrawFilter(drawFilter);
    // Both sizes stay 0 until onSizeChanged runs, so nothing is drawn before layout; the shader
    // spans exactly the rect's height, so the MIRROR tile mode never shows.
    if (viewWidth != 0 && viewHeight != 0) {
      gradient = new LinearGradient(0, 0, 0, viewHeight, currentColors,
          STOP_POSITIONS, Shader.TileMode.MIRROR);
      shaderPaint.setShader(gradient);
      canvas.drawRect(0, 0, viewWidth, viewHeight, shaderPaint);
    }
  }

  public void setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  /**
   * Changes fromColors and currentColors but leaves toColors alone; if an animation is running,
   * its next update repaints the blend toward the old target.
   */
  public void setColorType(ColorType colorType) {
    fromColors = colorsFor(colorType);
    currentColors = fromColors;
    this.colorType = colorType;
    postInvalidate();
  }

  public void animateToType(ColorType colorType) {
    if (!animating) {
      animating = true;
      duration = 2000;
      animateTo(colorType, duration, null);
    }
  }

  public void animateToType(ColorType colorType, long duration) {
    if (!animating) {
      animating = true;
      animateTo(colorType, duration, null);
    }
  }

  /**
   * Each call starts a new animator and replaces the stored listener; both animateToType overloads
   * pass null, which drops any listener given through setGradientListener.
   */
  public void animateTo(ColorType type, long duration,
                        GradientListener listener) {
    colorType = type;
    toColors = colorsFor(colorType);
    this.duration = duration;
    this.listener = listener;
    ValueAnimator ani = ValueAnimator.ofFloat(0f, 1f);
    ani.setDuration(this.duration);
    ani.setInterpolator(interpolator);
    ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        // fraction runs from 0 to 1, so each stop moves from its fromColors value to its toColors
        // value.
        currentColors = blendColors(fromColors, toColors, fraction);
        postInvalidate();
      }
    });
    ani.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (GradientView.this.listener != null) {
          GradientView.this.listener.onGradientStart();
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Clearing the flag lets the next animateToType through, and copying the target into
        // fromColors makes the next blend start from it.
        animating = false;
        fromColors = toColors;
        if (GradientView.this.listener != null) {
          GradientView.this.listener.onGradientEnd();
        }
      }
    });
    ani.start();
  }

  /**
   * The default branch is not reachable for the three constants; a null type throws
   * NullPointerException from the switch.
   */
  private int[] colorsFor(ColorType type) {
    int[] colors = BLUE_COLORS;
    switch (type) {
      case BLUE:
        colors = BLUE_COLORS;
        break;
      case RED:
        colors = RED_COLORS;
        break;
      case GREEN:
        colors = GREEN_COLORS;
        break;
      default:
        break;
    }
    return colors;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    if (viewWidth != 0 && viewHeight != 0) {
      centerX = viewWidth / 2;
      centerY = viewHeight / 2;
      // This BLUE_COLORS shader is replaced on the next onDraw, which rebuilds the gradient from
      // currentColors.
      gradient = new LinearGradient(0, 0, 0, viewHeight, BLUE_COLORS,
          STOP_POSITIONS, Shader.TileMode.MIRROR);
      shaderPaint.setShader(gradient);
    }
  }

  /**
   * The result length comes from BLUE_COLORS while the loop runs over from.length, which works
   * because every set has four entries; each stop is mixed by ScreenUtils.blendColor at the
   * animator fraction.
   */
  private int[] blendColors(int[] from, int[] to, float fraction) {
    int[] colors = new int[BLUE_COLORS.length];
    for (int i = 0; i < from.length; i++) {
      colors[i] = ScreenUtils.blendColor(from[i], to[i], fraction);
    }
    return colors;
  }

  public ColorType getCurrentType() {
    return colorType;
  }

  public void setGradientListener(GradientListener listener) {
    this.listener = listener;
  }
}

/*
 * A title bar inflated from a layout, with a left-aligned title, a variant title used when there
 * is no left button, two centered text variants, and optional left and right icon buttons. init
 * reads the starting title and icons from styled attributes, binds the child views and applies
 * them. After that, the setters switch which text view is visible and show or hide the buttons.
 * Passing a null drawable or resource id 0 hides a button and removes its click listener, so a
 * listener must be set again after a new icon is given.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.res.StyleableAttrs;
import com.melnedex.CoolerMasterCpu.utils.FontManager;

public class MainTitle extends RelativeLayout {
  private View titleContent;

  private TextView titleText;

  private TextView middleText;

  private TextView titleTextNoLeft;

  private TextView middleTextLeftOfRightIcon;

  private View leftButtonLayout;
  private ImageView leftButtonIcon;

  private ImageView rightButtonIcon;
  private View rightButtonLayout;

  private String titleString;

  private View spaceHolder;

  private FontManager fontManager;

  public MainTitle(Context context) {
    super(context);
    init(context, null);
  }

  public MainTitle(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MainTitle(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public MainTitle(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Index 0 is the title text, 1 the right drawable and 2 the left drawable in
    // StyleableAttrs.MainTitle; the array is recycled before inflating, once all three values are
    // read.
    TypedArray a = context.obtainStyledAttributes(attrs,
        StyleableAttrs.MainTitle);
    titleString = a.getString(0);
    leftDrawable = a.getDrawable(2);
    rightDrawable = a.getDrawable(1);
    fontManager = FontManager.getInstance(context);
    a.recycle();

    // Inflating with this as the root attaches the layout's children here, so the findViewById
    // calls below can find them.
    inflate(getContext(), R.layout.main_title, this);
    titleContent = findViewById(R.id.main_title_content);
    titleText = (TextView) findViewById(R.id.main_title_text);
    titleText.setTypeface(FontManager.getInstance(getContext()).getTypeface());

    titleTextNoLeft = (TextView) findViewById(R.id.main_title_text_noleft);
    titleTextNoLeft.setTypeface(FontManager.getInstance(getContext()).getTypeface());

    middleText = (TextView) findViewById(R.id.middle_text);
    middleText.setTypeface(FontManager.getInstance(getContext()).getTypeface());

    middleTextLeftOfRightIcon = (TextView) findViewById(R.id.middle_text_left_of_right_icon);
    // Only this text view uses the second typeface; the other three text views use the primary
    // one.
    middleTextLeftOfRightIcon.setTypeface(fontManager.getSecondTypeface());

    rightButtonIcon = (ImageView) findViewById(R.id.main_title_right_button);
    rightButtonLayout = findViewById(R.id.main_title_right_button_layout);

    leftButtonIcon = (ImageView) findViewById(R.id.main_title_left_button);
    leftButtonLayout = findViewById(R.id.main_title_left_button_layout);

    spaceHolder = findViewById(R.id.space_holder);

    // A missing or empty title attribute leaves whatever text the layout already holds.
    if (titleString != null && !titleString.equals("")) {
      titleText.setText(titleString);
    }

    // The right icon is always applied, so a missing attribute hides the right button; the left
    // icon is applied only when present, so otherwise the layout's own left-button state stays.
    setRightButtonIcon(rightDrawable);

    if(leftDrawable != null)
      setLeftButtonIcon(leftDrawable);
  }

  /**
   * Assigned in init from the styled attributes and not read anywhere else.
   */
  private Drawable leftDrawable;
  private Drawable rightDrawable;

  public void setTitleText(int resId) {
    titleText.setText(resId);
    titleText.setVisibility(VISIBLE);
  }

  /**
   * Hides the regular title and the whole left button layout, and nothing here shows them again.
   */
  public void setTitleTextNoleft(int resId) {
    titleTextNoLeft.setText(resId);
    titleTextNoLeft.setVisibility(VISIBLE);
    titleText.setVisibility(GONE);
    leftButtonLayout.setVisibility(GONE);
  }

  public void setTitleText(String text) {
    titleText.setText(text);
    titleText.setVisibility(VISIBLE);
  }

  /**
   * Only titleText is hidden; the no-left title and the other centered text keep their current
   * visibility.
   */
  public void setTitleTextMiddle(CharSequence text) {
    titleText.setVisibility(GONE);
    middleText.setVisibility(VISIBLE);
    middleText.setText(text);
  }

  public void setTitleTextMiddleLeftOfRightIcon(String text) {
    titleText.setVisibility(GONE);
    middleTextLeftOfRightIcon.setVisibility(VISIBLE);
    middleTextLeftOfRightIcon.setText(text);
  }

  /**
   * Resource id 0 means no icon and goes through the null branch of the Drawable overload, which
   * hides the button.
   */
  public void setRightButtonIcon(int iconId) {
    Drawable icon = iconId != 0
        ? getContext().getResources().getDrawable(iconId)
        : null;
    setRightButtonIcon(icon);
  }

  public void setRightButtonIcon(Drawable drawable) {
    if (drawable == null) {
      rightButtonIcon.setVisibility(GONE);
      rightButtonLayout.setVisibility(GONE);
      // Removing the listener means a click handler has to be set again once an icon is given
      // back.
      rightButtonLayout.setOnClickListener(null);
    } else {
      rightButtonIcon.setImageDrawable(drawable);
      rightButtonIcon.setVisibility(VISIBLE);
      rightButtonLayout.setVisibility(VISIBLE);
    }
  }

  public void setRightButtonOnclickListener(OnClickListener onClickListener) {
    rightButtonLayout.setOnClickListener(onClickListener);
  }

  public void setRightButtonClickable(boolean clickable) {
    rightButtonLayout.setClickable(clickable);
  }

  public void setLeftButtonIcon(int iconId) {
    Drawable icon = iconId != 0
        ? getContext().getResources().getDrawable(iconId)
        : null;
    setLeftButtonIcon(icon);
  }

  public void setLeftButtonIcon(Drawable drawable) {
    if (drawable == null) {
      leftButtonIcon.setVisibility(GONE);
      // The space holder is hidden in both branches.
      spaceHolder.setVisibility(GONE);
      leftButtonLayout.setVisibility(GONE);
      leftButtonLayout.setOnClickListener(null);
    } else {
      leftButtonIcon.setImageDrawable(drawable);
      leftButtonIcon.setVisibility(VISIBLE);
      spaceHolder.setVisibility(GONE);
      leftButtonLayout.setVisibility(VISIBLE);
    }
  }

  public void setLeftButtonOnclickListener(OnClickListener onClickListener) {
    leftButtonLayout.setOnClickListener(onClickListener);
  }

  /**
   * The icon and its surrounding layout are enabled or disabled together.
   */
  public void setLeftButtonEnable(boolean flag) {
    leftButtonIcon.setEnabled(flag);
    leftButtonLayout.setEnabled(flag);
  }
}

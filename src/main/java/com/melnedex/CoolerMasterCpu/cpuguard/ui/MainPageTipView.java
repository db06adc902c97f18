/*
 * A tip row inflated from a layout that shows one of four numbered states, each with its own text,
 * icon, arrow visibility and clickability. refreshState picks the state from the lock-screen
 * setting and the battery status, while setState applies any state given by the caller. The field
 * starts at 2, but nothing is shown until one of these two methods runs, and both need the child
 * views that onFinishInflate binds.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ascalapi.lockscreen.LockScreenManager;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.AppState;
import com.melnedex.CoolerMasterCpu.R;

public class MainPageTipView extends LinearLayout {
  private Context context;

  private ImageView tipIcon;
  private TextView tipText;
  private ImageView arrowIcon;


  /**
   * Codes 1 (charging), 2 (lock-screen guide), 3 (cool-down tip) and 4 (widget guide) match the
   * cases in applyState; any other value changes nothing on screen.
   */
  private int state = 2;

  public MainPageTipView(Context context) {
    super(context);
    init(context);
  }

  public MainPageTipView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MainPageTipView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public MainPageTipView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    inflate(context, R.layout.main_page_tip_view, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The three child fields stay null until this runs, so calling setState or refreshState
    // earlier would fail in applyState.
    bindViews();
  }

  private void bindViews() {
    tipText = (TextView) findViewById(R.id.tip_tv);
    tipIcon = (ImageView) findViewById(R.id.tip_icon);
    arrowIcon = (ImageView) findViewById(R.id.right_arrow);
  }

  public void setState(int state) {
    this.state = state;
    applyState();
  }

  public int getState() {
    return state;
  }

  /**
   * State 2 takes precedence whenever the lock screen is off; otherwise a charging battery gives
   * state 1 and any other status gives state 3. State 4 is never chosen here, only through
   * setState.
   */
  public void refreshState() {
    // The old and new states are logged around the decision, so a change can be traced in the log.
    AppLog.log("MainPageTipView", "---- old state %d", state);
    if (!LockScreenManager.getInstance(context).isEnabled()) {
      state = 2;
    } else if (AppState.getInstance().getBatteryInfo().status == BatteryManager.BATTERY_STATUS_CHARGING) {
      state = 1;
    } else {
      state = 3;
    }
    AppLog.log("MainPageTipView", "---- new state %d", state);
    applyState();
  }

  private void applyState() {
    // States 2 and 4 show the arrow and make the row clickable; states 1 and 3 hide the arrow and
    // turn clicks off. The default branch leaves the views as they were.
    switch (state) {
      case 1:
        tipText.setText(R.string.main_page_tip_charging);
        tipIcon.setImageResource(R.drawable.main_page_tip_icon_charge);
        arrowIcon.setVisibility(View.GONE);
        setClickable(false);
        break;
      case 3:
        tipText.setText(R.string.main_page_tip_cool_down);
        tipIcon.setImageResource(R.drawable.main_page_tip_icon_tip);
        arrowIcon.setVisibility(View.GONE);
        setClickable(false);
        break;
      case 2:
        tipText.setText(R.string.main_page_tip_guide_lock_screen);
        tipIcon.setImageResource(R.drawable.main_page_tip_icon_lockscreen);
        arrowIcon.setVisibility(View.VISIBLE);
        setClickable(true);
        break;
      case 4:
        tipText.setText(R.string.main_page_tip_guide_widget);
        tipIcon.setImageResource(R.drawable.main_page_tip_icon_widget);
        arrowIcon.setVisibility(View.VISIBLE);
        setClickable(true);
        break;
      default:
        break;
    }
  }
}

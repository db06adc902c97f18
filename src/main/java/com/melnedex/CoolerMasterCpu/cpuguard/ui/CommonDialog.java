/*
 * Dialog base that inflates a shared layout with a title, a body area and a two-button panel, and
 * lets subclasses hide parts of it or put in their own body view. The constructor sizes the
 * dialog, and the left and right buttons both dismiss it. Optional listeners hear about key
 * presses and dismissal. Showing the dialog reveals a divider when both buttons are visible.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.utils.ScreenUtils;

/**
 * This class extends Dialog and adds more functions.
 *
 */
public class CommonDialog extends Dialog {

    public interface OnKeyDownListener {
        void onKey(int keyCode, KeyEvent event);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnKeyDownListener keyListener;
    private OnDismissListener dismissListener;
    private boolean consumeBackKey;
    private boolean autoDismiss = true;
    protected Context context;

    public CommonDialog(Context context) {
        super(context, R.style.My_Intelligence_Dialog);
        setContentView(R.layout.common_dialog);
        this.context = context;
        // The constructor passes false, so touches outside the dialog cancel it and the body is
        // sized to the screen.
        applyLayout(false);
    }

    private void applyLayout(boolean isFullScreen) {
        View dialogRoot = findViewById(R.id.common_dialog_blank_area);
        if (isFullScreen) {
            getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            setCanceledOnTouchOutside(true);
            ScreenUtils.adjustForScreen(dialogRoot, context);
            LinearLayout dialogBody = (LinearLayout)findViewById(R.id.common_dialog_width);
            int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            // The body takes nine tenths of the display width, in integer arithmetic; for example,
            // a 1080 px wide screen gives 972 px.
            int bodyWidth = (screenWidth * 9) / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bodyWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogBody.setLayoutParams(params);
        }
        // Both buttons only dismiss, and that goes through the overridden dismiss, so the dismiss
        // listener is notified too.
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
            }
        });
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(resId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The search key is swallowed for every event of that key, so it never reaches the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void dismiss() {
        // The window closes first and the listener runs after; a null listener is skipped.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null) {
            // The key listener sees every key-down, including back, before back is checked for
            // consumption.
            keyListener.onKey(keyCode, event);
        }
        // Back is consumed only when consumeBackKey is set; the field starts false, so by default
        // back goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && consumeBackKey) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideTitle() {
        findViewById(R.id.title).setVisibility(View.GONE);
        // Besides hiding the title, passing 0 removes any background from the common_bkg view.
        findViewById(R.id.common_bkg).setBackgroundResource(0);
    }

    protected void hideButtonPanel() {
        findViewById(R.id.button_panel).setVisibility(View.GONE);
    }

    protected void hideDividers() {
        findViewById(R.id.iv_divider).setVisibility(View.GONE);
        findViewById(R.id.ll_divider).setVisibility(View.GONE);
    }

    /**
     * The scrolling body and its side padding are hidden, and the content goes into the
     * non-scrolling container; each call adds another child rather than replacing the earlier one.
     */
    protected void setCustomBody(View content) {
        final ViewGroup noneScrollBody = (ViewGroup) findViewById(R.id.dialog_none_scroll_body);
        findViewById(R.id.dialog_body).setVisibility(View.GONE);
        findViewById(R.id.dialog_body_padding_left_right).setVisibility(View.GONE);
        noneScrollBody.setVisibility(View.VISIBLE);
        noneScrollBody.addView(content);
    }

    @Override
    public void show() {
        final View rightButton = findViewById(R.id.right_btn);
        final View leftButton = findViewById(R.id.left_btn);
        if(rightButton != null && leftButton != null){
            // This only ever turns the divider between the buttons on, never off, and only when
            // both buttons are visible at show time.
            if(rightButton.getVisibility() == View.VISIBLE && leftButton.getVisibility() == View.VISIBLE){
                View viewDivider = findViewById(R.id.view_divider);
                viewDivider.setVisibility(View.VISIBLE);
            }
        }

        super.show();
    }
}

/*
 * A clickable RelativeLayout that repaints whenever its pressed state changes and lays a
 * translucent black overlay over its children while pressed.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable RelativeLayout that darkens while pressed.
 */
public class CommonRippleRelativeLayout extends RelativeLayout {
    /**
     * Alpha 0x22 is 34 of 255, about 13% black over the content.
     */
    private static final int PRESSED_COLOR = 0x22000000;

    public CommonRippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Repainting here is what makes the overlay appear on press and vanish on release.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the overlay covers them too.
        if (isPressed()) {
            canvas.drawColor(PRESSED_COLOR);
        }
    }
}

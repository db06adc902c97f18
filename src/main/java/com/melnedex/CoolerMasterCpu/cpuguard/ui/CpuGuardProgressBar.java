/*
 * Draws the grade as five equal cells: the first progress cells get the grade colour, blue below 4
 * and red from 4, and the rest get light grey. setProgress clamps the grade and asks for a redraw.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melnedex.CoolerMasterCpu.R;

/**
 * A list row's bar of five steps showing an app's grade, 1 to 5; red from grade 4 on.
 */
public class CpuGuardProgressBar extends View {
    private static final int STEPS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CpuGuardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int grade) {
        // Clamping to 0..5 keeps the fill loop within the five cells, so 7 becomes 5 and -1
        // becomes 0.
        progress = Math.max(0, Math.min(STEPS, grade));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) STEPS;
        int filled = getResources().getColor(progress >= 4
                ? R.color.cpu_guard_progress_bar_red : R.color.cpu_guard_progress_bar_blue);
        for (int i = 0; i < STEPS; i++) {
            paint.setColor(i < progress ? filled : 0xFFDDDDDD);
            // Each cell is inset one pixel on both sides, which leaves a two-pixel gap between
            // cells; on a 100-px view, cell 2 spans 41 to 59.
            canvas.drawRect(i * step + 1, 0, (i + 1) * step - 1, getHeight(), paint);
        }
    }
}

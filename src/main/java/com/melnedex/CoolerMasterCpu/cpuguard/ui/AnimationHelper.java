/*
 * Runs a two-step view animation: a scan animation loaded from resources plays on one view, and
 * when it ends, a fade-in built by the alpha helper plays on a second view. An optional callback
 * receives the scan animation's start, repeat and end events.
 */
package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.R;


public class AnimationHelper {


    /**
     * Fill-after is set, so the view keeps the end alpha once the animation stops. For example, 0
     * to 1 over 300 ms leaves the view fully opaque.
     */
    public static Animation createAlphaAnimation(final float start, final float end,
                                                 final long duration) {
        Animation animation = new AlphaAnimation(start, end);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }


    public static void startAnimationSequence(final View firstView,
                                              final View secondView, final long duration,
                                              final AnimationCallback callback) {
        Animation scanAnimation = AnimationUtils.loadAnimation(
                CoolerMasterApp.instance, R.anim.cpu_scan_view_anim);
        final Animation fadeIn = createAlphaAnimation(0, 1, duration);

        firstView.startAnimation(scanAnimation);
        scanAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd(animation);
                }
                // The fade-in starts only when the scan animation ends, and after the callback's
                // end handler has returned, so the second view keeps its current look until then.
                secondView.startAnimation(fadeIn);
            }
        });

    }
}

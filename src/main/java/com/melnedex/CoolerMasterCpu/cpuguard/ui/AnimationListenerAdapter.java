package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.view.animation.Animation;

/**
 * An AnimationCallback that ignores every step; subclasses override the ones they need.
 */
public class AnimationListenerAdapter implements AnimationCallback {
    /**
     * All three steps do nothing, so a subclass overrides only the steps it needs.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

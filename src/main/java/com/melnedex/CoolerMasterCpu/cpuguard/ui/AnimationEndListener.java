package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.view.animation.Animation;

/**
 * An animation listener for the end alone.
 */
public abstract class AnimationEndListener extends AnimationListenerAdapter {
    /**
     * Declared abstract again so every subclass must handle the end; start and repeat stay empty.
     */
    @Override
    public abstract void onAnimationEnd(Animation animation);
}

package com.melnedex.CoolerMasterCpu.cpuguard.ui;

import android.view.animation.Animation;

/**
 * Told of the steps of an animation sequence run by AnimationHelper.
 */
public interface AnimationCallback extends Animation.AnimationListener {
}

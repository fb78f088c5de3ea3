/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: an easing function
 * (animation interpolator).
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public interface EasingFunction extends TimeInterpolator {
}

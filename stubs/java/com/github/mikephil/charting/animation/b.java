/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project, under the names
 * the app calls: an easing function (animation interpolator).
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public interface b extends TimeInterpolator {
}

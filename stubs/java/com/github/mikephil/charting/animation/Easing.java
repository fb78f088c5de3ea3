/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting) in this project: the easing options
 * of an animation.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear
    }
}

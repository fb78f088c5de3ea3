/*
 * Stand-in for the JazzyViewPager library (com.jfeinstein.jazzyviewpager) in this project:
 * a plain ViewPager that keeps the page object of each position; the transition effect and
 * the fade setting are accepted and not used.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet
    }

    private final SparseArray<Object> objects = new SparseArray<Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** 返回该位置的页面对象所对应的子视图 */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}

/*
 * Stand-in for the JazzyViewPager library (com.jfeinstein.jazzyviewpager) in this project:
 * the frame that may hold a page (getChildAt(0) is the page).
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}

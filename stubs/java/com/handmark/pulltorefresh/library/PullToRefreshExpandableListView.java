/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh) in this project:
 * an ExpandableListView that pulls to refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context) {
        return new ExpandableListView(context);
    }

    @Override
    protected boolean isReadyForPull(int direction) {
        return !getRefreshableView().canScrollList(direction);
    }
}

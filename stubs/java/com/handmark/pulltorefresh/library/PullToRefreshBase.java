/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh) in this project:
 * a vertical LinearLayout holding the refreshable view; a pull down at its top or up at its end
 * (as the mode allows) shows a label and calls the listener until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView startLabel;
    private final TextView endLabel;
    private final int touchSlop;
    /**
     * Mode starts at PULL_FROM_START and ignores the layout attributes, unlike the library, which
     * reads its ptrMode attribute.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        startLabel = createLabel(context);
        refreshableView = createRefreshableView(context);
        endLabel = createLabel(context);
        addView(startLabel);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLabel);
    }

    protected abstract T createRefreshableView(Context context);

    /** direction -1：已在顶部；1：已在底部 */
    protected abstract boolean isReadyForPull(int direction);

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("加载中…");
        label.setVisibility(GONE);
        return label;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) {
                    // Replaces the label's whole text, loading text included; the library puts
                    // this text on a second line under its refresh text.
                    startLabel.setText(label);
                }
                if (includeEnd) {
                    endLabel.setText(label);
                }
            }
        };
    }

    public void onRefreshComplete() {
        refreshing = false;
        startLabel.setVisibility(GONE);
        endLabel.setVisibility(GONE);
    }

    /** 按手指的竖直位移判断：-1 下拉刷新，1 上拉加载，0 不刷新 */
    private int pullDirection(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        int direction = dy > 0 ? -1 : 1;
        boolean allowed = mode == Mode.BOTH || mode == (direction < 0 ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
        return allowed && isReadyForPull(direction) ? direction : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && pullDirection(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Refreshes after any release past the touch slop, unlike the library, which needs the
            // pull to pass its loading header's height.
            int direction = pullDirection(ev.getY() - downY);
            if (direction != 0) {
                refreshing = true;
                (direction < 0 ? startLabel : endLabel).setVisibility(VISIBLE);
                if (listener != null) {
                    if (direction < 0) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
            }
        }
        return mode != Mode.DISABLED;
    }
}

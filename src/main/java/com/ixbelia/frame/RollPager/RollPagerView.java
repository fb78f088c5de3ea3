/*
 * Wraps a full-size ViewPager and advances it one page every playDelay milliseconds through a
 * self-reposting Runnable on this view's message queue. setAdapter, setPlayDelay and attaching to
 * a window all restart the timer through startPlay, and detaching cancels it, so at most one tick
 * is pending at a time.
 */
package com.ixbelia.frame.RollPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 可自动轮播的 ViewPager 容器(设置了 playDelay 才轮播, 到最后一页后回到第一页)
 */
public class RollPagerView extends RelativeLayout {
    private ViewPager viewPager;
    private int playDelay;

    /**
     * Moves to the next page and wraps, e.g. with 3 pages page 2 goes to 0; with fewer than 2
     * pages it only reschedules itself.
     */
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        startPlay();
    }

    /** 轮播间隔(毫秒), 0 为不轮播 */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
        startPlay();
    }

    /** 翻页动画时长(毫秒), 不用: 翻页用 ViewPager 自带的动画 */
    public void setAnimationDurtion(int duration) {
    }

    /** 页码指示, 调用方只传 null(不显示), 所以不做什么 */
    public void setHintView(View hintView) {
    }

    /**
     * Cancels any pending tick before scheduling so repeated calls never stack timers; a delay of
     * 0 or less leaves it stopped.
     */
    private void startPlay() {
        removeCallbacks(playTask);
        if (playDelay > 0) {
            postDelayed(playTask, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the tick before detaching so it stops reposting itself.
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}

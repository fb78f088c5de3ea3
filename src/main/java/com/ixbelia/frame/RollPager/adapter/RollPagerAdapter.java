/*
 * Bridges ViewPager's item callbacks to simpler hooks: getCount falls back to getPageCount,
 * getView to createView, and the page title to getItemTitle. Each page's own View serves as its
 * key: instantiateItem adds it, isViewFromObject matches it by identity, and destroyItem removes
 * it.
 */
package com.ixbelia.frame.RollPager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * RollPagerView 的适配器. 子类任选一组方法实现:
 * getCount + getView, 或 getPageCount + getItemTitle + createView.
 */
public class RollPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return getPageCount();
    }

    public int getPageCount() {
        // Defaults to 0 pages, so a subclass that overrides neither count method shows an empty
        // pager.
        return 0;
    }

    public CharSequence getItemTitle(int position) {
        return null;
    }

    public View getView(ViewGroup container, int position) {
        return createView(container, position);
    }

    public View createView(ViewGroup container, int position) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItemTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

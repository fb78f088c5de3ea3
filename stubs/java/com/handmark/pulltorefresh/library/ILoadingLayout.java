/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh) in this project:
 * the label shown while a pull refreshes.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}

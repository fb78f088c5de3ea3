/*
 * Inflates a footer with four tab areas and registers this fragment as the click listener for
 * each. `onClick` matches each tab's id but takes no action, so taps currently change nothing.
 */
package com.ixbelia.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixbelia.R;

/**
 * 主页脚条片段
 */
public class tFooter extends Fragment implements OnClickListener {

    private PercentRelativeLayout streamTab;
    private PercentRelativeLayout receivablesTab;
    private PercentRelativeLayout statisticsTab;
    private PercentRelativeLayout moreTab;

    /**
     * Runs when the fragment's view is created; the view ids below must exist in `fm_tj_footer`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_tj_footer, container, false);
        // 获取默认控件
        receivablesTab = (PercentRelativeLayout)contentView.findViewById(R.id.layout_bottom_receivables);
        streamTab = (PercentRelativeLayout)contentView.findViewById(R.id.layout_bottom_stream);
        statisticsTab = (PercentRelativeLayout)contentView.findViewById(R.id.layout_bottom_statistics);
        moreTab = (PercentRelativeLayout)contentView.findViewById(R.id.layout_bottom_more);
        // 设置点击事件
        receivablesTab.setOnClickListener(this);
        streamTab.setOnClickListener(this);
        statisticsTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        return contentView;
    }

    /**
     * Each of the four ids lands in an empty case; any other id matches no case, so every tap is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        // 点击暂不做处理
        switch (v.getId()) {
            case R.id.layout_bottom_receivables:
                break;
            case R.id.layout_bottom_stream:
                break;
            case R.id.layout_bottom_statistics:
                break;
            case R.id.layout_bottom_more:
                break;
        }
    }

}

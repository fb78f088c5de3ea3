/*
 * Shows three message lists in the content area layout_main, one at a time, and asks the title
 * fragment to show page 16. Each list fragment is created the first time its index is shown. After
 * that, showFragment hides whichever fragments exist and shows or adds the requested one in a
 * single transaction, so each fragment is created once and keeps its state while hidden. The radio
 * group maps its buttons to indexes 0, 2 and 1 and colours the selected label white and the others
 * black. The first tab is shown on start, and the tab strip is then set to GONE.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbelia.R;
import com.ixbelia.ui.fragment.ProfitInfoFg;
import com.ixbelia.ui.fragment.SystemInfoFg;
import com.ixbelia.ui.fragment.TransInfoFg;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息中心(交易信息、分润信息、系统消息)
 *
 *
 * 默认启动交易信息fragment
 */
public class InfoCentre extends Activity {

    private RadioGroup tabGroup;
    private RadioButton transButton;
    private RadioButton systemButton;
    private RadioButton profitButton;
    private PercentRelativeLayout tabLayout;
    /**
     * Each fragment field stays null until its index is first shown, then the same instance is
     * reused for the life of the activity.
     */
    private TransInfoFg transFragment;
    private SystemInfoFg systemFragment;
    private ProfitInfoFg profitFragment;
    private List<String> tabTitles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_centre);

        tabGroup = (RadioGroup) findViewById(R.id.rg);
        transButton = (RadioButton) findViewById(R.id.jy);
        systemButton = (RadioButton) findViewById(R.id.xt);
        profitButton = (RadioButton) findViewById(R.id.fr);
        tabLayout = (PercentRelativeLayout) findViewById(R.id.tab_layout);
        //默认显示交易信息
        selectDefaultTab();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_title);
        if(fragment instanceof mTitle){
            ((mTitle)fragment).showPage(16);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button for jy opens index 0, xt opens index 2 (SystemInfoFg), and fr opens
                // index 1 (ProfitInfoFg).
                switch (checkedId) {
                    case R.id.jy:
                        showFragment(0);
                        transButton.setTextColor(getResources().getColor(R.color.white));
                        systemButton.setTextColor(getResources().getColor(R.color.black));
                        profitButton.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case R.id.xt:
                        showFragment(2);
                        systemButton.setTextColor(getResources().getColor(R.color.white));
                        profitButton.setTextColor(getResources().getColor(R.color.black));
                        transButton.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case R.id.fr:
                        showFragment(1);
                        profitButton.setTextColor(getResources().getColor(R.color.white));
                        transButton.setTextColor(getResources().getColor(R.color.black));
                        systemButton.setTextColor(getResources().getColor(R.color.black));
                        break;
                }
            }
        });

        tabLayout.setVisibility(View.GONE);

    }

    //默认选中第一个为交易信息
    private void selectDefaultTab() {
        showFragment(0);
        transButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Index 0 is TransInfoFg, 1 is ProfitInfoFg and 2 is SystemInfoFg; any other value only hides
     * the existing fragments and leaves the area empty. For example, the first switch from 0 to 2
     * hides TransInfoFg and adds a new SystemInfoFg; switching back hides that one and shows the
     * kept TransInfoFg.
     */
    public void showFragment(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every existing fragment first ensures that only the chosen one is visible once
        // the transaction runs.
        if (StringUtil.isNotNull(transFragment))
            transaction.hide(transFragment);
        if (StringUtil.isNotNull(profitFragment))
            transaction.hide(profitFragment);
        if (StringUtil.isNotNull(systemFragment))
            transaction.hide(systemFragment);

        switch (position) {
            case 0:
                if (StringUtil.isNotNull(transFragment)) {
                    transaction.show(transFragment);
                } else {
                    transFragment = new TransInfoFg();
                    transaction.add(R.id.layout_main, transFragment);
                }
                break;
            case 1:
                if (StringUtil.isNotNull(profitFragment)) {
                    transaction.show(profitFragment);
                } else {
                    profitFragment = new ProfitInfoFg();
                    transaction.add(R.id.layout_main, profitFragment);
                }
                break;
            case 2:
                if (StringUtil.isNotNull(systemFragment)) {
                    transaction.show(systemFragment);
                } else {
                    systemFragment = new SystemInfoFg();
                    transaction.add(R.id.layout_main, systemFragment);
                }
                break;
        }
        // commit schedules the transaction on the main thread rather than applying it immediately.
        transaction.commit();
    }
}

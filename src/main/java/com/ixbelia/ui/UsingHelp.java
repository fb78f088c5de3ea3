/*
 * Shows a fixed help list of eight question-and-answer entries built in memory, with no network or
 * storage access. onCreate sets up the pull-to-refresh list and the title fragment, wires the
 * listeners, then calls loadInfos once to fill infoBeans and bind a new InfoAdapter over it.
 * Tapping a row hands the matching InfoBean to InfoDetails with a type extra of 1. infoBeans is
 * the one list that loadInfos, the refresh listener and the click handler all share, so the
 * adapter and the click lookup index the same data.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.R;
import com.ixbelia.model.InfoBean;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.ui.web.InfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用帮助
 */
public class UsingHelp extends Activity {
    private InfoAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Owned by this activity and passed to each new adapter, so additions made by loadInfos are
     * what the list shows and what a tap reads.
     */
    private List<InfoBean> infoBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_manage);
        listView = findViewById(R.id.info_lv);
        //设置是否允许下拉刷新
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 设置下拉刷新文本
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上拉刷新");
        // 设置上拉加载文本
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("松开加载更多");
        //设置标题
        Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_title);
        // The page number is passed only when the title fragment is an mTitle, so a null or
        // different fragment is skipped without a cast error.
        if (fragment instanceof mTitle) {
            ((mTitle) fragment).showPage(29);
        }
        // 下拉上拉监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes a pull-down replace the entries, while pull-up below
                // appends another copy of the same eight.
                infoBeans.clear();
                loadInfos();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInfos();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of infoBeans indexes here, so a tap on position 1
                // opens the first entry; this assumes one header row ahead of the data.
                InfoBean bean = infoBeans.get(position - 1);
                Intent intent = new Intent(UsingHelp.this, InfoDetails.class);
                intent.putExtra("infoBean", bean);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        // Initial fill; without it the list stays empty until a refresh.
        loadInfos();
    }

    /**
     * 填入数据
     */
    private void loadInfos() {
        // Each call appends the same eight fixed entries in this order, so one call leaves 8 items
        // and a second call without clearing leaves 16.
        InfoBean info1 = new InfoBean();
        info1.setMessTitle("如何注册示例应用");
        info1.setMessContent("通过好友分享链接，点击链接按提示完成资料注册。");
        infoBeans.add(info1);

        InfoBean info2 = new InfoBean();
        info2.setMessTitle("注册示例应用后多久可以使用");
        info2.setMessContent("注册后，审核专员会在1个工作日进行审核处理，审核结果会以短信通知，审核通过即可使用。");
        infoBeans.add(info2);

        InfoBean info3 = new InfoBean();
        info3.setMessTitle("目前示例应用支持结算银行有哪些");
        info3.setMessContent("工商银行、农业银行、建设银行、交通银行、招商银行、广发银行、华夏银行、浦发银行、民生银行、平安银行、光大银行、邮政银行、中国银行，后续版本我们会持续增加结算银行。");
        infoBeans.add(info3);

        InfoBean info4 = new InfoBean();
        info4.setMessTitle("商户如何使用收款");
        info4.setMessContent("通过示例应用使用快捷支付完成收款。");
        infoBeans.add(info4);

        InfoBean info5 = new InfoBean();
        info5.setMessTitle("快捷支付多久到账，交易手续费是多少");
        info5.setMessContent("快捷支付即时到账，交易费率为0.6%。");
        infoBeans.add(info5);

        InfoBean info6 = new InfoBean();
        info6.setMessTitle("商户收款额度和交易时间");
        info6.setMessContent("快捷支付单笔额度:20000元，单卡当日50000元。\n交易时间：9:30-22:00");
        infoBeans.add(info6);

        InfoBean info7 = new InfoBean();
        info7.setMessTitle("商户交易款项未到账");
        info7.setMessContent("反映未到账的情况下请先确认过银行卡里金额与流水，核实到账银行卡短信是否存在短信提醒服务，如果确认款项未到账，请提供商户手机号交易凭证反馈给客服进行核查。");
        infoBeans.add(info7);

        InfoBean info8 = new InfoBean();
        info8.setMessTitle("怎么查看推荐商户的交易，分润怎么查看");
        info8.setMessContent("所推荐商户发起交易产生分润会在APP实行及时推送，可以通过分润明细查看。");
        infoBeans.add(info8);

        // A new adapter is built and set on every call rather than notifying the old one, so the
        // list reflects whatever infoBeans holds now.
        adapter = new InfoAdapter(infoBeans, UsingHelp.this);
        listView.setAdapter(adapter);
    }
}

/*
 * Lists the cashiers of the merchant named by the "mchtNo" extra in a pull-to-refresh list and
 * opens CashierDetails for a tapped row. loadCashiers posts an encrypted request, and the callback
 * hands the decrypted reply to the Handler, which parses Data into CashierBean objects, appends
 * them to cashierList, creates the adapter on the first non-empty reply and ends the refresh
 * indicator. Loading runs from onResume and from both pull callbacks, so coming back from
 * CashierDetails reloads the rows with any changed frozen state. The adapter is built over
 * cashierList and clicks index into that same list.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.R;
import com.ixbelia.model.CashierBean;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.ui.web.CashierListAdapter;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CashierManage extends Activity {
    /**
     * Cleared at the start of every load after the first and filled by the Handler.
     */
    private List<CashierBean> cashierList = new ArrayList<>();
    private PullToRefreshListView pullListView;
    private CashierListAdapter cashierAdapter;
    /**
     * Marks the first load only: the first call moves it from 1 to 2 and nothing sets it back, so
     * every later call takes the clearing branch.
     */
    private int pageIndex = 1;
    private final int pageSize = 10;
    private String mchtNo;

    /**
     * Requests the merchant's cashiers under request code "1035"; QueryData is built with a null
     * third argument and the merchant number, and the reply goes to the Handler as what 1.
     */
    private void loadCashiers () {
        // the first load only advances the counter; every later load rebuilds the list
        if (pageIndex == 1) {
            pageIndex ++;
        }else{
            // Emptying the list before the reply arrives means the Handler's append rebuilds it;
            // without this, a reload from onResume would add the same cashiers a second time below
            // the old rows.
            cashierList.clear();
            if (StringUtil.isNotEmpty(cashierAdapter)) {
                cashierAdapter.notifyDataSetChanged();
            }
        }


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Gson gson = new Gson();

        long timeStamp = CryptoUtils.currentTimeMillis();
        String code = "1035";
        String sign = CryptoUtils.md5(code + timeStamp);
        // Kept in a field so the item click can forward it to CashierDetails, whose freeze request
        // needs it.
        mchtNo = getIntent().getStringExtra("mchtNo");
        String data = gson.toJson(new QueryData(code, sign, null,mchtNo, timeStamp));
        try {
            data = CryptoUtils.aesEncrypt(data, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NameValuePair paramUserNo = new BasicNameValuePair("sPostParam", data);
        params.add(paramUserNo);
        Log.d("DebugTag", "initData: "+mchtNo);
        HttpUtil.post("http://api.example:8090/WebServe.asmx/InterfaceEnc", params, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                try {
                    result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An undecryptable reply becomes HttpUtil.FAILED, which the Handler then
                    // parses.
                    result = HttpUtil.FAILED;
                }
                b.putString("json", result);
                msg.what = 1;
                msg.setData(b);
                Log.d("DebugTag", "onRequestComplete: "+result);
                handler.sendMessage(msg);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                            Bundle b = msg.getData();
                            String jsonStr = b.getString("json");
                            JSONObject json = JSONObject.parseObject(jsonStr);
							// Only nResul above 0 adds rows; otherwise the list stays as cleared
							// and only the refresh indicator is stopped.
							int state = json.getIntValue("nResul");
							if (state > 0) {
								
								JSONArray dataArray = JSONArray.parseArray(json
										.getString("Data"));
                                if (StringUtil.isNotEmpty(dataArray)) {

                                    for (int i = 0; i < dataArray.size(); i++) {
										JSONObject data = dataArray
												.getJSONObject(i);
                                        String FrozenState = data.getString("FrozenState");
                                        // A missing or empty FrozenState becomes "0", which
                                        // CashierDetails shows as open.
                                        if (FrozenState == null || FrozenState.equals(""))
                                        {
                                            FrozenState = "0";
                                        }

                                        cashierList.add(new CashierBean(
												data.getString("ID"),
												data.getString("MerchantNo"),
												data.getString("Name"),
												data.getString("Password"),
												data.getString("PhoneNumber"), FrozenState));
									}

                                    // The adapter is created once, on the first non-empty reply;
                                    // later replies only notify it.
                                    if (!StringUtil.isNotEmpty(cashierAdapter)) {
                                        cashierAdapter = new CashierListAdapter(CashierManage.this, cashierList);
                                        pullListView.getRefreshableView().setAdapter(cashierAdapter);
                                    }

                                    if (StringUtil.isNotEmpty(cashierAdapter)) {
                                        cashierAdapter.notifyDataSetChanged();
                                    }
								}
							}
                            // Runs whether or not rows were added, so a failed load still stops
                            // the pull indicator.
                            pullListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_manage);
        pullListView = (PullToRefreshListView) findViewById(R.id.info_lv);
        // Only pulling from the top is enabled, so a pull-down is the way to reload by hand.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上拉刷新");
        pullListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("松开加载更多");

        Fragment titleFragment = getFragmentManager().findFragmentById(R.id.layout_title);
        if (titleFragment instanceof mTitle){
            mTitle navigationBar = (mTitle) titleFragment;
            navigationBar.showPage(18);
        }

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCashiers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCashiers();
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is taken by the pull-to-refresh header
                CashierBean bean = cashierList.get(position - 1);
                Intent intent = new Intent(CashierManage.this, CashierDetails.class);
                // Sent as a Serializable extra because CashierDetails reads it with
                // getSerializableExtra; mchtNo goes along for its freeze request.
                intent.putExtra("cashierBean", bean);
                intent.putExtra("mchtNo",mchtNo);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate covers both the first display and each return from
        // CashierDetails.
        loadCashiers();

    }
}

/*
 * Shows a paged, pull-to-refresh list of InfoBean records fetched from a remote service for the
 * merchant number carried in the host activity's intent. onCreateView inflates the layout once,
 * and initView wires the pull listeners and starts the first load. Each loadData call builds a
 * signed, AES-encrypted QueryData for the current pageIndex and posts it; the HTTP callback
 * decrypts the reply and hands it to the handler as message 1. The handler appends rows to
 * infoList and creates or refreshes the adapter, so pageIndex, infoList and adapter are state
 * shared by the listeners, loadData and the handler. Tapping a row opens InfoDetails with that
 * record and a type of 0.
 */
package com.ixbelia.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.R;
import com.ixbelia.model.InfoBean;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.InfoDetails;
import com.ixbelia.ui.web.InfoAdapter;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfitInfoFg extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    /**
     * Rows backing the adapter: replaced by a new list whenever page 1 is requested, and appended
     * to for each later page.
     */
    private List<InfoBean> infoList;
    private InfoAdapter adapter;
    /**
     * One-based page to request next. Pull-down resets it to 1, pull-up increments it, and the
     * handler pulls it back to the server's page count when it overshoots.
     */
    private int pageIndex = 1;
    private final int pageSize = 10;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a recreated fragment view returns the same
        // hierarchy. As a result, initView and its initial load run only once per fragment
        // instance.
        if(null == rootView){
            rootView = inflater.inflate(R.layout.trans_info_fg, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.info_lv);
        // BOTH enables pull-down at the top and pull-up at the bottom, each routed to the matching
        // method of the OnRefreshListener2 below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上拉刷新");
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("松开加载更多");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 1 and 2 shown, a pull-up requests page 3. If the server
                // reports only 2 pages, the handler sets pageIndex back to 2 and adds nothing.
                pageIndex++;
                loadData();
            }
        });

        // First load of page 1, issued after the refresh listener is in place.
        loadData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from infoList indices, so position 1 is the
                // first record.
                InfoBean infoBean = infoList.get(position-1);
                Intent intent = new Intent(getActivity(), InfoDetails.class);
                intent.putExtra("infoBean", infoBean);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        // Starting at page 1 discards the old rows and adapter, so the handler builds a fresh
        // adapter over the new list instead of appending to stale data.
        if(pageIndex == 1){
            infoList = new ArrayList<InfoBean>();
            adapter = null;
        }
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Gson gson = new Gson();
        // getStringExtra returns null when the launching intent has no mchtNo extra.
        String mchtNo = getActivity().getIntent().getStringExtra("mchtNo");
        long timestamp = CryptoUtils.currentTimeMillis();
        String url = "http://sm.example:8090/YD_WebServe.asmx/YD_InterfaceEnc";

        // The signature is the MD5 of a fixed prefix joined with the same timestamp that QueryData
        // carries, so both come from one clock reading.
        String sign = CryptoUtils.md5("1028" + timestamp);
        // The two null arguments leave those QueryData fields unset. Only the sign, merchant
        // number, page size, page index and timestamp are supplied.
        QueryData pushMsgDetail = new QueryData(sign, mchtNo, pageSize, pageIndex, null, null, timestamp);
        String json = gson.toJson(pushMsgDetail);
        try {
            json = CryptoUtils.aesEncrypt(json, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pairs.add(new BasicNameValuePair("sPostParam", json));
        HttpUtil.post(url, pairs, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                String json2 = result;
                try {
                    json2 = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be decrypted is replaced with HttpUtil.FAILED before it
                    // is forwarded.
                    json2 = HttpUtil.FAILED;
                }
                bundle.putString("json", json2);
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Handler created without a looper argument binds to the looper of the thread constructing the
     * fragment. List and adapter changes therefore run there, not in the HTTP callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject obj = JSONObject.parseObject(msg.getData().getString("json"));
                    int nResult = obj.getIntValue("nResul");
                    // Only a positive nResul code leads to parsing Data. Otherwise the list is
                    // left as it is and only the pull indicator is closed.
                    if (nResult > 0) {
                        JSONObject objData = JSONObject.parseObject(obj.getString("Data"));
                        JSONArray dataArr = JSONArray.parseArray(objData.getString("smsPushDetail"));
                        int nPageCount = objData.getIntValue("nPageCount");
                        // A page past nPageCount marks the end of the data. Example: with a count
                        // of 3, a request for page 4 sets pageIndex to 3, and the next pull-up
                        // asks for 4 again with the same outcome. A count of 0 skips this check.
                        if (nPageCount > 0 && pageIndex > nPageCount) {
                            pageIndex = nPageCount;
                        } else {
                            if (StringUtil.isNotNull(dataArr)) {
                                for (int i = 0; i < dataArr.size(); i++) {
                                    JSONObject info = dataArr.getJSONObject(i);
                                    InfoBean infoBean = new InfoBean(info.getString("ID"), info.getString("PhoneNo"), info.getString("MessTitle"), info.getString("MerchantNo"), info.getString("MessContent"), info.getString("IsNotifyAll"), info.getString("NotifyTime"));
                                    infoList.add(infoBean);
                                }
                                // The adapter is created once per page-1 cycle over the same
                                // infoList instance, so later pages only need
                                // notifyDataSetChanged.
                                if (!StringUtil.isNotNull(adapter)) {
                                    adapter = new InfoAdapter(infoList, getActivity());
                                    listView.getRefreshableView().setAdapter(adapter);
                                }
                            }
                            if (StringUtil.isNotNull(adapter)) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Reached on a positive and on a non-positive result code alike, ending the
                    // pull animation started by either direction.
                    listView.onRefreshComplete();
                    break;
            }
        }
    };
}

/*
 * Shows a paged list of money records for the merchant in the "mchtNo" extra: pulling down reloads
 * from page 1 and pulling up fetches the next page and appends it. loadRecords sends pageSize and
 * pageIndex in an encrypted request; the callback decrypts the reply and passes it to the Handler.
 * The Handler unwraps Data, appends each RecommendPostCash row to recordList, attaches a
 * RecordAdapter when none exists, and pulls pageIndex back to PageCount when a pull-up went past
 * the last page. RecordAdapter renders each row into record_item, turning the SettleState code
 * into a label. The screen reuses the activity_cashier_manage layout and its info_lv list.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.R;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EarningRecord extends Activity {
    /**
     * Fully qualified because inside this file the simple name EarningRecord means the activity,
     * not the model class.
     */
    private List<com.ixbelia.model.EarningRecord> recordList = new ArrayList<>();
    private PullToRefreshListView pullListView;
    /**
     * Null means no adapter is attached to the current list yet; loadRecords sets it back to null
     * for a page-1 load.
     */
    private RecordAdapter recordAdapter;
    private int pageIndex = 1;
    private final int pageSize = 10;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * For page 1 a fresh list and a null adapter are set first, so the Handler builds a new
     * adapter over the new list and replaces the old one, e.g. a pull-down after three pages
     * starts again from an empty list.
     */
    private void loadRecords () {
        if (pageIndex == 1) {
            recordList =  new ArrayList<com.ixbelia.model.EarningRecord>();
            recordAdapter = null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Gson gson = new Gson();

        String mchtNo = getIntent().getStringExtra("mchtNo");

        long timeStamp = CryptoUtils.currentTimeMillis();
        String code = "1040";
        String sign = CryptoUtils.md5(code + timeStamp);

        // Sends the page size of 10 and the current pageIndex under request code "1040"; after two
        // pull-ups from the start this asks for page 3.
        String data = gson.toJson(new QueryData(code, sign, mchtNo, pageSize, pageIndex, timeStamp));
        try {
            data = CryptoUtils.aesEncrypt(data, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NameValuePair paramUserNo = new BasicNameValuePair("sPostParam", data);
        params.add(paramUserNo);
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
                Log.d("DebugTag", "onRequestComplete:EarningRecord "+result);
                msg.what = 1;
                msg.setData(b);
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
                    int state = json.getIntValue("nResul");
                    if (state > 0) {

                        // Data is itself a JSON string that holds both the row array
                        // RecommendPostCash and the total PageCount.
                        JSONObject subJson = JSONObject.parseObject(json.getString("Data"));
                        JSONArray dataArray = JSONArray.parseArray(subJson.getString("RecommendPostCash"));
                        int pageCount = subJson.getIntValue("PageCount");
                        // requested past the last page: step back and keep the current list
                        if (pageCount > 0 && pageIndex > pageCount) {
                            // Example: PageCount 3 and a pull-up that moved pageIndex to 4 set it
                            // back to 3 and append nothing, so the next pull-up asks for page 4
                            // again and is clamped the same way. A PageCount of 0 skips this
                            // check.
                            pageIndex = pageCount;
                        } else {
                            // An empty page adds nothing and builds no adapter; the notify below
                            // then only refreshes an adapter that already exists.
                            if (StringUtil.isNotEmpty(dataArray)) {


                                for (int i = 0; i < dataArray.size(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);

                                    String time = data.getString("PostDate");
                                    String txMoney = data.getString("PostMoney");
                                    String jsMoney = data.getString("PayMoney");
                                    String status = data.getString("SettleState");
                                    recordList.add(new com.ixbelia.model.EarningRecord(time, status, txMoney, jsMoney));
                                }

                                if (!StringUtil.isNotEmpty(recordAdapter)) {
                                    recordAdapter = new RecordAdapter(recordList, EarningRecord.this);
                                    pullListView.getRefreshableView().setAdapter(recordAdapter);
                                }
                            }

                            if (StringUtil.isNotEmpty(recordAdapter)) {
                                recordAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Runs for every what 1 message, so the pull indicator stops even when nResul
                    // is 0 or below.
                    pullListView.onRefreshComplete();
                    break;

                case -1:
                    // Attaches an adapter over the current list if none exists and refreshes it,
                    // without parsing any reply, then stops the indicator.
                    if (!StringUtil.isNotEmpty(recordAdapter)) {
                        recordAdapter = new RecordAdapter(recordList, EarningRecord.this);
                        pullListView.getRefreshableView().setAdapter(recordAdapter);
                    }
                    if (StringUtil.isNotEmpty(recordAdapter)) {
                        recordAdapter.notifyDataSetChanged();
                    }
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
        // BOTH enables the two directions that the listener below maps to reload and next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("松开加载更多");

        Fragment titleFragment = getFragmentManager().findFragmentById(R.id.layout_title);
        if (titleFragment instanceof mTitle){
            mTitle navigationBar = (mTitle) titleFragment;
            navigationBar.showPage(27);
        }

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from the first page, which also makes loadRecords
                // replace the list.
                pageIndex = 1;
                loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; the Handler steps it back if the server reports
                // fewer pages.
                pageIndex ++;
                loadRecords();
            }
        });

        // First load, with pageIndex still 1.
        loadRecords();
    }
    /**
     * Adapts the model records to record_item rows, caching the row's TextViews in a ViewHolder
     * stored as the view tag.
     */
    class RecordAdapter extends BaseAdapter {
        private List<com.ixbelia.model.EarningRecord> records;
        private Context context;
        private LayoutInflater inflater;

        public RecordAdapter(List<com.ixbelia.model.EarningRecord> records, Context context) {
            // Keeps the caller's list reference, so rows the Handler appends show up after
            // notifyDataSetChanged without building a new adapter.
            this.records = records;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated and its views looked up once; a recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.record_item, parent, false);
                holder = new ViewHolder();
                holder.moneyText = (TextView) convertView.findViewById(R.id.tx_money);
                holder.payMoneyText = (TextView) convertView.findViewById(R.id.js_money);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.stateText = (TextView) convertView.findViewById(R.id.state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            com.ixbelia.model.EarningRecord record = records.get(position);
            holder.moneyText.setText(record.getTxMoney());
            String jsMoney = record.getJsMoney();
            // A missing or empty settled amount is shown as "0".
            if (jsMoney == null || jsMoney.equals("")) {
                jsMoney = "0";
            }
            holder.payMoneyText.setText(jsMoney);
            holder.timeText.setText(record.getTime());
            String state = record.getState();
            // SettleState codes map to labels: "1" not paid, "2" payment succeeded, "3" payment
            // failed, "4" remittance in progress.
            if (state.equals("1")) {
                holder.stateText.setText("未支付");
            }else if (state.equals("2")) {
                holder.stateText.setText("支付成功");
            }else if (state.equals("3")) {
                holder.stateText.setText("支付失败");
            }else if (state.equals("4")) {
                holder.stateText.setText("汇款中");
            }

            return convertView;
        }

        /**
         * Per-row cache of the four TextViews, filled when the row is inflated.
         */
        class ViewHolder {
            TextView timeText;
            TextView moneyText;
            TextView payMoneyText;
            TextView stateText;
        }
    }
}

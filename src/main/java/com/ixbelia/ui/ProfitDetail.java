/*
 * Shows the profit records for the merchant passed in the launching intent as a paged,
 * pull-to-refresh expandable list, with the totals and the date range shown above it. Each query
 * is built as signed JSON, AES-encrypted and posted as one form field. The HTTP callback decrypts
 * the reply and passes it to the handler as message 1, which reads the totals, the page count and
 * the rows on the handler's thread and adds the rows to the items list that the adapter reads. The
 * date pickers, the filter popup's search button and the pull gestures all write the shared
 * pageIndex, startDate and endDate fields before they start a query. onCreate must call
 * initListView, initPopupView and initDatePickers in that order: the last one starts the first
 * query, whose reply updates views looked up by the first.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ixbelia.R;
import com.ixbelia.model.QueryBean;
import com.ixbelia.model.QueryData;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.DateUtil;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfitDetail extends Activity {

    private PullToRefreshExpandableListView profitList;
    private List<QueryBean> items;
    private ProfitAdapter adapter;
    /**
     * One-based page number of the latest request; every new search resets it to 1 and each
     * pull-up raises it by one.
     */
    private int pageIndex = 1;
    /**
     * Number of rows asked for per request; it is sent with every query.
     */
    private final int pageSize = 100;
    /**
     * The range currently queried; initDatePickers sets both to DateUtil.getToday() before the
     * first query, and the pickers later write year-MM-dd strings here.
     */
    private String startDate = "", endDate = "";
    /**
     * One footer view is reused to mark the last page; the handler removes it before it applies
     * each reply, so it is never attached twice.
     */
    private TextView footerView;
    private TextView timeSizeText;//起止时间
    private TextView countMoneyText;//合计交易额
    private TextView countProfitText;//合计分润

    //筛选查询
    private PopupWindow popupWindow;
    private PercentRelativeLayout bodyLayout;//内容区域
    private View popupView;
    private PercentRelativeLayout startDateTipLayout;//起始时间Layout提示
    private PercentRelativeLayout endDateTipLayout;//终止时间Layout提示
    private TextView startSearch;//开始搜索
    private TextView startDateText;
    private TextView endDateText;
    private EditText nameInput;
    private EditText phoneInput;

    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;

    /**
     * Created as a field initializer with the activity, so it handles messages on the main thread,
     * where touching the list and the text views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String json = bundle.getString("json");
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    // A value above zero counts as success; otherwise only the adapter refresh and
                    // the end of the pull indicator below are run.
                    int nResul = jsonObject.getIntValue("nResul");

                    //得到全部订单数据后进行操作
                    if (nResul > 0) {
                        String data = jsonObject.getString("Data");
                        JSONObject object = JSONObject.parseObject(data);

                        JSONArray recommendProfitView = JSONArray.parseArray(object.getString("RecommendProfitView"));
                        String transMoney = object.getString("TransMoney");//合计交易
                        String transProfit = object.getString("TransProfit");//合计提成
                        countMoneyText.setText(transMoney);
                        countProfitText.setText(transProfit);

                        //时间区间
                        timeSizeText.setText("(" + startDate + ")—(" + endDate + ")");

                        // With pageCount 3: a reply for page 3 adds the "last row" footer and
                        // allows only pull-down, while a reply for page 2 allows pulling from both
                        // ends.
                        int pageCount = object.getIntValue("PageCount");//页码总数
                        //获取到最后一条并改变相关UI
                        profitList.getRefreshableView().removeFooterView(footerView);
                        if (pageIndex == pageCount) {
                            footerView.setGravity(Gravity.CENTER);
                            footerView.setText("已到达最后一条");
                            profitList.getRefreshableView().addFooterView(footerView);
                            profitList.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //只能下拉刷新
                        } else {
                            profitList.setMode(PullToRefreshBase.Mode.BOTH);  //可以上下拉
                        }

                        // When a pull-up has gone past the last page (pageIndex 4 with pageCount
                        // 3), the counter is set back to 3 and this reply adds no rows.
                        if (pageCount > 0 && pageIndex > pageCount) {
                            //已经加载到最后
                            pageIndex = pageCount;
                        } else {
                            if (StringUtil.isNotEmpty(recommendProfitView)) {
                                for (int i = 0; i < recommendProfitView.size(); i++) {
                                    JSONObject profitJson = recommendProfitView.getJSONObject(i);

                                    // Each server record becomes one group row with exactly one
                                    // child holding its phone, type and rate fields.
                                    ArrayList<QueryBean.Detail> details = new ArrayList<>();
                                    QueryBean queryBean = new QueryBean();
                                    QueryBean.Detail detail = queryBean.new Detail(profitJson.getString("PhoneNumber2"), profitJson.getString("Type"), profitJson.getString("RecommendRate"), null, null);
                                    details.add(detail);

                                    QueryBean profitBean = new QueryBean(profitJson.getString("Mer2Name"), profitJson.getString("SettleMoney"), profitJson.getString("SettleProfit"), profitJson.getString("SettleDate"), details);
                                    items.add(profitBean);
                                }
                            }
                        }

                        // The adapter is created only once, on the first successful reply, over
                        // the items list current at that time; later replies only notify it.
                        if (!StringUtil.isNotEmpty(adapter)) {
                            adapter = new ProfitAdapter(ProfitDetail.this, items);
                            profitList.getRefreshableView().setAdapter(adapter);
                        }
                    }
                    if (StringUtil.isNotEmpty(adapter)) {
                        adapter.notifyDataSetChanged();
                    }
                    // Runs for failed replies too, so the pull indicator always stops.
                    profitList.onRefreshComplete();
                    break;
            }
        }
    };


    /**
     * 分润列表
     *
     * @param pageSize  每页数量
     * @param pageIndex 当前页码
     */
    private void queryProfit(final int pageSize, final int pageIndex, final String startDate, final String endDate) {
        // dates[0] and dates[1] are sent as the start and end fields of the request.
        String[] dates = DateUtil.getDateRange(startDate, endDate);
        // A page-1 request starts from a new list; later pages keep the existing one.
        if (pageIndex == 1)
            items = new ArrayList<>();

        List<NameValuePair> list = new ArrayList<>();
        Gson gson = new Gson();
        String mchtNo = getIntent().getStringExtra("mchtNo");
        // The signature is the MD5 of the message number followed by the timestamp, e.g. msgNo
        // "1041" with timestamp 12345 is signed as md5("104112345").
        String msgNo = "1041";

        //时间戳
        long timeStamp = CryptoUtils.currentTimeMillis();
        String sign = CryptoUtils.md5(msgNo + timeStamp);

        // Empty name and phone fields make this an unfiltered query.
        String json = gson.toJson(new QueryData(msgNo, sign, mchtNo, "", pageSize, pageIndex, dates[0], dates[1], "", timeStamp));
        try {
            json = CryptoUtils.aesEncrypt(json, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole encrypted payload travels as a single form field named sPostParam.
        NameValuePair pair = new BasicNameValuePair("sPostParam", json);
        Log.d("appDebug", "initData: " + pair.toString());
        list.add(pair);

        // Clears the list before sending on every page, so the rows of this reply replace what was
        // shown.
        items.clear();
        HttpUtil.post("http://api.example:8090/YD_WebServe.asmx/YD_InterfaceEnc", list, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                try {
                    // When decryption throws, the result becomes HttpUtil.FAILED and still goes to
                    // the handler like any other reply.
                    result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpUtil.FAILED;
                }
                bundle.putString("json", result);
                Log.d("appDebug", "onRequestComplete: " + result);
                message.what = 1;
                message.setData(bundle);
                // The callback does no UI work itself; sending message 1 moves parsing and view
                // updates onto the handler's thread.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the same request as queryProfit, but takes the name and phone from the popup's
     * inputs, so the filter stays in force during pull-down refreshes and pull-up paging.
     */
    private void queryProfitByFilter(final int pageSize, final int pageIndex, String startDate, String endDate) {
        String[] dates = DateUtil.getDateRange(startDate, endDate);

        //筛选条件(名字和手机号)
        final String name = nameInput.getText().toString();
        final String phone = phoneInput.getText().toString();

        String name1 = "", phone1 = "";
        // Blank or whitespace-only input is sent as an empty string; any other input is sent
        // untrimmed, e.g. "  abc " goes out as "  abc ".
        if (!name.trim().equals("") && name != null) {
            name1 = name;
        }
        if (!phone.trim().equals("") && phone != null) {
            phone1 = phone;
        }

        List<NameValuePair> list = new ArrayList<>();
        Gson gson = new Gson();
        String mchtNo = getIntent().getStringExtra("mchtNo");
        String msgNo = "1041";

        //时间戳
        long timeStamp = CryptoUtils.currentTimeMillis();
        String sign = CryptoUtils.md5(msgNo + timeStamp);

        String json = gson.toJson(new QueryData(msgNo, sign, mchtNo, name1, pageSize, pageIndex, dates[0], dates[1], phone1, timeStamp));
        try {
            json = CryptoUtils.aesEncrypt(json, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NameValuePair pair = new BasicNameValuePair("sPostParam", json);
        Log.d("appDebug", "initData: " + pair.toString());
        list.add(pair);

        // Only page 1 clears the rows, so a pull-up adds the next page to the list; notifying at
        // once shows an empty list while the request is in flight.
        if (pageIndex == 1) {
            items.clear();
            if (StringUtil.isNotEmpty(adapter))
                adapter.notifyDataSetChanged();
        }
        HttpUtil.post("http://api.example:8090/YD_WebServe.asmx/YD_InterfaceEnc", list, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                try {
                    result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpUtil.FAILED;
                }
                bundle.putString("json", result);
                Log.d("appDebug", "onRequestComplete: " + result);
                message.what = 1;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }


    //初始化ListView
    private void initListView() {
        profitList = (PullToRefreshExpandableListView) findViewById(R.id.profit_elv);
        profitList.getRefreshableView().setGroupIndicator(null); //去掉指示器
        timeSizeText = (TextView) findViewById(R.id.time_size);
        countMoneyText = (TextView) findViewById(R.id.countMoney);
        countProfitText = (TextView) findViewById(R.id.countProfit);
        // Pull-down reloads from page 1 with the current dates and filter, and pull-up asks for
        // the next page.
        profitList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                pageIndex = 1;
                queryProfitByFilter(pageSize, pageIndex, startDate, endDate);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // The pre-increment advances the shared counter before the call, so the handler's
                // last-page check compares against the page just requested.
                queryProfitByFilter(pageSize, ++pageIndex, startDate, endDate);
            }
        });
    }

    //初始化PopUpWindow
    private void initPopupView() {
        // The popup content is inflated once and kept, so the inputs and dates survive even though
        // the PopupWindow itself is rebuilt after every dismissal.
        bodyLayout = (PercentRelativeLayout) findViewById(R.id.layout_body);

        popupView = View.inflate(this, R.layout.activity_query_profit, null);
        startDateTipLayout = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_start_date_tip);
        endDateTipLayout = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_end_date_tip);
        startSearch = (TextView) popupView.findViewById(R.id.start_search);
        startDateText = (TextView) popupView.findViewById(R.id.text_start_date);
        endDateText = (TextView) popupView.findViewById(R.id.text_end_date);
        nameInput = (EditText) popupView.findViewById(R.id.queryorder_search_name);
        phoneInput = (EditText) popupView.findViewById(R.id.queryorder_search_phone);

        // Only the labels are set here; the startDate and endDate fields get today's value in
        // initDatePickers.
        startDateText.setText(DateUtil.getToday());
        endDateText.setText(DateUtil.getToday());

        startDateTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a second tap on an open picker from doing anything.
                if (!startDatePicker.isShowing()) {
                    startDatePicker.show();
                }
            }
        });
        endDateTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!endDatePicker.isShowing()) {
                    endDatePicker.show();
                }
            }
        });
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching starts again at page 1 with the chosen dates and the inputs, then
                // closes the popup.
                pageIndex = 1;
                queryProfitByFilter(pageSize, pageIndex, startDate, endDate);
                dismissPopup();
                ToastUtil.show(ProfitDetail.this, "加载中...");
            }
        });
    }

    //创建PopUpWindow
    private void createPopupWindow() {
        // Fills the screen width, and its height wraps the content.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts back the full window opacity that showQueryPopup lowered to 0.7.
                setBackgroundAlpha(1.0f);
            }
        });
        // A focusable popup with a background drawable lets the EditTexts take keyboard input and
        // lets a tap outside dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location0 = new int[2];
        //popupWindow显示在底部
        popupWindow.showAtLocation(bodyLayout, Gravity.BOTTOM, location0[0], location0[0]);
    }

    //设置DatePicker
    private void initDatePickers() {
        // Both pickers open at today's date; DateUtil.getMonth() is reduced by one because the
        // dialog takes a zero-based month.
        startDatePicker = new DatePickerDialog(ProfitDetail.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, final int month, int day) {
                final int month_ = month + 1;
                // Month index 2 and day 5 become "year-03-05": one is added to the month and any
                // value below 10 gets a leading zero.
                final String s = year + "-" + (month_ >= 10 ? String.valueOf(month_) : "0" + String.valueOf(month_)) + "-" + (day >= 10 ? String.valueOf(day) : "0" + String.valueOf(day));
                startDateText.setText(s);

                // Picking a date only resets the page and stores the range; the query runs when
                // the search button is pressed.
                pageIndex = 1;
                startDate = s;
                // An empty end date takes the chosen start date, so a single pick still gives a
                // one-day range; the end picker does the same the other way round.
                if (!StringUtil.isNotEmpty(endDate)) {
                    endDateText.setText(s);
                    endDate = s;
                }
            }
        }, DateUtil.getYear(), DateUtil.getMonth() - 1, DateUtil.getDay());

        endDatePicker = new DatePickerDialog(ProfitDetail.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, final int month, int day) {
                final int month_ = month + 1;
                String s = year + "-" + (month_ >= 10 ? String.valueOf(month_) : "0" + String.valueOf(month_)) + "-" + (day >= 10 ? String.valueOf(day) : "0" + String.valueOf(day));
                endDateText.setText(s);

                pageIndex = 1;
                endDate = s;
                if (!StringUtil.isNotEmpty(startDate)) {
                    startDateText.setText(s);
                    startDate = s;
                }
            }
        }, DateUtil.getYear(), DateUtil.getMonth() - 1, DateUtil.getDay());

        // Wrapping in parentheses and taking the substring between them leaves startDate and
        // endDate equal to DateUtil.getToday().
        String date = "(" + DateUtil.getToday() + ")";
        startDate = date.substring(1, date.length() - 1);
        endDate = date.substring(1, date.length() - 1);
        // The first, unfiltered query asks for page 1 of today's records.
        queryProfit(pageSize, pageIndex, startDate, endDate);
    }


    //显示弹出框
    public void showQueryPopup() {
        // dismissPopup sets popupWindow to null, so a new window is built lazily the next time the
        // popup opens.
        if (popupWindow == null) {
            createPopupWindow();
        }
        // 动画效果
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置背景颜色变暗
        setBackgroundAlpha(0.7f);
        // 相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
        popupWindow.showAtLocation(bodyLayout, Gravity.BOTTOM, 0, 0);
        // 更新状态
        popupWindow.update();
    }

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //关闭popup
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Setting the field to null makes showQueryPopup build a fresh window on the next
            // open.
            popupWindow = null;
        }
    }

    public void go_back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_detail);

        // The footer has to exist before the first reply arrives, because the handler removes and
        // adds it.
        footerView = new TextView(this);
        initListView();
        initPopupView();
        initDatePickers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pickers are cancelled and released so that no dialog outlives the activity.
        if (startDatePicker != null)
            startDatePicker.cancel();
        startDatePicker = null;
        if (endDatePicker != null)
            endDatePicker.cancel();
        endDatePicker = null;
        dismissPopup();
    }

    /**
     * 打开筛选框
     */
    public void search(View view) {
        showQueryPopup();
    }

    /**
     * Groups are the QueryBean rows in the list given at construction, and children are each row's
     * detail list, which holds one entry for rows built by the handler.
     */
    class ProfitAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<QueryBean> items;
        private LayoutInflater inflater;

        public ProfitAdapter(Context context, List<QueryBean> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns a detail entry of the given group, looked up in the list the adapter holds.
            return items.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ChildViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.profit_detail_item, viewGroup, false);

                holder = new ChildViewHolder();
                holder.merchantText = (TextView) view.findViewById(R.id.merchantSub);
                holder.phoneText = (TextView) view.findViewById(R.id.phone_no);
                holder.typeText = (TextView) view.findViewById(R.id.type);

                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }

            QueryBean.Detail detail = items.get(groupPosition).getList().get(childPosition);
            String type = detail.getState();
            // "K0" and "Z0" each map to their own label; any other value gets the third label.
            if (type.equals("K0"))
                holder.typeText.setText("支付类型:" + "快捷");
            else if (type.equals("Z0"))
                holder.typeText.setText("支付类型:" + "微信");
            else
                holder.typeText.setText("支付类型:" + "支付宝");
            holder.phoneText.setText("商户手机:" + detail.getTime());
            // The rate text is a fixed string and is not read from the detail.
            holder.merchantText.setText("提成率:" + "0.1%");
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            GroupViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.elv_item, viewGroup, false);

                holder = new GroupViewHolder();
                holder.numberText = (TextView) view.findViewById(R.id.no);
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.linkmanText = (TextView) view.findViewById(R.id.linkman);
                holder.groupPhoneText = (TextView) view.findViewById(R.id.phone_no);

                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            // Fills the group row's four text views from the QueryBean that the handler built for
            // this position.
            QueryBean queryBean = items.get(groupPosition);
            holder.timeText.setText(queryBean.getTransTime());
            holder.linkmanText.setText(queryBean.getMoney());
            holder.groupPhoneText.setText(queryBean.getLyMoney());
            holder.numberText.setText(queryBean.getName());
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ChildViewHolder {
            TextView merchantText;
            TextView phoneText;
            TextView typeText;
        }

        class GroupViewHolder {
            TextView numberText;
            TextView timeText;
            TextView linkmanText;
            TextView groupPhoneText;
        }
    }
}

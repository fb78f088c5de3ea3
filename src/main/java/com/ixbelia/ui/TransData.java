/*
 * Shows a merchant's transaction list for a chosen date range, with a bottom search popup for pay
 * type, pay status and dates. onCreate binds the views, builds the popup and the two date dialogs,
 * and starts the first load. Each load sends an AES-encrypted JSON query through HttpUtil.post;
 * the decrypted reply goes through the main-thread handler, which filters rows by payStatus into
 * transList, refreshes TransAdapter, the list footer and the pull mode, and updates the summary.
 * The filter fields, pageIndex and transList are shared by the listeners, the handler and the
 * adapter, so any of them can change what the next load or redraw shows.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.R;
import com.ixbelia.model.QueryData;
import com.ixbelia.model.Trans;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.DateUtil;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.MoneyUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TransData extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    // views
    private PercentRelativeLayout dateLayout, bodyLayout;
    private PercentRelativeLayout searchLayout, payTypeLayout, payStatusLayout, startDateLayout, endDateLayout;
    private TextView dateLabel, totalMoneyView, totalCountView, footerView;
    private PullToRefreshListView listView;
    private ImageView returnImage, searchImage;
    private Spinner payStatusSpinner, payTypeSpinner;
    private EditText searchEdit;
    private DatePickerDialog startDatePicker, endDatePicker;
    private TextView startDateText, endDateText, startSearchButton;

    private TransAdapter adapter;
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Current query filters. The dates are "yyyy-MM-dd" text taken from the date label or a
     * picker; an empty payType or payStatus means that filter is not set.
     */
    private String startDate = "", endDate = "", payType = "", payStatus = "";

    /**
     * One-based page number sent with each query. Pulling down resets it to 1, pulling up adds 1,
     * and the handler lowers it to nPageCount when it runs past the last page.
     */
    private int pageIndex;
    /**
     * Asks for pages of Integer.MAX_VALUE rows.
     */
    private final int pageSize = Integer.MAX_VALUE;
    /**
     * Rows shown by TransAdapter, filled only in the handler. A new list is made when loading page
     * 1, and loadData clears it before every request.
     */
    private List<Trans> transList;

    /**
     * Builds the encrypted query for the current filters and posts it. The reply is passed to the
     * handler as message what=1 with the decrypted text under "json".
     */
    private void loadData(int pageSize, int pageIndex, String startDate, String endDate) {
        final String[] date = DateUtil.getDateRange(startDate, endDate);
        // A fresh list for page 1 is handed to an existing adapter so that it and transList stay
        // the same object.
        if (pageIndex == 1) {
            transList = new ArrayList<>();
            if (StringUtil.isNotEmpty(adapter)) {
                adapter.setTransList(transList);
            }
        }
        List<BasicNameValuePair> params = new ArrayList<>();
        Gson gson = new Gson();
        String jsonStr;
        String mchtNo = getIntent().getStringExtra("mchtNo");
        BasicNameValuePair param;

        // Login type 4 adds the "ID" intent extra to the query and signs with a different fixed
        // prefix. Both branches hash the prefix plus the current timestamp and send the timestamp
        // as well.
        if (Login.loginType == 4) {
            long currentTimeMillis = CryptoUtils.currentTimeMillis();
            String md5 = CryptoUtils.md5("1036" + currentTimeMillis);
            String id = getIntent().getStringExtra("ID");
            jsonStr = gson.toJson(new QueryData(md5, payType, mchtNo, pageSize, pageIndex, date[0], date[1], id, currentTimeMillis));
            try {
                jsonStr = CryptoUtils.aesEncrypt(jsonStr, CryptoUtils.defaultKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            param = new BasicNameValuePair("sPostParam", jsonStr);
        }
        else {
            long currentTimeMillis = CryptoUtils.currentTimeMillis();
            String md5 = CryptoUtils.md5("1012" + currentTimeMillis);
            jsonStr = gson.toJson(new QueryData(md5, payType, mchtNo, pageSize, pageIndex, date[0], date[1], currentTimeMillis));
            try {
                jsonStr = CryptoUtils.aesEncrypt(jsonStr, CryptoUtils.defaultKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            param = new BasicNameValuePair("sPostParam", jsonStr);
        }

        Log.d("TransData", "initData: " + param.toString());
        params.add(param);
        // Clears the list even when a later page is being loaded, so after a reply the list holds
        // only that reply's matching rows.
        transList.clear();
        
        // The callback does no UI work. It packs the result into a Message so that the handler can
        // update views on the main thread.
        HttpUtil.post("http://payment.example:8090/WebServe.asmx/InterfaceEnc", params, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                Message m = Message.obtain();
                Bundle bundle = new Bundle();
                
                try {
                // If decryption throws, the result becomes HttpUtil.FAILED and is still sent to
                // the handler.
                result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey); // 解密
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpUtil.FAILED;
                }
                
                bundle.putString("json", result);
                Log.d("TransData", "onRequestComplete: " +result);
                m.what = 1;
                m.setData(bundle);
                handler.sendMessage(m);
            }
        });
    }

    /**
     * Totals only rows whose pay_tip is "00000". For example, rows of "10.50" (pay_tip "00000")
     * and "3" (pay_tip "00001") give ￥10.5 and a count of 1. Money text that is not numeric makes
     * Double.parseDouble throw.
     */
    private void updateSummary(List<Trans> list) {
        if (StringUtil.isNotEmpty(list)) {
            Double sum = 0.0;
            int count = 0;
            for (Trans trans : list) {
                if (trans.getPay_tip().equals("00000")) {
                    sum += Double.parseDouble(trans.getPay_money());
                    count++;
                }
            }
            totalMoneyView.setText("￥" + MoneyUtil.format(sum));
            totalCountView.setText("成功完成收款" + count + "笔");
        }
        else {
            totalMoneyView.setText("￥0");
            totalCountView.setText("暂无交易");
        }
    }

    //查询订单
    private void initQueryViews() {
        // Inflates the search popup's content once and binds its controls. Each PopupWindow built
        // later reuses this same popupView.
        bodyLayout = (PercentRelativeLayout) findViewById(R.id.layout_body);
        popupView = View.inflate(this, R.layout.activity_query_order, null);

        searchLayout         = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_search);
        payTypeLayout        = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_pay_type_tip);
        payStatusLayout      = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_pay_status_tip);
        startDateLayout      = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_start_date_tip);
        endDateLayout        = (PercentRelativeLayout) popupView.findViewById(R.id.layout_queryorder_end_date_tip);

        startSearchButton    = (TextView) popupView.findViewById(R.id.start_search);

        payStatusSpinner = (Spinner) popupView.findViewById(R.id.spinner_pay_status);
        // Stores the selected resource text itself, not a code, so the handler can compare rows
        // against the same string resources. Position 0 clears the filter.
        payStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        payStatus = "";
                        break;
                    case 1:
                        payStatus = getResources().getString(R.string.tip_queryorder_pay_status_s);
                        break;
                    case 2:
                        payStatus = getResources().getString(R.string.tip_queryorder_pay_status_c);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        payTypeSpinner = (Spinner) popupView.findViewById(R.id.spinner_pay_type);
        // Positions 1 to 3 map to the fixed codes sent as payType in QueryData; position 0 sends
        // an empty string.
        payTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        payType = "";
                    break;
                    case 1:
                        payType = "Z0";
                    break;
                    case 2:
                        payType = "A0";
                    break;
                    case 3:
                        payType = "K0";
                    break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startDateText = (TextView) popupView.findViewById(R.id.text_start_date);
        endDateText = (TextView) popupView.findViewById(R.id.text_end_date);
        searchEdit = (EditText) popupView.findViewById(R.id.queryorder_search_text);

        // Both date fields show today at first, matching the date label that initDatePickers reads
        // for the first query.
        startDateText.setText(DateUtil.getToday());
        endDateText.setText(DateUtil.getToday());

        // onClick has no case for the search and pay status rows, so clicks on them do nothing.
        searchLayout.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        payStatusLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        startSearchButton.setOnClickListener(this);
    }

    /**
     * Builds a full-width popup anchored to the bottom of bodyLayout, with a transparent
     * background. Dismissing it by any route puts the window alpha back to 1.0, undoing the 0.7
     * dimming from showSearchPopup.
     */
    private void showPopupWindow() {
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        popupWindow.showAtLocation(bodyLayout, Gravity.BOTTOM, location[0], location[0]);
    }

    private void initDatePickers(){
        //起始日期选择
        startDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            // DatePickerDialog gives a 0-based month, so 1 is added before zero-padding. For
            // example, monthOfYear 2 and day 7 become "03" and "07". The date updates the header
            // label, the start field and startDate.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String strMonth, strDay, date;
                if(monthOfYear + 1 >= 10)
                    strMonth = monthOfYear + 1 + "";
                else
                    strMonth = "0" + (monthOfYear + 1);

                if(dayOfMonth >= 10)
                    strDay = dayOfMonth + "";
                else
                    strDay = "0" + dayOfMonth;
                date = year + "-" + strMonth+ "-" + strDay;
                dateLabel.setText("(" + date + ")");
                startDateText.setText(date);

                // Any new date makes the next load start from page 1.
                pageIndex = 1;
                startDate = date;
                // When endDate is empty, as after a tap on the date header, the end date takes the
                // same day and the query covers a single day.
                if(!StringUtil.isNotEmpty(endDate)) {
                    endDateText.setText(date);
                    endDate = date;
                }
            }
        }, DateUtil.getYear(), DateUtil.getMonth() - 1, DateUtil.getDay());
        //结束日期选择
        endDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String strMonth, strDay, date;

                if(monthOfYear + 1 >= 10)
                    strMonth = monthOfYear + 1 + "";
                else
                    strMonth = "0" + (monthOfYear + 1);

                if(dayOfMonth >= 10)
                    strDay = dayOfMonth + "";
                else
                    strDay = "0" + dayOfMonth;
                date = year + "-" + strMonth+ "-" + strDay;
                endDateText.setText(date);

                pageIndex = 1;
                endDate = date;
                // The mirror rule: an end date picked with no start date also becomes the start
                // date and updates the header label.
                if(!StringUtil.isNotEmpty(startDate)) {
                    startDateText.setText(date);
                    dateLabel.setText("(" + date + ")");
                    startDate = date;
                }
            }
        }, DateUtil.getYear(), DateUtil.getMonth() - 1, DateUtil.getDay());
        // The label holds "(date)", so the first and last characters are dropped to get the bare
        // date. This needs dateLabel to be set in onCreate before this call.
        String date = dateLabel.getText().toString();
        startDate = date.substring(1, date.length() - 1);
        endDate = date.substring(1, date.length() - 1);
        // First load of the screen. Its reply is handled on the main looper after onCreate
        // returns, by which time footerView exists.
        loadData(pageSize, pageIndex, startDate, endDate);
    }

    @Override
    public void onClick(View v) {
        // Handles the header buttons and the popup rows. Date changes and spinner picks only
        // update fields; the query is sent only by start_search, by a pull on the list, or by the
        // first load.
        switch (v.getId()) {
            case R.id.image_return:
                // The start dialog is cancelled here; the end dialog is left to onDestroy.
                if (startDatePicker!=null) {
                    startDatePicker.cancel();
                }
                startDatePicker = null;
                finish();
                break;
            case R.id.image_search:
                showSearchPopup();
                break;
            case R.id.layout_queryorder_pay_type_tip:
                payTypeSpinner.performClick();
                break;
            case R.id.layout_queryorder_start_date_tip:
                // The isShowing checks keep a second tap from opening the same dialog again.
                if (!startDatePicker.isShowing()) {
                    startDatePicker.show();
                }
                break;
            case R.id.layout_queryorder_end_date_tip:
                if (!endDatePicker.isShowing()) {
                    endDatePicker.show();
                }
                break;
            case R.id.start_search:
                // The query is sent before the popup closes, using whatever filters the listeners
                // have stored so far.
                loadData(pageSize, pageIndex, startDate, endDate);
                dismissPopupWindow();
                ToastUtil.show(this, "加载中...");
                break;
            case R.id.layout_jysj_date:
                if (!startDatePicker.isShowing()) {
                    // Clearing endDate makes the start picker's onDateSet copy the chosen day into
                    // endDate too.
                    endDate = "";
                    startDatePicker.show();
                }
                break;
        }
    }

    // ui刷新
    private Handler handler = new Handler() {
        // Runs on the main thread. A reply with nResul > 0 has Data parsed into TransRecords and
        // nPageCount, which control the footer, the pull mode and which rows are added.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 数据请求完成，刷新数据
                    String json = msg.getData().getString("json");
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    int nResul = jsonObject.getIntValue("nResul");
                    // If nResul is not above 0, no rows are added, the list and summary stay as
                    // they were, and only the refresh is completed.
                    if (nResul > 0) {
                        JSONObject data = JSONObject.parseObject(jsonObject.getString("Data"));
                        JSONArray array = JSONArray.parseArray(data.getString("TransRecords"));
                        int nPageCount = data.getIntValue("nPageCount");
                        // The footer is removed first so that it is never added twice when the
                        // last page loads again.
                        listView.getRefreshableView().removeFooterView(footerView);
                        // On the last page the "end reached" footer is shown and pull-up is turned
                        // off; otherwise both pull directions stay on.
                        if (pageIndex == nPageCount) {
                            footerView.setGravity(Gravity.CENTER);
                            footerView.setText("已到达最后一条");
                            listView.getRefreshableView().addFooterView(footerView);
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        // A page past the end, such as pageIndex 3 with nPageCount 2, only moves
                        // pageIndex back to 2 and adds no rows.
                        if (nPageCount > 0 && pageIndex > nPageCount) {
                            pageIndex = nPageCount;
                        } else {
                            if (StringUtil.isNotEmpty(array)) {

                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Empty payStatus keeps every record; the paid status keeps
                                    // OrderState "00000"; the unpaid status keeps "00001". Any
                                    // other record is dropped.
                                    if (payStatus.equals("")) { // 全部
                                        transList.add(new Trans(object.getString("Type"), object.getString("TypeName"),
                                                                object.getString("OrderNo"), object.getString("PayTime"),
                                                                object.getString("TransMoney"), object.getString("OrderState"),
                                                                object.getString("MerchantName"), Login.currentPhoneNo, object.getString("Name"),
                                                                object.getString("PayType")));
                                    } else if (payStatus.equals(getResources().getString(R.string.tip_queryorder_pay_status_s))) {
                                        if (object.getString("OrderState").equals("00000")) // 已支付
                                            transList.add(new Trans(object.getString("Type"), object.getString("TypeName"),
                                                                    object.getString("OrderNo"), object.getString("PayTime"),
                                                                    object.getString("TransMoney"), object.getString("OrderState"),
                                                                    object.getString("MerchantName"),Login.currentPhoneNo, object.getString("Name"),
                                                                    object.getString("PayType")));
                                    } else if (payStatus.equals(getResources().getString(R.string.tip_queryorder_pay_status_c))
                                            && object.getString("OrderState") .equals("00001")) { // 未支付
                                        transList.add(new Trans(object.getString("Type"), object.getString("TypeName"),
                                                                object.getString("OrderNo"), object.getString("PayTime"),
                                                                object.getString("TransMoney"), object.getString("OrderState"),
                                                                object.getString("MerchantName"),Login.currentPhoneNo, object.getString("Name"),
                                                                object.getString("PayType")));
                                    }
                                }
                                // The adapter is created once, on the first reply with records,
                                // and shares transList with the activity.
                                if (!StringUtil.isNotEmpty(adapter)) {
                                    adapter = new TransAdapter(transList);
                                    listView.getRefreshableView().setAdapter(adapter);
                                }
                            }
                            if (StringUtil.isNotEmpty(adapter)) {
                                adapter.notifyDataSetChanged();
                            }
                            // The summary is redrawn on every reply, including an empty one, which
                            // shows the "no transactions" text.
                            updateSummary(transList);
                        }
                    }
                    listView.onRefreshComplete();// 刷新数据完毕后一定要调用此方法
                    break;
            }
        }
    };
    /**
     * 当前屏幕更改透明度
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        // Sets the alpha of the whole activity window; the popup uses 0.7 to dim what is behind it
        // and 1.0 to restore it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;

        getWindow().setAttributes(params);
    }
    /**
     * 搜索弹窗
     */
    public void showSearchPopup() {
        // The popup is rebuilt only after dismissPopupWindow has set the field to null.
        if (popupWindow == null) {
            showPopupWindow();
        }
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        setWindowAlpha(0.7f);
        popupWindow.showAtLocation(bodyLayout, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * 下拉
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down always reloads from page 1 with the current filters.
        pageIndex = 1;
        loadData(pageSize, pageIndex, startDate, endDate);
    }

    /**
     * 强制关闭弹窗
     */
    public void dismissPopupWindow() {

        // Setting the field to null makes the next showSearchPopup build a new PopupWindow around
        // the same popupView.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 上拉
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull up asks for the next page. The handler's footer logic turns pull-up off once the
        // last page has arrived.
        pageIndex += 1;
        loadData(pageSize, pageIndex, startDate, endDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transdata);

        // pageIndex must be 1 and dateLabel must hold "(today)" before initDatePickers, which
        // reads the label and starts the first load.
        pageIndex = 1;
        dateLayout = (PercentRelativeLayout) findViewById(R.id.layout_jysj_date);
        dateLabel = (TextView) findViewById(R.id.transdata_ls);
        dateLabel.setText("(" + DateUtil.getToday() + ")");
        totalMoneyView = (TextView) findViewById(R.id.transdata_count_money);
        totalCountView = (TextView) findViewById(R.id.transdata_count_money_text);
        listView = (PullToRefreshListView) findViewById(R.id.layout_jysj_list);
        returnImage = (ImageView) findViewById(R.id.image_return);
        searchImage = (ImageView) findViewById(R.id.image_search);

        dateLayout.setOnClickListener(this);
        returnImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        // Pulling down calls onPullDownToRefresh and pulling up calls onPullUpToRefresh, through
        // the listener set here.
        listView.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式/ 上拉 下拉
        listView.setOnRefreshListener(this);// 实现回调
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上拉刷新");
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("松开加载更多");

        // initQueryViews must come first because the date dialogs update startDateText and
        // endDateText, which it binds.
        initQueryViews();
        initDatePickers();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of transList (index = position - 1), so a position
                // past the list's size is the footer row and is ignored.
                if (position > transList.size()) { // 列表末尾的"已到达最后一条"
                    return;
                }
                Trans trans = transList.get(position - 1);
                Intent intent = new Intent(TransData.this, TransDetails.class).putExtra("trans", trans);
                startActivity(intent);
            }
        });
        // The footer TextView is made here but added to the list only by the handler, when the
        // last page arrives.
        footerView = new TextView(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes both date dialogs and the popup when the activity is destroyed.
        if (startDatePicker!=null) {
            startDatePicker.cancel();
        }
        startDatePicker = null;

        if (endDatePicker!=null) {
            endDatePicker.cancel();
        }
        endDatePicker = null;

        dismissPopupWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The back key still goes to super after the popup is closed.
                dismissPopupWindow();
                break;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    // 订单列表适配器
    class TransAdapter extends BaseAdapter {
        /**
         * The same list object as the activity's transList, so the handler's additions show after
         * notifyDataSetChanged.
         */
        private List<Trans> transList;

        public TransAdapter(List<Trans> transList) {
            this.transList = transList;
        }

        public void setTransList(List<Trans> transList) {
            this.transList = transList;
        }

        @Override
        public int getCount() {
            // A null list counts as no rows.
            return transList != null ? transList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the item click handler reads transList
            // directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView. A row whose
            // StringUtil.isNotEmpty check fails returns a null view.
            Trans trans = transList.get(position);
            View view = null;

            if (StringUtil.isNotEmpty(trans)) {
                view = View.inflate(TransData.this, R.layout.view_listview_jyls, null);
                // Each row is a fifth of the list's current height, so about five rows fill the
                // screen.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listView.getHeight() / 5);
                view.setLayoutParams(layoutParams);

                ImageView jysl_img = (ImageView) view.findViewById(R.id.jyls_img);
                // The icon is chosen by comparing the row's icon type with two string resources;
                // any other value gets the fallback icon.
                if (getResources().getString(R.string.pay_pattern_wx).equals(trans.getIconType())) { // 微信
                    jysl_img.setImageResource(R.drawable.wx_icon);
                }
                else if (getResources().getString(R.string.pay_pattern_alipay).equals(trans.getIconType())) { // 支付宝
                    jysl_img.setImageResource(R.drawable.alipay_icon);
                }
                else { // 快捷支付
                    jysl_img.setImageResource(R.drawable.kjzf2);
                }

                TextView jyls_trade_order = (TextView) view.findViewById(R.id.jyls_out_trade_order);
                jyls_trade_order.setText(trans.getOut_trans_out());

                TextView jyls_pay_time = (TextView) view.findViewById(R.id.jyls_pay_time);
                jyls_pay_time.setText(trans.getPay_time());

                TextView jyls_money = (TextView) view.findViewById(R.id.jyls_money);
                jyls_money.setText("￥" + trans.getPay_money());

                TextView jyls_pay_success = (TextView) view.findViewById(R.id.jyls_pay_success);
                // Only pay_tip "00000" shows as paid; every other value shows as unpaid.
                if(trans.getPay_tip().equals("00000")) {

                    jyls_pay_success.setText("支付成功");
                }
                else {
                    jyls_pay_success.setText("未支付");
                }
            }
            return view;
        }


    }

}

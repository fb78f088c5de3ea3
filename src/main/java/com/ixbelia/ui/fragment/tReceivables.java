/*
 * Draws a line chart of a merchant's daily payment totals over the last seven or thirty days.
 * `onCreateView` finds the views and runs `configureChart`, which sets up the axes and marker and,
 * when the host intent carries `mchtNo`, loads seven days of data. `loadChartData` builds an
 * encrypted request and posts it through `HttpUtil`. Its callback decrypts and parses the reply
 * into `LineData` and hands it to `chartHandler`, which sets the data and animates the chart. The
 * two range buttons reload only once `mchtNo` is known, and `ChartMarkerView` shows the date,
 * amount and count of a touched point.
 */
package com.ixbelia.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.animation.EasingFunction;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.model.TJ;
import com.ixbelia.ui.Login;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.DateUtil;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.LogUtil;
import com.ixbelia.util.ScreenUtil;
import com.ixbelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 主页收款片段
 */
public class tReceivables extends Fragment implements OnClickListener {

    private TextView sevenDayButton;
    private TextView thirtyDayButton;
    private ListView receivablesList;
    //交易统计图表
    private LineChart lineChart;
    /**
     * This no-argument `Handler` binds to the looper of the thread that constructs the fragment.
     * Sending through it runs chart updates on that thread, whichever thread runs the HTTP
     * callback. Only `what` 1 with a `LineData` in `obj` is handled.
     */
    private Handler chartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final LineData lineData = (LineData) msg.obj;

                    // 设置图表数据源
                    lineChart.setData(lineData);
                    // 设置渐显动画
                    lineChart.animateX(1000, Easing.EasingOption.Linear);
                    lineChart.animateX(100, new EasingFunction() {
                        @Override
                        public float getInterpolation(float input) {
                            return input;
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Read from the host intent in `configureChart`. While it is empty, no data is loaded and
     * range taps are ignored.
     */
    private String mchtNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_tj_receivables, container, false);
        // 获取默认控件
        sevenDayButton = (TextView)contentView.findViewById(R.id.lately_seven_day);
        thirtyDayButton = (TextView)contentView.findViewById(R.id.lately_thirty_day);
        // 设置点击事件
        sevenDayButton.setOnClickListener(this);
        thirtyDayButton.setOnClickListener(this);
        // 设置收款列表
        receivablesList = (ListView)contentView.findViewById(R.id.layout_receivables_list);
        lineChart = (LineChart)contentView.findViewById(R.id.lineChart);
        // 初始化图表
        initChart();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Until a merchant number is known, taps on either range button do nothing.
        if(StringUtil.isNotEmpty(mchtNo)){
            switch (v.getId()) {
                case R.id.lately_seven_day:
                    // The seven-day range runs from `DateUtil.sevenDaysAgo()` to
                    // `DateUtil.getToday()`; the thirty-day range uses `thirtyDaysAgo()` instead.
                    loadChartData(mchtNo, DateUtil.sevenDaysAgo(), DateUtil.getToday());
                    break;
                case R.id.lately_thirty_day:
                    loadChartData(mchtNo, DateUtil.thirtyDaysAgo(), DateUtil.getToday());
                    break;
            }
        }
    }

    /**
     * 初始化交易统计图表
     */
    private void initChart() {
        // 配置图表
        configureChart();
    }

    private void configureChart() {
        // 不显示边框
        lineChart.setDrawBorders(false);
        // 图表右边y轴
        YAxis rightAxis = lineChart.getAxisRight();
        // 不显示轴线
        rightAxis.setDrawAxisLine(false);
        // 不显示每个单元格的线
        rightAxis.setDrawGridLines(false);
        // 图表左边y轴
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        // The left axis line is drawn but its labels are hidden. The label count of 6 is not
        // forced (`false`), so the chart may choose fewer grid steps.
        leftAxis.setDrawLabels(false);
        // 描两条虚线
        leftAxis.setLabelCount(6, false);
        // 图表底部x轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        // A label spacing of 1 means one x entry is skipped between labels when labels would
        // overlap.
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setTextSize(15f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 表格背景颜色
        lineChart.setBackgroundColor(getResources().getColor(R.color.white));
        // 设置描述
        lineChart.setDescription("支付金额");
        // 无数据提示文字
        lineChart.setNoDataTextDescription("暂无数据");
        // enable / disable interactions (scaling, dragging, highlighting, ...)
        // 支持触控
        lineChart.setTouchEnabled(true);
        // 不支持拖动
        lineChart.setDragEnabled(false);
        // 不支持缩放
        lineChart.setScaleEnabled(false);
        // 支持点击交互
        lineChart.setHighlightEnabled(true);
        // no color fill
        lineChart.setDrawGridBackground(false);
        //半透明表格背景
        lineChart.setBackgroundColor(0x70ffffff);
        //不支持双指缩放
        lineChart.setPinchZoom(false);
        // The marker is built with the application context and inflates `view_marker`.
        ChartMarkerView mv = new ChartMarkerView(this.getActivity().getApplicationContext());
        lineChart.setMarkerView(mv);
        // add data
        mchtNo = getActivity().getIntent().getStringExtra("mchtNo");
        // The first load on creation covers the last seven days.
        if (StringUtil.isNotEmpty(mchtNo)) {//获取商户号之后加载数据
    		loadChartData(mchtNo, DateUtil.sevenDaysAgo(), DateUtil.getToday());
		}
    }

    /**
     * 加载图表数据
     *
     * @param startDate
     *            统计开始时间
     * @param endDate
     *            统计结束时间
     */
    private void loadChartData(String mchtNo, String startDate, String endDate) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The same timestamp goes into the check string and into the request body.
        long currentTime = CryptoUtils.currentTimeMillis();
        // For example, a timestamp of 123 gives the tag "1029123", and its MD5 becomes `chk`.
        String tag = "1029" + currentTime;
        // chk：验证字串，由“1029”+时间戳组成的字符串再转化成MD5编码
        String chk = CryptoUtils.md5(tag);
        BasicNameValuePair paramJson;
        // `loginType` 4 sends the host intent's `ID` in the request, while every other login type
        // sends "0".
        if(Login.loginType==4){
        	String ID = getActivity().getIntent().getStringExtra("ID");
        	//读取指定交易员
        	String js = new Gson()
            .toJson(new TJ(chk, startDate, endDate,mchtNo,ID, currentTime));
            
            try {//加密
    			js = CryptoUtils.aesEncrypt(js, CryptoUtils.defaultKey);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            
            	paramJson = new BasicNameValuePair("sPostParam", js);
        }else{
        	
        	String js = new Gson()
            .toJson(new TJ(chk, startDate, endDate,mchtNo,"0", currentTime));
       
        try {//加密
    		js = CryptoUtils.aesEncrypt(js, CryptoUtils.defaultKey);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
                 paramJson = new BasicNameValuePair("sPostParam", js);
        }
        
        // The request carries one form field, `sPostParam`, holding the JSON built above.
        params.add(paramJson);
        Log.d("tReceivables", "getLineData: "+paramJson.toString());
        HttpUtil.post("http://server.example:8090/WebServe.asmx/InterfaceEnc", params, new HttpUtil.HttpCallback() {

            @Override
            public void onRequestComplete(String content) {
                // The reply can arrive after the fragment has left its activity; in that case it
                // is dropped, because building the chart calls `getResources`.
                if (tReceivables.this.isAdded()) {
                    if (StringUtil.isNotEmpty(content)) {
                        try {
                            // A decryption failure replaces the content with `HttpUtil.FAILED`
                            // before parsing.
                            content = CryptoUtils.aesDecrypt(content, CryptoUtils.defaultKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            content = HttpUtil.FAILED;
                        }
                        JSONObject result = JSON.parseObject(content);
                        Log.d("tReceivables", "onRequestComplete:TJ "+content);
                        // Only `nResul` equal to 1 builds a chart. Any other result leaves the
                        // chart as it was, and the content is still logged below.
                        if (result.getIntValue("nResul") == 1) {
                            //查询成功
                            JSONArray list = JSON.parseArray(result
                                    .getString("Data"));
                            // create a dataset and give it a type
                            // x轴数据
                            ArrayList<String> xVals = new ArrayList<String>();
                            // y轴数据
                            ArrayList<Entry> data = new ArrayList<Entry>();
                            // The list is read from last to first. For a size of 3, i=0 takes
                            // element 2 with its date from character 5 on, i=1 takes element 1
                            // with its date from character 8 on, and i=2 takes element 0 with its
                            // date from character 5 on. Only the first and last labels keep the
                            // longer text.
                            for (int i = 0; i < list.size(); i++) {
                                //由于返回数据日期正序，所以为了便于展示，时间倒叙，并且去除中间日期
                                JSONObject data1 = list
                                        .getJSONObject(list.size() - i
                                                - 1);
                                if (i == 0 || i == list.size() - 1) {
                                    xVals.add(data1.getString("TransDate").substring(5, data1
                                            .getString("TransDate").length()));
                                } else {//去除中间日期
                                    xVals.add(data1.getString("TransDate").substring(8, data1
                                            .getString("TransDate").length()));
                                }
                                // 添加y轴标注值
                                data.add(new Entry(Float.parseFloat(data1
                                        .getString("TransMoney")), i, new String[]{data1.getString("TransDate"),data1.getString("TransCount")}));
                            }
                            // 设置属性
                            LineDataSet set1 = new LineDataSet(data,
                                    getResources().getString(R.string.app_name));
                            // 设置不用圆点
                            set1.setDrawCircles(false);
                            // 设置曲率
                            set1.setCubicIntensity(.2f);
                            // 设置不显示高亮
                            set1.setHighlightEnabled(false);
                            // 不显示高亮中线
                            set1.setDrawHorizontalHighlightIndicator(false);
                            // 不显示高亮线x轴
                            set1.setDrawVerticalHighlightIndicator(false);
                            // 不显示轴线
                            set1.setDrawFilled(true);
                            // 设置数字字体大小
                            set1.setValueTextSize(12f);
                            // 设置不显示数字
                            set1.setDrawValues(false);
                            // 设置线形宽度
                            set1.setLineWidth(2f);
                            // 设置实心
                            set1.setCircleSize(3f);
                            set1.setCircleColorHole(getResources().getColor(R.color.white));
                            // 设置底层色块颜色
                            set1.setFillColor(getResources().getColor(R.color.green));
                            set1.setColor(getResources().getColor(R.color.red));
                            // create a data object with the datasets

                            List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                            dataSets.add(set1);
                            //设置xy轴数据源
                            final LineData lineData = new LineData(
                                    xVals, dataSets);
                            //通知更新UI
                            Message m = Message.obtain();
                            m.what = 1;
                            m.obj = lineData;
                            chartHandler.sendMessage(m);
                        }
                        LogUtil.log(content);
                    }
                }
            }
        });
    }

    /**
     * 收款图表标记
     */
    class ChartMarkerView extends MarkerView {

        private TextView timeText = (TextView)findViewById(R.id.transtj_marker_time);
        private TextView moneyText = (TextView)findViewById(R.id.transtj_marker_money);
        private TextView countText = (TextView)findViewById(R.id.transtj_marker_count);

        /**
         * Constructor. Sets up the MarkerView with a custom layout resource.
         *
         * @param context
         */
        public ChartMarkerView(Context context) {
            super(context, R.layout.view_marker);
        }

        @Override
        public void draw(Canvas canvas, float posx, float posy) {
            // Points left of two-thirds of the screen width put the marker to their right, and
            // other points put it to their left. With a width of 1080 the cut-off is 720: an x of
            // 500 moves to 554, and an x of 800 moves to 800 minus the marker width minus 54.
            int screenWidth = ScreenUtil.getScreenWidth(tReceivables.this.getActivity());
            if (screenWidth * 2 / 3 > posx) {
                posx += screenWidth / 20;
            } else {
                posx -= getWidth() + screenWidth / 20;
            }
            // Moves the marker up by half its height so that it is centred vertically on the
            // point.
            posy += getYOffset();
            // The canvas is translated, the marker drawn, then translated back so that later chart
            // drawing is not shifted.
            canvas.translate(posx, posy);
            draw(canvas);
            canvas.translate(-posx, -posy);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
        	// A `CandleEntry` sets only the amount text. Any other entry must carry the two-string
        	// array built in `loadChartData`: the date, the amount with the currency prefix, then
        	// the count.
        	if(e instanceof CandleEntry){
        		CandleEntry c = (CandleEntry) e;
        		moneyText.setText("" + Utils.formatNumber(c.getHigh(), 0, true));
        	}else {
        		timeText.setText(((String [])e.getData())[0]);
                moneyText.setText(getResources().getString(R.string.CNY)+e.getVal());
                countText.setText(((String [])e.getData())[1]);
			}
        }

        /**
         * Centres the marker horizontally, though the `draw` override above places the marker
         * itself and applies only the y offset.
         */
        @Override
        public int getXOffset() {
            // this will center the marker-view horizontally
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset() {
            return -getHeight() / 2;
        }

    }

}

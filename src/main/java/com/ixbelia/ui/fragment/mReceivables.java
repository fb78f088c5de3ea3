/*
 * Collects a payment amount from an on-screen keypad and starts a payment for the pay method the
 * user picks in a swipeable pager. The amount lives only in amountText as a one-character currency
 * prefix followed by the number, so every read strips the first character before parsing it with
 * MoneyUtil. The host activity, if it implements PayAreaListener, is notified of every keypad,
 * pager or background tap. Tapping a pay page checks the amount limits, then either opens
 * Pay_QRCode (merchant roles) or, for personal users, requests a payment link over HTTP and
 * reports the outcome through resultHandler, which opens a web view or shows a toast.
 */
package com.ixbelia.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixbelia.R;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.InputChecker;
import com.ixbelia.util.MoneyUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.frame.RollPager.RollPagerView;
import com.ixbelia.frame.RollPager.adapter.RollPagerAdapter;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.pay.Pay_QRCode;
import com.ixbelia.ui.web.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;

public class mReceivables extends Fragment implements View.OnClickListener {
    private TextView amountText;
    private RollPagerView pagerView;       //选择支付方式的滑动界面
    private PayPatternAdapter payPatternAdapter;      //滑动界面的适配器
    /**
     * Gates only the background click in onCreateView; it starts true.
     */
    private boolean clickable = true;
    /**
     * Set in onAttach only when the host activity implements PayAreaListener; each click and touch
     * path here calls it.
     */
    private PayAreaListener callback;        //支付区域被点击回调

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_main_receivables, container, false);
        amountText = (TextView) root.findViewById(R.id.layout_main_moy);
        // The twelve keypad buttons are looked up by the resource names key_0 to key_11, so the
        // layout must define all twelve ids or findViewById returns null.
        for (int i = 0; i < 12; i++) {
            root.findViewById(getResources().getIdentifier("key_" + i, "id",
                    getActivity().getPackageName())).setOnClickListener(this);
        }

        pagerView = (RollPagerView) root.findViewById(R.id.layout_receivables_paytype);
        // A null hint view removes the page indicator from the pager.
        pagerView.setHintView(null);
        pagerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                callback.onPayAreaClick();
                Log.d("PayDebug", "onTouch:1111 ");
                // Returning false leaves the event unconsumed, so the pager still receives it and
                // can swipe.
                return false;
            }
        });
        // Personal users (role 1) get a single quick-pay page with an empty description; every
        // other role gets two pages, WeChat at position 0 and Alipay at 1, which is the order
        // getPayPageType relies on.
        if (Login.loginType == 1) {
            int[] imgIds = {R.drawable.kjzf3};
            String[] titles = {getActivity().getResources().getString(R.string.pay_pattern_kj)};
            String[] hints = {""};
            int[] textColors = {getActivity().getResources().getColor(R.color.blue)};
            payPatternAdapter = new PayPatternAdapter(imgIds, titles, hints, textColors);
        } else {
            int[] imgIds = {R.drawable.wx_short_icon, R.drawable.alipay_short_icon};
            String[] titles = {getActivity().getResources().getString(R.string.pay_pattern_wx),
                    getActivity().getResources().getString(R.string.pay_pattern_alipay)};
            String[] hints = {getActivity().getResources().getString(R.string.pay_pattern_wx_name),
                    getActivity().getResources().getString(R.string.pay_pattern_alipay_name)};
            int[] textColors = {getActivity().getResources().getColor(R.color.green),
                    getActivity().getResources().getColor(R.color.orange)};
            payPatternAdapter = new PayPatternAdapter(imgIds, titles, hints, textColors);
        }

        pagerView.setAdapter(payPatternAdapter);
        // A tap on empty space in the fragment notifies the host only while clickable is true.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    callback.onPayAreaClick();
                }
            }
        });
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the listener leave callback null.
        if (activity instanceof PayAreaListener) {
            callback = (PayAreaListener) activity;
        }
    }

    @Override
    public void onClick(View view) {
        // The host is notified before the key is processed, on every key press.
        callback.onPayAreaClick();
        // 按下支付键盘时
        if (view instanceof TextView) {
            String keyCode = ((TextView) view).getText().toString();
            try {
                String money = amountText.getText().toString();
                // Drops the one-character currency prefix so that only the numeric part is parsed
                // below.
                String currentMoney = money.substring(1,money.length());
                // Backspace on a positive amount combines the current digits with the key text,
                // parses them and divides by 10 before reformatting with the prefix; a zero or
                // unparsable amount resets the display to the zero string.
                if (getResources().getString(R.string.key_backspace).equals(keyCode)
                        && StringUtil.isNotEmpty(money)) {
                    if (StringUtil.isNotEmpty(money) && MoneyUtil.parse(currentMoney)>0) {
                        money = getResources().getString(R.string.CNY)+MoneyUtil.format((double)MoneyUtil.parse(currentMoney + keyCode) / 10);
                        amountText.setText(money);
                    }else{
                        amountText.setText(getResources().getString(R.string.zroe));
                    }
                } else if (getResources().getString(R.string.key_empty).equals(keyCode)) {
                    amountText.setText(getResources().getString(R.string.zroe));
                } else if (InputChecker.isNumeric(keyCode)) {
                    if (!StringUtil.isNotEmpty(money)) {
                        money = getResources().getString(R.string.zroe);
                    }else {
                        money = getResources().getString(R.string.CNY)+MoneyUtil.format(MoneyUtil.parse(currentMoney + keyCode) * 10);
                    }

                    if (StringUtil.isNotEmpty(money)) {
                        //最多十位，设定最大金额不能超过10W元
                        if (money.length() < 11 && MoneyUtil.parse(money.substring(1,money.length())) < 100000) {
                            amountText.setText(money);
                        }
                    }

                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
    }

    /**
     * Reads the amount back from the display text, so it returns whatever the keypad last
     * formatted; it throws ParseException if the text cannot be parsed.
     */
    public double getAmount() throws ParseException {
        String current = amountText.getText().toString();
        return MoneyUtil.parse(current.substring(1,current.length()));
    }

    public String getPayPageType() {
        // Page 0 maps to "Z0" and every other page to "A0"; for merchant roles page 0 is WeChat.
        return pagerView.getViewPager().getCurrentItem() == 0 ? "Z0" : "A0";
    }

    //显示付款方式的滑动界面的Adapter类
    private class PayPatternAdapter extends RollPagerAdapter {
        /**
         * The four arrays are parallel and indexed by page position; the page count comes from
         * iconResIds, so the other arrays must be at least as long.
         */
        private int[] iconResIds;
        private String[] payTypeNames;
        private String[] payDescriptions;
        private int[] textColors;

        public PayPatternAdapter(int[] iconResIds, String[] payTypeNames, String[] payDescriptions, int[] textColors) {
            this.iconResIds = iconResIds;
            this.payTypeNames = payTypeNames;
            this.payDescriptions = payDescriptions;
            this.textColors = textColors;
        }

        /**
         * Used only for personal users: builds a payment request address from the merchant extras
         * and the current amount, then fetches a payment link.
         */
        private void requestQrCode() {
            //特殊处理    个人版的二维码 前置
            String payAddress = null;
            try {
                String payName = getActivity().getIntent().getStringExtra("mchtName");
                String mchtNo = getActivity().getIntent().getStringExtra("mchtNo");
                try{
                    // The merchant name goes into a query parameter, so it is URL-encoded as
                    // UTF-8; an encoding failure leaves it unencoded.
                    payName = URLEncoder.encode(payName, "UTF-8");
                }catch(UnsupportedEncodingException e){}

                // Fixed request parameters select the personal payment mode, and money is the
                // double from getAmount turned into text, e.g. 25.0 becomes "25.0".
                payAddress = String.format("http://portal.example/onlinepay/Trade_$PAY_APP.action?mchtNo=%s&mchtName=%s&money=%s&payType=1&type=K0&mode=3&business=1",
                        mchtNo, payName, getAmount() + "");
            } catch (ParseException pe) {
                pe.printStackTrace();
            }

            // The toast appears before the request is sent, so the user sees it at once.
            Toast.makeText(getActivity(),"正在拉取信息，请稍候",Toast.LENGTH_SHORT).show();
            Log.d("PayDebug", "initData 请求二维码的地址: " + payAddress);
            HttpUtil.request(payAddress, new HttpUtil.HttpCallback() {
                @Override
                public void onRequestComplete(String response) {
                    Log.d("PayDebug", "onRequestComplete: 二维码" + response);
                    // An empty response does nothing, so the user sees no error message in that
                    // case.
                    if (StringUtil.isNotEmpty(response)) {
                        JSONObject result = JSONObject.parseObject(response);
                        String code = result.getString("code");
                        // Only code "00" counts as success; the result is posted to resultHandler
                        // so that UI work runs on that handler's thread rather than in the HTTP
                        // callback.
                        if ("00".equals(code)) {
                            String url = result.getString("pay_url");
                            Message message = Message.obtain();
                            message.what = 1;
                            // An empty pay_url on success is sent as arg1 1 with the server's msg
                            // text, which resultHandler shows as a toast; a non-empty URL is sent
                            // as arg1 2.
                            if (url.equals("")) {
                                message.arg1 = 1;
                                message.obj = result.getString("msg");
                            } else {
                                message.arg1 = 2;
                                message.obj = url;
                            }
                            resultHandler.sendMessage(message);
                        } else {
                            // Any code other than "00" becomes message 2, the order-failed toast.
                            resultHandler.sendEmptyMessage(2);
                        }

                    }

                }
            });

        }

        @Override
        public int getPageCount() {
            return iconResIds.length;
        }

        @Override
        public CharSequence getItemTitle(int position) {
            return payTypeNames[position];
        }

        @Override
        public View createView(ViewGroup container, final int position) {
            // Each page inflates the same template and takes its icon, description text and colour
            // from the position in the parallel arrays.
            View result = View.inflate(container.getContext(), R.layout.view_pay_pattern_template, null);
            ImageView iconImg = (ImageView) result.findViewById(R.id.pay_pattern_icon);
            TextView payTextView = (TextView) result.findViewById(R.id.pay_pattern_text);
            iconImg.setImageResource(iconResIds[position]); //设置支付类型图标
            payTextView.setTextColor(textColors[position]); //设置渲染颜色
            // Personal users have an empty description, so the text view is hidden.
            if (Login.loginType == 1) {
                payTextView.setVisibility(View.GONE);
            }
            payTextView.setText(payDescriptions[position]);
            result.setOnClickListener(new View.OnClickListener() { //设置点击事件
                @Override
                public void onClick(View v) {
                    callback.onPayAreaClick();
                    double money = 0;
                    String strMoney = amountText.getText().toString();
                    // The text must be longer than two characters before it is parsed: a prefix
                    // plus one digit stays at 0 and fails the minimum check below.
                    if (StringUtil.isNotEmpty(strMoney) && strMoney.length() > 2) {
                        try {
                            money = MoneyUtil.parse(strMoney.substring(1,strMoney.length()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                     // Amounts below 10 are rejected with a minimum-amount toast, for example a
                     // display reading 9.5.
                     if (money >=10) {
                         /*
                         登录类型相关的判断逻辑
                          */
                         boolean isPersonal = Login.loginType == 1;
                         if (isPersonal) {
                             // Personal payments above 20000 are rejected before any request is
                             // sent.
                             if(money>20000){
                                 ToastUtil.show(getActivity(),"金额不能超过2万");
                             }else {
                                 requestQrCode();
                             }
                         } else {
                             // Merchant roles pass the page's pay type name, the amount and the
                             // merchant extras to Pay_QRCode, which handles the payment.
                             Intent i = new Intent(getActivity(), Pay_QRCode.class);
                             i.putExtra("pay_type", payTypeNames[position]);
                             i.putExtra("money", money);
                             i.putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo"));
                             i.putExtra("mchtName", getActivity().getIntent().getStringExtra("mchtName"));
                             // Cashiers also pass their child merchant ID.
                             if (Login.loginType == 4) {
                                 i.putExtra("ID", getActivity().getIntent().getStringExtra("ID"));
                             }
                             startActivity(i);
                         }
                     } else {
                         ToastUtil.show(getActivity(), "最低金额为10元");
                     }
                }
            });
            return result;
        }
    }

    /**
     * Runs on the thread that created the fragment and handles messages from requestQrCode:
     * message 1 with arg1 1 shows the server text, message 1 with arg1 2 opens the payment URL in
     * a web view, and message 2 shows the order-failed toast.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    } else {
                        String url = "";
                        // Falls back to an empty URL when the message carries no object.
                        if (StringUtil.isNotEmpty(msg.obj)) {
                            url = (String) msg.obj;
                        }
                        startActivity(new Intent(getActivity(), WebViewActivity.class)
                                .putExtra("url", url).putExtra("titleStyle", 25));
                        Log.d("PayDebug", "handleMessage: 订单信息" + url);
                    }
                    break;
                case 2:
                    Toast.makeText(getActivity(),"下单失败！",Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Implemented by the host activity to be notified whenever the keypad or payment area is
     * touched.
     */
    public interface PayAreaListener {
        void onPayAreaClick();
    }
}

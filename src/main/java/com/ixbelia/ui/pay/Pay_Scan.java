/*
 * Scans a code with the camera. A scanned URI opens in WebViewActivity, while an 18-digit numeric
 * text is sent as authCode in a payment request, together with the amount and merchant from the
 * launching Intent. The completion listener picks the pay type from the code's first two digits,
 * posts the request and closes the activity. The HTTP reply becomes a Message for resultHandler,
 * which shows success or failure and finishes. onClick toggles the flashlight through the static
 * flashOn field, and the scanner preview follows the activity's onResume and onPause.
 */
package com.ixbelia.ui.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.Result;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.ixbelia.R;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.InputChecker;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.ui.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Pay_Scan extends Activity implements View.OnClickListener {

    private ScannerView scannerView;
    private TextView lightToggle;

    /**
     * Only the toggleLight view is handled: each press flips flashOn, colours the label white when
     * off and theme_orage when on, then passes the new state to the scanner.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toggleLight:
                if (flashOn) {
                    flashOn = false;
                    lightToggle.setTextColor(Color.WHITE);
                } else {
                    flashOn = true;
                    lightToggle.setTextColor(getResources().getColor(R.color.theme_orage));
                }
                //切换闪光灯
                scannerView.toggleLight(flashOn);
                break;
            default:
                break;
        }
    }

    /**
     * Being static, the value is shared by every instance of this activity and is kept after one
     * is destroyed, so a new scan screen starts from the last state.
     */
    private static boolean flashOn = false;

    /**
     * Runs on the Looper of the thread that constructed the activity. what 1 means the server
     * reported success and what 2 anything else; both cases end the activity.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.show(Pay_Scan.this, "交易成功");
                    finish();
                    break;
                case 2:
                    ToastUtil.show(Pay_Scan.this, "交易失败,请稍后重试");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_scan);
        // Title page 3 is set before any scan, whatever the result later turns out to be.
        Fragment title = getFragmentManager().findFragmentById(R.id.layout_title);
        if (title instanceof mTitle) {
            ((mTitle) title).showPage(3);
        }
        Intent intent = getIntent();
        // These are final because the anonymous listener below reads them; money defaults to 0
        // when the extra is missing.
        final Double money = getIntent().getDoubleExtra("money", 0);
        final String mchtNo = intent.getStringExtra("mchtNo");
        final String mchtName = intent.getStringExtra("mchtName");
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        scannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                //扫描成功之后的回调，参数 rawResult 为扫描结果的所有相关信息，有需要的可以自己处理
                //parsedResult 是解析后的二维码结果
                //barcode 扫描到的二维码图片
                ParsedResultType type = parsedResult.getType();
                // ADDRESSBOOK, EMAIL_ADDRESS, PRODUCT and every unlisted type do nothing, so the
                // scanner screen stays open.
                switch (type) {
                    case ADDRESSBOOK:
                        break;
                    case EMAIL_ADDRESS:
                        break;
                    case PRODUCT:
                        break;
                    // A URI result leaves this activity: the URI is passed to WebViewActivity as
                    // the url extra.
                    case URI:
                        URIParsedResult uriParsedResult;
                        uriParsedResult = (URIParsedResult) parsedResult;
                        String url = uriParsedResult.getURI();
                        startActivity(new Intent(Pay_Scan.this, WebViewActivity.class)
                                .putExtra("url", url));
                        finish();
                        break;
                    case TEXT:
                        TextParsedResult result = (TextParsedResult) parsedResult;
                        String code_msg = result.getText();
                        // Only a non-empty, 18-character text that InputChecker.isNumeric accepts
                        // is treated as an auth code; any other text is shown back in a toast
                        // below.
                        if (StringUtil.isNotEmpty(code_msg) && code_msg.length() == 18 && InputChecker.isNumeric(code_msg)) {
                            final List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("money", String.valueOf(money)));
                            params.add(new BasicNameValuePair("mchtNo", mchtNo));
                            params.add(new BasicNameValuePair("payType", "2"));
                            params.add(new BasicNameValuePair("business", "2"));
                            params.add(new BasicNameValuePair("mode", "2"));
                            // The first two characters choose the pay type: "28" sends type A0,
                            // "13" sends Z0, and any other prefix shows the unsupported toast and
                            // breaks out of the switch before any request, so the activity stays
                            // open.
                            String code = code_msg.substring(0, 2);
                            String url_s;
                            // loginType 4 adds the ID extra as childMerchantID and to url_s;
                            // otherwise childMerchantID is sent with a null value.
                            if (Login.loginType == 4) {
                                String ID = getIntent().getStringExtra("ID");
                                params.add(new BasicNameValuePair("childMerchantID", ID));
                                url_s = "http://pay.example/onlinepay/Trade_$PAY_T1_17_FS.action?mchtNo=" + mchtNo + "&ChildMerchantID=" + ID;
                                Log.d("PayDebug", "OnScannerCompletion  ID: " + ID);
                            } else {
                                params.add(new BasicNameValuePair("childMerchantID", null));
                                url_s = "http://pay.example/onlinepay/Trade_$PAY_T1_17_FS.action?mchtNo=" + mchtNo;
                            }
                            params.add(new BasicNameValuePair("mchtName", "samplepay"));
                            Log.d("PayDebug", "OnScannerCompletion: code_msg " + code_msg);
                            // For example, 280000000000000001 gives code "28", so type A0 goes
                            // into params and url_s, and the full 18 digits become authCode.
                            if (code.equals("28")) {
                                params.add(new BasicNameValuePair("type", "A0"));
                                url_s += "&payType=A0&money=" + money + "&mchtName=" + mchtName + "&authCode=" + code_msg;
                            } else if (code.equals("13")) {
                                url_s += "&payType=Z0&money=" + money + "&mchtName=" + mchtName + "&authCode=" + code_msg;
                                params.add(new BasicNameValuePair("type", "Z0"));
                            } else {
                                Toast.makeText(Pay_Scan.this, "暂不支持此类型", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            params.add(new BasicNameValuePair("authCode", code_msg));
                            // Posting is asynchronous: the reply is handled in onRequestComplete,
                            // which reports through resultHandler rather than touching views
                            // directly.
                            HttpUtil.post("http://pay.example/onlinepay/Trade_$PAY_APP.action", params, new HttpUtil.HttpCallback() {
                                @Override
                                public void onRequestComplete(String result) {
                                    Log.d("PayDebug", "onRequestCompleteqweqweqwe: " + result);
                                    if (StringUtil.isNotEmpty(result)) {
                                        Log.d("PayDebug", "onRequestComplete: " + result);
                                        // A JSON reply counts as success only when its code is
                                        // "00". If parsing or reading throws, the raw body is
                                        // compared with "SUCCESS" instead, so a plain-text reply
                                        // can still report success.
                                        try {
                                            JSONObject res = JSONObject.parseObject(result);
                                            Log.d("PayDebug", "onRequestComplete:result " + result);
                                            String code = res.getString("code");
                                            Message msg = Message.obtain();
                                            if ("00".equals(code)) {
                                                msg.what = 1;
                                            } else {
                                                msg.what = 2;
                                            }
                                            resultHandler.sendMessage(msg);
                                        }catch (Exception e){
                                            Message msg = Message.obtain();
                                            if (result.equals("SUCCESS")){
                                                msg.what = 1;
                                            }else {
                                                msg.what = 2;
                                            }
                                            resultHandler.sendMessage(msg);
                                        }

                                    } else {
                                        // An empty reply posts no message, so no result toast is
                                        // shown.
                                        Log.d("PayDebug", "onRequestComplete: 扫描成功，返回为00");
                                    }
                                }
                            });
                            // finish() runs as soon as the request is started, without waiting for
                            // the reply; the reply still reaches resultHandler, which calls
                            // finish() again after its toast.
                            finish();
                        } else {
                            // The scanned text itself is shown here, for example a 17-digit or
                            // non-numeric code.
                            ToastUtil.show(Pay_Scan.this, code_msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        lightToggle = (TextView) findViewById(R.id.toggleLight);
        lightToggle.setOnClickListener(this);
    }

    /**
     * The camera preview resumes before super.onResume and pauses before super.onPause, so it runs
     * only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        //恢复摄像头预览
        scannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //暂停摄像头预览
        scannerView.onPause();
        super.onPause();
    }

}

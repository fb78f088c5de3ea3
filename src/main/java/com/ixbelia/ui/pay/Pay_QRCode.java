/*
 * Shows a payment QR code for a merchant. onCreate sets the layout, initViews binds the views, and
 * initData reads the amount, merchant and pay type from the launching Intent and then posts a
 * trade request. The HTTP callback turns the reply into a Message for handler, which either toasts
 * the server's message or encodes the returned code URL as a bitmap in qrImage. The code area is
 * registered for a context menu whose send item snapshots that area and opens the OnekeyShare
 * dialog with the image.
 */
package com.ixbelia.ui.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.alibaba.fastjson.JSONObject;
import com.ixbelia.R;
import com.ixbelia.util.BitmapUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.util.QrCodeEncoder;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.fragment.mTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Pay_QRCode extends Activity {

    private ImageView qrImage;
    private TextView tipText, moneyText, merchantName;
    /**
     * Set by initData to "Z0" or "A0" from the pay_type extra, and stays null when the extra
     * matches neither pattern, in which case no request is sent.
     */
    private String payType;
    private PercentRelativeLayout codeLayout;
    private ProgressBar progressBar;

    /**
     * Must run after setContentView, because every lookup reads the inflated activity_pay_qrcode
     * layout; the context menu registration made here is undone in onDestroy.
     */
    public void initViews() {
        qrImage = (ImageView) findViewById(R.id.scan_image);
        progressBar = (ProgressBar) findViewById(R.id.pBar);
        merchantName = (TextView) findViewById(R.id.scan_mcht_name);
        moneyText = (TextView) findViewById(R.id.scan_money);
        tipText = (TextView) findViewById(R.id.scan_tip_text);
        codeLayout = (PercentRelativeLayout) findViewById(R.id.my_code_layout);
        registerForContextMenu(codeLayout);//注册上下文菜单
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper and the
     * view updates below run there rather than on the HTTP callback's thread. what 1 carries a
     * reply whose code was "00", and what 2 any other code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 1 means the reply had no codeUrl and obj holds respMsg; any other arg1
                    // (the callback uses 2) means obj holds the URL to encode.
                    if (msg.arg1 == 1) {
                        Toast.makeText(Pay_QRCode.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // The bitmap is sized to qrImage's current width and height, and a null or
                        // empty obj is encoded as the empty string.
                        Bitmap bitmap = new QrCodeEncoder().createQrBitmap(StringUtil.isNotEmpty(msg.obj) ? (String) msg.obj : "", qrImage.getWidth(), qrImage.getHeight(), null);
                        qrImage.setImageBitmap(bitmap);
                    }
                    break;
                case 2:
                    Toast.makeText(Pay_QRCode.this, "获取二维码失败！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the views and posts the trade request only when the amount is positive and pay_type
     * matched one of the two patterns under an mTitle title fragment. Example: money 12.5 with the
     * wx pattern sets payType "Z0", shows title page 4 and sends money "12.5".
     */
    public void initData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String pay_type = intent.getStringExtra("pay_type");
            // A missing money extra defaults to 0, and that skips the request entirely.
            Double money = getIntent().getDoubleExtra("money", 0);
            Log.d("PayDebug", "initData:RQ " + money);
            String mchtNo = intent.getStringExtra("mchtNo");
            String mchtName = intent.getStringExtra("mchtName");
            // Stays false unless the title fragment is an mTitle and pay_type equals one of the
            // two pattern strings, so either failure leaves the screen without a code.
            boolean isSuccess = false;
            if (StringUtil.isNotEmpty(mchtName)) {
                merchantName.setText(mchtName);
            }
            Fragment title = getFragmentManager().findFragmentById(R.id.layout_title);
            if (title instanceof mTitle) {
                // Calling equals on the resource string keeps a null pay_type from throwing.
                if (getResources().getString(R.string.pay_pattern_wx).equals(pay_type)) {
                    payType = "Z0";
                    isSuccess = true;
                    ((mTitle) title).showPage(4);
                    tipText.setText(getResources().getString(R.string.scan_wx_tip));
                } else if (getResources().getString(R.string.pay_pattern_alipay).equals(pay_type)) {
                    payType = "A0";
                    isSuccess = true;
                    ((mTitle) title).showPage(5);
                    tipText.setText(getResources().getString(R.string.scan_alipay_tip));
                }
            }
            if (money > 0 && isSuccess) {
                // Concatenating the Double gives the CNY string followed by, for example, 12.5; a
                // whole amount such as 10 shows as 10.0.
                moneyText.setText(getResources().getString(R.string.CNY) + money);
                List<BasicNameValuePair> params = new ArrayList<>();
                // The request body and the logged URL both use this string, so both carry the
                // Double form, such as "10.0".
                String moneyStr = String.valueOf(money);
                params.add(new BasicNameValuePair("money", moneyStr));
                params.add(new BasicNameValuePair("mchtNo", mchtNo));
                params.add(new BasicNameValuePair("mode", "1"));
                params.add(new BasicNameValuePair("business", "2"));
                params.add(new BasicNameValuePair("payType", "2"));
                params.add(new BasicNameValuePair("type", payType));
                String url;
                // loginType 4 sends the ID extra as childMerchantID; in every other case the
                // parameter is still sent, with a null value.
                if (Login.loginType == 4) {
                    String ID = getIntent().getStringExtra("ID");
                    params.add(new BasicNameValuePair("childMerchantID", ID));
                    url = String.format("http://pay.example/onlinepay/Trade_$PAY_T1_17_ZS.action?money=%s&mchtNo=%s&payType=%s&ChildMerchantID=%s", moneyStr, mchtNo, payType, ID);
                } else {
                    params.add(new BasicNameValuePair("childMerchantID", null));
                    url = String.format("http://pay.example/onlinepay/Trade_$PAY_T1_17_ZS.action?money=%s&mchtNo=%s&payType=%s", moneyStr, mchtNo, payType);
                }
                Toast.makeText(this, "正在拉取信息，请稍候", Toast.LENGTH_SHORT).show();
                Log.d("PayDebug", "initData 请求二维码的地址: " + url);
                // The reply arrives in onRequestComplete, and the UI is only touched through
                // handler messages from there.
                HttpUtil.post("http://pay.example/onlinepay/Trade_$PAY_APP.action", params, new HttpUtil.HttpCallback() {
                    @Override
                    public void onRequestComplete(String result) {
                        Log.d("PayDebug", "onRequestComplete: 二维码" + result);
                        //00- 成功
                        if (StringUtil.isNotEmpty(result)) {
                            JSONObject res = JSONObject.parseObject(result);
                            // Only code "00" counts as success; any other code posts what 2, which
                            // shows the failure toast.
                            if ("00".equals(res.getString("code"))) {
                                String code_url = res.getString("codeUrl");
                                Message m = Message.obtain();
                                m.what = 1;
                                if (code_url == null || code_url.equals("")) {
                                    m.arg1 = 1;//显示respMsg
                                    m.obj = res.getString("respMsg");
                                } else {
                                    m.arg1 = 2;//生成二维码
                                    m.obj = code_url;
                                }
                                handler.sendMessage(m);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                });
            }
        } else {
            ToastUtil.show(this, "服务异常,请重试");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerForContextMenu call in initViews.
        unregisterForContextMenu(codeLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the views can only be bound once the layout is set, and initData
        // writes into those views.
        setContentView(R.layout.activity_pay_qrcode);
        initViews();
        initData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only a long press on the code layout inflates menu2.
        if (v == codeLayout) {
            getMenuInflater().inflate(R.menu.menu2, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The drawing cache is turned on just long enough to copy it; createBitmap makes a
        // separate bitmap, so turning the cache off next does not affect bmp. The snapshot is
        // taken for every item, not only send.
        codeLayout.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(codeLayout.getDrawingCache());
        codeLayout.setDrawingCacheEnabled(false);
        switch (item.getItemId()) {
            case R.id.send:
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                // Four platforms are hidden from the share grid, and the rest that OnekeyShare
                // offers stay visible.
                oks.addHiddenPlatform(TencentWeibo.NAME);
                oks.addHiddenPlatform(QQ.NAME);
                oks.addHiddenPlatform(SinaWeibo.NAME);
                oks.addHiddenPlatform(QZone.NAME);
                oks.setTitle(getResources().getString(R.string.app_name));
                oks.setTitleUrl(getResources().getString(R.string.service_tg));
                oks.setText(getResources().getString(R.string.service_tg));
                // The snapshot is written to a file through BitmapUtils with Login.currentPhoneNo
                // as an argument, and the share uses that file's absolute path.
                File file = BitmapUtils.saveBitmapToFile(this, bmp, Login.currentPhoneNo);
                oks.setImagePath(file.getAbsolutePath());
                // 启动分享GUI
                oks.show(this);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

}

/*
 * Reads a signature from an eID card tapped over NFC and submits it for identity verification,
 * then shows the server's verdict in a dialog. onCreate inflates the layout and calls setupNfc,
 * which reads the intent extras that decide whether the request carries a name and ID number. Each
 * tech-discovered NFC intent builds a fresh session string, has the card sign it, and packs the
 * data, signature, carrier id and a channel code into JSON. That JSON is sent as a URL-encoded GET
 * parameter. The HTTP callbacks hand the body to SigHmacResultHandler, which parses it and shows
 * the returned state and message.
 */
package com.ixbelia.ui.eid;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;
import com.ixbelia.R;
import com.ixbelia.util.HttpClient;
import com.ixbelia.util.LogUtil;
import com.ixbelia.eid.utils.BaseEidSupportActivity;
import com.ixbelia.eid.utils.IdUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 读取eID卡签名并提交身份核验
 */
public class SigHmacActivity extends BaseEidSupportActivity {

    private TextView titleView;
    private TextView tipsView;

    private String dataToSign;                              // Base64的待签名数据
    private String eidSign;                                 // EID签名结果
    private String userName;                                // 用户姓名
    private String idNumber;                                  // 用户身份证号
    /**
     * UUID string placed last in the signed session string; a new one is made for each tapped
     * card.
     */
    private String nonce;
    /**
     * Value from IdUtil.currentTimestamp(), placed first in the session string.
     */
    private String sessionPrefix;
    /**
     * True when the intent has no "id" extra; the request then carries no user_id_info, and
     * channelFlag picks its channel code.
     */
    private boolean anonymous;
    /**
     * Card wrapper for the most recently tapped tag, replaced on every tech-discovered intent.
     */
    private EidCard eidCard;
    /**
     * The boolean "type" extra, read only in the anonymous case; true selects channel C0004 and
     * false selects C0006.
     */
    private boolean channelFlag;

    /**
     * Created in setupNfc, which onCreate calls on the main thread, so its messages are handled on
     * that thread's looper.
     */
    private SigHmacResultHandler resultHandler;

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. Only the
     * "id" extra decides the mode, and "name" is read only when "id" is present.
     */
    public void setupNfc() {
        idNumber = getIntent().getStringExtra("id");
        if (idNumber == null) {
            anonymous = true;
            channelFlag = getIntent().getBooleanExtra("type", false);
        } else {
            userName = getIntent().getStringExtra("name");
            anonymous = false;
        }
        tipsView = (TextView) findViewById(R.id.text_bind_eid_tips);

        resultHandler = new SigHmacResultHandler(this);
        //关闭点击
        findViewById(R.id.image_eid_exp_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eid_exp_layout);
        // The title comes from the launching intent's "title" extra. setupNfc runs afterwards
        // because it needs the same inflated views.
        titleView = (TextView) findViewById(R.id.eid_exp_title);
        titleView.setText(getIntent().getStringExtra("title"));

        setupNfc();
    }

//扫描nfc

    @Override
    protected void onNewIntent(Intent intent) {
        // Only ACTION_TECH_DISCOVERED intents are handled; an intent with any other action leaves
        // the activity unchanged.
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            IsoDep isoDep = IsoDep.get(tag);
            try {
                // If the factory throws, a toast shows the message and the tap is dropped before
                // any signing.
                eidCard = EidCardFactory.getEidCard(isoDep);
            } catch (Exception e) {
                Toast.makeText(SigHmacActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // When the card is not ready, nothing is signed or sent and no feedback appears.
                if (eidCard.isReady()) {
                    nonce = UUID.randomUUID().toString();
                    sessionPrefix = IdUtil.currentTimestamp();                          // SESSION标识前缀
                    String sessionContent = IdUtil.randomBase64Token();
                    // The fields are joined with colons. With prefix "A", token "B" and nonce "C",
                    // the session is "A:B:C". Its five UTF-8 bytes Base64-encode to "QTpCOkM=",
                    // and NO_WRAP keeps that on one line.
                    String session = sessionPrefix + ":" + sessionContent + ":" + nonce;
                    byte[] bvDataToSign = session.getBytes("UTF-8");
                    dataToSign = Base64.encodeToString(bvDataToSign, Base64.NO_WRAP);
                    // The raw UTF-8 bytes are signed, not the Base64 text sent as data_to_sign;
                    // the second argument is a fixed key index of 10.
                    byte[] bves = eidCard.sign(bvDataToSign, 10);                            // 签名
                    eidSign = Base64.encodeToString(bves, Base64.NO_WRAP);                 // Base64编码
                    String id=eidCard.getCarrierId();
                    String cert=eidCard.getCertId();
                    // The quoted literals are non-empty constants, so the request goes ahead only
                    // when IdUtil.uuid(), the certificate id, the encoded data and the signature
                    // are all non-empty. Otherwise the tap ends with no message.
                    if (IdUtil.uuid().length() > 0 && "YOUR_SIG_HMAC_APP_ID".length() > 0 && cert.length() > 0
                            && dataToSign.length() > 0 && eidSign.length() > 0 && "10".length() > 0 && "01".length() > 0) { // 填写好相关信息和环境

                        JSONObject obj = new JSONObject();
                        obj.put("data_to_sign", dataToSign);
                        Log.d("EidLog", "data_to_sign: " + dataToSign);
                        obj.put("eid_sign", eidSign);
                        // 签名、身份信息和卡号只记长度
                        Log.d("EidLog", "eid_sign: (" + eidSign.length() + ")");
                        // A named request nests name and ID number under user_id_info and uses
                        // channel C0002. Anonymous requests carry no identity and use C0004 or
                        // C0006, depending on channelFlag.
                        if (!anonymous) {
                            JSONObject info = new JSONObject();
                            info.put("name", userName);
                            info.put("idnum", idNumber);
                            obj.put("user_id_info", info);
                            Log.d("EidLog", "user_id_info: (" + info.length() + ")");
                            obj.put("channelType", "C0002");
                        } else {
                            if (channelFlag) {
                                obj.put("channelType", "C0004");
                            } else {
                                obj.put("channelType", "C0006");
                            }
                        }
                        obj.put("idcarrier", id);
                        Log.d("EidLog", "onNewIntent: ("+id.length() + ")");
                        obj.put("appCode", "YOUR_APP_CODE");
                        if (eidSign.length() > 0 && dataToSign.length() > 0) {
                            // The whole JSON is URL-encoded into the single info query parameter,
                            // so quotes, braces and the '+' and '/' of Base64 pass through the URL
                            // intact.
                            String info = URLEncoder.encode(obj.toString(), "UTF-8");
                            Log.d("EidLog", "onNewIntent: " + "http://203.0.113.10/eid/rest/auc/identity?info=(" + info.length() + ")");
                            HttpClient.get("http://203.0.113.10/eid/rest/auc/identity?info" + "=" + info, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // 没有应答: 结果处理读不到 response, 显示"网络错误"
                                    resultHandler.obtainMessage(0).sendToTarget();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Every HTTP status reaches this method. The body is forwarded
                                    // even for error codes, and the handler works out the result
                                    // by parsing it.
                                    LogUtil.log(response.code() + response.message());
                                    String result = response.body().string();
                                    Log.d("EidLog", "onResponse: +" + result);
                                    // Posting what 0 with the body under "response" moves parsing
                                    // to the handler's thread. OkHttp's body string can be read
                                    // only once, so the text is captured here first.
                                    Message message = resultHandler.obtainMessage(0);
                                    message.getData().putCharSequence("response", result);
                                    message.sendToTarget();
                                }
                            });
                        }
                    }
                }

            } catch (EidCardException e) {
                e.printStackTrace();
                Toast.makeText(SigHmacActivity.this, "异常：code=" + e.getErrorCode() + ",detail=" + e.getErrorDetail(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * 签名验证的结果处理。
     */
    static class SigHmacResultHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a finished activity alive; if the
         * activity has been collected, the message is dropped.
         */
        private WeakReference<SigHmacActivity> activityRef;

        SigHmacResultHandler(SigHmacActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SigHmacActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    case 0:

                        try {
                            String response = msg.getData().getCharSequence("response").toString();
                            Log.d("EidLog", "handleMessage:SigHmacActivity ：" + response);
                            // Besides the no-response path, a non-JSON body or one lacking "state"
                            // or "message" also throws here and ends in the same tipsView text.
                            JSONObject json = new JSONObject(response);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("状态码：" + json.getString("state") + " 结果：" + json.getString("message"));
                            builder.create().show();
                        } catch (Exception e) {
                            activity.tipsView.setText("网络错误");
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}

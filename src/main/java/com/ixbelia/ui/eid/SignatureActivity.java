/*
 * Asks for a six-character password after an eID card is tapped over NFC, has the card sign a
 * fresh session string with it, and submits the signature, certificate identifiers and an optional
 * name and ID number for identity verification. onCreate inflates the layout and calls setupNfc,
 * which reads the intent extras and sets up the back button and result handler. Each
 * tech-discovered intent creates the card wrapper and opens a password dialog; its submit button
 * signs, builds the JSON and issues a GET. The HTTP callbacks post the body to
 * SignatureResultHandler, which shows the returned state and message.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;
import com.ixbelia.R;
import com.ixbelia.util.HttpClient;
import com.ixbelia.util.LogUtil;
import com.ixbelia.util.ToastUtil;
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

public class SignatureActivity extends BaseEidSupportActivity implements View.OnClickListener{

    private TextView titleView;
    private TextView tipsView;
    private ImageView backButton;

    /**
     * Holds the IdUtil.currentTimestamp() value placed first in the session string; requestId, a
     * UUID, goes last.
     */
    private String nonce;
    private String signature;            // 签名
    private String requestId;
    private String userName;                // 姓名
    private String idNumber;                  // 身份证号
    /**
     * True when the intent has no "name" extra; "id" is then not read, and channelFlag picks C0003
     * or C0005.
     */
    private boolean anonymous;
    private EidCard eidCard;
    /**
     * Key index passed to the card's sign call; it is set to 20 just before each signing.
     */
    private int signKeyIndex;
    private SignatureResultHandler resultHandler;
    /**
     * The boolean "type" extra, read only in the anonymous case; true selects C0003 and false
     * selects C0005.
     */
    private boolean channelFlag;
    /**
     * Must run after setContentView, since every lookup targets the inflated layout. Here the
     * presence of "name", not "id", decides whether the request is named.
     */
    private void setupNfc() {
        tipsView = (TextView) findViewById(R.id.text_bind_eid_tips);
        backButton = (ImageView) findViewById(R.id.image_eid_exp_return);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.eid_exp_title);
        titleView.setText(getIntent().getStringExtra("title"));

        userName = getIntent().getStringExtra("name");
        if (userName == null) {
            anonymous = true;
            channelFlag = getIntent().getBooleanExtra("type", false);

        } else {

            idNumber = getIntent().getStringExtra("id");
            anonymous = false;
        }

        // Created on the main thread during onCreate, so the result dialog is built on that
        // thread.
        resultHandler = new SignatureResultHandler(this);
        //关闭点击
        findViewById(R.id.image_eid_exp_return)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_eid_experience_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupNfc follows setContentView so that its findViewById calls find the layout's views.
        setContentView(R.layout.eid_exp_layout);
        setupNfc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();

        // Only ACTION_TECH_DISCOVERED intents open the password dialog; any other action is
        // ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            IsoDep isoDep = IsoDep.get(tag);
            try {
                // If the factory throws, a toast shows the message and no dialog opens.
                eidCard = EidCardFactory.getEidCard(isoDep);
            } catch (Exception e) {
                Toast.makeText(SignatureActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            //获取签名之前必须先输入密码, 密码是用户的6位密码
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            LayoutInflater inflater=getLayoutInflater();
            View layout=inflater.inflate(R.layout.eid_password_layout, null);
            final AlertDialog dialog=builder.create();
            final EditText passwordInput= (EditText) layout.findViewById(R.id.eid_password);
            layout.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password=passwordInput.getText().toString();
                    // Any other length, including empty, dismisses the dialog and shows a toast
                    // without touching the card. The check counts characters only.
                    if (password.length()==6) {
                        try {
                            signKeyIndex = 20;
                            // If the card is not ready, the dialog just closes and nothing is
                            // sent.
                            if (eidCard.isReady()) {
                                requestId = UUID.randomUUID().toString();
                                nonce = IdUtil.currentTimestamp();                          // SESSION标识前缀
                                String sessionContent = IdUtil.randomBase64Token();
                                // With nonce "1", token "x" and requestId "y", the session is
                                // "1:x:y". Its five UTF-8 bytes encode to "MTp4Onk=" as
                                // data_to_sign, while the card signs the raw bytes.
                                String session = nonce + ":" + sessionContent + ":" + requestId;
                                byte[] bvDataToSign = session.getBytes("UTF-8");
                                String dataToSign = Base64.encodeToString(bvDataToSign, Base64.NO_WRAP);
                                // The password goes to the card together with the raw session
                                // bytes and key index 20. An EidCardException from any card call
                                // here is reported in a toast below.
                                byte[] bves = eidCard.sign(password, bvDataToSign, signKeyIndex);
                                //eid_sign
                                signature = Base64.encodeToString(bves, Base64.NO_WRAP);
                                eidCard.getCarrierId();
                                String cert=eidCard.getCertId();

                                // The quoted literals are non-empty constants, so only
                                // IdUtil.uuid(), the certificate id, the encoded data and the
                                // signature decide whether the request proceeds.
                                if (IdUtil.uuid().length() > 0 && "YOUR_SIGNATURE_APP_ID".length() > 0 && cert.length() > 0
                                        && dataToSign.length() > 0 && signature.length() > 0 && "20".length() > 0 && "01".length() > 0) { // 填写好相关信息和环境
                                    // cert is parsed as a JSON object. If it is not JSON, or lacks
                                    // eid_issuer, eid_sn or eid_issuer_sn, the JSONException lands
                                    // in the generic catch and nothing is sent.
                                    JSONObject certObj = new JSONObject(cert);
                                    JSONObject obj = new JSONObject();
                                    obj.put("data_to_sign", dataToSign);
                                    obj.put("eid_sign", signature);
                                    // A named request nests name and ID number under user_id_info
                                    // and uses channel C0001; anonymous requests use C0003 or
                                    // C0005.
                                    if (!anonymous) {
                                        JSONObject  info = new JSONObject();
                                        info.put("name", userName);
                                        info.put("idnum", idNumber);
                                        obj.put("user_id_info", info);
                                        obj.put("channelType", "C0001");
                                    } else {
                                        if (channelFlag) {
                                            obj.put("channelType", "C0003");
                                        } else {
                                            obj.put("channelType", "C0005");
                                        }
                                    }

                                    JSONObject certInfo=new JSONObject();
                                    // 证书标识、身份信息和签名只记长度
                                    System.out.println("(" + certObj.length() + ")");
                                    certInfo.put("eid_issuer",certObj.getString("eid_issuer"));
                                    certInfo.put("eid_sn",certObj.getString("eid_sn"));
                                    certInfo.put("eid_issuer_sn",certObj.getString("eid_issuer_sn"));
                                    // Only these three certificate fields are copied into
                                    // eid_cert_id; any other keys in cert are left out.
                                    obj.put("eid_cert_id",certInfo);
                                    obj.put("appCode", "YOUR_APP_CODE");
                                    if (signature.length() > 0 && dataToSign.length() > 0) {

                                        // The whole JSON becomes one URL-encoded info query
                                        // parameter, so JSON punctuation and Base64 '+' and '/'
                                        // survive the URL.
                                        String info = URLEncoder.encode(obj.toString(), "UTF-8");
                                        LogUtil.log("http://203.0.113.10/eid/rest/auc/identity?info=(" + info.length() + ")");
                                        Log.d("EidLog", "onClick: " + "http://203.0.113.10/eid/rest/auc/identity?info=(" + info.length() + ")");
                                        HttpClient.get("http://203.0.113.10/eid/rest/auc/identity?info" + "=" + info, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // 没有应答: 结果处理读不到 response, 显示"网络错误"
                                                resultHandler.obtainMessage(0).sendToTarget();
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The body is forwarded for every status code. It
                                                // can be read only once, so it is captured here
                                                // before posting what 0 with it under "response".
                                                Log.d("EidLog", "onResponse: " + response.message());
                                                String result = response.body().string();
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
                            Toast.makeText(SignatureActivity.this, "异常：code=" + e.getErrorCode() + ",detail=" + e.getErrorDetail(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes whether or not the request was sent, as long as the
                        // password had six characters.
                        dialog.dismiss();

                    } else {
                        dialog.dismiss();
                        ToastUtil.show(SignatureActivity.this, "密码位数不对");
                    }

                }
            });
            // The layout is set after show(), once the dialog has installed its own content, so
            // the custom layout replaces it.
            dialog.show();
            dialog.setContentView(layout);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the password field
            // inside the AlertDialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
    static class SignatureResultHandler extends Handler {
        /**
         * Weak reference, so a pending message does not keep a finished activity alive; if the
         * activity has been collected, the message is ignored.
         */
        private WeakReference<SignatureActivity> activityRef;

        SignatureResultHandler(SignatureActivity activity) {
            activityRef = new WeakReference<SignatureActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SignatureActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    case 0:

                        try {
                            String response = msg.getData().getCharSequence("response").toString();
                            // A missing "response" entry, a non-JSON body or a missing "state" or
                            // "message" all throw, so tipsView shows "网络错误" instead of a dialog.
                            JSONObject json = new JSONObject(response);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String text=json.getString("message");
                            builder.setMessage("状态码：" + json.getString("state") + " 结果：" +text);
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

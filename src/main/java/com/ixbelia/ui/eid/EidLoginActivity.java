/*
 * Logs a merchant in with an eID card read over NFC, in two network steps. A tech-discovered
 * intent opens a password dialog. On submit, the card signs a fresh challenge, and the signature
 * and certificate identifiers go to a login endpoint whose reply reaches LoginResultHandler as
 * message 0. A state of 1 there yields a merchant number, which goes out in an AES-encrypted
 * request to a second service; the decrypted reply comes back as message 1. A successful result
 * opens Service with the merchant's details and sets static fields on Login. The back key and the
 * return image both go to Login instead of simply closing.
 */
package com.ixbelia.ui.eid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpClient;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.LogUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.eid.utils.BaseEidSupportActivity;
import com.ixbelia.eid.utils.IdUtil;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.gsontools.LoginResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EidLoginActivity extends BaseEidSupportActivity implements View.OnClickListener {

    /**
     * Built on the main thread in setupNfc; both network callbacks post to it, so result handling
     * and navigation run on the main thread.
     */
    private LoginResultHandler handler;
    private ImageView returnButton;
    private String merchantNo;
    /**
     * Read from the main preferences file; it is an empty string when no name was saved.
     */
    private String userName;

    /**
     * Must run after setContentView, since it looks up the return image, and before any card tap,
     * since the callbacks post to handler.
     */
    public void setupNfc() {
        handler = new LoginResultHandler(this);
        SharedPreferences sh = getSharedPreferences("main", Context.MODE_PRIVATE);
        merchantNo = sh.getString("mchtNo","");
        userName = sh.getString("name","");
        returnButton = (ImageView) findViewById(R.id.image_eid_login_return);
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_eid_login_return:
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eid_login);
        setupNfc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back opens Login and finishes this screen, then still passes the key on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 这里重写返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once per card tap; a tag that is not an eID card shows the error detail and opens no
     * dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //如果是TECH_DISCOVERED类型的Intent，则表示系统成功发现符合过滤器的NFC Tag
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            //通过getParcelable方法获得扫描到的Tag对象
            IsoDep isoDep = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));

            final EidCard eidCard;
            try {
                eidCard = EidCardFactory.getEidCard(isoDep);
            } catch (EidCardException e) {
                Toast.makeText(EidLoginActivity.this, e.getErrorDetail(), Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder pswDialog = new AlertDialog.Builder(this);
            View v = getLayoutInflater().inflate(R.layout.eid_password_layout, null);
            final AlertDialog dialog = pswDialog.create();

            final EditText passwordInput = v.findViewById(R.id.eid_password);
            v.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String password = passwordInput.getText().toString();
                        // Unlike the bind flow, a wrong length returns silently and leaves the
                        // dialog open so the user can retype; entering five digits, for example,
                        // does nothing.
                        if (password.length() != 6) {
                            return;
                        }

                        if (eidCard.isReady()) {
                            String uuidString = UUID.randomUUID().toString();
                            // Challenge is timestamp:token:uuid in UTF-8; the same bytes are
                            // signed and also sent as Base64 so the server can check the signature
                            // against them.
                            byte[] bvDataToSign = (IdUtil.currentTimestamp () + ":" + IdUtil.randomBase64Token () + ":" + uuidString).getBytes ("UTF-8");
                            String dataToSign = Base64.encodeToString(bvDataToSign, Base64.NO_WRAP);

                            byte[] eidSignBytes = eidCard.sign(password, bvDataToSign, 20);
                            String eidSignStr = Base64.encodeToString(eidSignBytes, Base64.NO_WRAP);

                            // 获取到的证书信息
                            String eidCertId = eidCard.getCertId();
                            // 证书标识和签名只记长度
                            Log.d("EidDebug", "onClick:eidCertId (" + eidCertId.length() + ")");

                            // Missing keys in the certificate JSON throw JSONException, which the
                            // generic handler catches, so no request is sent.
                            JSONObject certObj = new JSONObject(eidCertId);//获取证书id
                            Log.d("EidDebug", "onClick: json("+certObj.length()+"),eidCertId:("+eidCertId.length() + ")");
                            JSONObject obj = new JSONObject();
                            obj.put("data_to_sign", dataToSign);
                            obj.put("eid_sign", eidSignStr);
                            JSONObject object = new JSONObject();
                            String eid_issuer = certObj.getString("eid_issuer");
                            object.put("eid_issuer", eid_issuer);
                            String eid_sn = certObj.getString("eid_sn");
                            object.put("eid_sn", eid_sn);
                            String eid_issuer_sn = certObj.getString("eid_issuer_sn");
                            object.put("eid_issuer_sn", eid_issuer_sn);
                            Log.d("EidDebug", "onClick: eid_issuer("+eid_issuer.length()+"),eid_sn:("+eid_sn.length()+"),eid_issuer_sn:("+eid_issuer_sn.length() + ")");
                            obj.put("eid_cert_id", object);
                            obj.put("channelType", "C0005");
                            obj.put("appCode", "YOUR_APP_CODE");
                            LogUtil.log("http://203.0.113.10/eid/rest/auc/login?info=(" + obj.length() + ")");
                            // The request is sent only when both the signature and the challenge
                            // strings are non-empty.
                            if (StringUtil.isNotEmpty(eidSignStr, dataToSign)) {
                                // The JSON is URL-encoded because it is carried in the info query
                                // parameter of a GET.
                                String param = URLEncoder.encode(obj.toString(), "UTF-8");
                                Log.d("EidDebug", "onClick: URLhttp://203.0.113.10/eid/rest/auc/login?info=("+param.length() + ")");
                                HttpClient.get("http://203.0.113.10/eid/rest/auc/login?info=" + param, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Worker-thread callback: it reads the body here and posts
                                        // it as message 0, so parsing and UI work happen on the
                                        // main thread.
                                        String result = response.body().string();
                                        Message msg = handler.obtainMessage(0);
                                        Bundle data = msg.getData();
                                        data.putCharSequence("result", result);
                                        Log.d("EidDebug", "onResponse: result"+result);
                                        msg.sendToTarget();
                                    }
                                });
                            }
                        }
                    } catch (EidCardException e) {
                        e.printStackTrace();
                        Toast.makeText(
                                EidLoginActivity.this,
                                "异常：code=" + e.getErrorCode() + ",detail="
                                        + e.getErrorDetail(), Toast.LENGTH_LONG)
                                .show();
                        Log.d("EidDebug", "onClick:异常 "+e.getErrorDetail()+",code"+e.getErrorCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closes the dialog after a send attempt or a caught exception; only the
                    // wrong-length path keeps it open.
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setContentView(v);
            // Clearing the alt-focusable flag lets the password field show the soft keyboard in
            // this builder-created dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * The weak reference lets a late reply be dropped once the activity is gone; message 0 carries
     * the eID login reply and message 1 the decrypted merchant login reply.
     */
    static class LoginResultHandler extends Handler {
        private WeakReference<EidLoginActivity> activityRef;

        LoginResultHandler(EidLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final EidLoginActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        final String result = msg.getData().getString("result");
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // State 1 goes on with data as the MerchantNo of a second request,
                            // state 0 shows an unbound-card toast, and any other value does
                            // nothing.
                            if ("1".equals(jsonObject.getString("state"))) {
                                String data = jsonObject.getString("data");

                                long now = CryptoUtils.currentTimeMillis();
                                // TransKey is the MD5 of the text 1017 followed by the same
                                // millisecond value sent as TrasnTimeSpan; for now = 1234 the
                                // hashed input is 10171234.
                                String transKey = CryptoUtils.md5("1017" + now);
                                JSONObject keyObj = new JSONObject();
                                keyObj.put("TransType", 1017);
                                keyObj.put("TransKey", transKey);
                                keyObj.put("MerchantNo", data);
                                keyObj.put("TrasnTimeSpan", now);
                                String sPostParam = keyObj.toString();
                                try {
                                    // If encryption throws, sPostParam keeps the plain JSON text
                                    // and is sent as it is.
                                    sPostParam = CryptoUtils.aesEncrypt(sPostParam, CryptoUtils.defaultKey);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HttpClient.get("http://service.example:8090/YD_WebServe.asmx/YD_InterfaceEnc?sPostParam=" + sPostParam,
                                        new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {

                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                LogUtil.log(response.code() + response.message());
                                                String res = response.body().string();
                                                try {
                                                    // A reply that fails to decrypt becomes
                                                    // HttpUtil.FAILED, so message 1 is posted with some
                                                    // string in every case.
                                                    res = CryptoUtils.aesDecrypt(res, CryptoUtils.defaultKey);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    res = HttpUtil.FAILED;
                                                }
                                                // Posts through the activity's handler field, which
                                                // is this same handler instance, so the reply
                                                // returns here as case 1.
                                                Message msg = activity.handler.obtainMessage(1);
                                                Bundle data = msg.getData();
                                                data.putCharSequence("result", res);
                                                msg.sendToTarget();
                                            }
                                        });
                            } else if ("0".equals(jsonObject.getString("state"))) {
                                Toast.makeText(activity,"该eID卡未绑定",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A non-JSON body, or a missing state or data key, lands here and is
                            // shown as a network error.
                            Toast.makeText(activity,"网络错误",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        final String response = msg.getData().getString("result");
                        Log.d("EidDebug", "handleMessage1111: "+response);
                        // The decrypted reply is parsed with Gson; only an nResul of 1 moves on,
                        // and any other value leaves the user on this screen.
                        LoginResult loginResult =  new Gson().fromJson(response, LoginResult.class);
                        int nResul = loginResult.getnResul();
                        if (nResul == 1) {
                            LogUtil.log(loginResult.getData());
                            Log.d("EidDebug", "handleMessage:getData "+loginResult.getData());
                            // data is itself a JSON string, parsed again with fastjson to reach
                            // its Merchant object.
                            com.alibaba.fastjson.JSONObject loginData = com.alibaba.fastjson.JSONObject.parseObject(loginResult.getData());

                            Intent mainIntent = new Intent(activity, Service.class);
                            com.alibaba.fastjson.JSONObject jsMerchant = loginData.getJSONObject("Merchant");
                            mainIntent.putExtra("mchtNo",jsMerchant.getString("MerchantNo"));
                            // This phone extra is replaced by PhoneNumber below, because a later
                            // putExtra with the same key overwrites the earlier one.
                            mainIntent.putExtra("phone", activity.userName);
                            String mchtName = jsMerchant.getString("ManagerName");
                            mainIntent.putExtra("mchtName", mchtName);
                            String mchtCode = jsMerchant.getString("mchtCode");
                            mainIntent.putExtra("mchtCode", mchtCode);
                            mainIntent.putExtra("phone", jsMerchant.getString("PhoneNumber"));
                            // Sets static fields on Login that other code can read; Type must be a
                            // decimal integer string, so "2" gives 2 and a non-numeric value makes
                            // Integer.valueOf throw.
                            Login.merchantName = mchtName;
                            Login.loginType =  Integer.valueOf(jsMerchant.getString("Type"));
                            activity.startActivity(mainIntent);
                            // Finishing removes this screen, so going back from Service does not
                            // return to the card prompt.
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

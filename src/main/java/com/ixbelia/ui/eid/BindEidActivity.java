/*
 * Binds an eID card read over NFC to the merchant number passed in the mchtNo extra. When a
 * tech-discovered intent arrives, onNewIntent opens the tag as an EidCard and shows a password
 * dialog. On submit, the card signs a freshly built challenge. The signature, the challenge and
 * the certificate identifiers then go as one URL-encoded JSON query to a register endpoint. The
 * reply comes back on an OkHttp worker thread and is posted as message 0 to BindResultHandler,
 * which parses it on the main thread. setupNfc must run before any card is read, because it
 * creates the handler the callback posts to.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eidlink.sdk.EidCard;
import com.eidlink.sdk.EidCardException;
import com.eidlink.sdk.EidCardFactory;
import com.ixbelia.R;
import com.ixbelia.util.StringUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BindEidActivity extends BaseEidSupportActivity implements View.OnClickListener {
    /**
     * Created in setupNfc on the main thread, so handleMessage runs there even though messages are
     * posted from the network callback.
     */
    private BindResultHandler handler;
    private ImageView returnButton;
    /**
     * Merchant number from the launching intent; null if the extra is absent, and sent as userId
     * in the register request.
     */
    private String mchtNo;

    /**
     * Called from onCreate after setContentView, since findViewById needs the inflated layout to
     * return the back image.
     */
    public void setupNfc() {
        handler = new BindResultHandler(this);
        returnButton = findViewById(R.id.image_bind_eid_return);
        returnButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_bind_eid_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_eid);
        setupNfc();
        mchtNo = getIntent().getStringExtra("mchtNo");
    }

    /**
     * Each card tap builds its own EidCard and dialog, so nothing from an earlier tap is reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //如果是TECH_DISCOVERED类型的Intent，则表示系统成功发现符合过滤器的NFC Tag
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            //通过getParcelable方法获得扫描到的Tag对象
            IsoDep isoDep = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));

            final EidCard eidCard;
            try {
                // If the tag cannot be opened as an eID card, the error detail is shown and no
                // password dialog appears.
                eidCard = EidCardFactory.getEidCard(isoDep);
            } catch (EidCardException e) {
                Toast.makeText(BindEidActivity.this, e.getErrorDetail(), Toast.LENGTH_LONG).show();
                return;
            }

            AlertDialog.Builder pswDialog = new AlertDialog.Builder(this);
            View v = getLayoutInflater().inflate(R.layout.eid_password_layout, null);
            // Created from the builder without content; the inflated view is attached after show
            // below.
            final AlertDialog dialog = pswDialog.create();

            final EditText passwordInput = v.findViewById(R.id.eid_password);
            v.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(BindEidActivity.this, "EID:"+mchtNo, Toast.LENGTH_LONG).show();
                    try {
                        String password = passwordInput.getText().toString();
                        // Exactly six characters are required; a five-character entry, for
                        // example, closes the dialog and shows a toast without touching the card.
                        if (password.length() != 6) {
                            dialog.dismiss();
                            ToastUtil.show(BindEidActivity.this, "密码位数不对");
                            return;
                        }
                        // When the card is not ready nothing is signed or sent, and the dialog is
                        // still closed at the end.
                        if (eidCard.isReady()) {
                            String uuidString = UUID.randomUUID().toString();
                            // Challenge text is timestamp:token:uuid in UTF-8; the random token
                            // and UUID make two challenges differ even with the same timestamp.
                            byte[] bvDataToSign = (IdUtil.currentTimestamp () + ":" + IdUtil.randomBase64Token () + ":" + uuidString).getBytes ("UTF-8");
                            // The exact signed bytes are sent as single-line Base64, so the server
                            // can check eid_sign against the same input.
                            String dataToSign = Base64.encodeToString(bvDataToSign, Base64.NO_WRAP);

                            byte[] eidSignBytes = eidCard.sign(password, bvDataToSign, 20);
                            String eidSignStr = Base64.encodeToString(eidSignBytes, Base64.NO_WRAP);

                            eidCard.getCarrierId();
                            // 获取到的证书信息
                            String eidCertId = eidCard.getCertId();

                            // The certificate identifier is a JSON string; a missing eid_issuer,
                            // eid_sn or eid_issuer_sn key throws JSONException, which the generic
                            // catch below takes before any request is made.
                            JSONObject certObj = new JSONObject(eidCertId);
                            JSONObject obj = new JSONObject();
                            obj.put("data_to_sign", dataToSign);
                            obj.put("eid_sign", eidSignStr);
                            JSONObject object = new JSONObject();
                            object.put("eid_issuer", certObj.getString("eid_issuer"));
                            object.put("eid_sn", certObj.getString("eid_sn"));
                            object.put("eid_issuer_sn", certObj.getString("eid_issuer_sn"));
                            obj.put("eid_cert_id", object);
                            obj.put("channelType", "C0005");
                            obj.put("appCode", "YOUR_APP_CODE");
                            obj.put("userId",mchtNo);
                            // 证书标识和签名只记长度
                            LogUtil.log("http://203.0.113.10/eid/rest/auc/register?info=(" + obj.length() + ")");
                            if (StringUtil.isNotEmpty(eidSignStr, dataToSign)) {
                                // The whole JSON is URL-encoded because it travels as the info
                                // query parameter of a GET.
                                String param = URLEncoder.encode(obj.toString(), "UTF-8");
                                Log.d("EidDebug", "onClick:info http://203.0.113.10/eid/rest/auc/register?info=(" + param.length() + ")");
                                HttpClient.get("http://203.0.113.10/eid/rest/auc/register?info=" + param,
                                        new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {

                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                LogUtil.log(response.code() + response.message());
                                                // This runs on an OkHttp worker thread, so the body
                                                // is read here and handed to the main thread through
                                                // the handler instead of touching views.
                                                String result = response.body().string();

                                                LogUtil.log(result);
                                                System.out.println(result);

                                                // Code 0 is the only message case BindResultHandler
                                                // handles.
                                                Message msg = handler.obtainMessage(0);
                                                Bundle data = msg.getData();
                                                data.putCharSequence("result", result);
                                                Log.d("EidDebug", "onResponse: result "+result);
                                                msg.sendToTarget();
                                            }
                                        });
                            }

                        }
                    } catch (EidCardException e) {
                        e.printStackTrace();
                        Toast.makeText(
                                BindEidActivity.this,
                                "异常：code=" + e.getErrorCode() + ",detail="
                                        + e.getErrorDetail(), Toast.LENGTH_LONG)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after success or any caught exception, so the dialog closes on every
                    // path except the wrong-length return above.
                    dialog.dismiss();
                }
            });
            // The view is set after show, and the alt-focusable flag is cleared so the password
            // field can bring up the soft keyboard.
            dialog.show();
            dialog.setContentView(v);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Holds the activity weakly, so a reply that arrives after the activity is gone is dropped
     * instead of keeping it in memory.
     */
    static class BindResultHandler extends Handler {
        private WeakReference<BindEidActivity> activityRef;

        BindResultHandler(BindEidActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindEidActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        String result = msg.getData().getString("result");
                        System.out.println(result);
                        try {
                            // A body that is not JSON, or that lacks state, ends in the
                            // JSONException catch.
                            JSONObject jsonObject = new JSONObject(result);
                            if ("1".equals(jsonObject.getString("state"))) {
                            } else if ("0".equals(jsonObject.getString("state"))) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Collects a store name, person name and phone number, validates them and posts them to a remote
 * endpoint as one AES-encrypted JSON parameter. initViews wires both click listeners; the submit
 * listener builds and sends the request, and the HTTP callback decrypts the reply and passes it to
 * messageHandler, which parses it, shows a toast and closes the screen. onCreate must set the
 * layout before initViews, since every view lookup depends on it.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.model.QueryChildMerchantData;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.fragment.mTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CashierAdd extends Activity {
    EditText storeInput;
    EditText nameInput;
    EditText phoneInput;
    Button submitButton;
    ImageView frozenIcon;
    private RelativeLayout frozenLayout;

    private void initViews() {
        storeInput = (EditText) findViewById(R.id.store);
        nameInput = (EditText) findViewById(R.id.name);
        phoneInput = (EditText) findViewById(R.id.phone_no);
        submitButton = (Button) findViewById(R.id.submit);
        frozenIcon = (ImageView) findViewById(R.id.is_remember);
        frozenLayout = (RelativeLayout) findViewById(R.id.layout_rember);
        // The icon's content description doubles as its state: if it equals tip_frost the click
        // switches to icon11 and tip_open, otherwise to icon2 and tip_frost, so each click flips
        // between the two.
        frozenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getString(R.string.tip_frost).equals(frozenIcon.getContentDescription().toString())) {
                    frozenIcon.setImageResource(R.drawable.icon11);
                    frozenIcon.setContentDescription(getResources().getString(R.string.tip_open));
                } else {
                    frozenIcon.setImageResource(R.drawable.icon2);
                    frozenIcon.setContentDescription(getResources().getString(R.string.tip_frost));
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String store = storeInput.getText().toString();
                String name = nameInput.getText().toString();
                String phone = phoneInput.getText().toString();
                // Each check returns after its toast, so only the first failing field is reported
                // and nothing is sent.
                if (store == null || store.trim().equals("")) {
                    Toast.makeText(CashierAdd.this, "店名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name == null || name.trim().equals("")) {
                    Toast.makeText(CashierAdd.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length test counts the untrimmed text, so exactly 11 characters are required
                // and a 10-digit number is rejected.
                if (phone == null || phone.trim().equals("") || phone.length() != 11) {
                    Toast.makeText(CashierAdd.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<BasicNameValuePair> params = new ArrayList<>();
                Gson jsonHelper = new Gson();
                String mchtNo = getIntent().getStringExtra("mchtNo");
                long time = CryptoUtils.currentTimeMillis();
                // The key is the MD5 of "1030" followed by the decimal timestamp; for a time of
                // 1234 it hashes "10301234". The same code and time also go into the QueryData
                // wrapper.
                String key = CryptoUtils.md5("1030" + time);
                // Gson leaves null fields out by default; the merchant data is serialized first
                // and passed as an already-serialized string into the outer wrapper before the
                // whole is encrypted.
                String body = jsonHelper.toJson(new QueryChildMerchantData(mchtNo, name, null, phone));
                String bodyJson = jsonHelper.toJson(new QueryData("1030", key, body, null, time));
                try {
                    bodyJson = CryptoUtils.aesEncrypt(bodyJson, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("sPostParam", bodyJson);
                Log.d("devTag", "onClick:mchtNo: " + mchtNo);
                params.add(basicNameValuePair);
                HttpUtil.post("http://api.example:8090/YD_WebServe.asmx/YD_InterfaceEnc", params, new HttpUtil.HttpCallback() {
                    @Override
                    public void onRequestComplete(String response) {
                        // If decryption throws, the reply is replaced with HttpUtil.FAILED before
                        // being handed to the handler.
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        try {
                            response = CryptoUtils.aesDecrypt(response, CryptoUtils.defaultKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            response = HttpUtil.FAILED;
                        }
                        bundle.putString("json", response);
                        msg.what = 1;
                        msg.setData(bundle);
                        // Sending through messageHandler moves handling onto the thread that
                        // created the activity, whichever thread HttpUtil calls back on.
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    private void initData() {

    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = JSONObject.parseObject(msg.getData().getString("json"));
                    //判断接口调用是否成功
                    if (jsonObject.getString("nResul").equals("0")) {//失败
                        Toast.makeText(CashierAdd.this, jsonObject.getString("sMessage"), Toast.LENGTH_SHORT).show();
                    } else {//成功
                        Toast.makeText(CashierAdd.this, "添加成功！", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    break;
                case 2:
                    Toast.makeText(CashierAdd.this, "添加失败，请正确输入信息", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_add);
        Fragment pageTitleFragment = getFragmentManager()
                .findFragmentById(R.id.layout_title);
        if (pageTitleFragment instanceof mTitle) {
            ((mTitle) pageTitleFragment).showPage(20);
        }
        initViews();
        initData();
    }
}

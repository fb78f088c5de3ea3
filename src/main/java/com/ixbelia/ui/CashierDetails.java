/*
 * Shows one cashier passed in the launching intent, lets the user toggle a frozen flag and submit
 * it, and offers a password reset behind a confirmation dialog. Both server calls follow the same
 * path: a model object is serialized with Gson, AES-encrypted with CryptoUtils.defaultKey, posted
 * as the single sPostParam field, and the reply is decrypted in the HTTP callback and forwarded to
 * the Handler as a Message. The Handler turns what 1 (freeze reply), 2 (reset refused) and 3
 * (reset accepted) into toasts, and closes the screen for 1 and 3. isFrozen is shared by the
 * toggle listener and the submit button, so submit sends whatever the toggle last showed.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.model.CashierBean;
import com.ixbelia.model.Pwd;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CashierDetails extends Activity {
    /**
     * Read from the "cashierBean" serializable extra in onCreate; the labels, the dialog text and
     * both requests read from it, so the launching intent must supply it.
     */
    private CashierBean cashierBean;
    /**
     * Pending state shown by the toggle: true means frozen and is sent as 1, false is sent as 0.
     */
    private boolean isFrozen = false;
    ImageView frozenIcon;
    RelativeLayout frozenLayout;
    Button submitButton;

    /**
     * Created without a Looper argument, so it belongs to the thread that builds the activity; the
     * HTTP callbacks send Messages here and the toasts and finish() run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Reply to the freeze update: sMessage is shown whatever nResul holds, and the
                // screen closes either way.
                case 1:
                    Bundle b = msg.getData();
                    String jsonStr = b.getString("json");
                    // The string is whatever the callback stored: the decrypted reply, or
                    // HttpUtil.FAILED when decryption threw.
                    JSONObject json = JSONObject.parseObject(jsonStr);
                    Toast.makeText(CashierDetails.this,json.getString("sMessage"),Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    // msg.obj carries the server's sMessage text for a refused reset.
                    ToastUtil.show(CashierDetails.this, msg.obj.toString());
                    break;
                case 3:
                    // Reached only when nResul was exactly 1.
                    ToastUtil.show(CashierDetails.this, "重置密码成功");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_details);
        cashierBean = (CashierBean) getIntent().getSerializableExtra("cashierBean");

        Fragment titleFragment = getFragmentManager().findFragmentById(R.id.layout_title);
        if (titleFragment instanceof mTitle){
            mTitle navigationBar = (mTitle) titleFragment;
            // Tells the shared title fragment which page to render; skipped if the title slot
            // holds another fragment type.
            navigationBar.showPage(19);
        }

        TextView idText = (TextView) findViewById(R.id.syy_id);
        TextView storeText = (TextView) findViewById(R.id.syy_store);
        TextView phoneText = (TextView) findViewById(R.id.syy_phone);
        TextView nameText = (TextView) findViewById(R.id.syy_name);
        frozenIcon = (ImageView) findViewById(R.id.is_remember);
        frozenLayout = (RelativeLayout) findViewById(R.id.layout_rember);
        submitButton = (Button) findViewById(R.id.submit);
        idText.setText(cashierBean.getID());
        // The store name comes from the static Login.merchantName, not from the cashier record.
        storeText.setText(Login.merchantName);
        phoneText.setText(cashierBean.getPhoneNumber());
        nameText.setText(cashierBean.getName());

        // the content description doubles as the current frozen/open state of the toggle
        if (cashierBean.getFrozenState().equals("0")){
            frozenIcon.setImageResource(R.drawable.icon2);
            frozenIcon.setContentDescription(getResources().getString(R.string.tip_frost));
            isFrozen = false;
        }else{
            frozenIcon.setImageResource(R.drawable.icon11);
            frozenIcon.setContentDescription(getResources().getString(R.string.tip_open));
            isFrozen = true;
        }


        frozenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state read back from the description: tip_frost means the cashier is
                // open, so a tap shows icon11, sets tip_open and isFrozen = true; a second tap
                // restores icon2, tip_frost and false.
                if (getResources().getString(R.string.tip_frost).equals(frozenIcon.getContentDescription().toString())) {
                    frozenIcon.setImageResource(R.drawable.icon11);
                    frozenIcon.setContentDescription(getResources().getString(R.string.tip_open));
                    isFrozen = true;
                } else {
                    frozenIcon.setImageResource(R.drawable.icon2);
                    frozenIcon.setContentDescription(getResources().getString(R.string.tip_frost));
                    isFrozen = false;
                }
            }
        });

        // Toggling sends nothing; only this button posts the current isFrozen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFrozenState(isFrozen);
            }
        });

    }

    /**
     * Asks the server to reset the cashier's password under request code "1032"; the Pwd payload
     * carries the cashier's phone number, the literal "88888888" that the dialog promises, and the
     * cashier's current password.
     */
    private void requestResetPassword () {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Gson gson = new Gson();
        long timeStamp = CryptoUtils.currentTimeMillis();
        String code = "1032";
        // The signature is the MD5 of the code followed by the timestamp as text, e.g. code "1032"
        // and timestamp 1000 give md5("10321000"); the same timestamp also travels inside the
        // payload.
        String sign = CryptoUtils.md5(code + timeStamp);

        String data = gson.toJson(new Pwd(code, sign, cashierBean.getPhoneNumber(), "88888888", cashierBean.getPassword(), timeStamp));
        try {
            data = CryptoUtils.aesEncrypt(data, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NameValuePair paramUserNo = new BasicNameValuePair("sPostParam", data);
        params.add(paramUserNo);
        HttpUtil.post("http://api.example:8090/WebServe.asmx/InterfaceEnc", params, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                // When StringUtil.isNotEmpty rejects the reply, no Message is sent, so no toast
                // appears and the screen stays open.
                if ( StringUtil.isNotEmpty(result)){
                    try {
                        result = CryptoUtils.aesDecrypt(result,CryptoUtils.defaultKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = HttpUtil.FAILED;
                    }
                    JSONObject json = JSONObject.parseObject(result);
                    int state = json.getIntValue("nResul");
                    Message msg = Message.obtain();
                    // Only nResul == 1 counts as success; any other value, including 0 from
                    // getIntValue on a missing field, sends the server's sMessage to the failure
                    // toast.
                    if (state == 1) {
                        msg.what = 3;
                    } else {
                        msg.what = 2;
                        msg.obj = json.getString("sMessage");
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Posts the frozen flag for this cashier under request code "1042": QueryData carries the
     * merchant number from the "mchtNo" extra, the cashier ID and the flag as the string "1" or
     * "0".
     */
    private void updateFrozenState (boolean state) {
        final int frozen = state ? 1 : 0;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Gson gson = new Gson();

        String mchtNo = getIntent().getStringExtra("mchtNo");
        long timeStamp = CryptoUtils.currentTimeMillis();
        String code = "1042";
        String sign = CryptoUtils.md5(code + timeStamp);


        String data = gson.toJson(new QueryData(code,sign,mchtNo,cashierBean.getID(),frozen+"",timeStamp));
        try {
            data = CryptoUtils.aesEncrypt(data, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NameValuePair sPostParam = new BasicNameValuePair("sPostParam", data);
        Log.d("DebugTag", "onClick:mchtNo: "+mchtNo+","+""+frozen+","+""+  cashierBean.getID());
        params.add(sPostParam);
        HttpUtil.post("http://api.example:8090/WebServe.asmx/InterfaceEnc", params, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String result) {
                // Unlike the reset reply, this one is forwarded without an emptiness check; the
                // Handler's what 1 branch parses it.
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                try {
                    result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpUtil.FAILED;
                }
                b.putString("json", result);
                Log.d("DebugTag", "onRequestComplete返回: "+result);
                msg.what = 1;
                msg.setData(b);
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Takes a View so it can act as a click handler; only the positive button calls
     * requestResetPassword.
     */
    public void resetPW(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle("重置密码");
        alertDialog.setMessage("\t\t点击确定后“" + cashierBean.getName() + "”收银员的密码重置为8个8，重置后请提醒该收银员修改密码。");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestResetPassword();
            }
        });

        // The empty listener leaves the dialog to dismiss itself.
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
}

/*
 * Lets a user reset a password by phone number. The send button asks the server for an SMS
 * verification code and starts a 60-second countdown on the button. The submit button checks the
 * inputs, asks the server to verify the code, and only after that succeeds sends the new password.
 * Every request is built the same way: a Gson-serialized model signed with an MD5 of a digit
 * string plus the current time, AES-encrypted with CryptoUtils.defaultKey, and posted as the
 * sPostParam form field; the reply is decrypted and read as JSON, where nResul equal to 1 means
 * success. The countdown thread and the network callbacks never touch views; they post numbered
 * messages to the shared handler, and isCounting is shared between that thread and the handler.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.model.Check;
import com.ixbelia.model.Pwd;
import com.ixbelia.model.SendMsgOfForget;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.InputChecker;
import com.ixbelia.util.InputUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 */
public class ForgetPwd extends Activity implements View.OnClickListener {

    private TextView titleText;

    private PercentRelativeLayout leftReturnLayout;
    private EditText phoneEdit;                             //手机号码
    private EditText pswEdit;                               //重置密码
    private EditText pswTwoEdit;                            //确认重置密码
    private EditText codeEdit;                              //验证码
    private PercentRelativeLayout phoneLayout;              //手机
    private PercentRelativeLayout pswLayout;                //重置密码
    private PercentRelativeLayout pswTwoLayout;             //确认密码
    private Button sendButton;                              //发送验证码
    private TextView serviceText;                           //服务协议
    private PercentRelativeLayout protocolLayout;           //是否同意协议

    /**
     * The agree/disagree state lives in this view's content description, which the protocol row's
     * click compares against tip_is_agree and swaps together with the icon, so the icon and the
     * state never drift apart.
     */
    private ImageView agreeImage;
    private Button submitButton;                            //提交按钮

    /**
     * Read from the Type intent extra in onCreate and passed unchanged into the Pwd reset request.
     */
    private int pwdType ;                                   //修改密码的类型
    /**
     * Set when a countdown starts and cleared when it reaches 0 or when sending fails. The
     * countdown thread checks it before each step, so clearing it stops any further ticks.
     */
    private boolean isCounting = false;                     //是否在发送验证码倒计时
    /**
     * Created during construction on the main thread, so messages posted by the countdown thread
     * and the HTTP callbacks are handled on the UI thread. Codes: 1 reset done, 2 reset rejected,
     * 4 countdown tick, 5 SMS sent, 6 SMS failed, 50 code check failed. For 2, 6 and 50, obj holds
     * the server's sMessage; for 4 it holds the seconds left.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.show(ForgetPwd.this, "更改密码成功");
                    finish();
                    break;
                case 2:                         //重置密码提交错误信息
                    ToastUtil.show(ForgetPwd.this, msg.obj.toString());
                    break;
                case 4:                         //验证码倒计时
                    // obj is the Integer posted by the countdown thread. For example, the first
                    // tick carries 59 and shows 重新发送(59), and the tick carrying 0 restores the
                    // default label.
                    int t = Integer.parseInt(msg.obj.toString());
                    // Restoring the exact default label matters, because the send click only acts
                    // when the button text equals that string.
                    if (t <= 0) {
                        sendButton.setClickable(true);
                        sendButton.setText(getResources().getString(R.string.send_verification_code));
                        isCounting = false;
                    } else {
                        sendButton.setText("重新发送(" + t + ")");
                    }
                    break;
                case 5:                         //验证码发送成功
                    ToastUtil.show(ForgetPwd.this, "短信已发送");
                    break;
                case 6:                         //验证码发送失败
                    // Unlocks the button and stops the countdown so the user can request a new
                    // code at once.
                    sendButton.setClickable(true);
                    sendButton.setText(getResources().getString(R.string.send_verification_code));
                    isCounting = false;
                    ToastUtil.show(ForgetPwd.this, msg.obj.toString());
                    break;
                case 50:                        //验证码校验失败
                    ToastUtil.show(ForgetPwd.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        // Defaults to 1 when the caller passes no Type extra.
        pwdType = getIntent().getIntExtra("Type",1);
        //标题
        titleText = (TextView) findViewById(R.id.title);
        //返回
        leftReturnLayout = (PercentRelativeLayout) findViewById(R.id.left_return);
        //输入框
        phoneEdit = (EditText) findViewById(R.id.write_phone_no);
        pswEdit = (EditText) findViewById(R.id.write_psw);
        pswTwoEdit = (EditText) findViewById(R.id.write_psw_two);
        codeEdit = (EditText) findViewById(R.id.write_code);
        //布局
        phoneLayout = (PercentRelativeLayout) findViewById(R.id.layout_phone);
        pswLayout = (PercentRelativeLayout) findViewById(R.id.layout_psw);
        pswTwoLayout = (PercentRelativeLayout) findViewById(R.id.layout_psw_two);
        //发送验证码按钮
        sendButton = (Button) findViewById(R.id.send);
        //服务协议
        serviceText = (TextView) findViewById(R.id.layout_service);
        //是否同意协议
        protocolLayout = (PercentRelativeLayout) findViewById(R.id.layout_protocol);
        agreeImage = (ImageView) findViewById(R.id.is_agree_protocol);
        //提交按钮
        submitButton = (Button) findViewById(R.id.submit);

        leftReturnLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Taps on the phone and password rows reach onClick, which hands the matching EditText to
        // InputUtil.showSoftInput.
        phoneLayout.setOnClickListener(this);
        pswLayout.setOnClickListener(this);
        pswTwoLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view on the screen, branching on the view id.
        switch (v.getId()) {
            case R.id.left_return:
                finish();
                break;
            case R.id.layout_phone:
                InputUtil.showSoftInput(phoneEdit, this);
                break;
            case R.id.layout_psw:
                InputUtil.showSoftInput(pswEdit, this);
                break;
            case R.id.layout_psw_two:
                InputUtil.showSoftInput(pswTwoEdit, this);
                break;
            case R.id.layout_protocol:
                Resources res = getResources();
                // The current state is read by comparing the content description with
                // tip_is_agree. Each tap flips both the drawable and the description.
                if (res.getString(R.string.tip_is_agree).equals(agreeImage.getContentDescription().toString())) {
                    agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.icon11));
                    agreeImage.setContentDescription(res.getString(R.string.tip_no_agree));
                } else {
                    agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.icon2));
                    agreeImage.setContentDescription(res.getString(R.string.tip_is_agree));
                }
                break;
            case R.id.send:             //发送验证码
                // During a countdown the text reads 重新发送(n), so this comparison fails and repeated
                // clicks do nothing until the label is restored.
                if (getResources().getString(R.string.send_verification_code).equals(sendButton.getText().toString())) {
                    String phone = phoneEdit.getText().toString().trim();
                    if (StringUtil.isNotEmpty(phone)) {
                        if (InputChecker.isMobileNumber(phone)) {
                            // Locks the button and starts a background thread that posts one tick
                            // per second from 59 down to 0, about 60 seconds in all. The SMS
                            // request is sent right after starting the thread, without waiting for
                            // the countdown.
                            sendButton.setClickable(false);
                            isCounting = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // isCounting is re-read on every iteration, so a code-6
                                    // failure that clears it makes the remaining iterations post
                                    // nothing and skip their sleep.
                                    for (int i = 59; i >= 0; i--) {
                                        if (isCounting) {
                                            Message msg = Message.obtain();
                                            msg.what = 4;
                                            msg.obj = i;
                                            handler.sendMessage(msg);
                                            try {
                                                sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.start();
                            //发送验证码
                            Gson gson = new Gson();
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            long nowTime = CryptoUtils.currentTimeMillis();
                            // The signature is the MD5 of the digits 1000 followed by the same
                            // timestamp that goes into the payload. For example, a nowTime of 123
                            // is hashed as the string 1000123.
                            String signstr = CryptoUtils.md5("1000" + nowTime);
                            // Login.loginType is a static value, for example set by
                            // Index.openNextScreen before this screen opens.
                            String json = gson.toJson(new SendMsgOfForget(signstr, phone, Login.loginType, nowTime));

                            //AES加密数据
                            try {
                                json = CryptoUtils.aesEncrypt(json, CryptoUtils.defaultKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The server receives the whole encrypted payload in this single form
                            // field. Replies are decrypted with the same defaultKey.
                            NameValuePair param = new BasicNameValuePair("sPostParam", json);
                            nameValuePairs.add(param);
                            Log.d("appDebug", "onClick: " + param.toString());
                            HttpUtil.post("http://pay.example:8090/WebService.asmx/InterfaceEnc", nameValuePairs, new HttpUtil.HttpCallback() {
                                @Override
                                public void onRequestComplete(String result) {
                                    // When the reply is empty, nothing is posted to the handler
                                    // and the countdown just runs out on its own.
                                    if (StringUtil.isNotEmpty(result)) {
                                        //AES解密数据
                                        try {
                                            result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            result = HttpUtil.FAILED;
                                        }
                                        JSONObject object = JSONObject.parseObject(result);
                                        // The decrypted text is parsed with fastjson. nResul 1
                                        // posts code 5; any other value, including 0 when the
                                        // field is absent, posts code 6 with sMessage, which
                                        // re-enables the button.
                                        int flag = object.getIntValue("nResul");
                                        Log.d("appDebug", "onRequestComplete: "+result);
                                        Message msg = Message.obtain();
                                        if (flag == 1) {        //发送验证码成功
                                            msg.what = 5;
                                        } else {                //验证码发送失败
                                            msg.what = 6;
                                            msg.obj = object.getString("sMessage");
                                        }
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.show(this, "手机号码格式不对");
                        }
                    } else {
                        ToastUtil.show(this, "请输入手机号码");
                    }
                }
                break;
            case R.id.submit:       //提交
                String phone = phoneEdit.getText().toString().trim();
                String psw = pswEdit.getText().toString().trim();
                String pswTwo = pswTwoEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // The checks run in order and stop at the first failure with a toast: all four
                // fields filled, phone format, password of at least 8 characters made only of
                // letters or digits, then the two passwords equal. For example, abc12345 passes
                // the length check, while abc1234 (7 characters) shows the 8-to-16 message.
                if (StringUtil.isNotEmpty(phone, psw, pswTwo, code)) {
                    if (InputChecker.isMobileNumber(phone)) {
                        if (psw.length() >= 8 && InputChecker.isLettersOrDigits(psw)) {
                            if (psw.equals(pswTwo)) {

                                Gson gson = new Gson();
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                //校验验证码
                                //生成验证码请求参数
                                Log.d("appDebug", "onClick: check code");
                                // Step one of two: the code is verified with a request signed over
                                // 1001 plus the time, carrying the phone and the code. The reset
                                // request is built only inside this request's success callback, so
                                // a rejected code never leads to a reset call.
                                long nowTime = CryptoUtils.currentTimeMillis();
                                String signstr = CryptoUtils.md5("1001" + nowTime);
                                String json = gson.toJson(new Check(signstr, phone, code, nowTime));
                                //AES加密数据
                                try{
                                    json = CryptoUtils.aesEncrypt(json,CryptoUtils.defaultKey);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // phone, psw and gson from this scope are captured by the callback
                                // below and reused to build the second request.
                                final NameValuePair param = new BasicNameValuePair("sPostParam", json);
                                nameValuePairs.add(param);
                                HttpUtil.post("http://pay.example:8090/WebService.asmx/InterfaceEnc", nameValuePairs, new HttpUtil.HttpCallback() {
                                    @Override
                                    public void onRequestComplete(String result) {
                                        Log.d("appDebug","onRequestComplete:验证码返回 "+result);
                                        try{
                                            result = CryptoUtils.aesDecrypt(result, CryptoUtils.defaultKey);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            result = HttpUtil.FAILED;
                                        }
                                        JSONObject object = JSONObject.parseObject(result);
                                        // nResul 1 means the code was accepted. Any other value
                                        // posts code 50 with sMessage and ends the flow.
                                        int flag = object.getIntValue("nResul");
                                        if (flag == 1) {        //验证码正确
                                            // These locals shadow the outer nameValuePairs,
                                            // nowTime, signstr and json, so the reset request gets
                                            // a fresh timestamp and signature.
                                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                            //重置密码
                                            long nowTime = CryptoUtils.currentTimeMillis();
                                            // Signed over 1013 plus the new timestamp. The Pwd
                                            // payload gets phone, the new password, an empty
                                            // string, pwdType, the constant 1 and the time, in
                                            // that constructor order.
                                            String signstr = CryptoUtils.md5("1013" + nowTime);
                                            String json = gson.toJson(new Pwd(signstr, phone, psw, "", pwdType, 1, nowTime));

                                            //AES加密传输
                                            try{
                                               json = CryptoUtils.aesEncrypt(json,CryptoUtils.defaultKey);
                                            }catch (Exception e){
                                               e.printStackTrace();
                                            }
                                            NameValuePair param = new BasicNameValuePair("sPostParam", json);
                                            nameValuePairs.add(param);
                                            Log.d("appDebug", "onRequestComplete: 提交 ");
                                            HttpUtil.post("http://pay.example:8090/WebService.asmx/InterfaceEnc", nameValuePairs, new HttpUtil.HttpCallback() {
                                                @Override
                                                public void onRequestComplete(String result) {
                                                    if (StringUtil.isNotEmpty(result)) {
                                                       //AES解密结果
                                                        try{
                                                            result = CryptoUtils.aesDecrypt(result,CryptoUtils.defaultKey);
                                                        }catch (Exception e){
                                                           e.printStackTrace();
                                                           result = HttpUtil.FAILED;
                                                        }
                                                        JSONObject object = JSONObject.parseObject(result);
                                                        int flag = object.getIntValue("nResul");
                                                        Message msg = Message.obtain();
                                                        // nResul 1 posts code 1, whose handler shows a toast
                                                        // and finishes the activity. Any other value posts
                                                        // code 2 with sMessage, and the screen stays open
                                                        // for another try.
                                                        if (flag == 1) {
                                                            msg.what = 1;
                                                        } else{
                                                            msg.what = 2;
                                                            msg.obj = object.getString("sMessage");
                                                        }
                                                        handler.sendMessage(msg);
                                                    }
                                                }
                                            });
                                        } else {            //验证码校验错误
                                            Message msg = Message.obtain();
                                            msg.what = 50;
                                            msg.obj = object.getString("sMessage");
                                            handler.sendMessage(msg);
                                        }
                                    }
                                });
                            } else {
                                ToastUtil.show(this, "两次输入密码不一致");
                            }
                        } else {
                            ToastUtil.show(this, "密码必须是8到16数字或者字母");
                        }
                    } else {
                        ToastUtil.show(this, "手机号码格式不对");
                    }
                } else {
                    ToastUtil.show(this, "请完整输入信息");
                }
                break;
        }
    }
}

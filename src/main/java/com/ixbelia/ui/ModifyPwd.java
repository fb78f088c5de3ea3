/*
 * Lets the user change a password. onCreate reads the Type extra into pwdType and wires the back
 * area, the submit button and the three input rows to onClick. On submit, onClick checks the three
 * trimmed inputs and the phone extra. It then builds a Pwd request whose shape depends on pwdType,
 * serializes it with Gson, AES-encrypts it and posts it as sPostParam. The HTTP callback decrypts
 * and parses the reply and hands the outcome to handler as a Message, so the toast and finish()
 * run on the activity's thread.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.model.Pwd;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.InputChecker;
import com.ixbelia.util.InputUtil;
import com.ixbelia.util.LogUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ModifyPwd extends Activity implements View.OnClickListener{
    private PercentRelativeLayout leftReturnLayout;
    private EditText oldPwdInput,newPwdInput,confirmPwdInput;
    private PercentRelativeLayout oldPwdLayout,newPwdLayout,confirmPwdLayout;
    private Button submitButton;
    /**
     * Read once in onCreate from the Type extra, with 1 as the default. The value 4 selects a
     * different request shape in onClick; any other value is sent to the server inside the Pwd
     * object.
     */
    private int pwdType;
    /**
     * Created during construction on the main thread, so it dispatches there. what 1 means the
     * server accepted the change and closes the screen; what 2 carries the server's message text
     * in obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ToastUtil.show(ModifyPwd.this,"更改密码成功");
                    finish();
                    break;
                case 2:
                    // The screen stays open so the user can correct the input and submit again.
                    ToastUtil.show(ModifyPwd.this,msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        pwdType = getIntent().getIntExtra("Type",1);
        leftReturnLayout = (PercentRelativeLayout)findViewById(R.id.left_return);
        oldPwdInput = (EditText)findViewById(R.id.write_old_pwd);
        newPwdInput = (EditText)findViewById(R.id.write_new_pwd);
        confirmPwdInput = (EditText)findViewById(R.id.write_confirm_pwd);
        oldPwdLayout = (PercentRelativeLayout)findViewById(R.id.layout_write_old_pwd);
        newPwdLayout = (PercentRelativeLayout)findViewById(R.id.layout_write_new_pwd);
        confirmPwdLayout = (PercentRelativeLayout)findViewById(R.id.layout_write_confirm_pwd);
        submitButton = (Button)findViewById(R.id.submit);
        leftReturnLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Tapping anywhere on a row, not just on its EditText, opens the keyboard for that row's
        // field through the last three onClick cases.
        oldPwdLayout.setOnClickListener(this);
        newPwdLayout.setOnClickListener(this);
        confirmPwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_return:
                finish();
                break;
            case R.id.submit:
                String oldPwd = oldPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                // The phone number comes from the launching Intent, not from an input, and is read
                // again on each submit. A missing extra fails the emptiness check below.
                String phoneNo = getIntent().getStringExtra("phone");
                LogUtil.log(phoneNo+"---");
                // The checks run in order: completeness, then format, then match. Each stops at
                // its first failure with a toast and break, so only one message shows.
                if(!StringUtil.isNotEmpty(oldPwd,newPwd,confirmPwd,phoneNo)){
                    ToastUtil.show(this,"请完整输入信息");
                    break;
                }
                // Only the new password has a minimum length of 8, and both old and new must pass
                // isLettersOrDigits. For example "abc12345" passes, while "abc1234" fails on
                // length.
                if(newPwd.length()<8 || !InputChecker.isLettersOrDigits(newPwd) || !InputChecker.isLettersOrDigits(oldPwd)){
                    ToastUtil.show(this,"密码必须是8到16数字或者字母");
                    break;
                }
                // Both values were trimmed above, so trailing spaces in either field do not cause
                // a mismatch.
                if(!newPwd.equals(confirmPwd)){
                    ToastUtil.show(this,"两次输入密码不一致");
                    break;
                }
                List<BasicNameValuePair> pairs = new ArrayList<>();
                Gson gson = new Gson();
                Log.d("DevLog", "onClick: "+pwdType);
                // Type 4 uses interface code 1032 and the six-argument Pwd constructor. Any other
                // type uses code 1013 and a constructor that also takes pwdType and 0.
                if(pwdType == 4){
                    long TimeStamp = CryptoUtils.currentTimeMillis();
                    String sIntCode = "1032";
                    // The check value is the MD5 of the code string followed by the timestamp
                    // digits. For example, code 1032 with timestamp 12345 hashes "103212345"; the
                    // same timestamp also goes into the payload.
                    String sCheckParam = CryptoUtils.md5(sIntCode+TimeStamp);
                    Pwd item = new Pwd(sIntCode,sCheckParam,phoneNo,newPwd,oldPwd,TimeStamp);
                    String sPostParam = gson.toJson(item);
                    try {
                        // If encryption throws, the stack trace is printed and sPostParam keeps
                        // the plain JSON.
                        sPostParam = CryptoUtils.aesEncrypt(sPostParam,CryptoUtils.defaultKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pairs.add(new BasicNameValuePair("sPostParam", sPostParam));
                 } else{
                    long TimeStamp = CryptoUtils.currentTimeMillis();
                    String sIntCode = "1013";
                    String sCheckParam = CryptoUtils.md5(sIntCode+TimeStamp);
                    Pwd item = new Pwd(sCheckParam,phoneNo,newPwd,oldPwd,pwdType,0,TimeStamp);
                    String sPostParam = gson.toJson(item);
                    try {
                        sPostParam = CryptoUtils.aesEncrypt(sPostParam,CryptoUtils.defaultKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pairs.add(new BasicNameValuePair("sPostParam", sPostParam));
                }
                HttpUtil.post("http://server.example:8090/WebService.asmx/InterfaceEnc", pairs, new HttpUtil.HttpCallback() {
                    @Override
                    public void onRequestComplete(String response) {
                        // A null or empty response is dropped with no message, so the screen stays
                        // as it is.
                        if(StringUtil.isNotEmpty(response)){
                            try {
                            	response = CryptoUtils.aesDecrypt(response,CryptoUtils.defaultKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // When decryption fails, the reply is replaced by HttpUtil.FAILED
                                // and is still parsed below.
                                response = HttpUtil.FAILED;
                            }
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            int nResul = jsonObject.getIntValue("nResul");
                            Message msg = Message.obtain();
                            // Only nResul 1 counts as success. Any other value, including the 0
                            // that getIntValue gives when the key is absent, is reported with
                            // sMessage.
                            if(nResul == 1){
                                msg.what = 1;
                            }else{
                                msg.what = 2;
                                msg.obj = jsonObject.getString("sMessage");
                            }
                            // Sending through handler moves the toast and finish() onto the
                            // activity's thread, whatever thread HttpUtil uses for the callback.
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;
            case R.id.layout_write_old_pwd:
                InputUtil.showSoftInput(oldPwdInput,this);
                break;
            case R.id.layout_write_new_pwd:
                InputUtil.showSoftInput(newPwdInput,this);
                break;
            case R.id.layout_write_confirm_pwd:
                InputUtil.showSoftInput(confirmPwdInput,this);
                break;
        }
    }
}

/*
 * Asks the server whether a newer app version exists and shows the update dialog. checkVersion
 * serializes the request with Gson, AES-encrypts it to hex and posts it through HttpUtil. It
 * handles the reply on the main thread and reports the outcome to the caller's Handler; the caller
 * then passes the reply's Data object to promptUpdate.
 */
package com.ixbelia.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.model.AppUpdateCheck;
import com.ixbelia.util.AppUtil;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 版本更新检查(TransType 1022)
 * <p>
 * 请求: 与登录相同的接口, 表单字段 sPostParam = AES(AppUpdateCheck 的 JSON):
 * {"TransType":"1022","TransKey":md5("1022"+时间戳),"Type":"2","VersionNumber":当前 versionName,"TrasnTimeSpan":时间戳}
 * <p>
 * 应答(AES 密文或明文): {"nResul":1,"sMessage":"...","Data":{...}}, Data 为对象或其 JSON 文本, 字段:
 * <ul>
 * <li>VersionNumber: 最新版本名, 与当前 versionName 相同(或 Data 为空)表示已是最新</li>
 * <li>Url: 新版本的下载地址</li>
 * <li>Content: 更新说明(可省略)</li>
 * </ul>
 * 已是最新: 给调用方 Handler 发 what=2(无 obj); 有新版本: 发 what=12, obj 为 Data(fastjson JSONObject),
 * 由 {@link #promptUpdate} 提示. nResul 不为 1 或网络出错时不发消息.
 */
public class LoginPresenter {
    private static final String URL = "http://api.login.example:8090/YD_WebServe.asmx/YD_InterfaceEnc";

    public LoginPresenter() {
    }

    public void checkVersion(Activity activity, final Handler handler) {
        final String versionName = AppUtil.getVersionName(activity);
        // One timestamp feeds both the md5 TransKey and the request body, so the two agree.
        long timeMillis = CryptoUtils.currentTimeMillis();
        String sPostParam = new Gson().toJson(new AppUpdateCheck(CryptoUtils.md5("1022" + timeMillis), versionName, timeMillis));
        try {
            sPostParam = CryptoUtils.aesEncrypt(sPostParam, CryptoUtils.defaultKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sPostParam", sPostParam));
        HttpUtil.post(URL, params, new HttpUtil.HttpCallback() {
            @Override
            public void onRequestComplete(String response) {
                try {
                    // Any reply that fails to decrypt, including the empty string HttpUtil
                    // delivers on a network error, becomes HttpUtil.FAILED, whose nResul of 0
                    // makes the next check return without sending a message.
                    response = CryptoUtils.aesDecrypt(response, CryptoUtils.defaultKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpUtil.FAILED;
                }
                JSONObject result = JSONObject.parseObject(response);
                if (result == null || result.getIntValue("nResul") != 1) {
                    return;
                }
                // getString yields JSON text whether Data is an object or already text, so one
                // parse handles both; a missing Data parses to null and counts as up to date.
                JSONObject data = JSONObject.parseObject(result.getString("Data"));
                // The comparison is exact text, so any VersionNumber other than the current
                // versionName, a lower one included, counts as an update.
                if (data == null || versionName.equals(data.getString("VersionNumber"))) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.obtainMessage(12, data).sendToTarget();
                }
            }
        });
    }

    /** 提示有新版本, 确定后用浏览器打开下载地址 */
    public void promptUpdate(final Activity activity, final JSONObject data) {
        String message = "最新版本：" + data.getString("VersionNumber");
        // Content is optional; without it the message is just the version line.
        if (data.getString("Content") != null) {
            message += "\n" + data.getString("Content");
        }
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download address opens in whichever app handles ACTION_VIEW for it;
                        // the negative button only dismisses the dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("Url"))));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}

package com.ixbelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送消息接收器; merchantName 为登录商户的名称(登录时写入, 交易详情中备用)
 */
public class JGPush extends BroadcastReceiver {
    public static String merchantName;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

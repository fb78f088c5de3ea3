/*
 * Does no work when started; START_STICKY asks the system to recreate it after it is killed, and
 * onBind returning null refuses binding.
 */
package com.ixbelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务, 由首页(ui.Service)启动
 */
public class MyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

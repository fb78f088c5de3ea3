/*
 * Hosts three tab fragments in one container and switches between them by hiding every fragment
 * and then showing or adding the chosen one. Fragments are tagged "0", "1" and "2" so that
 * switchTab can find them again after the activity is rebuilt. On creation it sets a push alias
 * from the intent's phone extra, selects tab 0, starts MyService, registers for the "closeService"
 * broadcast and warns when no network is available. Its handler clears the back-press flag after 2
 * seconds and hides the guide tips after 3 seconds, so leaving the app takes two back presses
 * within that window.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.ixbelia.R;
import com.ixbelia.service.MyService;
import com.ixbelia.ui.fragment.mMyPage;
import com.ixbelia.ui.fragment.mReceivables;
import com.ixbelia.ui.fragment.mService;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.util.NetworkUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

public class Service extends Activity implements View.OnClickListener, mReceivables.PayAreaListener {
    private Fragment serviceFragment, myPageFragment, receivablesFragment;
    /**
     * Static, so the flag belongs to the class rather than to one instance.
     */
    private static boolean backPressedOnce = false;//是否按一次

    ImageView leftTipImage;
    ImageView rightTipImage;

    /**
     * 接收到退出服务的广播后，关闭当前页面
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the login state: loginType goes to 0 and the stored password is removed, e.g.
            // type 4 removes "password2" and type 3 removes "password3".
            if ("closeService".equals(intent.getAction())) {
                //清除密码
                SharedPreferences sharedPreferences = getSharedPreferences("main", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("loginType", 0);
                editor.remove("password" + (Login.loginType == 4 ? 2 : Login.loginType)); // 收银员的密码记在商户页(2)下
                editor.commit();
                finish();
            }
        }
    };

    /**
     * 默认显示首页
     */
    private void selectDefaultTab() {
        switchTab(0);
    }

    /**
     * 如果没有网络显示提示对话框，允许用户设置网络
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setIcon(R.drawable.tg2);
        builder.setMessage("\t\t当前没有可用网络,点击去设置网络...");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NetworkUtil.openNetworkSettings(Service.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    //退出应用
    public void exitApp() {
        // A second press while the flag is still set broadcasts "closeApp" and finishes; the first
        // press sets the flag and shows a toast.
        if (backPressedOnce) {
            sendBroadcast(new Intent("closeApp"));
            finish();
        } else {
            backPressedOnce = true;
            ToastUtil.show(this, "再点一次退出应用");
            // Message 11 clears the flag after 2000 ms, which ends the window for the second
            // press.
            handler.sendEmptyMessageDelayed(11, 2000);
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    backPressedOnce = false;
                    break;
                // Message 15 hides the two guide tips; switchTab schedules it 3 seconds after it
                // shows them.
                case 15:
                    leftTipImage.setVisibility(View.GONE);
                    rightTipImage.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Fragment切换
     *
     * @param index 下标：0:首页;1:我的;2:收款;
     */
    public void switchTab(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 页面重建后, 系统恢复的页面按标签找回, 不再另加一份
        if (serviceFragment == null) serviceFragment = fragmentManager.findFragmentByTag("0");
        if (myPageFragment == null) myPageFragment = fragmentManager.findFragmentByTag("1");
        if (receivablesFragment == null) receivablesFragment = fragmentManager.findFragmentByTag("2");

        // Every existing fragment is hidden first, so only the one chosen below ends up visible.
        if (StringUtil.isNotEmpty(serviceFragment)) {
            transaction.hide(serviceFragment);
        }
        if (StringUtil.isNotEmpty(myPageFragment)) {
            transaction.hide(myPageFragment);
        }
        if (StringUtil.isNotEmpty(receivablesFragment)) {
            transaction.hide(receivablesFragment);
        }
        switch (index) {
            case 0:
                leftTipImage.setVisibility(View.GONE);
                rightTipImage.setVisibility(View.GONE);

                if (StringUtil.isNotEmpty(serviceFragment)) {
                    transaction.show(serviceFragment);
                } else {
                    serviceFragment = new mService();
                    transaction.add(R.id.layout_main, serviceFragment, "0");
                }
                break;
            case 1:
                leftTipImage.setVisibility(View.GONE);
                rightTipImage.setVisibility(View.GONE);

                if (StringUtil.isNotEmpty(myPageFragment)) {
                    transaction.show(myPageFragment);
                } else {
                    myPageFragment = new mMyPage();
                    transaction.add(R.id.layout_main, myPageFragment, "1");
                }
                break;
            case 2:
                SharedPreferences sharedPreferences = getSharedPreferences("main", MODE_PRIVATE);
                // The guide tips appear only the first time this tab opens; after that "tipone"
                // holds "one" and they stay hidden.
                String doTipGuide = sharedPreferences.getString("tipone", "");

                if (doTipGuide.equals("one")) {
                    leftTipImage.setVisibility(View.GONE);
                    rightTipImage.setVisibility(View.GONE);
                } else {
                    leftTipImage.setVisibility(View.VISIBLE);
                    rightTipImage.setVisibility(View.VISIBLE);

                    //3秒后隐藏提示
                    handler.sendEmptyMessageDelayed(15, 3000);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("tipone", "one");
                    editor.commit();
                }

                if (StringUtil.isNotEmpty(receivablesFragment)) {
                    transaction.show(receivablesFragment);
                } else {
                    receivablesFragment = new mReceivables();
                    transaction.add(R.id.layout_main, receivablesFragment, "2");
                }
                break;
        }
        // The title fragment is told which page is shown, when it is an mTitle.
        Fragment titleFragment = fragmentManager.findFragmentById(R.id.layout_title);
        if (titleFragment instanceof mTitle) {
            ((mTitle) titleFragment).showPage(index);
        }
        transaction.commit();
    }

    /**
     * mReceivables回调
     */
    @Override
    public void onPayAreaClick() {
        // Hides the guide tips at once when the pay area is tapped, before the 3-second timer
        // fires.
        leftTipImage.setVisibility(View.GONE);
        rightTipImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        leftTipImage = (ImageView) findViewById(R.id.left_ss);
        rightTipImage = (ImageView) findViewById(R.id.right_ss);

        //设置推送别名
        String phoneNumber = getIntent().getStringExtra("phone");
        Log.d("appDebug", "onCreate:phone " + phoneNumber);
        // The phone number from the intent becomes the push alias for this device.
        JPushInterface.setAlias(this, phoneNumber, null);
        //默认选择首页
        selectDefaultTab();

        //启动服务
        startService(new Intent(this, MyService.class));
        //注册广播接收器
        IntentFilter filter = new IntentFilter("closeService");
        // Registered here and unregistered in onDestroy, so each registration has a matching
        // unregister.
        registerReceiver(closeReceiver, filter);

        //检查网络
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetworkDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //注销广播接收器
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                // Back skips super, so only exitApp's double-press logic decides whether the
                // activity closes.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}

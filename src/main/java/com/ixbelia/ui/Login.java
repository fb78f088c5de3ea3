/*
 * Drives the login screen. A JazzyViewPager shows two copies of the same login form, and each
 * LoginForm ties one page's widgets to a login mode. On submit, a form checks the input, builds an
 * AES-encrypted JSON request and posts it through HttpUtil. Each HTTP reply becomes a Message for
 * the activity's Handler: on success it opens Service, saves or clears remembered credentials in
 * the "main" SharedPreferences and finishes, and on failure it shows a toast. The same Handler
 * also runs a looping background animation and the two-press exit timer. Static fields such as
 * loginType are shared by the forms, the network callbacks and the Handler, so the last form built
 * or the last button tapped decides how a reply is handled.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.ixbelia.R;
import com.ixbelia.model.User;
import com.ixbelia.presenter.LoginPresenter;
import com.ixbelia.receiver.JGPush;
import com.ixbelia.ui.eid.EidLoginActivity;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.InputChecker;
import com.ixbelia.util.LogUtil;
import com.ixbelia.util.NetworkUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The activity is its own page-change listener, which only records which page is shown so the
 * Handler can find that page's widgets later.
 */
public class Login extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Set to null in onDestroy; handleMessage checks this to tell that the screen is gone.
     */
    private JazzyViewPager pager;
    /**
     * Closes this screen when a "closeApp" broadcast arrives, including the one exitApp sends on
     * the second back press. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("closeApp".equals(action)) {
                finish();
            }
        }
    };
    /**
     * Holds the phone number of the last successful login, taken from the reply bundle in
     * handleMessage.
     */
    public static String currentPhoneNo;

    /**
     * Shared by both forms and the Handler: 1 for the personal form, 2 for the merchant form, 4
     * while a cashier login is in progress. Each LoginForm constructor overwrites it, and the
     * submit handlers reset it before sending.
     */
    public static int loginType = 1;
    /**
     * Set to 0 when the login reply carries a non-empty RecommendNo and to -1 otherwise. It is
     * saved as RecommendNO when credentials are kept.
     */
    public static int recommendState = -1;

    /**
     * Static, so a pending first back press also counts for a new instance of this screen until
     * message 11 clears it.
     */
    private static boolean exitPending = false;

    // 当前页面位置
    public int currentPage = 0;

    /**
     * Set on each successful login; the same value is also copied into JGPush.merchantName.
     */
    public static String merchantName = null;
    public static String lastMessage = null;

    /**
     * Target of the 10/20/30 background animation messages.
     */
    private ImageView backgroundView;
    // 初始化界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Called with a null alias before any login; a successful reply later sets the phone
        // number as the alias.
        JPushInterface.setAlias(Login.this, null, null);
        pager = (JazzyViewPager) findViewById(R.id.jazzyViewPager);
        pager.setFadeEnabled(true);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pager.setPageMargin(20);
        // A fade effect, a Tablet transition and a 20 px margin between the two form pages.
        pager.setAdapter(new LoginPagerAdapter());
        pager.setCurrentItem(0, false);
        pager.setOnPageChangeListener(this);
        // With two pages, a limit of 1 keeps both forms inflated, so both LoginForm constructors
        // run and each one writes the static loginType.
        pager.setOffscreenPageLimit(1);

        // Only the "closeApp" action is listened for; the receiver checks the action again anyway.
        IntentFilter filter = new IntentFilter("closeApp");
        registerReceiver(closeAppReceiver, filter);

        // 初始化Presenter
        loginPresenter = new LoginPresenter();
        // The presenter gets the handler so it can post back to this activity. A what=12 message
        // carries a fastjson JSONObject that case 12 passes to promptUpdate.
        loginPresenter.checkVersion(this, handler);

        backgroundView = (ImageView) findViewById(R.id.interface_background);
        // Starts the background loop. Message 20 shows login2 and schedules 30 after 6 s, and 30
        // shows login3 and schedules 20 after 6 s, so the two images alternate every 6 s until
        // onDestroy removes the pending messages.
        handler.sendEmptyMessage(20);


    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeAppReceiver);
        // Drops any queued animation, exit-timer and login messages. A reply posted after this is
        // ignored by the pager null check in handleMessage, which is why pager is cleared below.
        handler.removeCallbacksAndMessages(null);
        if (pager != null)
            pager.destroyDrawingCache();
        pager = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; exitApp decides, and false is returned without
        // calling the superclass for this key.
        boolean returnValue = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                returnValue = false;
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    /**
     * Created on the UI thread, so it runs on the main looper. The login callbacks and the
     * presenter post here so that widget, toast and preference work happens on that thread. Codes:
     * 1 login success, 2 login failure, 3 plain toast, 10/20/30 background steps, 11 exit-timer
     * reset, 12 update prompt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pager == null) { // 页面已关闭, 迟到的登录应答不再处理
                return;
            }
            View activeView = null;
            switch (msg.what) {
                case 1:
                    // Uses the page now on screen, kept by onPageSelected, so the remember icon
                    // read below belongs to the form the user is looking at.
                    activeView = pager.findViewFromObject(currentPage);
                    Bundle userData = msg.getData();

                    currentPhoneNo = userData.getString("phone_no");
                    SharedPreferences sp = getSharedPreferences("main", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    String mchtNo = userData.getString("mchtNo");
                    String peopleName = userData.getString("peopleName");
                    String cardNo = userData.getString("cardNo");
                    String mchtName = userData.getString("mchtName");
                    String RecommendNo = userData.getString("RecommendNo");
                    // For a success this is the server's sMessage. It is forwarded to Service and
                    // also saved when credentials are kept.
                    String msg1 = (String) msg.obj;

                    // For example, RecommendNo "A1" gives 0, while null or "" gives -1.
                    if (RecommendNo != null && !RecommendNo.equals(""))
                        Login.recommendState = 0;
                    else
                        Login.recommendState = -1;

                    // Cashier replies put no CheckState into the bundle, so getInt returns 0 for
                    // them. They still pass the gate below because loginType is 4 at that point.
                    // For the merchant form (loginType 2), CheckState 1 shows the under-review
                    // toast and any value other than 1 or 2 shows the review-failed toast.
                    // Personal logins pass whatever the value.
                    int checkState = userData.getInt("CheckState");

                    // 商户登录时只有checkState==2才能进入
                    if (loginType != 2 || checkState == 2) {

                        Log.d("LoginDebug", "onCreateView: " + checkState);
                        // 如果是商户就去商户界面
                        int userType = userData.getInt("loginType");
                        // userType, read just above from the bundle, is the form's loginMode at
                        // reply time, or 4 for cashier replies. It is not the static loginType.
                        Intent intent = new Intent(Login.this, Service.class);
                        intent.putExtra("peopleName", peopleName);
                        intent.putExtra("cardNo", cardNo);
                        intent.putExtra("mchtNo", mchtNo);
                        intent.putExtra("msg", msg1);
                        intent.putExtra("mchtName", mchtName);
                        Login.merchantName = mchtName;
                        // The push receiver keeps its own copy of the merchant name.
                        JGPush.merchantName = mchtName;
                        Log.d("LoginDebug", "handleMessage: MchtName" + mchtName);
                        String mchtCode = userData.getString("mchtCode");// 支付码
                        intent.putExtra("mchtCode", mchtCode);
                        intent.putExtra("phone", userData.getString("phone_no"));
                        // A cashier login (4) is handled as merchant type 2 from here on. The
                        // saved keys become name2 and password2, isSYY is set to true, checkState
                        // is forced to 2 so Service gets an approved state, and the cashier ID is
                        // stored. A plain merchant login sets isSYY to false; a personal login
                        // leaves it as it was.
                        if (userType == 4) {
                            String ID = userData.getString("ID");
                            intent.putExtra("ID", ID);
                            userType = 2;
                            editor.putBoolean("isSYY", true);
                            checkState = 2;
                            editor.putString("ID", ID);
                        } else {
                            if (userType == 2)
                                editor.putBoolean("isSYY", false);
                        }
                        intent.putExtra("checkState", checkState);
                        startActivity(intent);
                        // Credentials and merchant fields are saved only when the active page's
                        // remember icon description differs from tip_remember, which is the state
                        // setRememberUnchecked sets. When it equals tip_remember, they are removed
                        // instead. The isSYY and ID writes above go into the same editor, so they
                        // are committed either way.
                        if (!getString(R.string.tip_remember).equals(
                                activeView.findViewById(R.id.is_remember)
                                        .getContentDescription().toString())) {
                            if (recommendState == 0)
                                editor.putInt("RecommendNO", 0);
                            else
                                editor.putInt("RecommendNO", -1);
                            editor.putString("cardNo", cardNo);
                            editor.putString("peopleName", peopleName);
                            editor.putInt("checkState", checkState);
                            editor.putString("mchtName", mchtName);
                            editor.putString("mchtNo", mchtNo);
                            editor.putString("msg", msg1);
                            editor.putString("mchtCode", mchtCode);

                            // Keys carry the type as a suffix. A cashier login is stored under
                            // name2 and password2, the same keys the merchant page prefills from.
                            editor.putString("name" + userType,
                                    userData.getString("phone_no"));
                            editor.putString("password" + userType,
                                    userData.getString("password"));
                            editor.putInt("loginType", userType);
                        } else {
                            editor.remove("RecommendNO");
                            editor.remove("name" + userType);
                            editor.remove("msg");
                            editor.remove("password" + userType);
                            editor.remove("checkState");
                            editor.remove("mchtName");
                            editor.remove("mchtNo");
                            editor.remove("mchtCode");
                        }
                        // commit writes synchronously, so the values are on disk before finish
                        // closes this screen.
                        editor.commit();

                        finish();
                    } else if (checkState == 1) {
                        Toast.makeText(Login.this, "正在审核中，请留意短信通知...",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Login.this, "审核失败，请重新提交验证...",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 2:
                    // Failure path. The reply bundle is ignored here; only obj, which holds
                    // sMessage, is used.
                    activeView = pager.findViewFromObject(currentPage);
                    // 登陆失败
                    if (StringUtil.isNotEmpty(msg.obj)) {
                        EditText passwordEdit = (EditText) activeView.findViewById(R.id.password);
                        passwordEdit.setText("");
                        String errMsg = msg.obj.toString();
                        // That exact server text is shown to the user as a user-does-not-exist
                        // toast. Any other message is shown unchanged.
                        if(errMsg.equals("未将对象引用设置到对象的实例。")){
                            ToastUtil.show(Login.this, "用户不存在");
                        }else{
                            ToastUtil.show(Login.this, errMsg);
                        }
                    }
                    break;
                case 3:
                    // obj is read with toString, so whoever sends code 3 must set it.
                    ToastUtil.show(Login.this, msg.obj.toString());
                    break;
                case 10:
                    // Shows login1 with the pulse set, then hands over to the 20/30 loop after 6
                    // s.
                    playPulseAnimation(backgroundView);
                    handler.sendEmptyMessageDelayed(20, 6000);
                    break;
                case 11:
                    // Runs 2 s after the first back press. After it, one more press only restarts
                    // the countdown.
                    exitPending = false;
                    break;
                case 12:
                    loginPresenter.promptUpdate(Login.this, (JSONObject) msg.obj);
                    break;
                case 20:
                    // This fade lasts 6 s, which matches the 6000 ms delay before message 30.
                    playFadeInOutDelayed(backgroundView);
                    handler.sendEmptyMessageDelayed(30, 6000);
                    break;
                case 30:
                    // This fade lasts 6 s, which matches the 6000 ms delay before message 20.
                    playFadeInOutShort(backgroundView);
                    handler.sendEmptyMessageDelayed(20, 6000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each LoginForm constructor assigns this field, so it ends up holding the page built last.
     * Each page's own view gets its click listener before the field is overwritten.
     */
    private PercentRelativeLayout switchLayout;

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Read by the Handler's success and failure branches to pick the page whose widgets they
        // use.
        currentPage = arg0;
    }

    /**
     * Supplies exactly two pages, each a fresh activity_login inflation bound to its own
     * LoginForm. Registering the view with setObjectForPosition lets findViewFromObject(position)
     * return it later in destroyItem and in the Handler.
     */
    class LoginPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(Login.this, R.layout.activity_login, null);
            // (position + 1) % 3 maps page 0 to type 1 and page 1 to type 2. For example, position
            // 1 gives (1 + 1) % 3 = 2, the merchant form with the cashier button visible.
            new LoginForm((position + 1) % 3, view);
            container.addView(view);
            pager.setObjectForPosition(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view registered for this position rather than the object passed in.
            container.removeView(pager.findViewFromObject(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // JazzyViewPager may wrap a page in an OutlineContainer. In that case the inflated
            // view returned by instantiateItem is its first child, so that child is compared.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }
    }

    /**
     * Binds one inflated page to a login mode. It prefills saved credentials, sets which buttons
     * are shown and handles every click on the page, including the two network login paths.
     */
    class LoginForm implements View.OnClickListener {
        private EditText phoneInput;
        private EditText passwordInput;
        private Button submitButton;

        private Button submitSyyButton;
        private TextView forgetLink;
        private ImageView rememberIcon;
        private RelativeLayout rememberLayout;
        private ImageView eidButton;
        /**
         * The mode sent in requests. It starts as the form's type, becomes 4 after a cashier tap
         * and is set back by the next main login tap.
         */
        public int loginMode = 1;

        public LoginForm(int type, View loginLayout) {
            // Also overwrites the static loginType, so once both pages exist it holds the type of
            // the page built last.
            if (type == 0) {
                loginType = 3;
            } else if (type == 2) {
                loginType = 2;
            } else if (type == 1) {
                loginType = 1;
            }
            // This local copy hides the static field. The prefill keys and button setup below use
            // the type fixed for this form.
            final int loginType = Login.loginType;
            loginMode = loginType;
            final SharedPreferences sp = getSharedPreferences("main", Context.MODE_PRIVATE);
            phoneInput = (EditText) loginLayout.findViewById(R.id.phone_no);
            passwordInput = (EditText) loginLayout.findViewById(R.id.password);
            // Prefills from name<type> and password<type>, which the Handler writes. Missing keys
            // give empty fields.
            phoneInput.setText(sp.getString("name" + loginType, ""));
            passwordInput.setText(sp.getString("password" + loginType, ""));
            submitButton = (Button) loginLayout.findViewById(R.id.login_submit);
            submitSyyButton = (Button) loginLayout
                    .findViewById(R.id.login_submit_syy);
            forgetLink = (TextView) loginLayout.findViewById(R.id.is_forget);
            rememberIcon = (ImageView) loginLayout.findViewById(R.id.is_remember);
            rememberLayout = (RelativeLayout) loginLayout.findViewById(R.id.layout_rember);
            eidButton = (ImageView) loginLayout
                    .findViewById(R.id.button_eid_login);
            // A saved phone number puts the icon into the state in which the Handler saves
            // credentials, so they stay remembered on the next login.
            if (StringUtil
                    .isNotEmpty(sp.getString("name" + loginType, "")))
                setRememberUnchecked(rememberIcon);

            switchLayout = (PercentRelativeLayout) loginLayout.findViewById(R.id.layout_switch);

            submitButton.setOnClickListener(this);
            submitSyyButton.setOnClickListener(this);
            forgetLink.setOnClickListener(this);
            rememberLayout.setOnClickListener(this);
            eidButton.setOnClickListener(this);
            switchLayout.setOnClickListener(this);

            // Type 1 hides the cashier button, type 2 shows it, and type 3 also hides the
            // forgot-password link. Each type sets its own submit label.
            if (loginType == 1) {
                submitSyyButton.setVisibility(View.GONE);
                submitButton.setText(getResources().getString(R.string.tip_login_personal));
            } else if (loginType == 2) {
                submitSyyButton.setVisibility(View.VISIBLE);
                submitButton.setText(getResources().getString(R.string.tip_login_bussion));
            } else if (loginType == 3) {
                forgetLink.setVisibility(View.GONE);
                submitSyyButton.setVisibility(View.GONE);
                submitButton.setText(getResources().getString(R.string.tip_login_agent));
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The state is read from the icon's content description, not from its drawable,
                // and the tap switches it to the other state.
                case R.id.layout_rember:
                    if (getResources().getString(R.string.tip_remember).equals(
                            rememberIcon.getContentDescription().toString())) {
                        setRememberUnchecked(rememberIcon);
                    } else {
                        setRememberChecked(rememberIcon);
                    }
                    break;
                case R.id.layout_switch:
                    // 切换到另一种登录方式的页面
                    int position = loginMode == 1 ? 1 : 0;
                    Log.d("LoginDebug", "onClick: +" + position);
                    pager.setCurrentItem(position, true);
                    break;

                case R.id.login_submit: // 登录
                    // Checks run in order: network, non-empty phone, mobile-number format,
                    // non-empty password. Each failed check shows its own toast and sends nothing.
                    if (NetworkUtil.isNetworkAvailable(Login.this)) {
                        String phone_no = phoneInput.getText().toString();// 获取编辑框里面的内容
                        String password = passwordInput.getText().toString();
                        if (StringUtil.isNotEmpty(phone_no)) {
                            if (InputChecker.isMobileNumber(phone_no)) {
                                if (StringUtil.isNotEmpty(password)) {
                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                    Gson gson = new Gson();
                                    Log.d("LoginDebug", "onClick: " + loginType + "type" + loginMode);
                                    // Brings the static loginType back in line with this form
                                    // before sending. For example, a cashier tap on the merchant
                                    // form leaves both values at 4; the next main tap there takes
                                    // the else branch and sets both to 2. A personal form seeing 4
                                    // sets both to 1, and otherwise loginType just copies
                                    // loginMode.
                                    if(loginType==4){
                                        if(loginMode==1) {
                                            loginMode = 1;
                                            loginType = 1;
                                        } else {
                                            loginMode = 2;
                                            loginType = 2;

                                        }
                                    } else {
                                        loginType = loginMode;
                                    }
                                    long timeMillis = CryptoUtils.currentTimeMillis();
                                    // The signature is the MD5 of the text "1003" followed by the
                                    // timestamp's decimal digits. The same timeMillis value is
                                    // also placed in the User body.
                                    String md5 = CryptoUtils.md5("" + 1003 + timeMillis);
                                    String sPostParam = gson.toJson(new User(md5, phone_no, password, loginMode, timeMillis));
                                    try {
                                        // The whole JSON body is encrypted with
                                        // CryptoUtils.defaultKey and sent as the single form field
                                        // sPostParam.
                                        sPostParam = CryptoUtils.aesEncrypt(sPostParam, CryptoUtils.defaultKey);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    params.add(new BasicNameValuePair("sPostParam", sPostParam));
                                    HttpUtil.post("http://api.login.example:8090/YD_WebServe.asmx/YD_InterfaceEnc", params, new HttpUtil.HttpCallback() {
                                        @Override
                                        public void onRequestComplete(String response) {
                                            try {
                                                // The reply is decrypted with the same key used for
                                                // the request before it is parsed.
                                                response = CryptoUtils.aesDecrypt(response, CryptoUtils.defaultKey);
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                org.json.JSONObject result = new org.json.JSONObject(response);
                                                Log.d("LoginDebug", "onRequestComplete:result " + response);
                                                // The reply needs nResul, Data and sMessage. A
                                                // missing key or text that is not JSON throws
                                                // JSONException, which is only logged, so no message
                                                // reaches the Handler and the screen shows no
                                                // result.
                                                int nResul = result.getInt("nResul");
                                                JSONObject userData = JSONObject.parseObject(result.getString("Data"));
                                                String msg = result.getString("sMessage");
                                                // 把提示信息取出来 一同发送过去
                                                Message message = Message.obtain();
                                                message.obj = msg;
                                                // 将用户名密码传送
                                                Bundle bundle = new Bundle();
                                                // Carries loginMode, not the static loginType. The
                                                // Handler uses it to choose the preference keys and
                                                // the cashier branch.
                                                bundle.putInt("loginType", loginMode);


                                                // Only nResul 1 counts as success. Data must then
                                                // hold Merchant and BankInfo objects, whose fields
                                                // become the bundle entries the Handler reads.
                                                if (nResul == 1) {
                                                    LogUtil.log(userData.toJSONString());
                                                    message.what = 1;
                                                    bundle.putString("phone_no", phone_no);
                                                    bundle.putString("password", password);
                                                    JSONObject merchantInfo = userData
                                                            .getJSONObject("Merchant");
                                                    JSONObject bankInfo = userData.getJSONObject("BankInfo");
                                                    bundle.putString("cardNo", bankInfo.getString("CardNo"));
                                                    bundle.putString("peopleName", bankInfo.getString("PeopleName"));
                                                    bundle.putString("mchtNo",
                                                            merchantInfo.getString("MerchantNo"));
                                                    bundle.putString("RecommendNo",
                                                            merchantInfo.getString("RecommendNo"));
                                                    bundle.putInt("CheckState",merchantInfo.getIntValue("CheckState"));
                                                    if(loginMode==4) {
                                                        bundle.putString("ID", merchantInfo.getString("ID"));
                                                        Log.d("LoginDebug","onRequestComplete:idididi "+merchantInfo.getString("ID"));
                                                    }
                                                    bundle.putString("mchtName",
                                                            merchantInfo.getString("Name"));
                                                    bundle.putString("mchtCode",merchantInfo.getString("PaymentCode"));
                                                    // After a successful login the phone number becomes
                                                    // the push alias, replacing the null alias set in
                                                    // onCreate.
                                                    JPushInterface.setAlias(Login.this,phone_no,null);
                                                } else {
                                                    message.what = 2;
                                                }

                                                // Sent on both outcomes. On failure the bundle holds
                                                // only loginType, and the Handler's code 2 reads
                                                // just obj.
                                                message.setData(bundle);
                                                // 发送消息 封装了Bundle的Message
                                                handler.sendMessage(message);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    });
                                } else {
                                    ToastUtil.show(Login.this, "请输入登录密码");
                                }
                            } else {
                                ToastUtil.show(Login.this, "手机号码格式不对");
                            }

                        } else {
                            ToastUtil.show(Login.this, "请输入手机号码");
                        }

                    } else {
                        ToastUtil.show(Login.this, "当前没有可用网络");
                    }
                    break;
                // Cashier login uses the same checks and encryption as the main button. It differs
                // in the signature prefix, the User constructor, the fixed mode 4 and the reply
                // layout.
                case R.id.login_submit_syy: // 收银员登录
                    if (NetworkUtil.isNetworkAvailable(Login.this)) {
                        String phone_no = phoneInput.getText().toString();// 获取编辑框里面的内容
                        String password = passwordInput.getText().toString();
                        if (StringUtil.isNotEmpty(phone_no)) {
                            if (InputChecker.isMobileNumber(phone_no)) {
                                if (StringUtil.isNotEmpty(password)) {
                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                    Gson gson = new Gson();
                                    long timeMillis = CryptoUtils.currentTimeMillis();
                                    // The signature is the MD5 of "1031" followed by the timestamp
                                    // digits, and "1031" is also passed to User as text.
                                    String md5 = CryptoUtils.md5("" + 1031 + timeMillis);
                                    String sPostParam = gson.toJson(new User("1031", md5, phone_no, password, timeMillis));
                                    try {
                                        sPostParam = CryptoUtils.aesEncrypt(sPostParam, CryptoUtils.defaultKey);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    params.add(new BasicNameValuePair("sPostParam", sPostParam));
                                    // Set before the request goes out. A later main-button tap on
                                    // any form resets both values, as handled above.
                                    loginMode = 4;
                                    loginType = 4;
                                    HttpUtil.post(
                                            "http://api.login.example:8090/YD_WebServe.asmx/YD_InterfaceEnc", params,
                                            new HttpUtil.HttpCallback() {

                                                @Override
                                                public void onRequestComplete(String response) {
                                                    try {
                                                        response = CryptoUtils.aesDecrypt(response, CryptoUtils.defaultKey);
                                                    } catch(Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        org.json.JSONObject result = new org.json.JSONObject(response);
                                                        int nResul = result.getInt("nResul");
                                                        Log.d("LoginDebug", "onRequestComplete:result "+response);
                                                        JSONObject userData = JSONObject
                                                                .parseObject(result.getString("Data"));
                                                        String msg = result.getString("sMessage");
                                                        // 把提示信息取出来 一同发送过去
                                                        Message message = Message.obtain();
                                                        message.obj = msg;
                                                        Log.d("LoginDebug", "onRequestComplete: "+msg);
                                                        // 将用户名密码传送
                                                        Bundle bundle = new Bundle();
                                                        // A fixed 4 rather than loginMode, so the Handler
                                                        // takes the cashier branch for this reply even if
                                                        // the form's mode changes meanwhile.
                                                        bundle.putInt("loginType", 4);

                                                        if (nResul == 1) {
                                                            message.what = 1;
                                                            bundle.putString("phone_no", phone_no);
                                                            bundle.putString("password", password);
                                                            // Here Data itself holds ID, MerchantNo and Name. No
                                                            // bank, payment-code or CheckState entries are
                                                            // added, so the Handler reads null or 0 for them.
                                                            bundle.putString("ID",userData.getString("ID"));
                                                            bundle.putString("mchtNo",
                                                                    userData.getString("MerchantNo"));
                                                            bundle.putString("mchtName",
                                                                    userData.getString("Name"));
                                                            JPushInterface.setAlias(Login.this,phone_no,null);
                                                            Log.d("LoginDebug", "onRequestComplete: 收银员"+phone_no+"userData"+userData.toString());
                                                        } else {
                                                            message.what = 2;
                                                        }

                                                        message.setData(bundle);
                                                        // 发送消息 封装了Bundle的Message
                                                        handler.sendMessage(message);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }
                                    );
                                } else {
                                    ToastUtil.show(Login.this, "请输入登录密码");
                                }
                            } else {
                                ToastUtil.show(Login.this, "手机号码格式不对");
                            }

                        } else {
                            ToastUtil.show(Login.this, "请输入手机号码");
                        }

                    } else {
                        ToastUtil.show(Login.this, "当前没有可用网络");
                    }
                    break;
                case R.id.is_forget: // 忘记密码
                    // ForgetPwd gets the form's current loginMode as "Type", which is 1, 2 or 4.
                    startActivity(new Intent(Login.this, ForgetPwd.class).putExtra("Type", loginMode));// 执行页面的跳转
                    break;

                case R.id.button_eid_login:
                    // Leaves this screen for the eID login flow; finish closes the login screen.
                    startActivity(new Intent(Login.this, EidLoginActivity.class));
                    finish();
                    break;
            }

        }
    }

    /**
     * Shows icon11 and sets the description to tip_qxremember. Code elsewhere tests this
     * description, not the image, to learn the remember state.
     */
    private void setRememberUnchecked(ImageView rememberIcon) {
        rememberIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.icon11));
        rememberIcon.setContentDescription(getResources().getString(
                R.string.tip_qxremember));
    }

    /**
     * Shows icon2 and sets the description to tip_remember; the Handler removes stored credentials
     * when it sees this value.
     */
    private void setRememberChecked(ImageView rememberIcon) {
        rememberIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.icon2));
        rememberIcon.setContentDescription(getResources().getString(
                R.string.tip_remember));
    }

    /**
     * Created in onCreate before any message can arrive, so case 12 can use it.
     */
    private LoginPresenter loginPresenter;

    /**
     * Used for message 30 with image login3. It fades in over 0–3 s and stays opaque through
     * fillAfter, then the fade-out runs from 3 s to 6 s. The 6 s total matches the delay before
     * message 20.
     */
    private void playFadeInOutShort(ImageView backgroundView) {
        backgroundView.setImageResource(R.drawable.login3);

        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
        fadeIn.setDuration(3000);
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeIn.setInterpolator(new LinearInterpolator());

        animationSet.addAnimation(fadeIn);

        fadeOut.setDuration(3000);
        fadeOut.setStartOffset(3000);
        fadeOut.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(fadeOut);
        backgroundView.startAnimation(animationSet);

    }

    /**
     * Used for message 20 with image login2. It fades in over 0–3 s, stays fully visible from 3 s
     * to 4 s, then fades out from 4 s to 6 s, ending in step with the 6 s delay before message 30.
     */
    private void playFadeInOutDelayed(ImageView backgroundView) {
        backgroundView.setImageResource(R.drawable.login2);

        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
        fadeIn.setDuration(3000);
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeIn.setInterpolator(new LinearInterpolator());

        animationSet.addAnimation(fadeIn);

        fadeOut.setDuration(2000);
        fadeOut.setStartOffset(4000);
        fadeOut.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(fadeOut);
        backgroundView.startAnimation(animationSet);
    }

    /**
     * Used for message 10 with image login1. It fades in over 1 s, then "breathe" dims from full
     * to 0.7 alpha between 1 s and 4 s. Scale and translate steps are added to the same set.
     */
    private void playPulseAnimation(ImageView backgroundView) {
        backgroundView.setImageResource(R.drawable.login1);

        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);

        AlphaAnimation breathe = new AlphaAnimation(1, 0.7f);
        breathe.setStartOffset(1000);
        breathe.setDuration(3000);
        breathe.setRepeatMode(Animation.RESTART);
        breathe.setInterpolator(new LinearInterpolator());

        // Widens the image horizontally from 1.0 to 1.3 over 100 ms, with the pivot at an absolute
        // point 1 px from the top-left. The vertical scale stays at 1.
        ScaleAnimation pulse = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.0f, 1.0f, 1.0f);
        pulse.setDuration(100);
        pulse.setRepeatMode(Animation.RESTART);

        // Slides the image left by 30% of its own width; swingingBack returns it from -30% to 0 in
        // 1 ms.
        TranslateAnimation swinging = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.3f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        TranslateAnimation swingingBack = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.3f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        swinging.setDuration(5499);
        swingingBack.setDuration(1);
        swinging.setStartOffset(5999);
        pulse.setFillAfter(false);
        swinging.setRepeatMode(Animation.RESTART);
        // This later call replaces the 5999 ms offset set above, so swinging runs from 0.5 s to
        // 5.999 s.
        swinging.setStartOffset(500);
        swinging.setFillAfter(false);

        animationSet.addAnimation(breathe);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(pulse);
        animationSet.addAnimation(swinging);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(swingingBack);

        backgroundView.startAnimation(animationSet);
    }

    /**
     * 退出程序
     * <p>
     * 描述：两秒内再按一次返回键才退出应用程序
     */
    public void exitApp() {
        // A second press within 2 s broadcasts closeService and closeApp and then finishes.
        // Otherwise the flag is set, a toast asks for another press, and message 11 clears the
        // flag after 2000 ms.
        if (exitPending) {
            sendBroadcast(new Intent("closeService"));
            sendBroadcast(new Intent("closeApp"));
            finish();
        } else {
            exitPending = true;
            ToastUtil.show(Login.this, "再点一次退出应用");
            handler.sendEmptyMessageDelayed(11, 2000);
        }
    }
}

/*
 * Builds the account page: it shows the merchant name and login role, wires every row and the exit
 * button to one click handler, and opens the matching screen for each row. The layout depends on
 * two inputs: the static Login.loginType, which hides rows by role, and the host activity's intent
 * extras, which supply merchant data and the certification state. The certification row runs a
 * round trip: onClick launches a web page with request code 1, and onActivityResult marks the
 * state as under review and saves it to the "main" preferences. The version check passes
 * updateHandler to LoginPresenter, which reports back through handler messages. Logout clears the
 * stored role and password, drops the push alias and finishes the host activity.
 */
package com.ixbelia.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.ixbelia.R;
import com.ixbelia.presenter.LoginPresenter;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.ui.About;
import com.ixbelia.ui.InfoCentre;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.ModifyPwd;
import com.ixbelia.ui.UsingHelp;
import com.ixbelia.ui.eid.BindEidActivity;
import com.ixbelia.ui.user.UserCode;
import com.ixbelia.ui.user.UserInfo;
import com.ixbelia.ui.web.WebViewActivity;

public class mMyPage extends Fragment implements View.OnClickListener {
    private TextView nameText, loginTypeText;
    private RelativeLayout infoLayout, pwdLayout, codeLayout, helpLayout, serviceLayout, messageLayout,
            otherLayout, eidLayout, checkLayout, authLayout;
    private Button exitButton;
    private TextView authStateText;
    /**
     * Created on the first version-check tap and reused afterwards, so updateHandler can call
     * promptUpdate on the same instance that ran checkVersion.
     */
    private LoginPresenter updateChecker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_main_my, container, false);
        nameText = (TextView) root.findViewById(R.id.my_name);
        // The name extra is optional; when it is missing or empty the layout's default text stays
        // in place.
        String mchtName = getActivity().getIntent().getStringExtra("mchtName");
        if(StringUtil.isNotEmpty(mchtName)) {
            nameText.setText(mchtName);
        }

        loginTypeText = (TextView) root.findViewById(R.id.login_type);
        infoLayout = (RelativeLayout) root.findViewById(R.id.layout_main_info);
        pwdLayout = (RelativeLayout) root.findViewById(R.id.layout_main_pwd);
        codeLayout = (RelativeLayout) root.findViewById(R.id.layout_main_code);
        helpLayout = (RelativeLayout) root.findViewById(R.id.layout_main_help);
        serviceLayout = (RelativeLayout) root.findViewById(R.id.layout_main_service);
        messageLayout = (RelativeLayout) root.findViewById(R.id.layout_main_message);
        otherLayout = (RelativeLayout) root.findViewById(R.id.layout_main_other);
        eidLayout = (RelativeLayout) root.findViewById(R.id.layout_main_eid);
        checkLayout = (RelativeLayout) root.findViewById(R.id.layout_main_chack);
        authLayout = (RelativeLayout) root.findViewById(R.id.layout_main_help2);
        exitButton = (Button) root.findViewById(R.id.login_exit);
        // The certification row is given a listener here unconditionally, so the checkState
        // handling below must come later to be able to remove it for the under-review state.
        authLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        eidLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Role 1 (personal) hides the code row, role 4 (cashier) hides the info row, and role 2
        // and every other value only change the role label; any unlisted value is shown as agent.
        if (Login.loginType == 1) {
            loginTypeText.setText(getResources().getString(R.string.tip_login_personal));
            codeLayout.setVisibility(View.GONE);
        } else if (Login.loginType == 2) {
            loginTypeText.setText(getResources().getString(R.string.tip_login_bussion_short));
        } else if (Login.loginType == 4) {
            infoLayout.setVisibility(View.GONE);
            loginTypeText.setText(getResources().getString(R.string.tip_login_cashier));
        } else {
            loginTypeText.setText(getResources().getString(R.string.tip_login_agent));
        }

        authStateText = (TextView) root.findViewById(R.id.SHstate);
        String shmessage = getActivity().getIntent().getStringExtra("msg");
        // A missing extra defaults to 2, which hides the certification row entirely; only 1 and 3
        // change the state text, and any other value shows the row with the layout's default text.
        int checkState = getActivity().getIntent().getIntExtra("checkState", 2);
        Log.d("PayDebug", "onCreateView: " + checkState);
        if (checkState == 2) {
            authLayout.setVisibility(View.GONE);
        } else {
            authLayout.setVisibility(View.VISIBLE);

            if (checkState == 1) {
                authStateText.setText("审核中");
                // Removing the listener stops a merchant who is already under review from
                // reopening the certification form.
                authLayout.setOnClickListener(null);
            } else if (checkState == 3) {
                // The server's message from the "msg" extra is appended, so a null extra would
                // show as the text "null".
                authStateText.setText("认证失败！请重新认证" +
                        ",提示：" + shmessage);
            }
        }
        Log.d("PayDebug", "onCreateView: " + shmessage);
        return root;
    }

    /**
     * The request code is ignored, so any child activity started for a result that returns result
     * code 1 triggers this update, not only the certification page.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (result == 1) {
            authStateText.setText("审核中");
            authLayout.setOnClickListener(null);
            // Saving checkState as 1 lets code that reads the "main" preferences see the
            // under-review state; commit writes it synchronously before returning.
            SharedPreferences.Editor mainEditor = getActivity()
                    .getSharedPreferences("main", Context.MODE_PRIVATE).edit();
            mainEditor.putInt("checkState", 1);
            mainEditor.commit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_main_info:
                startActivity(new Intent(getActivity(), UserInfo.class).putExtra("mchtNo",
                        getActivity().getIntent().getStringExtra("mchtNo")));
                break;
            case R.id.layout_main_pwd:
                startActivity(new Intent(getActivity(), ModifyPwd.class)
                        .putExtra("phone", getActivity().getIntent().getStringExtra("phone"))
                        .putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo"))
                        .putExtra("Type", Login.loginType));
                break;
            case R.id.layout_main_code:
                String url = getActivity().getIntent().getStringExtra("mchtCode");
                // Cashiers (role 4) do not use the mchtCode extra; their code page address is
                // built from the fixed portal URL, the merchant number and the child merchant ID
                // extra.
                if (Login.loginType == 4) {
                    url = "http://portal.example:8088/register/codeServer.jsp?NewBarCode=" +
                            getActivity().getIntent().getStringExtra("mchtNo") +
                            "&Type=2&Oldbarcode=&childMerchantID=" +
                            getActivity().getIntent().getStringExtra("ID");
                    Log.d("PayDebug", "onClick: mchtCode  " + url);
                }

                startActivity(new Intent(getActivity(), UserCode.class)
                        .putExtra("mchtCode", url)
                        .putExtra("mchtName", getActivity().getIntent().getStringExtra("mchtName")));

                break;
            case R.id.layout_main_help:
                // Only personal users get the help screen; every other role sees a coming-soon
                // toast.
                if (1 == Login.loginType) {
                    startActivity(new Intent(getActivity(), UsingHelp.class));
                } else {
                    //开发中，敬请期待
                    ToastUtil.show(getActivity(), "该功能近期开发,敬请期待");
                }
                break;
            case R.id.layout_main_service:
                // Asks for confirmation first; the negative button has an empty handler, so
                // cancelling only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                dialog.setTitle("是否拨打客服热线");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL dials right away instead of opening the dialer, with the
                        // number taken from a string resource.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + getResources().
                                getString(R.string.tip_my_service_tel)));
                        startActivity(intent);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                dialog.show();
                break;
            case R.id.layout_main_message:
                startActivity(new Intent(getActivity(), InfoCentre.class)
                        .putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo")));
                break;
            case R.id.layout_main_other:
                startActivity(new Intent(getActivity(), About.class));
                break;
            case R.id.layout_main_chack:
                if (updateChecker == null) {
                    updateChecker = new LoginPresenter();
                }
                // The presenter reports the result asynchronously through updateHandler instead of
                // returning it.
                updateChecker.checkVersion(getActivity(), updateHandler);

                break;
            case R.id.layout_main_eid:
                Intent eidIntent = new Intent(getActivity(), BindEidActivity.class);
                eidIntent.putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo"));
                startActivity(eidIntent);
                break;
            case R.id.layout_main_help2:
                // The fallback here is 0, unlike the 2 used in onCreateView, so a missing extra is
                // sent to the page as state "0".
                int authState = getActivity().getIntent().getIntExtra("checkState", 0);
                // The page receives the current phone number as the json parameter and the
                // certification state as mess, both inserted without URL encoding.
                String urlAuth = String.format("http://portal.example:8088/register/personal.jsp?json=%s&mess=%s",
                        Login.currentPhoneNo, "" + authState);
                Log.d("PayDebug", "onClick:mypage " + urlAuth);
                // Request code 1 makes the web activity's result come back through
                // onActivityResult, which switches the row to under review when the result is 1.
                startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("url", urlAuth)
                        .putExtra("titleStyle", 23), 1);
                break;
            case R.id.login_exit:
                // Logout starts the login screen before finishing the host activity, so the user
                // lands on login instead of leaving the app.
                startActivity(new Intent(getActivity(), Login.class));
                SharedPreferences.Editor mainEditor = getActivity()
                        .getSharedPreferences("main", Context.MODE_PRIVATE).edit();
                mainEditor.putInt("loginType", 0);
                // The saved password key is "password" plus the role number, with cashiers mapped
                // to 2: role 4 removes "password2", role 1 removes "password1".
                mainEditor.remove("password" + (Login.loginType == 4 ? 2 : Login.loginType)); // 收银员的密码记在商户页(2)下
                mainEditor.commit();
                //退出推送
                JPushInterface.setAlias(getActivity(), null, null);
                getActivity().finish();
                break;
        }
    }

    /**
     * The message codes come from LoginPresenter.checkVersion: 2 means the app is already current,
     * and 12 carries the version JSON used to prompt an update; other codes are ignored.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Toast.makeText(getActivity(), "最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // Safe to dereference only because onClick assigns updateChecker before
                    // passing this handler to checkVersion.
                    updateChecker.promptUpdate(getActivity(), (JSONObject) msg.obj);
                    break;
            }
        }
    };
}

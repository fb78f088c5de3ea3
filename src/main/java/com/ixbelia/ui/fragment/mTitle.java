/*
 * Draws the top bar of a page: a title, a left area with a return icon and text, and a right area
 * with an icon and a subtitle. `showPage(type)` records the page type and turns it into one
 * `bindTitle` call. `bindTitle` sets the texts, visibilities and icons, and puts the given
 * listeners on both areas. When the fragment itself is the listener, `onClick` handles taps: the
 * left area finishes the host activity, and the right area uses the stored `pageType` to open
 * cashier add, call the host's `TitleCallback`, or open the info centre. `showPage` needs
 * `onCreateView` to have run first, because `bindTitle` writes into the views found there.
 */
package com.ixbelia.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.ui.CashierAdd;
import com.ixbelia.ui.InfoCentre;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.pay.Pay_Scan;
import com.ixbelia.ui.pay.SL_img;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;

import java.text.ParseException;

/**
 * 主页导航条片段
 */
public class mTitle extends Fragment implements OnClickListener {

    /**
     * These two tappable areas get their visibility, listener and clickable state replaced on
     * every `showPage` call.
     */
    private PercentRelativeLayout extraLeftLayout;
    private PercentRelativeLayout extraRightLayout;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView titleIcon;
    private ImageView returnIcon;
    private TextView imageText;
    /**
     * Holds the type from the last `showPage` call and is -1 before the first one. `onClick` reads
     * it to choose the right-area action, so it must be set before this fragment is attached as a
     * listener.
     */
    private int pageType = -1;

    /**
     * Set in `onAttach` only when the host activity implements `TitleCallback`; otherwise it stays
     * null.
     */
    private TitleCallback callback;

    /**
     * The host implements this hook. `onClick` calls it for a right-area tap when `pageType` is
     * 24.
     */
    public interface TitleCallback{
        void onExtraRightClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view to
        // `container` itself.
        View contentView = inflater.inflate(R.layout.fm_main_title, container, false);
        // 获取默认控件
        titleText = (TextView)contentView.findViewById(R.id.title);
        returnIcon = (ImageView)contentView.findViewById(R.id.image_return);
        imageText = (TextView)contentView.findViewById(R.id.image_text);
        titleIcon = (ImageView)contentView.findViewById(R.id.title_icon);
        subtitleText = (TextView)contentView.findViewById(R.id.title_text);
        // 设置点击事件
        extraLeftLayout = (PercentRelativeLayout)contentView.findViewById(R.id.layout_title_extra_left);
        // These are default listeners that keep working until the first `showPage`; after that,
        // `bindTitle` decides which listener each area has.
        extraLeftLayout.setOnClickListener(this);
        extraRightLayout = (PercentRelativeLayout)contentView.findViewById(R.id.layout_title_extra_right);
        extraRightLayout.setOnClickListener(this);
        return contentView;
    }

    /**
     * 切换标题栏内容
     * @param type
     *            类型枚举值
     */
    public void showPage(int type) {
        // Stored before `bindTitle` runs so that a later `onClick` sees the page now shown. A type
        // that matches no case still updates `pageType` but leaves the bar as it was.
        pageType = type;
        switch (type) {
            case 0://服务
                bindTitle(getResources().getString(R.string.title_service),View.GONE,View.VISIBLE,
                        0,R.drawable.s_icon_message_no,"", "",this,this);
                break;
            case 1://我的
                bindTitle(getResources().getString(R.string.title_my),View.GONE,View.VISIBLE,
                        0,R.drawable.s_icon_message_no,"", "", this,this);
                break;
            case 2://收款
                // With `loginType` 1 the right area is hidden, so this page has no scan action.
                if(Login.loginType==1){
                    bindTitle(getResources().getString(R.string.title_receivables),View.GONE,View.GONE,
                            0,R.drawable.s_icon_message_no,"", "", this,this);
                }else {
                    // For other login types the right area shows the scan icon and label, and its
                    // own listener starts a scan payment. The left listener is null, but the left
                    // area is `GONE` here in any case.
                    bindTitle(getResources().getString(R.string.title_receivables),View.GONE,View.VISIBLE,
                            0,R.drawable.s_icon_scan,"", getResources().getString(R.string.pay_pattern_scan_name), null
                            ,new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the amount from the fragment currently in `layout_main`. If
                            // that fragment is not an `mReceivables`, the tap does nothing.
                            Fragment f = getFragmentManager().findFragmentById(R.id.layout_main);
                            if(f instanceof mReceivables){
                                mReceivables mr = (mReceivables) f;
                                // `amount` stays 0 when parsing fails, so it fails the range check
                                // below and the toast is shown.
                                double amount = 0;
                                try {
                                    amount = mr.getAmount();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Both ends of the range are included: 10 and 20000 pass, while
                                // 9.99 or 20000.01 show the toast and return without starting
                                // `Pay_Scan`.
                                if(!(amount >= 10 && amount <= 20000)){//金额范围不在收款金额范围内
                                    ToastUtil.show(getActivity(),"金额必须在10-20000");
                                    return ;
                                }
                                Intent i = new Intent(getActivity(), Pay_Scan.class);
                                i.putExtra("pay_type", mr.getPayPageType());
                                i.putExtra("money", amount);
                                // The merchant number and name are passed on from the host
                                // activity's intent.
                                i.putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo"));
                                i.putExtra("mchtName",getActivity().getIntent().getStringExtra("mchtName"));
                                // Only `loginType` 4 adds the extra `ID` value, which is also
                                // taken from the host intent.
                                if(Login.loginType == 4){
                                    String ID = getActivity().getIntent().getStringExtra("ID");
                                    i.putExtra("ID",ID);
                                }
                                startActivity(i);
                            }
                        }
                    });
                }
                break;
            case 3://二维码
                bindTitle(getResources().getString(R.string.title_scan),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.s_icon_query,"返回", "",this,new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), SL_img.class).putExtra("sl_type", 10));
                    }
                });
                break;
            case 4://微信收款
                bindTitle(getResources().getString(R.string.title_scan_wx),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.s_icon_query, getResources().getString(R.string.tip_return), "",this,new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), SL_img.class).putExtra("sl_type", 8));
                    }
                });
                break;
            case 5://支付宝收款
                bindTitle(getResources().getString(R.string.title_scan_alipay),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.s_icon_query, getResources().getString(R.string.tip_return), "",this,new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), SL_img.class).putExtra("sl_type", 9));
                    }
                });
                break;
            case 6://个人信息
                bindTitle(getResources().getString(R.string.title_my_info),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "",this,this);
                break;
            case 7://二维码
                bindTitle(getResources().getString(R.string.title_my_code),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "",this,this);
                break;
            case 8://微信收款二维码
                bindTitle(getResources().getString(R.string.title_sl_wx),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "",this,this);
                break;
            case 9://支付宝收款二维码
                bindTitle(getResources().getString(R.string.title_sl_alipay),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "",this,this);
                break;
            case 10://二维码
                bindTitle(getResources().getString(R.string.title_sl_scan),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "",this,this);
                break;
            case 11://关于
                bindTitle(getResources().getString(R.string.title_about),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.s_icon_message_no,"返回", "", this, this);
                break;
            case 12://快递查询
                bindTitle(getResources().getString(R.string.service_express_query),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "", this, null);
                break;
            case 13://违章查询
                bindTitle(getResources().getString(R.string.service_illegal_query),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "", this, null);
                break; 
            case 14://信用卡办理
                bindTitle(getResources().getString(R.string.service_xykbl),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,0,"返回", "分享",this,new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getActivity().getIntent().getStringExtra("url");
                        if (StringUtil.isNotEmpty(url)) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }
                    }
                });
                break;
            // Case 22 comes before 15 in the source; case order does not affect which branch a
            // switch picks.
            case 22://贷款
                bindTitle(getResources().getString(R.string.service_loan),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回", "", this, null);
                break;
            case 15://关于详情页
                bindTitle(getResources().getString(R.string.app_name),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, null);
                break;
            case 16://信息中心
                bindTitle(getResources().getString(R.string.message_center),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 17://信息中心详情页
                bindTitle(getResources().getString(R.string.message_details),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 18://收银管理
                bindTitle(getResources().getString(R.string.cashier_manage),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.iconadd,"返回","", this, this);
                break;
            case 19://收银详情
                bindTitle(getResources().getString(R.string.cashier_details),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 20://新增收银员
                bindTitle(getResources().getString(R.string.cashier_add),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 21://交易详情页
                bindTitle(getResources().getString(R.string.trans_details),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
              //再次认证
            case 23:
                bindTitle(getResources().getString(R.string.again_check),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 24://所有商户
                bindTitle(getResources().getString(R.string.all_merchant),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.icon_search_big,"返回","", this, this);
                break;
            case 25://快捷转账
                bindTitle(getResources().getString(R.string.pay_pattern_kj_name),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 26://我的收益
                bindTitle(getResources().getString(R.string.profit),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,R.drawable.s_icon_query, getResources().getString(R.string.tip_return), "",this,new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), SL_img.class).putExtra("sl_type", 26));
                    }
                });
                break;
            case 27://收益记录
                bindTitle(getResources().getString(R.string.profit_record),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
            case 28://收益详情
                bindTitle(getResources().getString(R.string.profit_detail),View.VISIBLE,View.VISIBLE,
                        R.drawable.icon_return,R.drawable.icon_search_big,"返回","", this, this);
                break;
              //使用帮助
            case 29:
                bindTitle(getResources().getString(R.string.usinghelp),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
              //使用帮助详情页
            case 30:
                bindTitle(getResources().getString(R.string.help_detail),View.VISIBLE,View.GONE,
                        R.drawable.icon_return,0,"返回","", this, this);
                break;
        }
    }

    /**
     * 标题栏绑定配置
     * @param title
     *            标题
     * @param leftMode
     *            左边浮动层模式
     * @param rightMode
     *            右边浮动层模式
     * @param icon
     *            返回键图片
     * @param subIcon
     *            标题图标
     * @param imageText
     *            返回键上面位置的文字
     * @param subTitle
     *            子标题（替代通知消息数目）
     * @param leftListener
     *            左侧浮动层点击监听器
     * @param rightListener
     *            右侧浮动层点击监听器
     */

    private void bindTitle(String title, int leftMode, int rightMode, int icon,int subIcon, String imageText, String subTitle,
            OnClickListener leftListener, OnClickListener rightListener) {
        // 设置标题栏
        titleText.setText(title);
        // 设置浮动层
        extraLeftLayout.setVisibility(leftMode);
        // `GONE` removes an area from the layout, while `VISIBLE` shows it.
        extraRightLayout.setVisibility(rightMode);
        // 设置左浮动层
        if (leftMode == View.VISIBLE && StringUtil.isNotEmpty(leftListener)) {
            extraLeftLayout.setOnClickListener(leftListener);
            extraLeftLayout.setClickable(true);
        } else {
            extraLeftLayout.setClickable(false);
            extraLeftLayout.setOnClickListener(null);
        }
        // 设置右浮动层
        if (rightMode == View.VISIBLE && StringUtil.isNotEmpty(rightListener)) {
            extraRightLayout.setOnClickListener(rightListener);
            extraRightLayout.setClickable(true);
        } else {
            extraRightLayout.setClickable(false);
            extraRightLayout.setOnClickListener(null);
        }
        // 设置图标
       
        if (subIcon > 0) {
        	titleIcon.setImageResource(subIcon);
        	titleIcon.setVisibility(View.VISIBLE);
        } else {
        	titleIcon.setImageResource(0);
        	titleIcon.setVisibility(View.INVISIBLE);
        }
        // The return icon follows the same rule. Page 0 passes `icon` 0, so its return icon is
        // cleared and invisible.
        if (icon > 0) {
        	returnIcon.setImageResource(icon);
        	returnIcon.setVisibility(View.VISIBLE);
        } else {
        	returnIcon.setImageResource(0);
        	returnIcon.setVisibility(View.INVISIBLE);
        }
        // 返回键文字
        this.imageText.setText(imageText);
        // 设置右浮动层子标题
        subtitleText.setText(subTitle);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements `TitleCallback` is stored; any other host leaves `callback`
        // unchanged.
        if (activity instanceof TitleCallback) {
            callback = (TitleCallback) activity;
        }
    }

    @Override
    public void onClick(View v) {
        // This runs only for areas that `onCreateView` or `bindTitle` gave this fragment as
        // listener.
        switch (v.getId()) {
            case R.id.layout_title_extra_left:
                // A tap on the left area closes the host activity.
                getActivity().finish();
                break;
            case R.id.layout_title_extra_right:
                //新增收银员
            	if(pageType==18){
            		startActivity(new Intent(getActivity(), CashierAdd.class).putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo")));
            	}else if (pageType == 24) {
					callback.onExtraRightClick();
				}
            	else{
            		startActivity(new Intent(getActivity(), InfoCentre.class).putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo")));
            	}
                
                break;
        }
    }
}

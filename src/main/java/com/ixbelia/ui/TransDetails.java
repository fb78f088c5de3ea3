/*
 * Shows one transaction that arrives as the Serializable "trans" intent extra, which TransData
 * sets when a list row is tapped. It fills the detail fields from that Trans and falls back to the
 * logged-in merchant name from Login, or from JGPush when that is empty. The pay method text joins
 * the type name with a label chosen by PayType, and the icon and status text follow the type name
 * and pay_tip.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.model.Trans;
import com.ixbelia.receiver.JGPush;
import com.ixbelia.ui.fragment.mTitle;

public class TransDetails extends Activity{
    TextView payeeName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_details);

        /**
         * 标题
         */
        android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_title);
        if(fragment instanceof mTitle) {
            mTitle mTitle = (mTitle) fragment;
            mTitle.showPage(21);
        }

        Intent intent = getIntent();
        Trans trans = (Trans) intent.getSerializableExtra("trans");

        TextView moneyView = (TextView) findViewById(R.id.jy_money);
        payeeName = (TextView) findViewById(R.id.jy_name);
        TextView phoneView = (TextView) findViewById(R.id.jy_phone);
        TextView methodView = (TextView) findViewById(R.id.jy_fs);
        TextView timeView = (TextView) findViewById(R.id.jy_time);
        TextView orderNoView = (TextView) findViewById(R.id.jy_No);
        TextView statusView = (TextView) findViewById(R.id.jy_zt);
        ImageView iconView = (ImageView) findViewById(R.id.icon);
        TextView payStatusView = (TextView) findViewById(R.id.zfzt);
        TextView payeeView = (TextView) findViewById(R.id.jy_skr);

        String skr = trans.getSkr();
        String merchantName = Login.merchantName;
        if (merchantName == null || merchantName.equals(""))
            merchantName = JGPush.merchantName;
        // The payee value can be the literal text "null", so that value is treated as missing just
        // like null or empty.
        if (skr != null && !skr.equals("null") && !skr.equals("")) {

            payeeView.setText(skr);
        }
        else{
            payeeView.setText(merchantName);
        }

        moneyView.setText(trans.getPay_money());
        String phone = trans.getPhone();
        if (phone == null || phone.trim().equals(""))
            phoneView.setText("暂无信息");
        else
            phoneView.setText(phone);

        String typeName = trans.getType();
        String PayType=trans.getPayType();
        // A missing PayType counts as "2", so such rows get the second label.
        if(PayType == null || PayType.equals("null") || PayType.equals("")){ // 默认按普通收款处理
            PayType = "2";
        }

        if(PayType.equals("1")){
            methodView.setText(typeName +"-实时收款");
        }else if(PayType.equals("2")){
            methodView.setText(typeName +"-普通收款");
        }else{
            methodView.setText(typeName);
        }


        if (typeName.equals(getResources().getString(R.string.pay_type_wx))) {
            iconView.setImageResource(R.drawable.wx_icon);
        } else if (typeName.equals(getResources().getString(R.string.pay_type_alipay))) {
            iconView.setImageResource(R.drawable.alipay_icon);
        } else {
            iconView.setImageResource(R.drawable.kjzf1);
        }
        timeView.setText(trans.getPay_time());
        orderNoView.setText(trans.getOut_trans_out());
        // As in the list, only pay_tip "00000" counts as paid.
        if (trans.getPay_tip().equals("00000")) {
            payStatusView.setText("支付成功");
            statusView.setText("支付成功");
        } else {
            payStatusView.setText("未支付");
            statusView.setText("未支付");
        }
        // This name field always shows the merchant name, even when the payee field shows skr.
        payeeName.setText(merchantName);

    }

}

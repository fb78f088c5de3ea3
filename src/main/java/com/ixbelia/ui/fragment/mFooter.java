/*
 * Drives the bottom tab bar of four tabs: service, receivables, account and setting. onCreateView
 * builds parallel arrays of tab images, texts and selected/normal icons, and hands them to
 * setupTabs. setupTabs stores them and sets selectedIndex to 0 only when the four arrays line up.
 * selectTab then swaps icon and text color between the old and new index, and it is also called
 * from mBtn to keep the highlight in step when receivables is opened from the grid. Taps switch
 * the host Service activity's tabs, gate receivables on checkState for login type 1, or open
 * TransData for the setting tab.
 */
package com.ixbelia.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.TransData;
import com.ixbelia.ui.web.WebViewActivity;

public class mFooter extends Fragment implements View.OnClickListener {
    private PercentRelativeLayout serviceLayout,receivablesLayout,accountLayout,settingLayout;
    private ImageView serviceImage,receivablesImage,accountImage,settingImage;
    private TextView serviceText,receivablesText,accountText,settingText;

    /**
     * The arrays are parallel and indexed by tab position: 0 service, 1 receivables, 2 account, 3
     * setting.
     */
    private int[] selectedIcons;
    private int[] normalIcons;
    private ImageView[] tabImages;
    private TextView[] tabTexts;
    /**
     * Both colors are resource ids, not color values, so selectTab resolves them through
     * getResources on each change.
     */
    private int selectedColor;
    private int normalColor;
    /**
     * -1 means tabs are not set up, and selectTab does nothing until setupTabs accepts the arrays.
     */
    private int selectedIndex = -1;
	private int checkState;

    /**
     * Keeps the arrays only when none is null and all four arrays have the same length.
     * Otherwise selectTab stays a no-op.
     */
    private void setupTabs(ImageView[] imageViews, int[] selectedIcons, int[] normalIcons, TextView[] texts, int selectedColor, int normalColor) {
        if (StringUtil.isNotNull(imageViews, selectedIcons, normalIcons, texts, selectedColor, normalColor)) {
            if (imageViews.length == selectedIcons.length
                    && imageViews.length == normalIcons.length
                    && imageViews.length ==texts.length) {
                tabImages = imageViews;
                this.selectedIcons = selectedIcons;
                this.normalIcons = normalIcons;
                tabTexts = texts;
                this.selectedColor =selectedColor;
                this.normalColor = normalColor;
                // Assumes tab 0 is already drawn as selected by the layout; no icon or color is
                // changed here.
                selectedIndex = 0;
            } else {
                selectedIndex = -1;
            }
        }
    }
    /**
     * Same dialog as in mBtn: for checkState 1 it only informs, and for any other state confirming
     * opens the resubmission page built from Login.currentPhoneNo and the state.
     */
    private void showReviewDialog() {
        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setIcon(R.drawable.tg2);
        if(checkState==1){
            builder.setMessage("\t\t你的商户正在审核中，请耐心等待...");
        }else {
            builder.setMessage("\t\t你的商户审核失败，点击确定重新提交审核");
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(checkState!=1){
                    String uri = String.format("http://register.example:8088/register/personal.jsp?json=%s&mess=%s", Login.currentPhoneNo, "" + checkState);
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", uri).putExtra("titleStyle",23));
                }
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * For example, with selectedIndex 0, selectTab(1) resets tab 0 to its gray icon and normal
     * color, then gives tab 1 its orange icon and selected color; selectTab(1) again changes
     * nothing. No bounds check is done, so position must be 0 to 3.
     */
    public void selectTab(int position) {
        if (selectedIndex >= 0) {
            if (position != selectedIndex) {
                tabImages[selectedIndex].setImageResource(normalIcons[selectedIndex]);
                tabTexts[selectedIndex].setTextColor(getResources().getColor(normalColor));
                selectedIndex = position;
                tabImages[selectedIndex].setImageResource(selectedIcons[selectedIndex]);
                tabTexts[selectedIndex].setTextColor(getResources().getColor(selectedColor));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom_fwzx:
                // Footer positions and host tab numbers differ: account is footer index 2 but host
                // tab 1, and receivables is footer index 1 but host tab 2.
                selectTab(0);
                if(getActivity() instanceof Service)
                    ((Service)getActivity()).switchTab(0);
                break;
            case R.id.layout_bottom_yhzx:
                selectTab(2);
                if(getActivity()instanceof Service)
                    ((Service)getActivity()).switchTab(1);
                break;
            case R.id.layout_bottom_sk:
                // Same gate as mBtn's receivables tile: types 1, 2 and 4 may switch, and type 1
                // also needs checkState 2.
                if (2 == Login.loginType || 4 == Login.loginType || Login.loginType==1) {
					if(1==Login.loginType){
						if(checkState != 2){
							showReviewDialog();
							return;
						}
					}
                    // The highlight moves only after the gate passes, so a blocked tap leaves the
                    // current tab highlighted.
                    selectTab(1);
                    if(getActivity()instanceof Service)
                        ((Service)getActivity()).switchTab(2);
                } else {
                    ToastUtil.show(getActivity(),"该功能近期开发,敬请期待");
                }
                break;
            // The setting tab is never highlighted; it launches TransData with the same extras as
            // mBtn's transaction-data tile.
            case R.id.layout_bottom_setting:
				Intent intent=new Intent(getActivity(),TransData.class);
				intent.putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo"));
				intent.putExtra("phone",getActivity().getIntent().getStringExtra("phone"));
				if(Login.loginType==4){
					intent.putExtra("ID",getActivity().getIntent().getStringExtra("ID"));
				}
				startActivity(intent);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fm_main_footer,container,false);

        serviceLayout= (PercentRelativeLayout) view.findViewById(R.id.layout_bottom_fwzx);
        receivablesLayout= (PercentRelativeLayout) view.findViewById(R.id.layout_bottom_sk);
        accountLayout= (PercentRelativeLayout) view.findViewById(R.id.layout_bottom_yhzx);
        settingLayout= (PercentRelativeLayout) view.findViewById(R.id.layout_bottom_setting);

        serviceImage= (ImageView) view.findViewById(R.id.s_img_fwzx);
        receivablesImage= (ImageView) view.findViewById(R.id.s_img_sk);
        accountImage= (ImageView) view.findViewById(R.id.s_img_yhzx);
        settingImage= (ImageView) view.findViewById(R.id.s_img_setting);

        serviceText= (TextView) view.findViewById(R.id.s_text_fwzx);
        receivablesText= (TextView) view.findViewById(R.id.s_text_sk);
        accountText= (TextView) view.findViewById(R.id.s_text_yhzx);
        settingText= (TextView) view.findViewById(R.id.s_text_setting);
			// Read before the listeners are attached below, so the receivables gate always sees
			// it.
			checkState=getActivity().getIntent().getIntExtra("checkState",0);
        // The order here must match the icon arrays and the positions passed to selectTab.
        ImageView[] tabItems = { serviceImage, receivablesImage, accountImage, settingImage};
        TextView[] tabTexts = {serviceText,receivablesText,accountText,settingText};

        int[] selectedIcons = {R.drawable.s_icon_service_orange, R.drawable.s_icon_receivables_orange, R.drawable.s_icon_person_orange, R.drawable.s_icon_jysj_orange};//根据选择显示底部图标
        int[] normalIcons = {R.drawable.s_icon_service_gray, R.drawable.s_icon_receivables_gray, R.drawable.s_icon_person_gray,R.drawable.s_icon_jysj_gray};

        setupTabs(tabItems,selectedIcons,normalIcons,tabTexts, R.color.orange,R.color.gray);

        serviceLayout.setOnClickListener(this);
        receivablesLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        return view;
    }

}

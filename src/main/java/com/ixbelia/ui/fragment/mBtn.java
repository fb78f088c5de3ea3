/*
 * Builds the main service grid of tiles and sends each tap to a screen, web page, dialog or
 * "coming soon" toast chosen by the static Login.loginType and by checkState. onCreateView
 * inflates the grid, wires all twelve tiles to this one listener, then relabels or hides tiles by
 * login type and reads checkState from the host activity's intent. onClick then reads the same
 * login type again, so the labels set at creation and the actions taken on click have to stay in
 * step. Merchant and user values come from the host activity's intent extras. For some login
 * types, taps are gated on checkState through showReviewDialog.
 */
package com.ixbelia.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.ixbelia.R;
import com.ixbelia.util.BitmapUtils;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.eid.utils.AllInterfaceActivity;
import com.ixbelia.ui.CashierManage;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.MyMerchant;
import com.ixbelia.ui.MyProfit;
import com.ixbelia.ui.ProfitDetail;
import com.ixbelia.ui.Service;
import com.ixbelia.ui.TransData;
import com.ixbelia.ui.TransTJ;
import com.ixbelia.ui.web.WebViewActivity;

public class mBtn extends Fragment implements View.OnClickListener {
	/**
	 * Each tile is a clickable layout whose view id is matched in onClick; the image and text
	 * fields below exist only so onCreateView can relabel tiles per login type.
	 */
	private PercentRelativeLayout receivablesLayout, transDataLayout, transStatLayout, eidLayout, msdLayout, queryLayout, creditCardLayout, expressQueryLayout, illegalQueryLayout, moreLayout, more2Layout, more3Layout;
	private TextView moreText, more2Text,queryText,creditCardText,msdText,more3Text;
	private ImageView moreImage, more2Image,queryImage,creditCardImage,msdImage,more3Image;

	/**
	 * Review state copied from the host intent extra "checkState" and defaulting to 0 when absent;
	 * 2 lets gated tiles through, 1 gives the "under review" message, and any other value gives
	 * the "review failed" message with a resubmit link.
	 */
	private int checkState;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_main_receivables:
				Log.d("mBtn", "onClickLogin.Type: " + Login.loginType);
				// Login types 1, 2 and 4 open the in-app receivables tab; any other type, such as
				// 3, opens MyMerchant instead.
				if (2 == Login.loginType || 4 == Login.loginType || 1 == Login.loginType) {
					// Only type 1 is gated: with checkState 0 (the default), the dialog shows and
					// no tab changes.
					if (1 == Login.loginType && checkState != 2) {
						showReviewDialog();
						return;
					}
					// Mirrors a tap on the footer's receivables tab: host tab 2 plus footer
					// highlight 1. The footer cast assumes the host activity holds an mFooter
					// under layout_footer, and fails if it does not.
					if (getActivity() instanceof Service)
						((Service) getActivity()).switchTab(2);
					((mFooter) getActivity().getFragmentManager().findFragmentById(R.id.layout_footer)).selectTab(1);
				} else {
					startActivity(new Intent(getActivity(), MyMerchant.class).putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo")));
				}
				break;
			case R.id.layout_main_jysj:
				// Same target and extras as the footer's setting tab; the two should stay in step.
				Intent intent=new Intent(getActivity(), TransData.class);
                intent.putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo"));
                intent.putExtra("phone",getActivity().getIntent().getStringExtra("phone"));
                if(Login.loginType==4){
                    intent.putExtra("ID",getActivity().getIntent().getStringExtra("ID"));
                }
				startActivity(intent);
				break;
			case R.id.layout_main_jytj:
                Intent intent2 = new Intent(getActivity(), TransTJ.class);
                if (Login.loginType == 4) {
                    intent2.putExtra("ID",getActivity().getIntent().getStringExtra("ID"));
                }
                intent2.putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo"));
                startActivity(intent2);
				break;
			case R.id.layout_main_eid:
				startActivity(new Intent(getActivity(), AllInterfaceActivity.class));
				break;
			case R.id.layout_main_msd:
				// For type 1 this tile was relabeled in onCreateView as the profit entry, so it
				// opens MyProfit; other types get the loan web page that type 1 reaches through
				// the more2 tile.
				if (Login.loginType == 1){
					startActivity(new Intent(getActivity(), MyProfit.class)
							.putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo"))
							.putExtra("cardNo",getActivity().getIntent().getStringExtra("cardNo"))
							.putExtra("peopleName",getActivity().getIntent().getStringExtra("peopleName")));
				}else 	startActivity(new Intent(getActivity(),WebViewActivity.class).putExtra("url","http://loan.example/loan.html").putExtra("titleStyle",22));
				break;
			case R.id.layout_main_zxcx:
				// A login type outside 1 to 4 does nothing here.
				switch (Login.loginType) {
					case 1://收益详情
						startActivity(new Intent(getActivity(), ProfitDetail.class)
								.putExtra("mchtName", getActivity().getIntent().getStringExtra("mchtName"))
								.putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo")));
						break;
					case 2:
						startActivity(new Intent(getActivity(), CashierManage.class).putExtra("mchtNo", getActivity().getIntent().getStringExtra("mchtNo")));
						break;
					case 3:
						ToastUtil.show(getActivity(), "该功能近期开发,敬请期待");
						break;
					case 4:
						// Type 4 relabels this tile as the illegal-query entry and hides the
						// separate illegal-query tile, so both lead to the same page.
						startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", "http://light.weiche.me/#&index").putExtra("titleStyle", 13));
						break;
				}
				break;
			case R.id.layout_main_xykbl:
                // Type 1 swaps this tile with more3: it is labeled as merchant management and
                // opens MyMerchant, and its credit-card page moves to more3.
                if (Login.loginType==1){
                    intent=new Intent(getActivity(),MyMerchant.class);
                    intent.putExtra("mchtNo",getActivity().getIntent().getStringExtra("mchtNo"));
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getActivity(),WebViewActivity.class).putExtra("url","https://creditcard.cmbc.com.cn/online/mobile/index.aspx?tradeFrom=YOUR_TRADE_FROM&EnStr=YOUR_EN_STR&jg=YOUR_JG&jgEnStr=YOUR_JG_EN_STR").putExtra("titleStyle",14));
                }
				break;
			case R.id.layout_main_express_query:
				startActivity(new Intent(getActivity(),WebViewActivity.class).putExtra("url","http://m.kuaidi100.com/index.jsp?from=openv").putExtra("titleStyle",12));
				break;
			case R.id.layout_main_illegal_query:
				startActivity(new Intent(getActivity(),WebViewActivity.class).putExtra("url", "http://light.weiche.me/#&index")
						.putExtra("titleStyle", 13));
				break;
			case R.id.layout_main_more:
				// For type 1, the share prompt only opens once checkState is 2; after the user
				// confirms, showShareDialog runs.
				if (Login.loginType == 1) {
					if (checkState != 2) {
						showReviewDialog();
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("分享提示");
					builder.setIcon(R.drawable.tg2);
					builder.setMessage("\t\t分享裂变收益可观，人人创业，月入过万不是梦!");
					builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showShareDialog();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					ToastUtil.show(getActivity(), "该功能近期开发,敬请期待");
				}
				break;
			case R.id.layout_main_more2:
				// Type 4 has no case because onCreateView hides this tile for that type, as it
				// also does for type 2.
				switch (Login.loginType) {
					case 1:
						startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", "http://loan.example/loan.html").putExtra("titleStyle", 22));
						break;
					case 2:
					case 3:
						ToastUtil.show(getActivity(), "该功能近期开发,敬请期待");
						break;
				}
				break;
			case R.id.layout_main_more3:
				if (Login.loginType == 1)
					startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", "https://creditcard.cmbc.com.cn/online/mobile/index.aspx?tradeFrom=YOUR_TRADE_FROM&EnStr=YOUR_EN_STR&jg=YOUR_JG&jgEnStr=YOUR_JG_EN_STR")
							.putExtra("titleStyle", 14));
				else ToastUtil.show(getActivity(), "该功能近期开发,敬请期待");
				break;
		}
	}

	/**
	 * Shared by the receivables and more tiles; the copy in mFooter uses the same messages and
	 * URL, so a change to one should go into both.
	 */
	private void showReviewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示");
		builder.setIcon(R.drawable.tg2);
		if (checkState == 1) {
			builder.setMessage("\t\t你的商户正在审核中，请耐心等待...");
		} else {
			builder.setMessage("\t\t你的商户审核失败，点击确定重新提交审核");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When a review is pending (checkState 1), confirming just closes the dialog; any
				// other state opens the resubmission page.
				if (checkState != 1) {
					// For example, checkState 3 and phone number P give json=P&mess=3; the state
					// is made a string by concatenation.
					String uri = String.format("http://register.example:8088/register/personal.jsp?json=%s&mess=%s", Login.currentPhoneNo, "" + checkState);
					startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", uri).putExtra("titleStyle", 23));
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Sets up a one-key share with four platforms hidden from the panel, a fixed title and text,
	 * and a title link from a string resource. The app logo drawable is drawn to a bitmap and
	 * saved to a file, because the share takes an image path rather than a bitmap.
	 */
	private void showShareDialog() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.setTitle("神码钱包--国内领先无卡支付创业平台！");

		oks.setTitleUrl(getResources().getString(R.string.service_tg));
		oks.setText("万亿市场规模，支付实时到账，分享裂变收益可观，人人创业，月入过万不是梦！");

		Bitmap bitmap = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.icon_logo));
		oks.setImagePath(BitmapUtils.saveBitmapToFile(getActivity(), bitmap, "2130837636").getAbsolutePath());
		// For example, mchtNo M1 and loginType 1 give RecommendNo=M1&Type=1; a missing mchtNo
		// extra is formatted as the text "null".
		String uri = String.format("http://register.example:8088/register/share/share.html?AgentID=63&RecommendNo=%s&Type=%s", getActivity().getIntent().getStringExtra("mchtNo"), "" + Login.loginType);
		oks.setUrl(uri);
		Log.d("mBtn", "initTG: " + uri);
		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * checkState is read last, but clicks can only reach onClick after this view is returned, so
	 * the gates always see it set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_main_btn, container, false);
		receivablesLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_receivables);
		transDataLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_jysj);
		transStatLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_jytj);
		eidLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_eid);
		msdLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_msd);
		queryLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_zxcx);
		creditCardLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_xykbl);
		expressQueryLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_express_query);
		illegalQueryLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_illegal_query);
		moreLayout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_more);
		more2Layout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_more2);
		more3Layout = (PercentRelativeLayout) view.findViewById(R.id.layout_main_more3);

		ImageView receivablesImg = (ImageView) view.findViewById(R.id.s_img_receivables);
		TextView receivablesTxt = (TextView) view.findViewById(R.id.s_tv_receivables);

		msdImage = (ImageView) view.findViewById(R.id.s_img_msd);
		msdText = (TextView) view.findViewById(R.id.s_tv_msd);

		receivablesLayout.setOnClickListener(this);
		transDataLayout.setOnClickListener(this);
		transStatLayout.setOnClickListener(this);
		eidLayout.setOnClickListener(this);
		msdLayout.setOnClickListener(this);
		queryLayout.setOnClickListener(this);
		creditCardLayout.setOnClickListener(this);
		expressQueryLayout.setOnClickListener(this);
		illegalQueryLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		more2Layout.setOnClickListener(this);
		more3Layout.setOnClickListener(this);

		moreImage = (ImageView) view.findViewById(R.id.s_img_more);
		moreText = (TextView) view.findViewById(R.id.s_tv_more);
		more2Image = (ImageView) view.findViewById(R.id.s_img_more2);
		more2Text = (TextView) view.findViewById(R.id.s_tv_more2);
		queryImage= (ImageView) view.findViewById(R.id.s_img_zxcx);
		queryText = (TextView) view.findViewById(R.id.s_tv_zxcx);
		creditCardImage= (ImageView) view.findViewById(R.id.s_img_xykbl);
		creditCardText = (TextView) view.findViewById(R.id.s_tv_xykbl);
		more3Image= (ImageView) view.findViewById(R.id.s_img_more3);
		more3Text= (TextView) view.findViewById(R.id.s_tv_more3);

		// Login type 3, and any type not listed, keeps the layout's default labels and shows every
		// tile.
		switch (Login.loginType){
			// Type 1 swaps content between the msd and more2 tiles and between the credit-card and
			// more3 tiles, matching the branches in onClick.
			case 1:
				msdImage.setImageResource(R.drawable.myfy);
				msdText.setText(R.string.service_myfr);

				more2Text.setText(R.string.service_msd);
				more2Image.setImageResource(R.drawable.s_icon_msd);

				creditCardImage.setImageResource(R.drawable.shgl);
				creditCardText.setText(R.string.service_shgl);

				more3Image.setImageResource(R.drawable.s_icon_xykbl);
				more3Text.setText(R.string.service_xykbl);
				break;
			// Type 2 reuses the query tile for cashier management (CashierManage in onClick) and
			// hides the three "more" tiles.
			case 2:
				queryText.setText("收银员管理");
				queryImage.setImageResource(R.drawable.syyimg);
				moreLayout.setVisibility(View.GONE);
				more2Layout.setVisibility(View.GONE);
				more3Layout.setVisibility(View.GONE);
				break;
			case 4:
				queryText.setText(R.string.service_illegal_query);
				illegalQueryLayout.setVisibility(View.GONE);
				queryImage.setImageResource(R.drawable.s_icon_illegal_query);

				more2Layout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				more3Layout.setVisibility(View.GONE);
				break;
		}
		checkState = getActivity().getIntent().getIntExtra("checkState", 0);

		return view;
	}
}

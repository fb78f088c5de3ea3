/*
 * Shows a merchant's profile and fee rates, loaded by two independent encrypted requests started
 * from onCreate. Each request builds a Gson payload carrying an md5 signature of a request code
 * plus a timestamp. The payload is AES-encrypted with CryptoUtils.defaultKey and posted as the
 * single form field sPostParam. Each callback decrypts the reply and passes the text to
 * messageHandler: what 1 carries the profile and what 2 carries the rates. The handler parses the
 * text with fastjson and fills the views that initViews bound. The two replies touch separate
 * views, so their arrival order does not matter.
 */
package com.ixbelia.ui.user;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.model.GetUserInfo;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.fragment.mTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfo extends Activity {

	private TextView mchtNameText;
	private TextView mchtNoText;
	private TextView peopleNameText;
	private TextView addressText;
	private TextView idCardText;
	private TextView phoneText;
	private TextView bankNameText;
	private TextView settleAcctNmText;
	private TextView settleAcctText;
	private TextView rateWxT0Text;
	private TextView rateAlipayT0Text;
	private TextView rateWxT1Text;
	private TextView rateAlipayT1Text;
	private TextView rateKoT0Text;
	private TextView rateKoT1Text;

	private RelativeLayout noShopLayout;
	private TextView tipRateText;
	private RelativeLayout sectionLayout;
	private TextView tipRate2Text;
	/**
	 * Both Ko layouts are hidden in initViews when loginType is not 1.
	 */
	private RelativeLayout rateKoLayout;
	private RelativeLayout rateKoT1Layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_info);
		Fragment f = getFragmentManager().findFragmentById(R.id.layout_title);
		if (f instanceof mTitle) {
			// control title
			mTitle mt = (mTitle) f;
			mt.showPage(6);
		}
		// initViews has to run before either request, because the handler writes into the fields
		// it fills.
		initViews();
		loadUserInfo();
		loadRates();
	}

	/**
	 * Unlike loadUserInfo, this method sends its request without checking whether mchtNo is empty.
	 */
	private void loadRates() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		final Gson gson = new Gson();
		final String mchId = this.getIntent().getStringExtra("mchtNo");
		long timeStamp = CryptoUtils.currentTimeMillis();
		// The signature is the md5 of the code followed by the timestamp digits; for example, a
		// timestamp of 42 signs the string "103442".
		String md5sign = CryptoUtils.md5("1034" + timeStamp);
		QueryData queryData = new QueryData("1034", md5sign, null, mchId,
				timeStamp);
		String endata = gson.toJson(queryData);
		try {
			endata = CryptoUtils.aesEncrypt(endata, CryptoUtils.defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server gets only this one field, holding the encrypted JSON.
		list.add(new BasicNameValuePair("sPostParam", endata));
		Log.d("UserInfo", "initData: " + mchId);
		HttpUtil.post(
				"http://api.payservice.example:8090/YD_WebServe.asmx/YD_InterfaceEnc",
				list, new HttpUtil.HttpCallback() {

					@Override
					public void onRequestComplete(final String response) {
						Message message = Message.obtain();
						// what 2 routes the reply to the rate branch of messageHandler.
						message.what = 2;
						String reString = response;
						try {
							reString = CryptoUtils.aesDecrypt(response,
									CryptoUtils.defaultKey);
						} catch (Exception e) {
							e.printStackTrace();
							// When decryption fails no message is sent, so the rate views keep
							// their layout text.
							return; // 无法解密(网络出错、错误页)时不显示
						}
						message.obj = reString;
						
						Log.d("UserInfo", "onRequestComplete: " + reString);
						messageHandler.sendMessage(message);
					}
				});
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the Activity, so
	 * view updates posted here run on that thread.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The reply's "Data" value is read as a string and parsed again, so the profile
				// sits one level of JSON deeper.
				JSONObject json = JSON.parseObject(msg.obj
						.toString());
				json = JSON.parseObject(json.getString(
						"Data"));
				JSONObject merchant = json
						.getJSONObject("Merchant");
				JSONObject bankInfo = json.getJSONObject("BankInfo");
				JSONObject bankStlno = json.getJSONObject("Bank_stlno");
				JSONArray imageList = json.getJSONArray("ImagelistUrl");

				mchtNameText.setText(merchant.getString("Name"));
				mchtNoText.setText(merchant.getString("MerchantNo"));
				// The same PeopleName value also fills settleAcctNmText further down.
				peopleNameText.setText(bankInfo.getString("PeopleName"));
				addressText.setText(merchant.getString("DetailAddress"));
				idCardText.setText(merchant.getString("IDCardNo"));
				phoneText.setText(merchant.getString("PhoneNumber"));
				bankNameText.setText(bankInfo.getString("BankName"));
				settleAcctNmText.setText(bankInfo.getString("PeopleName"));
				settleAcctText.setText(bankInfo.getString("CardNo"));
				break;
			case 2:
				JSONObject respObject = JSON.parseObject(msg.obj
						.toString());
				// Here "Data" holds an array of rate entries, and each entry sets one rate view.
				JSONArray array = JSON.parseArray(respObject.getString("Data"));
				for (int j = 0; j < array.size(); j++) {
					JSONObject obj = array.getJSONObject(j);
					// fastjson's getIntValue yields 0 when PayType is missing. PayType 1 selects
					// the T0 view and any other value selects T1; for example, Type "A0" with
					// PayType 2 fills rateAlipayT1Text.
					int payType = obj.getIntValue("PayType");
					String rate = obj.getString("RoyaltyRate");
					String busType = obj.getString("Type");
					switch (busType) {
					case "Z0":
						if (payType == 1) {
							rateWxT0Text.setText(rate);
						} else {
							rateWxT1Text.setText(rate);
						}
						break;
					case "A0":
						if (payType == 1) {
							
							rateAlipayT0Text.setText(rate);
						} else {
							rateAlipayT1Text.setText(rate);
						}
						break;
					case "K0":
						if (payType == 1) {
							rateKoT0Text.setText(rate);
						} else {
							rateKoT1Text.setText(rate);
						}
						break;
					// Entries whose Type is not Z0, A0 or K0 are ignored.
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * These lookups need setContentView to have run, because findViewById searches the inflated
	 * layout.
	 */
	public void initViews() {
		mchtNameText = (TextView) findViewById(R.id.text_info_mchtName);
		mchtNoText = (TextView) findViewById(R.id.text_info_mchtNo);
		peopleNameText = (TextView) findViewById(R.id.text_info_peopleName);
		addressText = (TextView) findViewById(R.id.text_info_address);
		idCardText = (TextView) findViewById(R.id.text_info_idCard);
		phoneText = (TextView) findViewById(R.id.text_info_phoneNo);
		bankNameText = (TextView) findViewById(R.id.text_info_openStlno);
		settleAcctNmText = (TextView) findViewById(R.id.text_info_settleAcctNm);
		settleAcctText = (TextView) findViewById(R.id.text_info_settleAcct);
		rateWxT0Text = (TextView) findViewById(R.id.text_info_rate_wx_t0);
		rateWxT1Text = (TextView) findViewById(R.id.text_info_rate_wx_t1);
		rateAlipayT0Text = (TextView) findViewById(R.id.text_info_rate_alipay_t0);
		rateAlipayT1Text = (TextView) findViewById(R.id.text_info_rate_alipay_t1);
		rateKoT0Text = (TextView) findViewById(R.id.text_info_rate_ko_t0);
		rateKoT1Text = (TextView) findViewById(R.id.text_info_rate_ko_t1);

		
		noShopLayout = (RelativeLayout) findViewById(R.id.nosj);
		sectionLayout = (RelativeLayout) findViewById(R.id.ss);
		rateKoLayout = (RelativeLayout) findViewById(R.id.layout_info_rate_ko);
		tipRate2Text = (TextView) findViewById(R.id.tip_rate2_info_text);
		tipRateText = (TextView) findViewById(R.id.tip_rate_info_text);
		rateKoT1Layout = (RelativeLayout) findViewById(R.id.layout_info_rate_ko_t1);
		// Any login type other than 1 hides the section and both Ko rate layouts and relabels the
		// second rate tip.
		if (Login.loginType != 1) {
			sectionLayout.setVisibility(View.GONE);
			rateKoLayout.setVisibility(View.GONE);
			tipRate2Text.setText("费率");
			rateKoT1Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The merchant number comes from the launching Intent's mchtNo extra, the same extra loadRates
	 * reads.
	 */
	public void loadUserInfo() {
		final String mchtNo = this.getIntent().getStringExtra("mchtNo");
		// Without a merchant number no request is sent; only the toast in the else branch is
		// shown.
		if (StringUtil.isNotEmpty(mchtNo)) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			final Gson gson = new Gson();
			long sTime = CryptoUtils.currentTimeMillis();
			// This is the same signing scheme as loadRates but with code 1017; a timestamp of 42
			// signs "101742".
			String sign = CryptoUtils.md5("1017" + sTime);
			GetUserInfo userInfo = new GetUserInfo(sign, mchtNo, sTime);
			String endata = gson.toJson(userInfo);
			try {
				endata = CryptoUtils.aesEncrypt(endata, CryptoUtils.defaultKey);
			} catch (Exception e) {
				e.printStackTrace();
			}

			list.add(new BasicNameValuePair("sPostParam", endata));
			HttpUtil.post(
					"http://api.payservice.example:8090/YD_WebServe.asmx/YD_InterfaceEnc",
					list, new HttpUtil.HttpCallback() {

						@Override
						public void onRequestComplete(final String response) {
							// An empty reply is dropped, so the profile views keep their layout
							// text.
							if (StringUtil.isNotEmpty(response)) {
								Message message = Message.obtain();
								String reString = response;
								try {
									reString = CryptoUtils.aesDecrypt(
											response, CryptoUtils.defaultKey);
								} catch (Exception e) {
									e.printStackTrace();
									return; // 无法解密(错误页)时不显示
								}
								// the response holds ID card and bank card numbers, so only its size is logged
								Log.d("UserInfo", "onRequestComplete:我的页面 "
										+ (reString == null ? 0 : reString.length()));
								// what 1 routes the reply to the profile branch of messageHandler.
								message.what = 1;
								message.obj = reString;
								messageHandler.sendMessage(message);
							}
						}
					});
		} else {
			ToastUtil.show(this, "登录超時");
		}
	}
}

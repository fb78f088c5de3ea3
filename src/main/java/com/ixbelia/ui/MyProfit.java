/*
 * Shows the profit figures for the mchtNo in the launching Intent and lets the user request a cash
 * withdrawal. onCreate fills the name, phone and card from the Intent and Login.currentPhoneNo,
 * stores mchtNo and calls loadProfit. loadProfit and postCash each encrypt a QueryDataData
 * request, post it, decrypt the reply and pass it to handler as what 1 and what 2 respectively.
 * what 1 fills the balance, withdrawn and day-profit fields; what 2 shows the server's sMessage.
 * submit checks the amount before calling postCash, and record opens EarningRecord for the same
 * merchant.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ixbelia.R;
import com.ixbelia.model.QueryDataData;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyProfit extends Activity {
	private TextView balanceText,dayProfitText,postedText,cardText,phoneText,nameText;
	private EditText amountInput;
	
	/**
	 * Uses interface code 1039 and the four-argument QueryDataData constructor. mchtNo is read
	 * again from the Intent here; it is the same value onCreate stores in the field.
	 */
	private void loadProfit(){
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		Gson gson = new Gson();
		QueryDataData item = null;
		String mchtNo = getIntent().getStringExtra("mchtNo");
		long TimeStamp = CryptoUtils.currentTimeMillis();
		String sIntCode = "1039";
		// The check value is the MD5 of the code string followed by the timestamp; for example
		// "1039" and 12345 give "103912345".
		String sCheckParam = CryptoUtils.md5(sIntCode+TimeStamp);
		item = new QueryDataData(sIntCode,sCheckParam,mchtNo,TimeStamp);
		String sPostParam = gson.toJson(item);
		try {
			sPostParam = CryptoUtils.aesEncrypt(sPostParam,CryptoUtils.defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BasicNameValuePair pair = new BasicNameValuePair("sPostParam", sPostParam);
		pairs.add(pair);
		Log.d("DevLog", "initData: "+pair.toString());
		HttpUtil.post("http://server.example:8090/WebService.asmx/InterfaceEnc", pairs, new HttpUtil.HttpCallback() {
			@Override
			public void onRequestComplete(String response) {
				// The reply is forwarded even when empty, and a decryption failure forwards
				// HttpUtil.FAILED instead.
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				try {
					response = CryptoUtils.aesDecrypt(response,CryptoUtils.defaultKey);
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpUtil.FAILED;
				}
				data.putString("json", response);
				msg.what = 1;
				msg.setData(data);
				Log.d("DevLog", "onRequestComplete: "+response);
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Created on the activity's thread, so its Toasts and setText calls run there whichever thread
	 * delivers the HTTP callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data;
			switch (msg.what){
				case 1:
					data = msg.getData();
					String json = data.getString("json");
					JSONObject jsonObject = JSONObject.parseObject(json);
					int nResul = jsonObject.getIntValue("nResul");
					if(nResul>0){
						// Here Data is read as a nested JSON object, and its three string fields
						// go straight into the TextViews.
						JSONObject dataJson = jsonObject.getJSONObject("Data");
						String balance = dataJson.getString("balance");
						String already = dataJson.getString("alreadyPostCash");
						String dayProfit = dataJson.getString("dayProfit");
						balanceText.setText(balance);
						postedText.setText(already);
						dayProfitText.setText(dayProfit);
					}else{
						Toast.makeText(MyProfit.this, "获取利润信息失败", Toast.LENGTH_SHORT).show();
					}
				break;
				case 2:
					data = msg.getData();
					json = data.getString("json");
					jsonObject = JSONObject.parseObject(json);
					nResul = jsonObject.getIntValue("nResul");
					// Both branches show sMessage, so the outcome of a withdrawal is reported only
					// through the server's text.
					if(nResul == 0){
						Toast.makeText(MyProfit.this, jsonObject.getString("sMessage"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyProfit.this, jsonObject.getString("sMessage"), Toast.LENGTH_SHORT).show();
					}
				break;
			}
		}
	};
	/**
	 * Uses code 1038 with the five-argument constructor and the mchtNo field, so onCreate must
	 * have run first. The amount is sent as the string the user typed.
	 */
	private void postCash(String amount){
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		Gson gson = new Gson();
		QueryDataData item = null;
		long TimeStamp = CryptoUtils.currentTimeMillis();
		String sIntCode = "1038";
		String sCheckParam = CryptoUtils.md5(sIntCode+TimeStamp);
		item = new QueryDataData(sIntCode,sCheckParam,mchtNo,amount,TimeStamp);
		String sPostParam = gson.toJson(item);
		try {
			sPostParam = CryptoUtils.aesEncrypt(sPostParam,CryptoUtils.defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BasicNameValuePair pair = new BasicNameValuePair("sPostParam", sPostParam);
		pairs.add(pair);
		Log.d("DevLog", "initData2: "+pair.toString());
		HttpUtil.post("http://server.example:8090/WebService.asmx/InterfaceEnc", pairs, new HttpUtil.HttpCallback() {
			@Override
			public void onRequestComplete(String response) {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				try {
					response = CryptoUtils.aesDecrypt(response,CryptoUtils.defaultKey);
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpUtil.FAILED;
				}
				data.putString("json", response);
				// what 2 sends this reply to handler's withdrawal branch rather than to the profit
				// display.
				msg.what = 2;
				msg.setData(data);
				Log.d("DevLog", "onRequestComplete: "+response);
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Set in onCreate from the mchtNo extra and shared by postCash and record.
	 */
	private String mchtNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profit);
		Fragment fragment = getFragmentManager().findFragmentById( R.id.layout_title);
		if(fragment instanceof mTitle){
			mTitle title = (mTitle)fragment;
			title.showPage(26);
		}
		amountInput = (EditText)findViewById(R.id.tx_money);
		balanceText = (TextView)findViewById(R.id.ktx_money);
		dayProfitText = (TextView)findViewById(R.id.curtx_money);
		postedText = (TextView)findViewById(R.id.ytx_money);
		cardText = (TextView)findViewById(R.id.tv_card);
		phoneText = (TextView)findViewById(R.id.tv_phone);
		nameText = (TextView)findViewById(R.id.tv_name);
		nameText.setText(getIntent().getStringExtra("peopleName"));
		// The phone comes from Login's static currentPhoneNo, not from this Intent.
		phoneText.setText(Login.currentPhoneNo);
		cardText.setText(getIntent().getStringExtra("cardNo"));
		mchtNo = getIntent().getStringExtra("mchtNo");
		loadProfit();
	}

	/**
	 * Takes a View argument, the form used by layout onClick attributes. It passes mchtNo on so
	 * EarningRecord works with the same merchant.
	 */
	public void record(View view){
		Intent intent = new Intent(this,EarningRecord.class);
		intent.putExtra("mchtNo",mchtNo);
		startActivity(intent);
	}

	public void submit(View view){
		String amount = amountInput.getText().toString();
		// Rejects an empty field, a lone decimal point, and any text whose numeric value is 0,
		// such as "0.00".
		if(amount.equals("") || amount==null || amount.equals(".") || Double.valueOf(amount) == 0){
			Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// Amounts of 100 or more are posted, for example "100" or "250.5", while "99.9" shows the
		// minimum-amount toast instead.
		if(Double.valueOf(amount) >= 100){
			postCash(amount);
		}else{
			Toast.makeText(this,"金额最低100元",Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Shows the merchants for the mchtNo passed in the Intent, in a pull-to-refresh list with a
 * keyword filter. loadMerchants builds an encrypted QueryData request for the current pageIndex
 * and sends the decrypted reply to handler. handler fills the day, month and total counters and
 * appends rows to both merchantItems and resultList. It also sets the list's pull mode from the
 * page count and creates the adapter on the first success. The adapter renders resultList: the
 * search watcher rebuilds that list from merchantItems, and pull-down clears both lists and resets
 * pageIndex before reloading.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixbelia.R;
import com.ixbelia.model.MerchantItem;
import com.ixbelia.model.QueryData;
import com.ixbelia.ui.fragment.mTitle;
import com.ixbelia.util.CryptoUtils;
import com.ixbelia.util.HttpUtil;
import com.ixbelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the title callback so that the title bar's extra right-hand button toggles the search
 * row.
 */
public class MyMerchant extends Activity implements mTitle.TitleCallback {
	private PullToRefreshListView merchantList;
	// every loaded merchant
	private List<MerchantItem> merchantItems = new ArrayList<>();

	private TextView merchantCountText,monthCountText;
	private TextView dayCountText;
	private PercentRelativeLayout searchLayout;

	private EditText keywordsInput;
	/**
	 * Holds the action of the next toggle, not the current state: true means the next click shows
	 * the search row.
	 */
	private boolean searchVisible = true;
	private MerchantAdapter merchantAdapter;

	// merchants shown by the adapter, filtered by the search keywords
	private List<MerchantItem> resultList = new ArrayList<>();

	private void loadMerchants(){
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		Gson gson = new Gson();
		QueryData item = null;
		String mchtNo = getIntent().getStringExtra("mchtNo");
		Log.d("DevLog", "initData: "+mchtNo);
		long TimeStamp = CryptoUtils.currentTimeMillis();
		String sIntCode = "1037";
		String sCheckParam = CryptoUtils.md5(sIntCode+TimeStamp);
		// pageSize is Integer.MAX_VALUE, so one request asks for every merchant on the page.
		// pageIndex stays at 1 until a pull-up increments it.
		item = new QueryData(sIntCode,sCheckParam,mchtNo,pageSize,pageIndex,TimeStamp);
		String sPostParam = gson.toJson(item);
		try {
			sPostParam = CryptoUtils.aesEncrypt(sPostParam,CryptoUtils.defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pairs.add(new BasicNameValuePair("sPostParam", sPostParam));
		Log.d("DevLog", "initData: "+sPostParam);
		HttpUtil.post("http://server.example:8090/WebService.asmx/InterfaceEnc", pairs, new HttpUtil.HttpCallback() {
			@Override
			public void onRequestComplete(String response) {
				// The reply is forwarded even when empty, and a decryption failure forwards
				// HttpUtil.FAILED instead; handler parses whatever string arrives.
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
				Log.d("DevLog", "onRequestComplete My: "+response);
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onExtraRightClick() {
		// Starting from true, the first click shows the row and sets the flag to false, and the
		// second click hides the row again.
		if(searchVisible){
			searchLayout.setVisibility(View.VISIBLE);
		}else{
			searchLayout.setVisibility(View.GONE);
		}
		searchVisible = !searchVisible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_merchant);
		Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_title);
		if(fragment instanceof mTitle){
			mTitle title = (mTitle)fragment;
			title.showPage(24);
		}
		searchLayout = (PercentRelativeLayout)findViewById(R.id.layout_search);
		merchantList = (PullToRefreshListView)findViewById(R.id.info_lv);
		// Starts with pull-down only; handler switches to BOTH while more pages remain.
		merchantList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLayout = merchantList.getLoadingLayoutProxy(true, false);
		startLayout.setLastUpdatedLabel("上拉刷新");
		ILoadingLayout endLayout = merchantList.getLoadingLayoutProxy(false, true);
		endLayout.setLastUpdatedLabel("松开加载更多");
		merchantCountText = (TextView) findViewById(R.id.count);
		monthCountText = (TextView)findViewById(R.id.curMonth);
		dayCountText = (TextView)findViewById(R.id.curDay);
		keywordsInput = (EditText)findViewById(R.id.edit_keywords);
		keywordsInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The filter is rebuilt from scratch on every keystroke, keeping items whose name
				// or phone contains the typed text. An empty text matches every item because any
				// string contains "", so clearing the field brings back the full list.
				resultList.clear();
				if(s!=null){
					for (int i = 0; i < merchantItems.size(); i++) {
						MerchantItem item = merchantItems.get(i);
						if (item.getName().contains(s) || item.getPhone().contains(s)) {
							resultList.add(item);
						}
					}
				}else{
					resultList.addAll(merchantItems);
				}
				// The adapter exists only after the first successful load. Typing before then just
				// updates resultList, which the adapter shows once it is created.
				if (merchantAdapter != null) {
					merchantAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		merchantList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 and clearing both lists first keeps the reload from
				// duplicating rows and restarts numbering at 1.
				pageIndex = 1;
				resultList.clear();
				merchantItems.clear();
				loadMerchants();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageIndex advances before the request, so the new page's rows are appended to
				// the existing ones.
				pageIndex++;
				loadMerchants();
			}
		});
		loadMerchants();
	}

	/**
	 * Keeps a reference to the list it is given. handler and the search watcher change that list's
	 * contents directly and then call notifyDataSetChanged.
	 */
	private class MerchantAdapter extends BaseAdapter {
		private List<MerchantItem> mList;
		private Context context;
		private LayoutInflater inflater;

		public MerchantAdapter(List<MerchantItem> mList, Context context) {
			this.mList = mList;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates elv_item only when no recycled row is offered, and stores its four
			// TextViews in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.elv_item, parent, false);
				holder = new ViewHolder();
				holder.idText = (TextView) convertView.findViewById(R.id.no);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.nameText = (TextView) convertView.findViewById(R.id.linkman);
				holder.phoneText = (TextView) convertView.findViewById(R.id.phone_no);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MerchantItem item = mList.get(position);
			// Concatenating with "" turns the number into a String, so setText receives text
			// rather than a resource id.
			holder.idText.setText(item.getNo() + "");
			holder.timeText.setText(item.getTime());
			holder.phoneText.setText(item.getPhone());
			holder.nameText.setText(item.getName());
			return convertView;
		}

		class ViewHolder {
			TextView idText;
			TextView timeText;
			TextView nameText;
			TextView phoneText;
		}
	}

	private int pageIndex = 1;
	/**
	 * These fields are declared below their use but are initialized at construction, before
	 * onCreate calls loadMerchants.
	 */
	private int pageSize = Integer.MAX_VALUE;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1 :
					Bundle data = msg.getData();
					String json = data.getString("json");
					JSONObject jsonObject = JSONObject.parseObject(json);
					int nResul = jsonObject.getIntValue("nResul");
					// Any nResul above 0 counts as success. Otherwise only the refresh indicator
					// is stopped, and the lists and counters are left unchanged.
					if(nResul>0){
						// Data arrives as a JSON string inside the reply, so it is read as a
						// String and parsed a second time.
						json = jsonObject.getString("Data");
						jsonObject = JSONObject.parseObject(json);
						JSONArray jsonArray = jsonObject.getJSONArray("merchant_list");
						int nDayMerchants = jsonObject.getIntValue("nDayMerchants");
						int nMouthMerchants = jsonObject.getIntValue("nMouthMerchants");
						int nPageCount = jsonObject.getIntValue("nPageCount");
						int nTotalMerchants = jsonObject.getIntValue("nTotalMerchants");
						dayCountText.setText(""+nDayMerchants);
						monthCountText.setText(""+nMouthMerchants);
						merchantCountText.setText(""+nTotalMerchants);
						if(StringUtil.isNotEmpty(jsonArray)){
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String time = obj.getString("AddTime");
								// Row numbers continue from the current size of resultList. Three
								// merchants loaded into an empty list get 1, 2 and 3, and the next
								// page starts at 4.
								MerchantItem item = new MerchantItem(resultList.size() + 1, obj.getString("PhoneNumber"),obj.getString("Name"),time);
								resultList.add(item);
								merchantItems.add(item);
							}
						}
						// With nPageCount 3, pages 1 and 2 leave pull-up enabled (BOTH), and once
						// pageIndex reaches 3 only pull-down remains.
						if(pageIndex >= nPageCount){
							merchantList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							merchantList.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// The adapter is created once and bound to resultList; later loads only
						// notify it.
						if(!StringUtil.isNotEmpty(merchantAdapter)){
							merchantAdapter = new MerchantAdapter(resultList, MyMerchant.this);
							merchantList.getRefreshableView().setAdapter(merchantAdapter);
						}
						if(StringUtil.isNotEmpty(merchantAdapter)){
							merchantAdapter.notifyDataSetChanged();
						}
					}
					// Runs for every reply, successful or not, so the pull indicator stops after
					// each load.
					merchantList.onRefreshComplete();
					break;
			}
		}
	};
}

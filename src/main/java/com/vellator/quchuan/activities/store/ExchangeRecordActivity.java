/*
 * Shows exchange records in a list that pulls both ways, loaded through
 * NetRequestUtil.exchangeRecord2 and answered as message 1029. recordList backs the adapter and is
 * changed only in the handler. page holds the last page loaded. Pulling down reloads everything
 * loaded so far in one request and replaces the list. Pulling up asks for the next page and
 * appends it. An empty or failed page-up moves page back, so a later pull retries the same page.
 */
package com.vellator.quchuan.activities.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.adapters.store.ExchangeRecordAdapter;
import com.vellator.quchuan.entities.ExchangeRecord;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private ExchangeRecordAdapter adapter;
	private ImageView noRecord;
	private List<ExchangeRecord> recordList;
	private ImageView back;
	private TextView txt;
	private NetRequestUtil netRequestUtil;
	/**
	 * Starts at 1 because onCreate already requests the first page.
	 */
	private int page = 1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			//成功提现记录
			case 1029:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						if (code == 1) {
							JSONObject data=jsonObject.getJSONObject("data");
							// optJSONArray gives null when "recordList" is missing or not an
							// array; that is treated as no more data.
							if(data.optJSONArray("recordList")!=null){
								JSONArray jsonArray = data.getJSONArray("recordList");
								
								// The list is cleared only for a pull-down reload. The first load
								// and page-up replies append.
								if (listView.isHeaderShown()) {
									recordList.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									ExchangeRecord mExchangeRecord=new ExchangeRecord();
									mExchangeRecord.fromJson(jsonArray
											.getJSONObject(i));
									recordList.add(mExchangeRecord);
								}
							}else{
								// E.g. from page 2, a pull-up makes page 3; if the reply has no
								// records, page returns to 2.
								if (page > 1) {
									--page;
								}
							}
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						    // The empty image tracks the list after every successful reply,
						    // including a reload that comes back empty.
						    if(recordList.size()==0){
								noRecord.setVisibility(View.VISIBLE);
							}else{
								noRecord.setVisibility(View.INVISIBLE);
							}
						} else {
							// On a server error or empty body, page is moved back only for a
							// page-up, since a pull-down never changed it.
							if (listView.isFooterShown() && page > 1) --page;
							listView.onRefreshComplete();
							SysToastData.getInstance(ExchangeRecordActivity.this).toast(code);
						}
					} else {
						if (listView.isFooterShown() && page > 1) --page;
						listView.onRefreshComplete();
						Toast.makeText(ExchangeRecordActivity.this,
								"网络连接存在问题", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error still stops the refresh indicator but leaves page as it was.
					listView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		netRequestUtil = new NetRequestUtil();
		recordList = new ArrayList<ExchangeRecord>();
		initView();
		netRequestUtil.exchangeRecord2(handler, 1029, "1", "20");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		noRecord = (ImageView) findViewById(R.id.img_no_record);
		noRecord.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("兑换记录");
		listView = (PullToRefreshListView) findViewById(R.id.listview_record);
		// BOTH enables pull-down reload and pull-up paging on the same list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ExchangeRecordAdapter(ExchangeRecordActivity.this,
				recordList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// A pull-down while a page-up is still showing only closes the header after half a
				// second, so the two loads never overlap.
				if (!listView.isFooterShown()) {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Reload asks for page 1 with size page*20, e.g. page 3 gives size
							// "60", so every record loaded so far comes back in one reply.
							netRequestUtil.exchangeRecord2(
									handler, 1029, "1", page*20 + "");
						}
					}, 1000);
				} else {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 500);
				}
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				if (!listView.isHeaderShown()) {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {	
							// page advances inside the delayed task, just before the request, and
							// the handler moves it back if that page comes back empty or fails.
							++page;
							netRequestUtil.exchangeRecord2(
										handler, 1029, page + "", "20");
							
						}
					}, 600);
				} else {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 500);
				}
			}

		});
	}


}

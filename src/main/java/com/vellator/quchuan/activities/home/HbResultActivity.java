/*
 * Shows the result of a successful red-packet grab from the raw JSON reply passed as the "result"
 * extra. A worker thread parses data.packetItems, point, totalCount and totalPoint. It then posts
 * to the UI thread to append the items to the list the adapter wraps, fill the texts and refresh
 * the list. initView must run before that thread starts, because the posted code uses the adapter
 * and views created there.
 */
package com.vellator.quchuan.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.adapters.home.PacketUserAdapter;
import com.vellator.quchuan.entities.PacketItems;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.views.CircleImageView;
import com.vellator.quchuan.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取红包结果显示页面
 * */
public class HbResultActivity extends BaseActivity{

	private ImageView back;
	private TextView txt;
	private ScrollView scrollView;
	private String jsonString;
	private PacketUserAdapter adapter;
	private List<PacketItems> packetItems;
	private int money;
	/**
	 * Filled from data.totalCount on the worker thread and read only inside the posted UI
	 * runnable.
	 */
	private int totalCount; //已领取
	private int totalPoint; //总金额
	private CircleImageView imgHeading;
	private MyListView listView;

	private TextView moneyTextView;
	private TextView countTextView;
	private TextView totalTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hb_result);
		// Created before initView because the adapter is built over this same list, and the list
		// is later grown in place.
		packetItems = new ArrayList<PacketItems>();
		initView();
		Intent intent = getIntent();
		if (intent!=null) {
			jsonString = intent.getStringExtra("result");
			// Without a non-empty result string nothing is parsed, and the screen shows only the
			// title and the layout's defaults.
			if (!TextUtils.isEmpty(jsonString)) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject jsonObj = new JSONObject(jsonString);
							JSONObject jdata = jsonObj.getJSONObject("data");
							JSONArray jobjPacketItems = jdata.getJSONArray("packetItems");
							// Items are gathered into a local list and merged on the UI thread, so
							// the adapter's list is never changed off the main thread.
							final List<PacketItems> items = new ArrayList<PacketItems>();
							for (int i = 0; i < jobjPacketItems.length(); i++) {
								JSONObject jobj = jobjPacketItems.getJSONObject(i);
								PacketItems item = new PacketItems();
								// Entries for which PacketItems.fromJson returns false are
								// dropped, so the list can be shorter than the JSON array.
								if (item.fromJson(jobj)) {
									items.add(item);
								}
							}
							// These three fields are written on the worker thread and then read
							// inside the runnable below.
							money = jdata.getInt("point");
							totalCount = jdata.getInt("totalCount");  //已领取
							totalPoint = jdata.getInt("totalPoint"); //总金额
							final String tcString = "已领取"+totalCount+"个红包";
							// totalPoint is passed through ToolUnit.remainPoint2 before being
							// shown with the yuan suffix.
							final String tpString = "总金额："+ToolUnit.remainPoint2(totalPoint)+"元";
							// views may only be touched on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									packetItems.addAll(items);
									moneyTextView.setText(ToolUnit.remainPoint2(money));
									countTextView.setText(tpString);
									totalTextView.setText(tcString);
									
									// The adapter is notified and the scroll view sent to the top
									// only when at least one item was parsed.
									if (packetItems.size()>0) {
										adapter.notifyDataSetChanged();
										scrollView.smoothScrollTo(0, 0);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		}
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("趣传红包");
		
		scrollView = (ScrollView) findViewById(R.id.qhb_scroll_view);
		moneyTextView = (TextView) findViewById(R.id.txt_money_qhb);	
		countTextView = (TextView) findViewById(R.id.txt_count_qhb);
		totalTextView = (TextView) findViewById(R.id.txt_total_qhb);
		
		
		listView = (MyListView) findViewById(R.id.list_view_qhb);
		// The adapter holds the packetItems list itself, so the addAll on the UI thread plus
		// notifyDataSetChanged is what fills the list.
		adapter = new PacketUserAdapter(this, packetItems);
		listView.setAdapter(adapter);
	}

}

/*
 * Shows a paged ranking list in a pull-to-refresh list. onCreate requests the first 20 entries
 * with tag 1015. A pull-down reloads from page 1 with a size that covers every page loaded so far,
 * and a pull-up asks for the next page of 20. Replies reach the handler, which parses the JSON,
 * then either replaces the list (header showing) or appends to it, and notifies the adapter. The
 * page counter is shared by the pull callbacks and the handler, which steps it back when a load
 * brings nothing or fails.
 */
package com.vellator.quchuan.activities.earnings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.adapters.earning.PaiHangBangAdapter;
import com.vellator.quchuan.entities.PaiHangUser;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaiHangActivity extends BaseActivity {
	private ImageView back;
	private TextView txt;
	private ProgressBar bar;
	private PullToRefreshListView listView;
	private List<PaiHangUser> paiHangUsers;
	private PaiHangBangAdapter adapter;
	private NetRequestUtil netInter;
	/**
	 * Highest one-based page loaded so far. A pull-up raises it before requesting, and the handler
	 * lowers it again on empty or failed pull-up replies.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pai_hang);
		paiHangUsers = new ArrayList<PaiHangUser>();
		netInter = new NetRequestUtil();
		initView();
		// Page "1", size "20". The value 1015 is the tag that the handler matches against
		// msg.arg1.
		netInter.ranking(handler, 1015, "1", "20");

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
		txt.setText("排行榜");

		bar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (PullToRefreshListView) findViewById(R.id.listview_paihang);
		// BOTH enables header and footer pulls, which reach the two callbacks of the
		// OnRefreshListener2 below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter is given paiHangUsers, the list the handler clears and fills before calling
		// notifyDataSetChanged.
		adapter = new PaiHangBangAdapter(PaiHangActivity.this, paiHangUsers);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// A pull-down made while the footer is showing sends no request; the else branch
				// only ends the refresh after 500 ms.
				if (!listView.isFooterShown()) {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Reloads from page 1 with size page*20, so all pages seen so far
							// return in one request. For example, after two pull-ups page is 3 and
							// the size sent is "60"; page itself is left unchanged.
							netInter.ranking(handler, 1015, "1", "" + (page * 20));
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
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				if (!listView.isHeaderShown()) {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// page is raised inside the delayed Runnable, just before the request,
							// so it always equals the page number being asked for.
							page++;
							netInter.ranking(handler, 1015, "" + page, "20");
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1015:
				try {
					// A null or empty reply string falls to the outer else, which is treated as a
					// network failure.
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						if (code == 1) {
							JSONObject data = jsonObject.getJSONObject("data");
							if (data.optJSONArray("recordList") != null) {
								JSONArray jsonArray = data.getJSONArray("recordList");
								// A header refresh replaces the whole list, so the list is cleared
								// before adding; footer loads append to it.
								if (listView.isHeaderShown()) {
									paiHangUsers.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									PaiHangUser user = new PaiHangUser();
									// Only entries for which fromJson returns true are added.
									if (user.fromJson(jsonArray.getJSONObject(i))) {
										paiHangUsers.add(user);
									}
								}
							} else {
								// nothing more to load, step back to the last page
								if (page > 1)
									page--;
							}
							adapter.notifyDataSetChanged();
							bar.setVisibility(View.INVISIBLE);

							if (paiHangUsers.size() == 0) {

							}
							listView.onRefreshComplete();
						} else {
							// When a pull-up gets a non-1 code, the page counter is stepped back
							// so that the next pull-up asks for the same page again.
							if (listView.isFooterShown() && page > 1)
								page--;
							listView.onRefreshComplete();
							bar.setVisibility(View.INVISIBLE);
							// The server's error code is handed to SysToastData, which shows the
							// message.
							SysToastData.getInstance(PaiHangActivity.this).toast(code);
						}
					} else {
						if (listView.isFooterShown() && page > 1)
							page--;
						listView.onRefreshComplete();
						bar.setVisibility(View.INVISIBLE);
						Toast.makeText(PaiHangActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON still clears the refresh indicator and the progress bar, but
					// page is not rolled back.
					e.printStackTrace();
					listView.onRefreshComplete();
					bar.setVisibility(View.INVISIBLE);
				}

				break;
			}

		}
	};

}

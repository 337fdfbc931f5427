/*
 * A paged notice list with pull-to-refresh at both ends. Pull-down reloads from page 1 with a size
 * of page*20, so everything loaded so far is refreshed in one request. Pull-up increments page and
 * fetches the next 20. Replies tagged 1043 come back to the handler, which clears the list on a
 * pull-down reply and appends the parsed notices. It rolls page back when a load-more fails or
 * returns no recordList, toggles the empty-state image and ends the refresh. Tapping a notice with
 * a link opens it in NoticeDetailActivity.
 */
package com.vellator.quchuan.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.adapters.home.NoticesAdapter;
import com.vellator.quchuan.entities.Notice;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView back;
	private TextView txt;
	private PullToRefreshListView listView;
	private ProgressBar bar;
	private ImageView noRecord;

	private NetRequestUtil netInter;

	private List<Notice> notices;
	private NoticesAdapter adapter;
	/**
	 * page is the 1-based count of pages loaded. It drives both the next page number and the size
	 * of a full refresh.
	 */
	private int page = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notices);
		notices = new ArrayList<Notice>();
		netInter = new NetRequestUtil();
		initView();
		// The first request asks for page 1 with 20 rows.
		netInter.notices(handler, 1043, "" + page, "20");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticesActivity.this.finish();
			}
		});
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("通知记录");

		bar = (ProgressBar) findViewById(R.id.progressbar);
		noRecord = (ImageView) findViewById(R.id.img_no_record);
		noRecord.setVisibility(View.INVISIBLE);
		listView = (PullToRefreshListView) findViewById(R.id.listview_notices);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new NoticesAdapter(NoticesActivity.this, notices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// A pull-down fetches only when the footer is not also showing, so a load-more and
				// a refresh never run together. Otherwise the refresh simply ends after 500 ms.
				if (!listView.isFooterShown()) {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Example: after 3 pages have loaded, the refresh requests page "1"
							// with size "60".
							netInter.notices(handler, 1043, "1", "" + page * 20);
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
							// page is incremented before the request. The handler steps it back if
							// that load fails.
							page++;
							netInter.notices(handler, 1043, "" + page, "20");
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

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1043:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						String message = jsonObject.getString("msg");
						if (code == 1) {
							JSONObject data = jsonObject.getJSONObject("data");
							// optJSONArray returns null when "recordList" is missing or not an
							// array. Stepping page back (never below 1) makes the next pull-up ask
							// for the same page again.
							if (data.optJSONArray("recordList") != null) {
								JSONArray jsonArray = data.getJSONArray("recordList");
								// A reply that arrives while the header shows is a pull-down
								// refresh. Clearing first makes the refreshed rows replace the old
								// ones instead of being appended twice.
								if (listView.isHeaderShown()) {
									notices.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									Notice notice = new Notice();
									// Entries that fromJson rejects are dropped silently.
									if (notice.fromJson(jsonArray.getJSONObject(i))) {
										notices.add(notice);
									}
								}
							} else {
								if (page > 1) {
									--page;
								}
							}
							adapter.notifyDataSetChanged();
							bar.setVisibility(View.INVISIBLE);
							// The empty-state image reflects the whole list after this reply, not
							// just this page.
							if (notices.size() == 0) {
								noRecord.setVisibility(View.VISIBLE);
							} else {
								noRecord.setVisibility(View.INVISIBLE);
							}
							listView.onRefreshComplete();

						} else {
							if (listView.isFooterShown()) {// 加载更多失败，页码退回
								--page;
							}
							listView.onRefreshComplete();
							bar.setVisibility(View.INVISIBLE);
							SysToastData.getInstance(NoticesActivity.this).toast(code);
						}
					} else {
						if (listView.isFooterShown()) {// 加载更多失败，页码退回
							--page;
						}
						listView.onRefreshComplete();
						bar.setVisibility(View.INVISIBLE);
						Toast.makeText(NoticesActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// On a parse error the spinners are cleared, but page is not rolled back.
					e.printStackTrace();
					listView.onRefreshComplete();
					bar.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rapid repeated taps are ignored, so one tap opens only one detail screen.
		if (!CaclUtils.isFastDoubleClick()) {
			// Positions reported by the list are one higher than the index in notices, which the
			// code undoes by subtracting 1.
			String urlString = notices.get(position - 1).getUrl();
			if (!TextUtils.isEmpty(urlString) && !urlString.equals("null")) {
				Intent intent2 = new Intent(this, NoticeDetailActivity.class);
				intent2.putExtra("url", urlString);
				startActivity(intent2);
			}
		}

	}
}

/*
 * Shows a paged task list in a pull-to-refresh list and opens the share screen for a tapped task.
 * onCreate asks NetRequestUtil for page 1 with 20 items. A pull down reloads everything loaded so
 * far in one request, and a pull up asks for the next page. Every reply comes back to handler
 * under code 1005. The handler replaces or appends rows depending on which end of the list is
 * refreshing, and it steps page back when a load-more fails.
 */
package com.vellator.quchuan.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.adapters.home.TaskLobbyAdapter;
import com.vellator.quchuan.entities.Task;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshBase.Mode;
import com.vellator.quchuan.views.refresh.PullToRefreshBase.OnRefreshListener2;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskLobbyActivity extends BaseActivity implements OnItemClickListener{

	private ImageView back;
	private TextView txt;
	private ProgressBar bar;
	private PullToRefreshListView listView;
	/**
	 * Number of the last page asked for, counted from 1. A pull up raises it and the handler
	 * lowers it again when that load-more fails.
	 */
	private int page = 1;
	/**
	 * Backing list shared with adapter, so each change must be followed by notifyDataSetChanged.
	 */
	private List<Task> tasks;
	private TaskLobbyAdapter adapter;
	private NetRequestUtil netInter;
	private ImageView noRecord, imgUp;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private String taskId;
	private String taskPoint;
	private String isCallback = "false";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_lobby);
		tasks = new ArrayList<Task>();
		netInter = new NetRequestUtil();
		initView();
		// First load: page 1 with 20 items per page.
		netInter.taskList(handler, 1005, page+"", 20+"");
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("任务大厅");
		bar = (ProgressBar) findViewById(R.id.progressbar);
		noRecord = (ImageView) findViewById(R.id.img_no_record);
		noRecord.setVisibility(View.INVISIBLE);
		imgUp = (ImageView) findViewById(R.id.img_up);
		imgUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.getRefreshableView().setSelection(0);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview_task_lobby);
		// Both pull directions are enabled, and each one is routed to its own callback below.
		listView.setMode(Mode.BOTH);
		adapter = new TaskLobbyAdapter(this, tasks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		//监听下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// While a load-more is showing, a pull down sends no request and only ends the
				// refresh after 500 ms.
				if(listView.isFooterShown()){
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 500);
				}else{
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Fetches all rows loaded so far as one page starting at 1. For
							// example, with page at 3 it asks for page "1" with size "60", and the
							// handler then replaces tasks.
							netInter.taskList(handler, 1005, "1", (page * 20)+ "");
						}
					}, 1000);
				}
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// The same guard as the pull down, for a pull up that starts while the header is
				// refreshing.
				if(listView.isHeaderShown()){
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 500);
				}else{
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							// page is raised inside the delayed task, just before the request that
							// uses it.
							page++;
							netInter.taskList(handler, 1005, page+"", 20+"");
						}
					}, 600);
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The back-to-top button shows only once the first visible row index passes 30,
				// for example at index 31.
				if(firstVisibleItem > 30){
					imgUp.setVisibility(View.VISIBLE);
				}else{
					imgUp.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	/**
	 * Replies are dispatched on msg.arg1, not msg.what, so the 1005 passed to taskList must arrive
	 * in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1005:
				try {
					// 解析数据
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject mJsonObject = new JSONObject((String) msg.obj);
						int code = mJsonObject.getInt("code");

						if (code == 1) {
							
							JSONObject jsonObject = mJsonObject.getJSONObject("data");
							if(jsonObject.optJSONArray("recordList") != null){
								JSONArray jsonArray = jsonObject.getJSONArray("recordList");
								// A header refresh holds every loaded page, so the old rows are
								// dropped first. A footer load keeps them and appends.
								if (listView.isHeaderShown()) {
									tasks.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									Task task = new Task();
									// Only rows whose fromJson returns true are kept. Rows that
									// fail to parse are skipped silently.
									if (task.fromJson(jsonArray.getJSONObject(i))) {
										tasks.add(task);
									}
								}
							}else if(page > 1){
								page--;
							}
							adapter.notifyDataSetChanged();
							bar.setVisibility(View.INVISIBLE);
							if(tasks.size() == 0){
								noRecord.setVisibility(View.VISIBLE);
							}else{
								noRecord.setVisibility(View.INVISIBLE);
							}
							listView.onRefreshComplete();
						} else {
							if (listView.isFooterShown()) {// 加载更多失败，页码退回
								page--;
							}
							listView.onRefreshComplete();
							bar.setVisibility(View.INVISIBLE);
							SysToastData.getInstance(TaskLobbyActivity.this).toast(code);
						}
					} else {
						if (listView.isFooterShown()) {// 加载更多失败，页码退回
							page--;
						}
						listView.onRefreshComplete();
						bar.setVisibility(View.INVISIBLE);
						Toast.makeText(TaskLobbyActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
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
		if (!CaclUtils.isFastDoubleClick()) {
			// List positions are one ahead of tasks, so position 1 maps to tasks.get(0).
			taskId = tasks.get(position - 1).getId() + "";
			if (tasks.get(position - 1).getStatus() == 2) {
				// Status 2 sends "true" as a string extra. Every other status sends "false".
				isCallback = "true";
			} else {
				isCallback = "false";
			}
			if(tasks.get(position - 1).getStatus() == 3){
				taskPoint = "浏览无奖励";
			}else{
				// Status 3 gets a no-reward label. Any other status shows the point value as
				// formatted by ToolUnit.remainPoint2, followed by the currency unit.
				taskPoint = "浏览奖励" + ToolUnit.remainPoint2(tasks.get(position - 1).getPoint()) + "元";
			}
			Intent intent = new Intent(TaskLobbyActivity.this, StartShareActivity.class);
			intent.putExtra("taskPoint", taskPoint);
			intent.putExtra("isCallback", isCallback);
			intent.putExtra("id", taskId);
			startActivity(intent);
		}
		
	}
}

/*
 * Drives the home tab: a hot-task list, an earnings summary, a scrolling marquee notice and a
 * countdown to the next red-packet opening. Each network call is made with a numeric code, and the
 * single Handler dispatches the reply on msg.arg1: 1020 tasks, 1042 notice, 1032 earnings, 1013
 * packet hours. The 1013 reply fills timeRedPacket and calls setTimeDown, which sets qhbStatus and
 * starts a TimeCount to the next opening. When that TimeCount finishes, it starts a 5-second
 * TimeCount2 that calls setTimeDown again, so the two timers take turns. Tapping the packet area
 * combines qhbStatus with the LAST_TASK_DATE preference to choose the activity to open.
 */
package com.vellator.quchuan.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.earnings.PaiHangActivity;
import com.vellator.quchuan.activities.home.CanNotHBActivity;
import com.vellator.quchuan.activities.home.HBaoActivity;
import com.vellator.quchuan.activities.home.NoticeActivity;
import com.vellator.quchuan.activities.home.NoticesActivity;
import com.vellator.quchuan.activities.home.StartShareActivity;
import com.vellator.quchuan.adapters.home.HotTaskAdapter;
import com.vellator.quchuan.entities.Bannel;
import com.vellator.quchuan.entities.MyEarn;
import com.vellator.quchuan.entities.Notice;
import com.vellator.quchuan.entities.Task;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.CountDownUtil;
import com.vellator.quchuan.utils.GetSysTime;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.MyLog;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.MarqueeTextView;
import com.vellator.quchuan.views.MyListView;
import com.vellator.quchuan.views.RiseNumberTextView;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;
import com.vellator.quchuan.views.refresh.PullToRefreshScrollView;
import com.jy.func.JYOfferWall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private MarqueeTextView marqueeTextView;
	private List<ImageView> views = new ArrayList<ImageView>();
	private TextView nextHb;
	private LinearLayout qhbLinear;
	private LinearLayout invite;
	private LinearLayout ttLinear;
	private LinearLayout invitedLinear;
	private MyListView listView;
	private HotTaskAdapter adapter;
	/**
	 * Used only by formatDateTime, giving month-day hour:minute text for the pull-to-refresh
	 * label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	private TextView qhbTextView;
	/**
	 * Set from the clicked task in onItemClick and sent as the "id" extra.
	 */
	private String taskId;
	/* 红包状态: 1 可抢, 2 不可抢 */

	private int qhbStatus = 2;
	/* 红包开放的整点, 最后一项 24 表示当天结束 */
	private ArrayList<Integer> timeRedPacket = new ArrayList<Integer>();
	/**
	 * Countdown to the next opening; every code path cancels the old one before assigning a new
	 * one, so only one runs at a time.
	 */
	private TimeCount time;
	/**
	 * Short pause timer started by TimeCount.onFinish; when it ends, setTimeDown runs again.
	 */
	private TimeCount2 timeCount2;
	/**
	 * Restarted on every onResume with the time left until midnight; the previous one is cancelled
	 * first.
	 */
	private CountDownUtil countDownUtil;
	private PullToRefreshScrollView scrollView;
	private MyEarn myEarn;
	private TextView todayPoint;
	private TextView todayApprentice;
	private RiseNumberTextView mayPoint;
	private String taskPoint;
	/**
	 * Never reassigned, so every task launch sends "true" as the isCallback extra.
	 */
	private String isCallback = "true";
	private SharedPreferences.Editor editor;
	/**
	 * The "user" preferences file; it is read for LAST_TASK_DATE and written with noticeId through
	 * editor.
	 */
	private SharedPreferences preferences;
	private LinearLayout Charts;
	/**
	 * Holds the text most recently shown in the marquee.
	 */
	private String strNotice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences and editor must exist before the requests below, because the 1042 reply
		// writes through editor.
		preferences = getActivity().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		editor = preferences.edit();
		View ret = inflater.inflate(R.layout.fragment_home, container, false);
		initView(ret);
		// Each reply comes back to handler, which dispatches on msg.arg1 matching the number
		// passed here.
		netRequestUtil.hotTask(handler, 1020,
				"", "");
		netRequestUtil.notice(handler, 1042);
		netRequestUtil.myEarn(handler, 1032);
		// Packet hours are fetched only here, not on pull-to-refresh; onResume's setTimeDown works
		// with whatever list exists at that moment.
		getPktstatus();
		return ret;
	}

	/* 获取红包开放时间段 */
	private void getPktstatus() {
		// Device time plus QcAppliction.timeDelay, the same offset setTimeDown and TimeCount use
		// for their clock.
		String timestamp = Long.toString(System.currentTimeMillis()
				+ QcAppliction.timeDelay);

		// Joins "packetStatus", the key, the hashId and the timestamp with colons, then hashes the
		// result with MD52.GetMD5Code. The same timestamp goes into the request, so the signature
		// and the timestamp must come from this one value.
		StringBuffer sb = new StringBuffer("packetStatus").append(":")
				.append("key=YOUR_SIGN_KEY").append(":").append("hashId=")
				.append(QcAppliction.hashId).append(":")
				.append("timestamp=").append(timestamp);
		String sign = MD52.GetMD5Code(sb.toString());
		netRequestUtil.pktStatus(handler, 1013, sign, timestamp);
	}

	private void initView(View ret) {
		

		/* 滚动公告 */

		ret.findViewById(R.id.img_notice).setOnClickListener(this);
		marqueeTextView = (MarqueeTextView) ret
				.findViewById(R.id.text_marquee);
		// Re-posts itself every 60000 ms until onDestroyView clears the handler. Each number falls
		// in 0..98. The else-if chain raises only the first value below 10, so 3, 5, 40, 7 becomes
		// 13, 5, 40, 7.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Random random = new Random();
				int ranNumber1 = random.nextInt(99);
				int ranNumber2 = random.nextInt(99);
				int ranNumber3 = random.nextInt(99);
				int ranNumber4 = random.nextInt(99);
				if (ranNumber1 < 10) {
					ranNumber1 = ranNumber1 + 10;
				} else if (ranNumber2 < 10) {
					ranNumber2 = ranNumber2 + 10;
				} else if (ranNumber3 < 10) {
					ranNumber3 = ranNumber3 + 10;
				} else if (ranNumber4 < 10) {
					ranNumber4 = ranNumber4 + 10;
				}
				String str1 = "1. 用户 " + ranNumber1 + " ** " + ranNumber2
						+ " 成功提现 100 元";
				String str2 = "2. 用户 " + ranNumber3 + " ** " + ranNumber4
						+ " 获得红包奖励";

				strNotice = str1 + " 　　　   " + str2;
				marqueeTextView.setText(strNotice);

				handler.postDelayed(this, 60000);
			}
		});
		
		scrollView = (PullToRefreshScrollView) ret
				.findViewById(R.id.scrollview_home);
		nextHb = (TextView) ret.findViewById(R.id.txt_next_hb);
		qhbTextView = (TextView) ret.findViewById(R.id.txt_qhb);
		qhbLinear = (LinearLayout) ret.findViewById(R.id.linear_qhb);
		qhbLinear.setOnClickListener(this);

		ttLinear = (LinearLayout) ret.findViewById(R.id.linear_task_tobby);
		ttLinear.setOnClickListener(this);
		invitedLinear = (LinearLayout) ret.findViewById(R.id.linear_invited);
		invitedLinear.setOnClickListener(this);

		listView = (MyListView) ret.findViewById(R.id.listView_home);
		// The adapter shares the tasks list; the 1020 reply clears and refills it in place, so the
		// field must not be replaced with a new list.
		adapter = new HotTaskAdapter(getActivity(), tasks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// After a 1-second delay, re-requests tasks and earnings. Every branch of the 1020
				// reply calls onRefreshComplete, so the pull indicator always ends.
				scrollView.postDelayed(new Runnable() {

					@Override
					public void run() {
						netRequestUtil
								.hotTask(handler,
										1020,
										"", "");
						netRequestUtil.myEarn(handler,
								1032);
					}
				}, 1000);
			}
		});

		mayPoint = (RiseNumberTextView) ret.findViewById(R.id.txt_maypoint);
		todayPoint = (TextView) ret.findViewById(R.id.txt_today_point);
		todayApprentice = (TextView) ret
				.findViewById(R.id.txt_today_apprentice);
		Charts = (LinearLayout) ret.findViewById(R.id.linearlayout_charts);
		Charts.setOnClickListener(this);
	}

	/* 设置时间段 */
	private void setTimeDown() {
		// The list always ends with 24 and hour is 0..23, so the loop below always breaks with an
		// index.
		int packetIndex = 0;
		// setTimeDown is also reached from TimeCount2.onFinish and onResume, so any pending pause
		// timer is dropped first.
		if (timeCount2 != null) {
			timeCount2.cancel();
			timeCount2 = null;
		}
		if (timeRedPacket.isEmpty() || timeRedPacket.size() == 1) {
			timeRedPacket.clear();
			timeRedPacket.add(12);
			timeRedPacket.add(17);
			timeRedPacket.add(20);
			timeRedPacket.add(24);
		}

		long time1 = System.currentTimeMillis() + QcAppliction.timeDelay;
		Date date = new Date(time1);
		// These Date getters read local hour, minute and second from the offset clock.
		int hour = date.getHours();
		int minute = date.getMinutes();
		int seconds = date.getSeconds();
		// Picks the first opening hour at or after the current hour.
		for (int i = 0; i < timeRedPacket.size(); i++) {
			if (hour < timeRedPacket.get(i)
					|| hour == timeRedPacket.get(i)) {
				packetIndex = i;
				break;
			}
		}

		// Before an opening, the packet is closed and the countdown runs to the start of that
		// hour.
		if (hour < timeRedPacket.get(packetIndex)) {
			qhbStatus = 2;

			if (timeRedPacket.get(packetIndex) != 24) {
				nextHb.setText(String.valueOf(timeRedPacket.get(packetIndex)) + ":00"
						+ "开始");
				// Example: at 10:20:30 with target 12, tm = 1*3600000 + 39*60000 + 30*1000 =
				// 5970000 ms, which is 1:39:30 and ends at exactly 12:00:00.
				long tm = (timeRedPacket.get(packetIndex) - hour - 1) * 60 * 60 * 1000
						+ (60 - minute - 1) * 60 * 1000 + (60 - seconds)
						* 1000;
				if (time != null) {
					time.cancel();
					time = null;
				}
				time = new TimeCount(tm, 1000);
				time.start();
			} else {
				// The target is the 24 sentinel, so the count runs to the first hour of the next
				// day.
				nextHb.setText("明天" + String.valueOf(timeRedPacket.get(0))
						+ ":00" + "开始");
				// Example: at 21:15:00 with first hour 12, tm = 14h + 44m + 60s = 14:45:00, which
				// ends at 12:00 the next day.
				long tm = (timeRedPacket.get(0) + (24 - hour) - 1) * 60 * 60
						* 1000 + (60 - minute - 1) * 60 * 1000
						+ (60 - seconds) * 1000;
				if (time != null) {
					time.cancel();
					time = null;
				}
				time = new TimeCount(tm, 1000);
				time.start();
			}
		} else if (hour == timeRedPacket.get(packetIndex)) {
			if (timeRedPacket.get(packetIndex) != 24) {
				if (minute < 10) {

					// If QcAppliction.hbTime equals today's ToolDate string and qhbTimes equals
					// this hour, the packet counts as closed for this window.
					String nowTime = ToolDate.getDate(System.currentTimeMillis()
							+ QcAppliction.timeDelay);
					String hbTime = QcAppliction.hbTime;
					int qchTimes = QcAppliction.qhbTimes;
					if (nowTime.equals(hbTime) && qchTimes == hour) {
						qhbStatus = 2;

						// packetIndex + 1 is in range here, because an entry that is not 24 has
						// the trailing 24 after it.
						if (timeRedPacket.get(packetIndex + 1) != 24) {
							nextHb.setText(String.valueOf(timeRedPacket
									.get(packetIndex + 1))
									+ ":00"
									+ "开始");
							long tm = (timeRedPacket.get(packetIndex + 1) - hour - 1)
									* 60 * 60 * 1000 + (60 - minute - 1) * 60
									* 1000 + (60 - seconds) * 1000;
							if (time != null) {
								time.cancel();
								time = null;
							}
							time = new TimeCount(tm, 1000);
							time.start();
						} else {
							nextHb.setText("明天"
									+ String.valueOf(timeRedPacket.get(0))
									+ ":00" + "开始");
							long tm = (timeRedPacket.get(0) + (24 - hour) - 1)
									* 60 * 60 * 1000 + (60 - minute - 1) * 60
									* 1000 + (60 - seconds) * 1000;
							if (time != null) {
								time.cancel();
								time = null;
							}
							time = new TimeCount(tm, 1000);
							time.start();
						}
					} else {
						// A zero-length TimeCount runs onFinish at once, which shows the open
						// state and starts the 5-second TimeCount2. Inside the window, this loop
						// repeats about every 5 seconds.
						qhbStatus = 1;

						if (time != null) {
							time.cancel();
							time = null;
						}
						time = new TimeCount(0, 1000);
						time.start();
					}

				} else {
					// Minute 10 or later means the window has passed, so the count runs to the
					// next opening.
					qhbStatus = 2;
					if (timeRedPacket.get(packetIndex + 1) != 24) {
						nextHb.setText(String.valueOf(timeRedPacket.get(packetIndex + 1))
								+ ":00" + "开始");
						long tm = (timeRedPacket.get(packetIndex + 1) - hour - 1) * 60
								* 60 * 1000 + (60 - minute - 1) * 60 * 1000
								+ (60 - seconds) * 1000;
						if (time != null) {
							time.cancel();
							time = null;
						}
						time = new TimeCount(tm, 1000);
						time.start();
					} else {
						nextHb.setText("明天" + String.valueOf(timeRedPacket.get(0))
								+ ":00" + "开始");
						long tm = (timeRedPacket.get(0) + (24 - hour) - 1) * 60
								* 60 * 1000 + (60 - minute - 1) * 60 * 1000
								+ (60 - seconds) * 1000;
						if (time != null) {
							time.cancel();
							time = null;
						}
						time = new TimeCount(tm, 1000);
						time.start();
					}

				}
			} else {
				qhbStatus = 2;

				nextHb.setText("明天" + String.valueOf(timeRedPacket.get(0))
						+ ":00" + "开始");
				long tm = (timeRedPacket.get(0) + (24 - hour) - 1) * 60 * 60
						* 1000 + (60 - minute - 1) * 60 * 1000
						+ (60 - seconds) * 1000;
				if (time != null) {
					time.cancel();
					time = null;
				}
				time = new TimeCount(tm, 1000);
				time.start();
			}
		}
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		scrollView.setLastUpdatedLabel("最后更新时间：" + text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label instead of a formatted epoch.
		if (0 == time) {

			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/* 网络请求回调处理 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment has detached; they are dropped here because
			// getActivity() is null.
			if (getActivity() == null) {// 已离开页面
				return;
			}
			switch (msg.arg1) {

			case 1020:

				try {

					// An empty or null body is treated as a network failure.
					if (!TextUtils.isEmpty((String) msg.obj)) {

						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");

						if (code == 1) {

							JSONObject data = jsonObject.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("recordList");
							// Clears the list, then adds only the tasks whose fromJson returns
							// true.
							tasks.clear();

							for (int i = 0; i < jsonArray.length(); i++) {
								Task task = new Task();

								if (task.fromJson(jsonArray.getJSONObject(i))) {

									tasks.add(task);
								}
							}

							adapter.notifyDataSetChanged();
							setLastUpdateTime();
							scrollView.onRefreshComplete();
						} else {
							scrollView.onRefreshComplete();
							SysToastData.getInstance(getActivity()).toast(code);
						}
					} else {
						scrollView.onRefreshComplete();
						Toast.makeText(getActivity(), "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					scrollView.onRefreshComplete();
				}
				break;

			case 1042:

				try {

					if (!TextUtils.isEmpty((String) msg.obj)) {

						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");

						if (code == 1) {
							JSONObject data = jsonObject.getJSONObject("data");

							Notice nte = new Notice();

							if (nte.fromJson(data)) {
								// Only a notice id different from the stored one is saved and
								// opens NoticeActivity, so each notice opens once. A repeat fetch
								// of the same id does nothing.
								if (nte.getId() != QcAppliction.noticeId) {
									editor.putInt("noticeId", nte.getId());
									editor.commit();
									QcAppliction.noticeId = nte.getId();
									Intent intentPush = new Intent(
											getActivity(), NoticeActivity.class);
									intentPush.putExtra("title", nte.getTitle());
									intentPush.putExtra("description",
											nte.getDescription());
									intentPush.putExtra("createTime",
											nte.getCreateTime());
									intentPush.putExtra("id", nte.getId());
									intentPush.putExtra("pic", nte.getPic());
									intentPush.putExtra("url", nte.getUrl());
									intentPush.putExtra("type", nte.getType());
									getActivity().startActivity(intentPush);
								}
							}
						} else {
							SysToastData.getInstance(getActivity()).toast(code);
						}
					} else {
						Toast.makeText(getActivity(), "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 1032:

				try {

					if (!TextUtils.isEmpty((String) msg.obj)) {

						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");

						if (code == 1) {
							JSONObject data = jsonObject.getJSONObject("data");
							myEarn = new MyEarn();

							if (myEarn.fromJson(data)) {

								// remainPoint2 formats the amount as a string, and the result is
								// parsed back to a float for the animated number, which runs for
								// 1000 ms.
								mayPoint.withNumber(Float.parseFloat(ToolUnit
										.remainPoint2(myEarn.getMayPoint())));
								mayPoint.setDuration(1000);
								mayPoint.setOnEndListener(new RiseNumberTextView.EndListener() {

									@Override
									public void onEndFinish() {

									}
								});
								mayPoint.start();
								todayPoint.setText(ToolUnit.remainPoint2(myEarn
										.getTotdayPoint()));
								todayApprentice.setText(String.valueOf(myEarn
										.getTodayApprentice()));
							}
						} else {
							SysToastData.getInstance(getActivity()).toast(code);
						}
					} else {
						Toast.makeText(getActivity(), "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 1013:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);

						int code = jsonObject.getInt("code");

						MyLog.i("info", "红包code==>" + code);

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						MyLog.i("info", "红包状态中的数据==>" + jsonArray.toString());
						timeRedPacket.clear();
						// Runs length + 1 times so that 24 is added last as the end-of-day marker.
						// [12,17,20] becomes [12,17,20,24], and an empty array becomes [24], which
						// setTimeDown then replaces with its defaults.
						for (int i = 0; i < jsonArray.length() + 1; i++) {
							if (i == jsonArray.length()) {
								timeRedPacket.add(24);

							} else {
								timeRedPacket
										.add(jsonArray.getInt(i));
							}
						}
						setTimeDown();
					} else {
						Toast.makeText(getActivity(), "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};
	private NetRequestUtil netRequestUtil = new NetRequestUtil();

	private List<Bannel> bannels = new LinkedList<Bannel>();
	private List<Notice> notices = new LinkedList<Notice>();
	private List<Task> tasks = new LinkedList<Task>();

	/**
	 * Counts down to an opening: onTick shows the time left, and onFinish switches the packet to
	 * open.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			qhbStatus = 1;
			nextHb.setText("开始抢红包啦");
			qhbTextView.setText("");

			if (timeCount2 != null) {
				timeCount2.cancel();
				timeCount2 = null;
			}

			long time2 = System.currentTimeMillis()
					+ QcAppliction.timeDelay;
			Date date = new Date(time2);
			int minute = date.getMinutes();
			int seconds = date.getSeconds();
			int remainMillis = (10 - minute - 1) * 60 * 1000 + (60 - seconds + 1) * 1000;

			// The 5000 ms pause lets setTimeDown re-check the window soon after the opening.
			timeCount2 = new TimeCount2(5000, 1000);
			timeCount2.start();
		}

		@Override
		public void onTick(long millisUntilFinished) { // 倒计时
			String tt = null;
			// Example: 5970000 ms gives hour 1 and minute 39, shown as hours and minutes. Under an
			// hour the text shows minutes and seconds; under a minute it shows only the total
			// seconds, with the numbers in red font tags.
			int minute = (int) (millisUntilFinished / (1000 * 60)) % 60;
			int hour = (int) (millisUntilFinished / (3600 * 1000));

			if (hour > 0) {
				tt = "倒计时:<font color=\"red\">" + hour + "</font>小时"
						+ "<font color=\"red\">" + minute + "</font>分";
			} else {
				if (minute > 0) {
					tt = "倒计时:<font color=\"red\">" + minute
							+ "</font>分钟<font color=\"red\">"
							+ millisUntilFinished / (1000) % 60
							+ "</font>s";
				} else {
					tt = "倒计时:<font color=\"red\">"
							+ millisUntilFinished / (1000) + "</font>s";
				}
			}

			qhbTextView.setText(Html.fromHtml(tt));
		}
	}

	/**
	 * Does nothing on each tick; it exists only to call setTimeDown when it ends.
	 */
	class TimeCount2 extends CountDownTimer {

		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			setTimeDown();
		}

		@Override
		public void onTick(long millisUntilFinished) { // 倒计时

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores a tap that CaclUtils reports as a fast double click.
		if (!CaclUtils.isFastDoubleClick()) {

			taskId = tasks.get(position).getId() + "";
			// A task with status 3 gets the no-reward text; any other status shows its point
			// value.
			if (tasks.get(position).getStatus() != 3) {
				taskPoint = "浏览奖励"
						+ ToolUnit.remainPoint2(tasks.get(position).getPoint())
						+ "元";
			} else {
				taskPoint = "浏览无奖励";
			}

			Intent intent = new Intent(getActivity(), StartShareActivity.class);
			intent.putExtra("taskPoint", taskPoint);
			intent.putExtra("isCallback", isCallback);
			intent.putExtra("id", taskId);
			// The remaining reads are limitRead minus readCount for the tapped task.
			intent.putExtra("remain", tasks.get(position).getLimitRead()
					- tasks.get(position).getReadCount());
			HomeFragment.this.startActivityForResult(intent,
					1037);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The first time the tab is shown, this only sets the shared static flag; later shows
		// refresh earnings.
		if (!hidden && QcAppliction.earnFragmentCreated) {
			fireRequest();
		} else if (!hidden && !QcAppliction.earnFragmentCreated) {
			QcAppliction.earnFragmentCreated = true;
		}
	}

	public void fireRequest() {
		netRequestUtil.myEarn(handler, 1032);
	}

	@Override
	public void onResume() {
		super.onResume();
		netRequestUtil.myEarn(handler, 1032);
		// Rebuilds the packet timers that onStop cancelled.
		setTimeDown();

		
		long millis = GetSysTime.getsysTime();
		Date date = new Date(millis);
		// Time until midnight by GetSysTime's clock. Example: at 21:15:00, 2h + 44m + 60s =
		// 2:45:00.
		long millisInFuture = (24 - date.getHours() - 1) * 60 * 60 * 1000
				+ (60 - date.getMinutes() - 1) * 60 * 1000
				+ (60 - date.getSeconds()) * 1000;

		
		if (countDownUtil != null) {
			countDownUtil.cancel();
		}
		countDownUtil = new CountDownUtil(millisInFuture, 1000,
				 QcAppliction.instance);
		countDownUtil.start();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Both timers stop while the fragment is not visible, and onResume restarts them.
		if (time != null) {
			time.cancel();
			time = null;
		}
		if (timeCount2 != null) {
			timeCount2.cancel();
			timeCount2 = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null removes every pending runnable and message, including the repeating marquee
		// update.
		handler.removeCallbacksAndMessages(null);// 停止滚动公告
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img_notice:
			Intent intent4 = new Intent(getActivity(), NoticesActivity.class);
			startActivity(intent4);
			break;
		case R.id.linearlayout_charts:
			Intent intent5 = new Intent(getActivity(), PaiHangActivity.class);
			startActivity(intent5);
			break;
		case R.id.linear_qhb:
			/* 判断红包的状态 */
			getRedStstus();
			

			// A task done today is required before qhbStatus matters. Without one,
			// CanNotHBActivity opens whatever the status is.
			if (doTaskToday()) {

				if (qhbStatus == 1) {
					MyLog.i("info", "抢红包==>抢红包");
					Intent intent = new Intent(getActivity(),
							HBaoActivity.class);
					startActivity(intent);
				}
				if (qhbStatus == 2) {
					MyLog.i("info", "做了任务,时间没到==>时间没到呢,别着急!");
					Intent intent = new Intent(getActivity(),
							CanNotHBActivity.class);
					startActivity(intent);
				}
			} else {
				MyLog.i("info", "没做任务,时间没到==>不能抢红包");
				Intent intent = new Intent(getActivity(),
						CanNotHBActivity.class);
				startActivity(intent);

			}

			break;

		case R.id.linear_task_tobby:// 任务大厅
			JYOfferWall.getInstance(getActivity()).showOfferWall(
					getActivity());
			break;
		case R.id.linear_invited:
			// Forwards index 1 to the hosting activity through the listener set in onAttach.
			mListener.onButtonClickListener(1);
			break;

		default:
			break;
		}
	}

	private void getRedStstus() {

	}

	public OnButtonClickListener mListener;

	public interface OnButtonClickListener {
		public void onButtonClickListener(int position);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnButtonClickListener, or this cast throws
		// ClassCastException.
		mListener = (OnButtonClickListener) activity;
	}

	/* 当天的任务是否做了 */
	private boolean doTaskToday() {
		boolean result = false;
		// The yyyyMMdd text is parsed to an int, using the plain device clock without timeDelay. A
		// missing LAST_TASK_DATE defaults to 0, so it never matches and the result is false.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		int dataInt = Integer.parseInt(date);
		int lastTaskDate = preferences.getInt(
				"LAST_TASK_DATE", 0);
		if (lastTaskDate == dataInt) {
			result = true;
		}
		return result;
	}
}

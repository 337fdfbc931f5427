/*
 * Runs the red-packet grab screen. Tapping the button disables it and spins it 720 degrees. When
 * the spin ends, a new user gets the new-user packet request; anyone else needs a task recorded
 * for today before the normal packet request is sent, and is otherwise sent to HBao2Activity. Both
 * requests are signed with an MD5 of the same colon-joined string. Replies come back to a Handler
 * that branches on msg.arg1 and then on the JSON "code". Each branch either opens a follow-up
 * screen and finishes, or re-enables the button and shows a toast.
 */
package com.vellator.quchuan.activities.home;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.MyLog;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.Rotate3dAnimation;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包活动页面
 * */
public class HBaoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The grab button. It stays disabled from the tap until a reply either moves to another screen
	 * or re-enables it.
	 */
	private Button tv;
	Rotate3dAnimation rotation;
	private boolean kg = true;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private AnimatorSet set;
	private NetRequestUtil netRequestUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h_bao);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		netRequestUtil = new NetRequestUtil();
		initView();
	}

	private void initView() {

		LinearLayout linear_close = (LinearLayout) findViewById(R.id.linear_close);
		linear_close.setOnClickListener(this);

		tv = (Button) findViewById(R.id.btnQHB);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kg = true;
				tv.setEnabled(false);
				// 0 to 720 degrees is two full turns; the request is only sent from the animation
				// listener once the turns end.
				applyRotation(0, 720);
			}
		});
	}

	// 新用户抢红包
	private void getNewPkt() {
		// The timestamp is the device clock shifted by QcAppliction.timeDelay, and the same string
		// is both signed and sent, so the two always match.
		String timestamp = Long.toString(System.currentTimeMillis()+QcAppliction.timeDelay);
		// For hashId "abc" and timestamp "1000" the signed text is "packetPick", the key segment,
		// "hashId=abc" and "timestamp=1000", all joined by colons.
		StringBuffer sb = new StringBuffer("packetPick")
		.append(":")
		.append("key=YOUR_APP_KEY")
		.append(":")
		.append("hashId="+QcAppliction.hashId)
		.append(":")
		.append("timestamp="+timestamp);
		String sign = MD52.GetMD5Code(sb.toString());
		// 1052 is the request tag; the handler's case 1052 reads the reply to this call.
		netRequestUtil.newPick(handler, 1052, sign, timestamp);
	}

	/** 领取红包 */
	private void getPkt() {
		// Without a task recorded for today, no request is made; HBao2Activity opens with
		// isAboutTask and this screen closes.
		if (doTaskToday()) {
			String timestamp = Long.toString(System.currentTimeMillis()+QcAppliction.timeDelay);
			StringBuffer sb = new StringBuffer("packetPick")
			.append(":")
			.append("key=YOUR_APP_KEY")
			.append(":")
			.append("hashId="+QcAppliction.hashId)
			.append(":")
			.append("timestamp="+timestamp);
			String sign = MD52.GetMD5Code(sb.toString());
			// The signature is built exactly as in getNewPkt; only the call and the tag 1014
			// differ.
			netRequestUtil.pktGet(handler, 1014, sign, timestamp);
		} else {
			Intent intet = new Intent(HBaoActivity.this,HBao2Activity.class);
			intet.putExtra("isAboutTask", true);
			startActivity(intet);
			finish();
		}
	}
	/**
	 * The Handler is created while the activity is being constructed on the main thread, so
	 * replies are handled on the UI thread and may touch the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {

			case 1014:
				try {
					// A null or empty body is treated as a network failure, and the button is
					// re-enabled so the user can try again.
					if (!TextUtils.isEmpty((String)msg.obj)) {
						JSONObject jobject = new JSONObject((String)msg.obj);
						int code =jobject.getInt("code");
						// Code 1 stores the time of this grab and its hour, then hands the whole
						// raw reply string to HbResultActivity, which parses it itself.
						if (code==1) {//向服务器请求现金成功
							MyLog.i("info", "进入此方法1");
							String nowTime = ToolDate.getDate(System.currentTimeMillis()+QcAppliction.timeDelay);
							long time1 = System.currentTimeMillis()+QcAppliction.timeDelay;
							Date date = new Date(time1);
							// getHours gives the local hour, 0 to 23, of the offset clock, so a
							// grab at 14:30 stores 14 under qhbTimes.
							int hour = date.getHours();
							editor.putString("hbTime", nowTime);
							QcAppliction.hbTime = nowTime;
							editor.putInt("qhbTimes", hour);
							QcAppliction.qhbTimes = hour;
							editor.commit();
							Intent intet = new Intent(HBaoActivity.this,HbResultActivity.class);
							intet.putExtra("result", (String)msg.obj);
							startActivity(intet);
							HBaoActivity.this.finish();
						} else if(code==3002){ //检查是否已领取过
							MyLog.i("info", "进入此方法3002");
							String nowTime = ToolDate.getDate(System.currentTimeMillis()+QcAppliction.timeDelay);
							long time1 = System.currentTimeMillis()+QcAppliction.timeDelay;
							Date date = new Date(time1);
							int hour = date.getHours();
							editor.putString("hbTime", nowTime);
							QcAppliction.hbTime = nowTime;
							editor.putInt("qhbTimes", hour);
							QcAppliction.qhbTimes = hour;
							editor.commit();
							Intent intet = new Intent(HBaoActivity.this,HBao2Activity.class);
							intet.putExtra("status", 3002);
							startActivity(intet);
							HBaoActivity.this.finish();
						} else if(code==3003){ //检查是否满足条件领取现金
							MyLog.i("info", "进入此方法3003");
							Intent intet = new Intent(HBaoActivity.this,HBao2Activity.class);
							startActivity(intet);
							HBaoActivity.this.finish();
						} else { //通用提示
							MyLog.i("info", "进入此方法提示");
							tv.setEnabled(true);
							SysToastData.getInstance(HBaoActivity.this).toast(code);
						}
					} else {
						tv.setEnabled(true);
						Toast.makeText(HBaoActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//新用户领取现金结果
			case 1052:
				try {
					if (!TextUtils.isEmpty((String)msg.obj)) {
						JSONObject result = new JSONObject((String)msg.obj);
						int code =result.getInt("code");
						if (code==1) {//向服务器请求现金成功

							JSONObject data = result.getJSONObject("data");
							MyLog.i("info", "从服务器获得的jine==>"+data.getInt("point"));
							// point is divided as a double, so 150 becomes 1.5 and is passed on as
							// the string "1.5".
							double jine = data.getDouble("point")/100;
							MyLog.i("info", "从服务器获得的jine==>"+jine);
							Intent intetNew = new Intent(HBaoActivity.this, HbNewActivity.class);
							intetNew.putExtra("point", jine+"");
							startActivity(intetNew);
							// Once this is "no" in both preferences and QcAppliction, the next
							// spin takes the getPkt path instead of the new-user path.
							String isNewUesr = "no";
							editor.putString("isNewUesr", isNewUesr);
							editor.commit();
							QcAppliction.isNewUesr = isNewUesr;
							finish();
							MyLog.i("info", "主界面是不是新用户2-->"+QcAppliction.isNewUesr);
						} else {
							tv.setEnabled(true);
							SysToastData.getInstance(HBaoActivity.this).toast(code);
						}
					} else {
						tv.setEnabled(true);
						Toast.makeText(HBaoActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_close:
			kg = false;
			HBaoActivity.this.finish();
			break;
		default:
			break;
		}
	}



	/**
	 * The pivot is the button's centre, read from its laid-out size. The animation runs for 1000
	 * ms, keeps its final state, and its listener fires the network request when it ends.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = tv.getWidth() / 2.0f;
		final float centerY = tv.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		rotation = new Rotate3dAnimation(start, end, centerX, centerY, 640.0f,true);
		rotation.setDuration(1000);
		rotation.setFillAfter(true);
		rotation.setRepeatMode(Animation.REVERSE);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		tv.startAnimation(rotation);
	}
	private final class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation arg0) {
			// The branch reads QcAppliction.isNewUesr, which the 1052 success path sets to "no".
			if (QcAppliction.isNewUesr.equals("yes")) {
				MyLog.i("info", "是否是新用户"+QcAppliction.isNewUesr);

				preferences = getSharedPreferences("user", MODE_PRIVATE);
				editor = preferences.edit();
				getNewPkt();
			} else {
				getPkt();
			}
		}
		public void onAnimationRepeat(Animation arg0) {
		}
	}

	/**
	 * 今天做过任务返回true，否则返回false
	 * */
	private boolean doTaskToday() {
		// Today's date as yyyyMMdd digits is parsed to an int and compared with the stored
		// LAST_TASK_DATE. The stored default is 0, so with no stored value this returns false.
		// This check uses the raw device clock, without timeDelay.
		boolean result = false;

		SimpleDateFormat formatter = new SimpleDateFormat   ("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		int dataInt = Integer.parseInt(date);
		int lastTaskDate = preferences.getInt("LAST_TASK_DATE", 0);
		if (lastTaskDate == dataInt) {
			result = true;
		}
		return result;
	}
	/**
	 * Rotates the button back from 90 degrees to 0.
	 */
	private final class SwapViews implements Runnable {
		public void run() {
			final float centerX = tv.getWidth() / 2.0f;
			final float centerY = tv.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			tv.requestFocus();

			rotation = new Rotate3dAnimation(90, 0, centerX, centerY,640.0f,false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			tv.startAnimation(rotation);
		}
	}
}

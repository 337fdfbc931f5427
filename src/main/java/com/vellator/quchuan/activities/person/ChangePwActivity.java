/*
 * Resets the account password with an SMS code. The get-code button opens ValidateCodeActivity for
 * QcAppliction.account under request code 5. A non-cancel result shows a progress dialog and sends
 * a signed code request, whose reply arrives as 1004. Success starts a 60 s countdown that locks
 * that button. The submit button checks the three fields and sends updatePw, whose reply arrives
 * as 1024. Success opens LoginActivity and closes this screen, and every failure path makes the
 * submit button clickable again. dialog is created in onActivityResult and time in onClick, and
 * both are used later by handler.
 */
package com.vellator.quchuan.activities.person;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.activities.ValidateCodeActivity;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwActivity extends BaseActivity implements OnClickListener{

	private ImageView back;
	private TextView btn, txt, obtainCode;
	private EditText password1, password2, editCode;
	private Dialog dialog;
	private NetRequestUtil netInter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pw);
		netInter = new NetRequestUtil();
		initView();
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
		txt.setText("修改密码");
		obtainCode = (TextView) findViewById(R.id.btn_obtain_code);
		btn = (TextView) findViewById(R.id.btn_update_pw);
		btn.setOnClickListener(this);
		obtainCode.setOnClickListener(this);
		password1 = (EditText) findViewById(R.id.edit_set_pw);
		password2 = (EditText) findViewById(R.id.edit_ok_pw);
		editCode = (EditText) findViewById(R.id.edit_code);
	}

	/**
	 * Replies are dispatched on msg.arg1. 1004 answers the code request and 1024 answers the
	 * password update.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1004:
				try {
					// 解析数据
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject mJsonObject = new JSONObject((String) msg.obj);
						int code = mJsonObject.getInt("code");
						String message = mJsonObject.getString("msg");

						if (code == 1) {
							// The dialog was created in onActivityResult before the request, and
							// every branch of this case dismisses it.
							dialog.dismiss();
							// time was created in onClick before ValidateCodeActivity opened, so
							// it exists by the time this reply comes back.
							time.start();
						} else if (code == 0) {
							dialog.dismiss();
							Toast.makeText(ChangePwActivity.this, message, Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							SysToastData.getInstance(ChangePwActivity.this).toast(code);
						}
					} else {
						dialog.dismiss();
						Toast.makeText(ChangePwActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				break;
			case 1024:
				try {
					// 解析数据
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject mJsonObject = new JSONObject((String) msg.obj);
						int code = mJsonObject.getInt("code");
						String message = mJsonObject.getString("msg");

						if (code == 1) {
							if (!TextUtils.isEmpty(message)) {
								Toast.makeText(ChangePwActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
							// On success the user is sent to log in again with the new password,
							// and this screen finishes.
							Intent intent = new Intent(ChangePwActivity.this, LoginActivity.class);
							startActivity(intent);
							btn.setClickable(true);
							finish();
						} else {
							btn.setClickable(true);
							SysToastData.getInstance(ChangePwActivity.this).toast(code);
						}
					} else {
						btn.setClickable(true);
						Toast.makeText(ChangePwActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btn.setClickable(true);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5 && data != null) {
			// 获取验证码 返回
			if (!TextUtils.isEmpty(data.getStringExtra("return"))) {
				if (!data.getStringExtra("return").equals("cancle")) { // 没按取消
					// 加载进度弹窗
					dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.progress_layout);
					dialog.show();

					// The value returned by ValidateCodeActivity is used as the account for the
					// code request, with type "2".
					getObtainCode(data.getStringExtra("return"), "2"); // 获取验证码
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_obtain_code:
			if (!CaclUtils.isFastDoubleClick()) {
				// A fresh 60000 ms timer with 1000 ms ticks is made on each click, but it is
				// started only when the 1004 reply succeeds.
				time = new TimeCount(60000, 1000);
				Intent intent = new Intent(ChangePwActivity.this, ValidateCodeActivity.class);
				intent.putExtra("number", QcAppliction.account);
				startActivityForResult(intent, 5);
			}
			break;
		case R.id.btn_update_pw:
			if (!CaclUtils.isFastDoubleClick()) {
				String pw1 = password1.getText().toString();
				String pw2 = password2.getText().toString();
				String code = editCode.getText().toString();
				// All three fields must be non-empty and nothing is trimmed. Passwords must match
				// exactly, so "abc " and "abc" are rejected as different.
				if (!pw1.equals("") && !pw2.equals("") && !code.equals("")) {
					if (pw1.equals(pw2)) {
						// Blocks resubmitting until the 1024 reply. Each branch of that case makes
						// it clickable again.
						btn.setClickable(false);
						netInter.updatePw(handler, 1024, QcAppliction.account, pw1 , code);
					} else {
						Toast.makeText(ChangePwActivity.this, "两次密码不相同！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChangePwActivity.this, "内容不能为空！",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	private void getObtainCode(String account, String type) {
		//将时间转换为可用字符串
		String ts = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
		// The signed text joins "code2", the key entry, account, type and timestamp with colons,
		// in that order. The request's account, type and timestamp must match these values for the
		// hash to agree.
		StringBuffer sb = new StringBuffer("code2").append(":").append("key=YOUR_SIGN_KEY")
				.append(":").append("account=").append(account).append(":")
				.append("type=").append(type).append(":")
				.append("timestamp=").append(ts);
		//计算MD5签名
		String sn = MD52.GetMD5Code(sb.toString());
		netInter.pincode(handler, 1004, account, type, sn, ts);
	}
	
	/**
	 * Countdown that keeps the get-code button locked and shows the seconds left. It unlocks the
	 * button at the end.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 是倒计时的总时间和计时单位
		}
		@Override
		public void onFinish() {
			obtainCode.setText("获取验证码");
			obtainCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			obtainCode.setClickable(false);
			// Integer division drops the remainder, so 59400 ms left shows as "59s".
			obtainCode.setText(millisUntilFinished / 1000 + "s");// 显示为秒数

		}
	}
	/**
	 * Set in onClick and started in the 1004 success branch.
	 */
	private TimeCount time;
}

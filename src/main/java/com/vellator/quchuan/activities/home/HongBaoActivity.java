/*
 * Shows a daily red-packet dialog whose first look depends on the "packetStatus" intent extra.
 * "1001" offers a button that claims the packet, and "1002" shows a come-back-tomorrow state whose
 * button closes the screen. A claim goes through getHongBao, which sends a signed request tagged
 * 1014. The handler parses the JSON reply, and on code 1 it stores today's date in the "user"
 * preferences and in QcAppliction.hbTime, then switches the layout to show the amount. The switch
 * in the handler acts only on tag 1014.
 */
package com.vellator.quchuan.activities.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.tools.ToolUnit;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import org.json.JSONException;
import org.json.JSONObject;

public class HongBaoActivity extends BaseActivity implements View.OnClickListener {
	private NetRequestUtil netRequestUtil;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private TextView txt1,txt2,txt3,txt4,txt5;
	private TextView img1;
	private LinearLayout linearLayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hong_bao);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// The editor is kept as a field so the handler can write "hbTime" after a successful
		// claim.
		editor = preferences.edit();
		netRequestUtil = new NetRequestUtil();
		initView();
		netRequestUtil.packetStatus(handler, 1013);
	}

	private void initView() {
		String updateMsg = this.getIntent().getStringExtra("updateMsg");
		
		LinearLayout close = (LinearLayout) findViewById(R.id.linear_close);
		close.setOnClickListener(this);

		img1 = (TextView) findViewById(R.id.img_chai_hb);
		TextPaint tp =img1.getPaint();
        // Fake bold draws the button text bold through the paint, without needing a bold typeface.
        tp.setFakeBoldText(true); 
		linearLayout = (LinearLayout) findViewById(R.id.linear_hongbao);
		txt1 = (TextView) findViewById(R.id.txt_today_hongbao);
		txt2 = (TextView) findViewById(R.id.txt_money_hongbao);
		txt3 = (TextView) findViewById(R.id.txt_no_hongbao1);
		txt4 = (TextView) findViewById(R.id.txt_no_hongbao2);
		txt5 = (TextView) findViewById(R.id.txt_tis_hongbao);
		// The caller must supply this extra, because equals is called on it directly and a missing
		// extra throws NullPointerException. A value other than the two handled ones leaves the
		// layout as inflated, with no listener on img1.
		String packetStatus = getIntent().getStringExtra("packetStatus");
		if(packetStatus.equals("1001")){
			linearLayout.setBackgroundResource(R.mipmap.hongbao2);
			txt1.setVisibility(View.VISIBLE);
			txt1.setText("每日红包");
			txt2.setVisibility(View.INVISIBLE);
			txt3.setVisibility(View.INVISIBLE);
			txt4.setVisibility(View.INVISIBLE);
			txt5.setVisibility(View.INVISIBLE);
			img1.setText("点击拆红包");
			img1.setVisibility(View.VISIBLE);
			img1.setFocusable(true);
			img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getHongBao();
				}
			});
		}else if(packetStatus.equals("1002")){
			linearLayout.setBackgroundResource(R.mipmap.hongbao2);
			txt1.setVisibility(View.VISIBLE);
			txt1.setText("很遗憾");
			txt2.setVisibility(View.INVISIBLE);
			txt3.setVisibility(View.VISIBLE);
			txt4.setVisibility(View.VISIBLE);
			txt5.setVisibility(View.INVISIBLE);
			img1.setText("明天再来吧");
			img1.setVisibility(View.VISIBLE);
			img1.setFocusable(true);
			img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_close:
			this.finish();
			break;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// arg1 carries the tag that was passed to NetRequestUtil, and obj carries the response
			// body as a String.
			switch (msg.arg1) {
			case 1014:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						String message = jsonObject.getString("msg");
						if (code == 1) {
							// The date uses the same QcAppliction.timeDelay offset that the
							// request timestamp in getHongBao adds to the local clock.
							String nowTime = ToolDate.getDate(System.currentTimeMillis() + QcAppliction.timeDelay);
							editor.putString("hbTime", nowTime);
							editor.commit();
							QcAppliction.hbTime = nowTime;
							
							int data = jsonObject.getInt("data");
							// "data" must be an integer, or getInt throws and the catch below
							// leaves the dialog unchanged. ToolUnit.remainPoint turns it into the
							// text shown in txt2.
							String pointString = ToolUnit.remainPoint(data);
							linearLayout.setBackgroundResource(R.mipmap.hongbao1);
							txt1.setVisibility(View.INVISIBLE);
							txt1.setText("每日红包");
							txt2.setVisibility(View.VISIBLE);
							txt2.setText(pointString);
							txt3.setVisibility(View.INVISIBLE);
							txt4.setVisibility(View.INVISIBLE);
							txt5.setVisibility(View.VISIBLE);
							img1.setVisibility(View.INVISIBLE);
							// The button is hidden and made unclickable, so this screen cannot
							// send a second claim after a success.
							img1.setClickable(false);
							
						} else {
							// A non-1 code is handed to SysToastData, which picks the toast for
							// that code.
							SysToastData.getInstance(HongBaoActivity.this)
									.toast(code);
						}
					} else {
						// An empty body is treated as a failed network request.
						Toast.makeText(HongBaoActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse error is only printed, and the dialog keeps whatever state it had.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};


	// Signs the request with an MD5 over action, key, hashId and timestamp
	private void getHongBao() {
		// The signed text joins four fields with colons: for hashId "abc" and timestamp "1000" it
		// reads "packet:key=…:hashId=abc:timestamp=1000". The same timestamp string that went into
		// the hash is passed to packetGet next to the sign.
		String timestamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
		StringBuffer sb = new StringBuffer();
		sb.append("packet").append(":");
		sb.append("key=SIGN_KEY_PLACEHOLDER").append(":");
		sb.append("hashId=").append(QcAppliction.hashId).append(":");
		sb.append("timestamp=").append(timestamp);
		String sign = MD52.GetMD5Code(sb.toString());
		netRequestUtil.packetGet(handler, 1014,sign,timestamp);
	}
	
}

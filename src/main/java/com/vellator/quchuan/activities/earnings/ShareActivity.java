/*
 * Presents a sheet of share choices along the bottom of the screen and reports the pick to the
 * activity that started it. Each target button and the cancel text set result code 1034 with a
 * "share" extra naming the choice, then finish. The back key sets the "cancle" result before the
 * default back handling runs. The guide text opens ShareGuideActivity without closing the sheet.
 */
package com.vellator.quchuan.activities.earnings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private ImageView weixinImageView;
	private ImageView weixinquanImageView;
	private TextView cancleTextView;
	private ImageView copyImageView;
	private ImageView systemShareImageView;
	private ImageView qqImageView;
	private ImageView qzoneImageView;
	private ImageView weiboImageView;
	private TextView shareGuideTextView;
	private SharedPreferences preferences;
	/**
	 * Taken from the "qc_type" launch extra, with 3 used when the extra is absent.
	 */
	private int qc_type = 3;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		qc_type = getIntent().getIntExtra("qc_type", 3);
		// 满屏
		getWindow().setGravity(Gravity.BOTTOM);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Display.getWidth gives the display width in pixels, so the window is stretched edge to
		// edge; its height is left as the layout and theme give it.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		initView();
	}

	private void initView() {
		weixinImageView = (ImageView) findViewById(R.id.img_share_weixin);
		weixinImageView.setOnClickListener(this);
		weixinquanImageView = (ImageView) findViewById(R.id.img_share_quan);
		weixinquanImageView.setOnClickListener(this);
		cancleTextView = (TextView) findViewById(R.id.cancle);
		cancleTextView.setOnClickListener(this);

		copyImageView = (ImageView) findViewById(R.id.img_copy_link);
		copyImageView.setOnClickListener(this);

		systemShareImageView = (ImageView) findViewById(R.id.img_system_share);
		systemShareImageView.setOnClickListener(this);

		qqImageView = (ImageView) findViewById(R.id.img_share_qq);
		qqImageView.setOnClickListener(this);
		qzoneImageView = (ImageView) findViewById(R.id.img_share_qzone);
		qzoneImageView.setOnClickListener(this);

		weiboImageView = (ImageView) findViewById(R.id.img_share_weibo);
		weiboImageView.setOnClickListener(this);

		shareGuideTextView = (TextView) findViewById(R.id.share_guide_view);
		shareGuideTextView.setOnClickListener(this);

	}

	/**
	 * Callers tell the choices apart only by the "share" string, with keys such as "link",
	 * "systemshare" and "cancle". The result code is 1034 in every case.
	 */
	@Override
	public void onClick(View v) {
		preferences.getInt("size", 4);
		switch (v.getId()) {
		case R.id.img_share_weixin:
			Intent intent = new Intent();
			intent.putExtra("share", "weixin");
			setResult(1034, intent);
			finish();
			break;
		case R.id.img_share_quan:
			Intent it = new Intent();
			it.putExtra("share", "quan");
			setResult(1034, it);
			finish();
			break;

		case R.id.img_share_qq:
			Intent qqIntent = new Intent();
			qqIntent.putExtra("share", "qq");
			setResult(1034, qqIntent);
			finish();
			break;

		case R.id.img_share_qzone:
			Intent qzoneIntent = new Intent();
			qzoneIntent.putExtra("share", "qzone");
			setResult(1034, qzoneIntent);
			finish();
			break;

		case R.id.cancle:
			Intent cIntent = new Intent();
			cIntent.putExtra("share", "cancle");
			setResult(1034, cIntent);
			finish();
			break;

		case R.id.share_guide_view:
			// The guide is started as a new activity on top; no result is set, and the sheet stays
			// underneath.
			Intent intent2 = new Intent(ShareActivity.this, ShareGuideActivity.class);
			startActivity(intent2);
			break;

		case R.id.img_copy_link:
			Intent cpIntent = new Intent();
			cpIntent.putExtra("share", "link");
			setResult(1034, cpIntent);
			finish();
			break;

		case R.id.img_system_share:
			Intent ssIntent = new Intent();
			ssIntent.putExtra("share", "systemshare");
			setResult(1034, ssIntent);
			finish();
			break;

		case R.id.img_share_weibo:
			Intent weiboIntent = new Intent();
			weiboIntent.putExtra("share", "weibo");
			setResult(1034, weiboIntent);
			finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the same result as the cancel text, so the caller gets "cancle" rather than no
		// result. super then handles the key, which for back normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent cIntent = new Intent();
			cIntent.putExtra("share", "cancle");
			setResult(1034, cIntent);
		}
		return super.onKeyDown(keyCode, event);
	}


}

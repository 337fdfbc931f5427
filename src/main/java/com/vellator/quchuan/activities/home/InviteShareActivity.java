/*
 * A bottom-anchored, full-width share sheet that reports the user's choice back to the activity
 * that opened it and does no sharing itself. Every option finishes the activity with result code
 * 1034 and an Intent whose "share" extra names the choice: "weixin", "quan", "qq", "qz", "copy",
 * "erweima" or "cancle". The back key also reports "cancle", so the caller always gets a choice
 * string.
 */
package com.vellator.quchuan.activities.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;

public class InviteShareActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView weixinImageView, weixinquanImageView, qqImageView, qzoneImageView;
	private TextView cancleTextView;
	private LinearLayout linearCopyUrl, linearErWeiMa;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_share_dialog);

		// The window is pinned to the bottom and stretched to the display width, so the dialog
		// layout spans the screen like a sheet.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);

		// ShareSDK is initialised with this context when the sheet opens, before any choice is
		// made.
		ShareSDK.initSDK(this);

		initView();

	}

	private void initView() {
		weixinImageView = (ImageView) findViewById(R.id.img_share_weixin);
		weixinImageView.setOnClickListener(this);
		weixinquanImageView = (ImageView) findViewById(R.id.img_share_quan);
		weixinquanImageView.setOnClickListener(this);
		qqImageView = (ImageView) findViewById(R.id.img_share_qq);
		qqImageView.setOnClickListener(this);
		qzoneImageView = (ImageView) findViewById(R.id.img_share_qzone);
		qzoneImageView.setOnClickListener(this);
		cancleTextView = (TextView) findViewById(R.id.cancle);
		cancleTextView.setOnClickListener(this);
		linearCopyUrl = (LinearLayout) findViewById(R.id.linear_copy_url);
		linearCopyUrl.setOnClickListener(this);
		linearErWeiMa = (LinearLayout) findViewById(R.id.linear_erweima);
		linearErWeiMa.setOnClickListener(this);
	}

	/**
	 * All branches use the same result code, 1034. Callers must tell the choices apart by the
	 * "share" string, not by the code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_share_weixin:
			Intent mIntent = new Intent();
			mIntent.putExtra("share", "weixin");
			setResult(1034, mIntent);
			finish();
			break;
		case R.id.img_share_quan:
			Intent qIntent = new Intent();
			qIntent.putExtra("share", "quan");
			setResult(1034, qIntent);
			finish();
			break;
		case R.id.img_share_qq:
			Intent qqIntent = new Intent();
			qqIntent.putExtra("share", "qq");
			setResult(1034, qqIntent);
			finish();
			break;
		case R.id.img_share_qzone:
			Intent qzIntent = new Intent();
			qzIntent.putExtra("share", "qz");
			setResult(1034, qzIntent);
			finish();
			break;
		case R.id.linear_copy_url:
			Intent copyIntent = new Intent();
			copyIntent.putExtra("share", "copy");
			setResult(1034, copyIntent);
			finish();
			break;
		case R.id.linear_erweima:
			Intent erWeiMaIntent = new Intent();
			erWeiMaIntent.putExtra("share", "erweima");
			setResult(1034, erWeiMaIntent);
			finish();
			break;
		case R.id.cancle:
			Intent cIntent = new Intent();
			cIntent.putExtra("share", "cancle");
			setResult(1034, cIntent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super runs. When the back press closes the activity, the caller
		// then gets "cancle" instead of a result with no data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent cIntent = new Intent();
			cIntent.putExtra("share", "cancle");
			setResult(1034, cIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

}

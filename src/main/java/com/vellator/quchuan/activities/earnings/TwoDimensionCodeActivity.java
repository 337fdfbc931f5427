/*
 * Shows a QR code for a URL passed in by the caller, with the nickname and invite code extras, in
 * a window stretched to full width at the top. onCreate reads the "url", "nickname" and
 * "invitecode" extras, initView binds them to views, and createErWeiMa draws the code into the
 * image. The save button captures the whole window as a bitmap and writes it as a JPEG to external
 * storage. It then registers the file with the media store and a scanner broadcast, and closes the
 * screen.
 */
package com.vellator.quchuan.activities.earnings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.utils.MyLog;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TwoDimensionCodeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvNickName;
	private TextView tvInviteCode;
	private ImageView ivPic;
	private Button btnSave;
	private Toast toast;
	private File file;
	private String nickName;
	private String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dimension_code);
		//满屏
	   getWindow().setGravity(Gravity.TOP);
	   android.view.WindowManager windowManager = (android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.width = display.getWidth();
	    getWindow().setAttributes(lp);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		nickName = intent.getStringExtra("nickname");
		inviteCode = intent.getStringExtra("invitecode");
		// initView has to run first, because createErWeiMa draws into ivPic, which initView looks
		// up.
		initView();
		createErWeiMa(url);
	}
	/**
	 * 生成二维码
	 * 
	 * @param url
	 */
	private void createErWeiMa(String url) {
		if (!TextUtils.isEmpty(url) && url != null) {
			try {
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				// The code's side is two thirds of the screen width in pixels; for example, a
				// screen 1080 px wide gives 1080 * 2 / 3 = 720.
				int wid = metric.widthPixels * 2 / 3;
				// A WriterException from encoding is only logged, and the image view is left
				// without a bitmap.
				Bitmap bm = EncodingHandler.createQRCode(url, wid);
				ivPic.setImageBitmap(bm);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		tvNickName = (TextView) findViewById(R.id.tv_erweima_nickname);
		tvInviteCode = (TextView) findViewById(R.id.tv_erweima_number);
		btnSave = (Button) findViewById(R.id.btn_save_erweima);
		btnSave.setOnClickListener(this);
		ivPic = (ImageView) findViewById(R.id.iv_erweima_pic);
		tvNickName.setText(nickName);
		tvInviteCode.setText(inviteCode);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save_erweima:
			savePIC();
			toast = Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
			break;
		}
	}
	private void savePIC() {
		//获取屏幕大小  
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		//获取窗口根视图的截图
		View decorview = this.getWindow().getDecorView();
		// Enabling the drawing cache lets getDrawingCache return a bitmap of the decor view, which
		// is the whole window as drawn, including the code and both texts.
		decorview.setDrawingCacheEnabled(true);
		Bitmap bmp = decorview.getDrawingCache();
		MyLog.i("info", "保存的图片==>"+bmp);
		saveToSD(bmp);
	}
	private void saveToSD(Bitmap bmp){
		// Saves go into a "pictures" folder under the external storage root, with the file named
		// by the current time in milliseconds plus ".jpeg", so each save gets its own name.
		String dirName = Environment.getExternalStorageDirectory() + "/pictures/";
		String fileName = System.currentTimeMillis()+".jpeg";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirName);
			if (!dir.exists()) {
				// mkdir creates only this one directory level.
				dir.mkdir();
			}
			file = new File(dirName + fileName);
			try {
				if(!file.exists()){
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				if (fos != null) {
					// 100 is the highest quality value that compress accepts.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		// file is assigned only when storage is mounted; if it was never set, the media store and
		// scanner steps are skipped.
		if (file == null) {
			return;
		}
		try {
			MyLog.i("info", "刷新系统图库");
			// insertImage adds a copy of the saved file to the system image store under fileName
			// as its title, and throws FileNotFoundException if the path cannot be read.
			MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The scanner broadcast asks the media scanner to index the file at this path, so gallery
		// apps can list it.
		sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(file.getPath()))));
		
	}
}

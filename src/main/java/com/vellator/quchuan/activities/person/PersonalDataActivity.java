/*
 * Shows and edits a user's profile (avatar, account, nickname, sex and invite code), filling it at
 * start from Intent extras. Nickname, sex and invite code are changed through separate editor
 * screens started for a result. The returned value is sent with netRequestUtil.updateInfo, and the
 * JSON reply comes back to the shared handler, which updates the view when code equals 1. The
 * avatar takes a longer path: a token request and a bottom picker dialog, then camera or gallery,
 * a square crop, PNG encoding and an upload on a worker thread, then a further updateInfo carrying
 * the new picture address. Leaving by the back arrow or the back key returns result 1041 with an
 * updateState extra of yes or no.
 */
package com.vellator.quchuan.activities.person;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.MyLog;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Built anew on each avatar tap by showPhotoPicker; each of its three buttons dismisses it.
	 */
	Dialog PhotoPickerDialog;
	/**
	 * Set to 1 only after a nickname or avatar update succeeds, and read on exit to choose the yes
	 * or no extra; sex and invite code changes leave it at 0.
	 */
	private int updateState = 0;
	private ImageView avatar, back;
	private TextView txt, txt_account, txt_nickname, txt_sex, txt_inviteId;
	private LinearLayout rel_nickname, rel_sex, rel_invitedId;
	/**
	 * Values held between an edit request and its reply: newNickname, sex and inviteId are set in
	 * onActivityResult before the update call and read again by the handler on success. token is
	 * filled by the 1010 reply and read by the upload thread.
	 */
	private String newNickname, sex, inviteId, id, token;
	/**
	 * Receives server replies on the main thread, keyed by msg.arg1, which matches the request
	 * code given to each netRequestUtil call; msg.obj holds the reply text. Every case follows one
	 * rule: empty text shows a network problem toast, a JSON code of 1 is success, and any other
	 * code is shown through SysToastData. Text that isn't JSON or lacks a code field is only
	 * printed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1008:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							updateState = 1;
							txt_nickname.setText(newNickname);
							Toast.makeText(PersonalDataActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
						} else {
							SysToastData.getInstance(PersonalDataActivity.this)
									.toast(code);
						}
					} else {
						Toast.makeText(PersonalDataActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1009:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							// Uses the sex field stored when the editor returned, not the reply,
							// so the label shows what was sent; 1 and 2 get labels and anything
							// else shows the unknown text.
							if (sex.equals("1")) {
								txt_sex.setText("男");
							} else if (sex.equals("2")) {
								txt_sex.setText("女");
							} else {
								txt_sex.setText("未知");
							}
							Toast.makeText(PersonalDataActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
						} else {
							SysToastData.getInstance(PersonalDataActivity.this)
									.toast(code);
						}
					} else {
						Toast.makeText(PersonalDataActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1010:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							// The upload token is kept as the data string. uploadImg only reads
							// this field, so a failed reply leaves it null and the upload is
							// refused.
							token = jsonObject.getString("data");
						} else {
							SysToastData.getInstance(PersonalDataActivity.this)
									.toast(code);
						}
					} else {
						Toast.makeText(PersonalDataActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1011:// 修改用户头像
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							updateState = 1;
							Toast.makeText(PersonalDataActivity.this, "头像上传成功",
									Toast.LENGTH_SHORT).show();
						} else {
							SysToastData.getInstance(PersonalDataActivity.this)
									.toast(code);
						}
					} else {
						Toast.makeText(PersonalDataActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1035:
				try {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							txt_inviteId.setText(inviteId);
							// Once the change is accepted, the invite row stops taking taps, so
							// the code can be set only once while this screen is open.
							rel_invitedId.setClickable(false);
							Toast.makeText(PersonalDataActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
						} else {
							SysToastData.getInstance(PersonalDataActivity.this)
									.toast(code);
						}
					} else {
						Toast.makeText(PersonalDataActivity.this, "网络连接存在问题",
								Toast.LENGTH_SHORT).show();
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
	/**
	 * Created in onCreate before initView; every request below goes through this one instance with
	 * the shared handler.
	 */
	private NetRequestUtil netRequestUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		netRequestUtil = new NetRequestUtil();

		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		// The title back arrow is handled here directly, setting the return result the same way
		// onKeyDown does.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updateState == 1) {
					Intent mIntent = new Intent();
					mIntent.putExtra("updateState", "yes");
					setResult(1041, mIntent);
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtra("updateState", "no");
					setResult(1041, mIntent);
				}
				finish();
			}
		});

		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("个人资料");

		avatar = (ImageView) findViewById(R.id.img_avatar);
		avatar.setOnClickListener(this);

		txt_account = (TextView) findViewById(R.id.txt_user_account);
		txt_nickname = (TextView) findViewById(R.id.txt_username);
		txt_sex = (TextView) findViewById(R.id.txt_sex);
		txt_inviteId = (TextView) findViewById(R.id.txt_inviteId);
		rel_nickname = (LinearLayout) findViewById(R.id.rel_third);
		rel_nickname.setOnClickListener(this);
		rel_sex = (LinearLayout) findViewById(R.id.rel_fourth);
		rel_sex.setOnClickListener(this);
		rel_invitedId = (LinearLayout) findViewById(R.id.rel_five);
		rel_invitedId.setOnClickListener(this);
		Intent intent = getIntent();
		String headimg = intent.getStringExtra("headimg");
		String account = intent.getStringExtra("account");
		String sex = intent.getStringExtra("sex");
		String nickname = intent.getStringExtra("nickname");
		String inviteId = intent.getStringExtra("inviteId");
		id = intent.getStringExtra("id");

		// Each extra counts as missing when it is empty or the literal text null. Missing text
		// fields show a placeholder, and a missing avatar keeps the layout's image.
		if (!TextUtils.isEmpty(headimg) && !headimg.equals("null")) {
			ImageLoader.getInstance().displayImage(headimg, avatar,
					QcAppliction.options);
		}
		if (!TextUtils.isEmpty(account) && !account.equals("null")) {
			txt_account.setText(account);
		} else {
			txt_account.setText("未填写");
		}
		if (!TextUtils.isEmpty(sex) && !sex.equals("null")) {
			if (sex.equals("1")) {
				txt_sex.setText("男");
			} else if (sex.equals("2")) {
				txt_sex.setText("女");
			} else {
				txt_sex.setText("未知");
			}
		} else {
			txt_sex.setText("未知");
		}
		if (!TextUtils.isEmpty(nickname) && !nickname.equals("null")) {
			txt_nickname.setText(nickname);
		} else {
			txt_nickname.setText("未填写");
		}
		// An invite code that is already present hides the whole row, leaving nothing to tap;
		// otherwise the row stays and shows the placeholder.
		if (!TextUtils.isEmpty(inviteId) && !inviteId.equals("null")) {
			rel_invitedId.setVisibility(View.INVISIBLE);
		} else {
			txt_inviteId.setText("未填写");
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_imageView_back:
			finish();
			break;
		case R.id.img_avatar:
			// The token is requested here, before any photo exists, because uploadImg only reads
			// the stored value and never asks for one itself.
			netRequestUtil.getToken(handler, 1010);
			showPhotoPicker();
			break;
		case R.id.rel_third:// 修改昵称
			Intent intent1 = new Intent(this, UpdateNicknameActivity.class);
			// Each editor is started with the same code that the later update and its handler case
			// use, e.g. 1008 for nickname, so one number ties request, reply and view update
			// together.
			startActivityForResult(intent1, 1008);
			break;
		case R.id.rel_fourth:// 修改性别
			Intent intent2 = new Intent(this, UpdateSexActivity.class);
			startActivityForResult(intent2, 1009);
			break;
		case R.id.rel_five:// 修改邀请码
			Intent intent3 = new Intent(this, UpdateInviteidActivity.class);
			startActivityForResult(intent3, 1035);
			break;
		default:
			break;
		}
	}

	// 底部弹出选择照片对话框
	private void showPhotoPicker() {
		/** 将布局文件转化为view */
		View view = LayoutInflater.from(this).inflate(R.layout.photo_layout,
				null);
		Button btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);// 拍照
		btnTakePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				takePhoto();
				PhotoPickerDialog.dismiss();
			}
		});
		Button btnSelectPhoto = (Button) view.findViewById(R.id.btnSelectPhoto);// 相册
		btnSelectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickPhoto();
				PhotoPickerDialog.dismiss();
			}
		});

		// Only closes the dialog without choosing a photo source.
		Button btn_sure = (Button) view.findViewById(R.id.btnSure);// 取消
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PhotoPickerDialog.dismiss();
			}
		});

		/** 初始化无标题对话框 */
		PhotoPickerDialog = CreateNoTitleDialog(R.style.MyDialogStyleBottom,
				view, false, false);

		// Stretches the dialog window to the display width before showing it. The two false flags
		// passed above mean a touch outside does not close it and keys are not consumed.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = PhotoPickerDialog
				.getWindow().getAttributes();
		lp.width = display.getWidth();
		PhotoPickerDialog.getWindow().setAttributes(lp);

		PhotoPickerDialog.show();
	}

	/**
	 * Upload object name, set by the upload thread just before the put.
	 */
	private String filename = null;

	// 拍照
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	// 相册
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	// 剪取部分的返回码
	private static final int RESULT_REQUEST_CODE = 3;
	/**
	 * Shared across the photo steps: first the camera target, or the picked image, then the crop
	 * output file that getImageToView reads.
	 */
	Uri photoUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 under code 5 is passed on as this screen's own result; a cancel does
		// nothing.
		if (requestCode == 5) {
			if (resultCode == RESULT_CANCELED) {
			} else if (resultCode == 1) {
				setResult(resultCode);
			}
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// 直接从相册获取
			if (resultCode != RESULT_CANCELED) {
				// Cancels are dropped, so no crop starts without a photo.
				doPhoto(requestCode, data);
			}
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO) { // 从相机返回的数据
			if (resultCode != RESULT_CANCELED) {
				doPhoto(requestCode, data);
			}
		} else if (requestCode == RESULT_REQUEST_CODE) { // 从剪切图片返回的数据
			if (resultCode != RESULT_CANCELED) {
				getImageToView(data);
			}
		} else if (requestCode == 1008) {
			// An absent or empty value sends nothing, so backing out of an editor leaves the
			// profile unchanged.
			if (data != null && data.getStringExtra("newNickname") != null
					&& !data.getStringExtra("newNickname").equals("")) {
				newNickname = data.getStringExtra("newNickname");
				// Arguments after the code are positional, as the calls here show: the third
				// carries the picture address, the fourth the nickname, the fifth the invite code
				// and the sixth the sex.
				netRequestUtil.updateInfo(handler, 1008, null, newNickname,
						null, null);
			}
		} else if (requestCode == 1009) {
			if (data != null && data.getStringExtra("sex") != null
					&& !data.getStringExtra("sex").equals("")) {
				sex = data.getStringExtra("sex");
				netRequestUtil.updateInfo(handler, 1009, null, null, null, sex);
			}
		} else if (requestCode == 1035) {
			if (data != null && data.getStringExtra("invitedId") != null
					&& !data.getStringExtra("invitedId").equals("")) {
				inviteId = data.getStringExtra("invitedId");
				netRequestUtil.updateInfo(handler, 1035, null, null, inviteId,
						null);
			}
		}
	}

	// 拍照
	private void takePhoto() {
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The camera is given a fresh media store entry to write into. Its Uri is kept in
			// photoUri because doPhoto does not read the camera's result data.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	// 从相册中取图片
	private void pickPhoto() {
		// Opens the system gallery for any image type; the chosen Uri comes back in the result
		// data under code 2.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);// 直接跳系统图库
	}

	/**
	 * The camera path passes straight through with the photoUri set in takePhoto. Only the gallery
	 * path takes its Uri from the result, and it stops with a toast when that Uri is missing.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从相册取图片
		{
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		startPhotoZoom(photoUri);
	}

	// 取得裁剪后的图片
	private void getImageToView(Intent data) {
		if (photoUri != null) {// 裁剪结果写在 photoUri，不看返回的 data
			Bitmap photo = null;
			// The stream is closed by try-with-resources. A decode that fails without an exception
			// leaves photo null, and then nothing is shown or sent.
			try (InputStream in = getContentResolver().openInputStream(photoUri)) {
				photo = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			}
			if (photo != null) {
				// The preview is set before the upload starts, so it shows even if the upload
				// later fails.
				avatar.setImageBitmap(photo);
				// 上传头像
				uploadImg(Bitmap2Bytes(photo));
			}
		}
	}

	/*
	 * bitmap转换成byte[]
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		// Re-encodes the cropped image as PNG, matching the .png name in uploadImg; the quality
		// value 100 has no effect for PNG.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 160 by 160 pixels, so the uploaded picture has that size
		// when the crop app honours these extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", false);

		// The crop result is written to a fixed small.jpg on external storage, and photoUri is
		// switched to it, so each crop overwrites the previous file.
		photoUri = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void uploadImg(final byte[] Picdata) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread because the upload call blocks; without a stored token
				// nothing is sent.
				if (token != null) {
					// The object name is the MD5 of QcAppliction.hashId followed by the current
					// time in milliseconds, placed between the prefix and .png, so each upload
					// gets a new name.
					String timestamp = Long.toString(System.currentTimeMillis());
					String signString = MD52.GetMD5Code(QcAppliction.hashId
							+ timestamp);
					filename = "spread_icon_headimg_" + signString + ".png";
					MyLog.i("info", "头像的filename==>" + filename);
					UploadManager uploadManager = new UploadManager();
					try {
						Response response = uploadManager.put(Picdata,
								filename, token);
						if (response.isOK()) {
							MyLog.d("isok", "isok");
							// The public address is the base from the qc.avatar system property,
							// or the built-in default, with the file name appended. That address
							// is then saved through updateInfo under code 1011.
							String picUrl = System.getProperty("qc.avatar", "http://avatar-cdn.example/")
									+ filename;
							netRequestUtil.updateInfo(handler, 1011, picUrl,
									null, null, null);

						} else {
							QcAppliction.showToast("头像上传失败：");
						}

					} catch (QiniuException e) {
						e.printStackTrace();
						QcAppliction.showToast("头像上传失败：" + e.getMessage());
					}

				} else {
					QcAppliction.showToast("获取token失败");
				}
			}
		}).start();

	}

	/** 从bottom底部显示的无标题对话框 */
	public Dialog CreateNoTitleDialog(int styleResourceId, View view,
			boolean isCanceledOnTouchOutside, final boolean isSetOnKeyListenerTrue) {
		// The view is optional; without one the dialog has no content.
		Dialog alertDialog = new Dialog(this, styleResourceId);
		if (view != null)
			alertDialog.setContentView(view);
		alertDialog
				.setCanceledOnTouchOutside(isCanceledOnTouchOutside);// 设置点击Dialog外部任意区域是否关闭Dialog
		// The listener returns the flag for every key. True swallows all keys, back included;
		// false leaves the default handling, where back cancels the dialog.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return isSetOnKeyListenerTrue;
			}
		});
		return alertDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The result is set before the default handling closes the screen on back, so the caller
		// sees yes whenever a nickname or avatar change went through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (updateState == 1) {
				Intent mIntent = new Intent();
				mIntent.putExtra("updateState", "yes");
				setResult(1041, mIntent);
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("updateState", "no");
				setResult(1041, mIntent);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}

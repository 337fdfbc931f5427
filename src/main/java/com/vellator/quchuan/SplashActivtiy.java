/*
 * Splash screen that checks the network, asks the server for version and configuration data, and
 * then sends the user on to the login, bind, main or update screen. onCreate sends a request
 * through NetRequestUtil, and the reply comes back to the handler as a JSON string with arg1 set
 * to 1021. That branch stores the social-login ids and keys in the "user" preferences and in
 * QcAppliction statics, fills versionInfo and calls DetectionV. DetectionV either routes through
 * login() or opens UpdateVersionActivity, whose result onActivityResult turns into a download, a
 * login or an exit. The no-network and server-error dialogs arm a flag so that the next tap on the
 * screen retries the request or shows the dialog again.
 */
package com.vellator.quchuan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.activities.BindActivity;
import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.activities.person.UpdateVersionActivity;
import com.vellator.quchuan.entities.VersionInfo;
import com.vellator.quchuan.receivers.UpdateReceiver;
import com.vellator.quchuan.services.DownloadService;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.umeng.socialize.PlatformConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivtiy extends BaseActivity {
	/**
	 * The private "user" preferences file. Its single editor is shared by the handler branches and
	 * addShortcut, and each group of puts is followed by commit().
	 */
	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

	/**
	 * Filled in the 1021 branch. DetectionV and updateVersion read it afterwards, so they rely on
	 * that branch having parsed a reply first.
	 */
	private VersionInfo versionInfo;
	/**
	 * Registered only when a newer version is found; onDestroy unregisters it only if it was
	 * created.
	 */
	UpdateReceiver receiver;
	/**
	 * Set when the user cancels the no-network dialog; the next ACTION_DOWN in onTouchEvent then
	 * checks the network again and resends the request.
	 */
	Boolean IsCanTauch = false;

	private NetRequestUtil netInter = new NetRequestUtil();
	/**
	 * Keeps the last error text so onTouchEvent can show the same dialog again.
	 */
	private String digString="";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_splash);
        preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
		// The shortcut is requested only while the flag is false, and addShortcut sets that flag.
		if(!QcAppliction.isSetShortcut) {
			addShortcut(this);
		}
		// checkNet returns true when offline, after showing its dialog, so the request goes out
		// only when a network is up. The reply is tagged 1021, which selects the matching handler
		// case.
		if (!checkNet()) {
            netInter.updateVersion(handler,1021,"1");
		}
	}
	/**
	 * Set when the user cancels the error dialog from showDig; onTouchEvent then shows it again on
	 * the next tap.
	 */
	private boolean isDig = false;
	/**
	 * Error dialog that cannot be closed by touching outside it or with keys. "Exit" finishes the
	 * activity, and "Cancel" only closes the dialog and arms isDig.
	 */
	private void showDig(String msg){
		final View view = LayoutInflater.from(this).inflate(R.layout.notitledialog2, null);
		final Dialog alertDialog = createNoTitleDialog("友情提示","非常抱歉！"+msg+",请稍后打开本应用。", view,false,true);
		Button btnNoTitleDialogOk = (Button) view.findViewById(R.id.btnNoTitleDialogOk);btnNoTitleDialogOk.setText("退出");
		Button btnNoTitleDialogCencel = (Button) view.findViewById(R.id.btnNoTitleDialogCencel);btnNoTitleDialogCencel.setText("取消");
		btnNoTitleDialogOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();
				finish();
			}
		});
		btnNoTitleDialogCencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				isDig=true;
			}
		});
		alertDialog.show();
	}


    /**
     * Handles replies by msg.arg1, with msg.obj holding the response body as a string. In every
     * case an empty body is treated as a network problem.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            JSONObject jo;
            switch (msg.arg1) {
                // Code 1 saves hashId to the preferences and to QcAppliction and opens
                // MainActivity; any other code opens LoginActivity. A JSON error is only printed,
                // and the splash stays on screen.
                case 1003:
                    try {
                        if(!TextUtils.isEmpty((String)msg.obj)) {
                            jo = new JSONObject((String) msg.obj);
                            int code=jo.getInt("code");
                            if (code==1) {
								String hashId=jo.getJSONObject("data").getString("hashId");
								editor.putString("hashId",hashId);
								editor.commit();
                                QcAppliction.hashId=hashId;
								finish();
								Intent it = new Intent(SplashActivtiy.this, MainActivity.class);
								startActivity(it);
                            }else {
                                finish();
                                Intent it = new Intent(SplashActivtiy.this, LoginActivity.class);
                                startActivity(it);
                            }
						}else{
							Toast.makeText(SplashActivtiy.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            // The version and configuration reply that onCreate and onTouchEvent ask for.
            case 1021:
                try {
                    if(!TextUtils.isEmpty((String)msg.obj)) {
                        jo = new JSONObject((String) msg.obj);
                        int code=jo.getInt("code");

                        if(code==1) {
							QcAppliction.setTimeDelay();
                            JSONObject jsonobject = jo.getJSONObject("data");
                            versionInfo=new VersionInfo();
                            // If fromJson returns false, nothing else happens and the splash stays
                            // as it is.
                            if (versionInfo.fromJson(jsonobject)) {
								// Both values must be non-empty and must not be the literal text
								// "null". Otherwise the ids already held in QcAppliction are
								// passed to PlatformConfig, and "size" is stored only on this
								// path.
								if (!TextUtils.isEmpty(versionInfo.getWxid())&&!versionInfo.getWxid().equals("null")&&!TextUtils.isEmpty(versionInfo.getWxkey())&&!versionInfo.getWxkey().equals("null")) {
                                editor.putString("wxappid",versionInfo.getWxid());
                                editor.putString("wxappkey",versionInfo.getWxkey());
								editor.putInt("size",versionInfo.getSize());

									QcAppliction.wxappid=versionInfo.getWxid();
                                QcAppliction.wxappkey=versionInfo.getWxkey();
								editor.commit();
									PlatformConfig.setWeixin(versionInfo.getWxid(), versionInfo.getWxkey());
								} else {
									PlatformConfig.setWeixin(QcAppliction.wxappid, QcAppliction.wxappkey);
								}
								// Same check as the pair above, applied to the qq id and key.
								if (!TextUtils.isEmpty(versionInfo.getQqid())&&!versionInfo.getQqid().equals("null")&&!TextUtils.isEmpty(versionInfo.getQqkey())&&!versionInfo.getQqkey().equals("null")) {
                                editor.putString("qqappid", versionInfo.getQqid());
                                editor.putString("qqappkey", versionInfo.getQqkey());
                                    QcAppliction.qqappid=versionInfo.getQqid();
                                    QcAppliction.qqappkey=versionInfo.getQqkey();
									editor.commit();
									PlatformConfig.setQQZone(versionInfo.getQqid(), versionInfo.getQqkey());
								} else {
									PlatformConfig.setQQZone(QcAppliction.qqappid, QcAppliction.qqappkey);
								}


								// True only when the server version is higher. On false,
								// DetectionV has already called login().
								if (DetectionV()) {//检测版本

								// The receiver is registered before the update screen starts, so
								// its four actions can be received while the user decides or
								// downloads.
								receiver = new UpdateReceiver();
								IntentFilter intentFilter = new IntentFilter("updateapp");
								intentFilter.addAction("show_dialog");
								intentFilter.addAction("cancel_dialog");
								intentFilter.addAction("update_dialog");

								registerReceiver(receiver, intentFilter);

                                    // A missing "coerce" throws JSONException, which falls into
                                    // the catch below and shows the network dialog. A value other
                                    // than 1 or 2 starts nothing, leaving the splash open with the
                                    // receiver registered.
                                    int coerce=jsonobject.getInt("coerce");
									//判断是否强制更新

                                    if (coerce==1) {
									Intent intent = new Intent(SplashActivtiy.this,UpdateVersionActivity.class);
									// The message shows the version number, the size and the
									// description on separate lines, e.g. "最新版本：1.2.0\n新版本大小：5
									// ...".
									intent.putExtra("updateMsg", "最新版本："+versionInfo.getNumber()+"\n新版本大小："+versionInfo.getSize()+" \n\n更新内容 \n"+versionInfo.getDescription());
									startActivityForResult(intent, 1001);
                                    }else if (coerce==2){
										Intent intent = new Intent(SplashActivtiy.this,UpdateVersionActivity.class);
										intent.putExtra("updateMsg", "最新版本："+versionInfo.getNumber()+"\n新版本大小："+versionInfo.getSize()+" \n\n更新内容 \n"+versionInfo.getDescription());
										// Request code 1045 differs from 1001 only in what
										// onActivityResult does on result 2: it exits instead of
										// logging in.
										startActivityForResult(intent, 1045);
									}
								}//检测版本
							}
                        }else if(code==503){
							digString="系统维护中";
							showDig(digString);
						} else if(code==500){
							digString="系统错误";
							showDig(digString);
						}else {
							SysToastData.getInstance(SplashActivtiy.this).toast(code);
                        }
                    }else{
						digString="网络连接存在问题";
						showDig(digString);
                    }
                } catch (JSONException e) {
                    // Unlike cases 1003 and 1022, a parse failure here is reported to the user
                    // with the same dialog as an empty reply.
                    e.printStackTrace();
					digString="网络连接存在问题";
					showDig(digString);
                }
                break;

                // Reads "msg" before checking the code, so a reply without it throws and only the
                // stack trace is printed. Code 0 toasts the server message if it is non-empty.
                case 1022:
                    try {
                        if(!TextUtils.isEmpty((String)msg.obj)) {
                            jo = new JSONObject((String) msg.obj);
                            int code=jo.getInt("code");
                            String message=jo.getString("msg");
                            if (code==1) {

								String hashId=jo.getJSONObject("data").getString("hashId");
                                // Passing null to putString removes the "account" key once
                                // committed.
                                editor.putString("account", null);
								editor.putString("hashId",hashId);
                                editor.commit();
								QcAppliction.hashId=(hashId);
                                Intent it = new Intent(SplashActivtiy.this, MainActivity.class);
                                startActivity(it);
								Toast.makeText(SplashActivtiy.this,"登录成功！",Toast.LENGTH_SHORT).show();
                                finish();
                            }  else {
                                if (code==0) {
                                    if(!TextUtils.isEmpty(message))
                                        Toast.makeText(SplashActivtiy.this,message,Toast.LENGTH_SHORT).show();
                                } else {
                                    SysToastData.getInstance(SplashActivtiy.this).toast(code);

                                }
                            }
						}else{
							Toast.makeText(SplashActivtiy.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };
	/**
	 * Returns true when no network is connected, after showing an exit/cancel dialog; cancelling
	 * it sets IsCanTauch so a tap retries.
	 */
	private Boolean checkNet() {
		if (isEmpty(getConnectivityStatus(SplashActivtiy.this))) {
			final View view = LayoutInflater.from(this).inflate(R.layout.notitledialog2, null);
			final Dialog alertDialog = createNoTitleDialog("友情提示","非常抱歉！检测到当前设备已失去网络连接，请检查并连接网络后在打开本应用。", view,false,true);
			Button btnNoTitleDialogOk = (Button) view.findViewById(R.id.btnNoTitleDialogOk);btnNoTitleDialogOk.setText("退出");
			Button btnNoTitleDialogCencel = (Button) view.findViewById(R.id.btnNoTitleDialogCencel);btnNoTitleDialogCencel.setText("取消");
			btnNoTitleDialogOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.cancel();
					finish();
				}
			});
			btnNoTitleDialogCencel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					IsCanTauch=true;
				}
			});
			alertDialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Routing: with a hashId, a non-empty openId and an empty account it goes to BindActivity;
	 * with a hashId otherwise it goes to MainActivity; with no hashId it goes to LoginActivity.
	 * Every path finishes the splash.
	 */
	private void login() {
		if (!TextUtils.isEmpty(QcAppliction.hashId)) {
            //判断是否有用过授权登录
            if (!TextUtils.isEmpty(QcAppliction.openId) && TextUtils.isEmpty(QcAppliction.account)) {
                Intent it = new Intent(SplashActivtiy.this, BindActivity.class);
                startActivity(it);
                finish();
            } else {
                Intent it = new Intent(SplashActivtiy.this, MainActivity.class);
                startActivity(it);
                finish();
            }
        }else{
			Intent it = new Intent(SplashActivtiy.this, LoginActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Returns the type name of the first network that is both available and connected, or "" when
	 * there is none, which checkNet reads as offline.
	 */
	public static String getConnectivityStatus(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			if (networkInfos != null){
				for (int i = 0; i < networkInfos.length; i++){
					if ((networkInfos[i].isAvailable()) && (networkInfos[i].isConnected())){
						return networkInfos[i].getTypeName();
					}
				}
			}
		}
		return "";
	}

	public static boolean isEmpty(String str) {
		return (str == null) || ("".equals(str));
	}


	/**
	 * The view must contain txt_dialogTitle and txt_Dialogmsg; with a null view, the title and
	 * message are dropped. The key listener returns isSetOnKeyListenerTrue, so when that is true
	 * every key, including back, is consumed.
	 */
	public Dialog createNoTitleDialog(String title, String message, View view, boolean isCanceledOnTouchOutside,final boolean isSetOnKeyListenerTrue) {
		Dialog alertDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		if(view!=null) {
			TextView lblTitle = (TextView) view.findViewById(R.id.txt_dialogTitle);
			lblTitle.setText(title);
			TextView lblmessage = (TextView) view.findViewById(R.id.txt_Dialogmsg);
			lblmessage.setText(message);
			alertDialog.setContentView(view);
		}
		alertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(isSetOnKeyListenerTrue){
					return true;
				}
				return isSetOnKeyListenerTrue;
			}
		});
		return alertDialog;
	}
	// 检测版本是否需要更新，不需要时直接登录
	private boolean DetectionV() {
		// Returns true only when the server number is higher in the first segment that differs.
		boolean flage = false;
		String version = versionInfo.getNumber();
		String[] vStringsUp = version.split("\\.");
		String nowVersion = getVersionName();
		String[] vStrings = nowVersion.split("\\.");
		float upV = 0, nowV = 0;
		// Example: server "1.3.0" against current "1.2.9". At i=0 both are 1; at i=1 the values
		// are 3 and 2, so the loop stops and 3>2 gives true. Parsing as float compares "10" above
		// "9", which a string compare would not.
		for (int i = 0; i < 3 && upV == nowV; i++) {// 逐段比较，前一段相同才比下一段
			upV = Float.parseFloat(vStringsUp[i]);// 最新版本
			nowV = Float.parseFloat(vStrings[i]);// 当前版本
		}
		if (upV > nowV) {
			flage = true;
		} else {
			// Taken for an equal or lower server version: the handler's thread pauses for 500 ms,
			// then login() routes onward.
			try {
				Thread.sleep(500);
				login();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return flage;
	}

	/**
	 * Reads this package's versionName from PackageManager, the value DetectionV splits on dots.
	 */
	private String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * Created on the first ShowProgressBar call and reused afterwards.
	 */
	ProgressDialog pBar;

	/**
	 * A horizontal bar that cannot be closed by touch or keys, since the key listener consumes
	 * every key. max sets the upper bound for later updateProgressBar values.
	 */
	public void ShowProgressBar(int max, String title, String msg) {
		if (pBar == null) {
			pBar = new ProgressDialog(this);
		}
		pBar.setTitle(title);
		if (!TextUtils.isEmpty(msg)) {
			pBar.setMessage(msg);
		}
		pBar.setCanceledOnTouchOutside(false);
		pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置成一个水平进度条
		pBar.setMax(max);// 设置最大进度
		pBar.show();
	}

	/**
	 * Does nothing until ShowProgressBar has created pBar; an empty msg keeps the previous
	 * message.
	 */
	public void updateProgressBar(String msg, int prograss) {
		if (pBar != null) {
			if (!TextUtils.isEmpty(msg)) {
				pBar.setMessage(msg);
			}
			pBar.setProgress(prograss);
		}
	}

	/**
	 * Dismisses but keeps the instance, so the next ShowProgressBar reuses it.
	 */
	public void cencelProgressBar() {
		if (pBar != null) {
			pBar.dismiss();
		}
	}
	/**
	 * Public setter for the tap-to-retry flag that onTouchEvent reads.
	 */
	public void setIsCanTouch(boolean b) {
		IsCanTauch=b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 1001, result 1 downloads and result 2 logs in. For 1045, result 1 downloads and
		// result 2 finishes. Any other result code leaves the splash open.
		if (requestCode == 1001) {
			if (resultCode == 1) {
				updateVersion();
			}else if (resultCode ==2) {
				login();
			}
		}else if (requestCode == 1045) {
			if (resultCode == 1) {
				updateVersion();
			}else if (resultCode ==2) {
				finish();
			}
		}

	}

	/**
	 * Starts DownloadService with the URL taken from versionInfo, the file name and three flags.
	 */
	private void updateVersion() {
		Intent Serice = new Intent(SplashActivtiy.this, DownloadService.class);
		Serice.putExtra("DownUrl", versionInfo.getUrl());
		Serice.putExtra("ApkName", "趣传");
		Serice.putExtra("isShowProDialog", true);
		Serice.putExtra("isNotification", true);
		Serice.putExtra("isDeleteExist", true);
		this.startService(Serice);
	}
	/**
	 * The network retry is checked first. Clearing IsCanTauch before checkNet makes one tap retry
	 * once, and checkNet sets it again if still offline. Only a single ACTION_DOWN is handled per
	 * tap.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN&&IsCanTauch){
			IsCanTauch=false;
			if (!checkNet()) {
				netInter.updateVersion(handler,1021,"1");
			}
		}else if(event.getAction() == MotionEvent.ACTION_DOWN&&isDig){
			isDig=false;
			showDig(digString);
		}
		return super.onTouchEvent(event);
	}
    /**
     * Broadcasts the launcher's install-shortcut intent with the app name, icon and duplicate set
     * to false. It then persists "isSetShortcut" and sets the static flag so onCreate skips this
     * next time.
     */
    protected void addShortcut(Context context){
        Intent shortcut=new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

        shortcut.putExtra("duplicate", false);

        Intent shortcutIntent=new Intent(Intent.ACTION_MAIN);

        // The shortcut opens the class of the context passed in, here this splash activity.
        shortcutIntent.setClassName(context, context.getClass().getName());

        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        Intent.ShortcutIconResource iconRes=Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        context.sendBroadcast(shortcut);
        editor.putBoolean("isSetShortcut", true);
        editor.commit();
        QcAppliction.isSetShortcut = true;
    }
	}

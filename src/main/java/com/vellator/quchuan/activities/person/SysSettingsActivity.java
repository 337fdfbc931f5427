/*
 * Shows the settings screen: change password, clear the cache and show its size, log out, and
 * check for a newer app version. A version check sends request 1021 through NetRequestUtil, and
 * the reply reaches the handler. If the parsed version is newer by DetectionV, the handler
 * registers an UpdateReceiver and opens UpdateVersionActivity with request code 1001; a result
 * code of 1 from that screen starts DownloadService. Logout opens OutLoginActivity with request
 * 1088, and a confirmed result wipes the stored user data and the QcAppliction fields, then moves
 * to LoginActivity. versionInfo is assigned only by the 1021 reply, so the 1001 result path
 * depends on that reply having arrived first.
 */
package com.vellator.quchuan.activities.person;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.MainActivity;
import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.entities.VersionInfo;
import com.vellator.quchuan.receivers.UpdateReceiver;
import com.vellator.quchuan.services.DownloadService;
import com.vellator.quchuan.utils.ClearDataManager;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */
public class SysSettingsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Takes the handler and a request code; the handler expects the reply string in msg.obj and
     * the same code in msg.arg1.
     */
    private NetRequestUtil netRequestUtil;
    private ImageView back;
    private TextView txt;
    private LinearLayout changePw;
    private LinearLayout clearCache;
    private TextView cachesize;
    private TextView cancelLogin;
    private LinearLayout detectionVersion;

    /**
     * Assigned only when logout is confirmed, on the "user" preferences file.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Created on the first ShowProgressBar call and reused by later calls, including after
     * dismissal.
     */
    ProgressDialog pBar;
    /**
     * Filled from the 1021 reply; DetectionV reads its version number and the download step reads
     * its URL.
     */
    private VersionInfo versionInfo;
    private TextView  versionTxt;

    /**
     * Replaced on each newer-version reply after the previous one is unregistered, so at most one
     * receiver is registered at a time; onDestroy releases it.
     */
    UpdateReceiver receiver;
    Boolean IsCanTauch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_settings);
        netRequestUtil = new NetRequestUtil();
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.title_imageView_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt = (TextView) findViewById(R.id.title_textView_center);
        txt.setText("系统设置");
        changePw = (LinearLayout) findViewById(R.id.rel_change_pw);
        // The row is hidden when no account is stored; a GONE view receives no clicks, so the
        // listener below is harmless then.
        if (TextUtils.isEmpty(QcAppliction.account)){
            changePw.setVisibility(View.GONE);
        }
        changePw.setOnClickListener(this);
        clearCache = (LinearLayout) findViewById(R.id.rel_clear_cache);
        clearCache.setOnClickListener(this);
        cachesize = (TextView) findViewById(R.id.txt_cache_size);
        // If measuring the cache throws, the error is only printed and the label keeps its layout
        // text.
        try{
            String str= ClearDataManager.getTotalCacheSize(this);
            Log.d("cachesize:",str+"");
            // "0K" is how an empty cache is reported here; it is replaced by the "no cache" text.
            if (str.equals("0K")){
                cachesize.setText("无缓存");
            }else{
                cachesize.setText(str);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        cancelLogin=(TextView)findViewById(R.id.btn_cancel_login);
        cancelLogin.setOnClickListener(this);
        detectionVersion=(LinearLayout)findViewById(R.id.linear_detection_version);
        detectionVersion.setOnClickListener(this);
        versionTxt=(TextView)findViewById(R.id.txt1);
        // DetectionV may later overwrite this label with the up-to-date message.
        versionTxt.setText(getVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_detection_version://版本更新
                // The answer is handled in the handler's 1021 case; the "1" argument is passed
                // through unchanged.
                netRequestUtil.updateVersion(handler, 1021, "1");
                break;
            case R.id.rel_change_pw://修改密码
                Intent intent = new Intent(this, ChangePwActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_clear_cache://清空缓存
                try{
                    // The label is set directly instead of measuring again; if clearing throws,
                    // the old size stays shown.
                    ClearDataManager.clearAllCache(this);
                    cachesize.setText("无缓存");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.btn_cancel_login://退出登录
                Intent intent1=new Intent(this,OutLoginActivity.class);
                intent1.putExtra("number","");
                // 1088 routes OutLoginActivity's result to the logout branch in onActivityResult.
                startActivityForResult(intent1,1088);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the code the handler uses to start UpdateVersionActivity; only result code 1
        // starts a download, and other codes do nothing.
        if (requestCode==1001){//更新版本
            switch (resultCode){
                case 1:
                    Intent downService = new Intent(SysSettingsActivity.this, DownloadService.class);
                    downService.putExtra("DownUrl",versionInfo.getUrl());
                    downService.putExtra("ApkName","趣传");
                    downService.putExtra("isShowProDialog", true);
                    downService.putExtra("isNotification", true);
                    downService.putExtra("isDeleteExist", true);
                    startService(downService);
                    break;
            }
        }else if(requestCode==1088) {//退出登录
            // Any returned value other than "cancle" counts as confirmation.
            if(!data.getStringExtra("return").equals("cancle")){
                // Each session key is overwritten with null and the counter with 0; commit writes
                // synchronously before the screens are switched.
                preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                editor=preferences.edit();
                editor.putString("openId",null);
                editor.putString("hashId",null);
                editor.putString("uid",null);
                editor.putString("headimg",null);
                editor.putString("nickname",null);
                editor.putString("sex",null);
                editor.putString("cookie",null);
                editor.putString("hbTime",null);
                editor.putInt("qhbTimes",0);
                editor.commit();
                // The in-memory copies are cleared as well, so other screens see the logged-out
                // state without rereading preferences.
                QcAppliction.hashId=null;
                QcAppliction.headimg=null;
                QcAppliction.nickname=null;
                QcAppliction.uid=null;
                QcAppliction.cookie=null;
                QcAppliction.openId=null;
                QcAppliction.sex=null;
                QcAppliction.hbTime=null;
                QcAppliction.qhbTimes=0;
                QcAppliction.earnFragmentCreated=true;
                // MainActivity is finished through its static instance so it is not left behind
                // the login screen; this activity then finishes too.
                MainActivity.instance.finish();
                Intent intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Compares the server version with the installed one over the first three dot-separated
     * segments and stops at the first segment that differs. Example: server "1.3.0" against
     * installed "1.2.9": 1 equals 1, then 3 against 2 differ, so the loop ends and 3 > 2 gives
     * true. Both strings need at least three segments. When the versions are equal or the server's
     * is lower, it returns false and shows the up-to-date text.
     */
    private boolean DetectionV() {
        // 比较服务器版本号与当前版本号
        boolean isNewer = false;
        String[] vStringsUp = versionInfo.getNumber().split("\\.");
        String[] vStrings = getVersionName().split("\\.");
        float upV = 0, nowV = 0;
        for (int i = 0; i < 3 && upV == nowV; i++) {// 逐段比较，前一段相同才比下一段
            upV = Float.parseFloat(vStringsUp[i]);
            nowV = Float.parseFloat(vStrings[i]);
        }
        if (upV > nowV)
            isNewer = true;
        else
            versionTxt.setText("已是最新版本");

        return isNewer;
    }
    /**
     * Reads versionName from this app's own PackageInfo, requested with no flags.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /** 显示进度条 **/
    public void ShowProgressBar(int max, String createTitle,
                                String createMessage) {
        // The existing dialog is reused, so title, message and max are simply reset on each call.
        if (pBar == null) {
            pBar = new ProgressDialog(this);
        }
        pBar.setTitle(createTitle);// 设置对话框的标题
        // An empty message leaves any earlier message in place.
        if (!TextUtils.isEmpty(createMessage)) {
            pBar.setMessage(createMessage);// 设置对话框中要显示的消息
        }
        pBar.setCanceledOnTouchOutside(false);
        // Consuming every key, Back included, means only cencelProgressBar can close the dialog.
        pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条样式
        // Values later passed to updateProgressBar are measured against this max.
        pBar.setMax(max);// 设置ProgressDialog 的进度条的最大值
        pBar.show();
    }
    /** 更新进度条 **/
    public void updateProgressBar(String createMessage, int prograss) {
        // Calls made before ShowProgressBar has created the dialog are ignored.
        if (pBar != null) {
            if (!TextUtils.isEmpty(createMessage)) {
                pBar.setMessage(createMessage);
            }
            pBar.setProgress(prograss);
        }
    }
    /** 关闭进度条 **/
    public void cencelProgressBar() {
        // The dialog is dismissed but kept, so the next ShowProgressBar reuses it.
        if (pBar != null) {
            pBar.dismiss();
        }
    }
    public void setIsCanTouch(boolean b) {
        IsCanTauch = b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so messages are handled
     * on the main thread, where views can be updated.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            int code = 0;

            switch (msg.arg1) {
                case 1021:
                    try {
                        // A null or empty reply is reported as a network problem.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");
                            // Code 1 means success; any other code goes to SysToastData, which
                            // turns it into a message.
                            if (code == 1) {
                                JSONObject versionObject = jsonObject.getJSONObject("data");
                                versionInfo = new VersionInfo();
                                // If fromJson returns false, the reply is dropped silently.
                                if (versionInfo.fromJson(versionObject)) {
                                    if (DetectionV()) {
                                        if (receiver!=null){
                                            unregisterReceiver(receiver);
                                        }
                                        receiver=new UpdateReceiver();
                                        // One filter covers the "updateapp" action and the three
                                        // dialog actions, which the receiver uses to drive
                                        // download progress dialogs.
                                        IntentFilter filter=new  IntentFilter("updateapp");
                                        filter.addAction("show_dialog");
                                        filter.addAction("cancel_dialog");
                                        filter.addAction("update_dialog");
                                        registerReceiver(receiver, filter);
                                        Intent intent=new Intent(SysSettingsActivity.this,UpdateVersionActivity.class);
                                        intent.putExtra("updateMsg","最新版本："+versionInfo.getNumber()+"\n新版本大小："+versionInfo.getSize()+" \n\n更新内容 \n"+versionInfo.getDescription());
                                        // The result comes back to onActivityResult under 1001.
                                        startActivityForResult(intent,1001);
                                    }
                                }
                            }else {
                                SysToastData.getInstance(SysSettingsActivity.this).toast(code);
                            }
                        } else {
                            Toast.makeText(SysSettingsActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}

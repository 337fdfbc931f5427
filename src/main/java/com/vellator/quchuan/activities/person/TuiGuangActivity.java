package com.vellator.quchuan.activities.person;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.activities.home.InviteShareActivity;
import com.vellator.quchuan.entities.VersionInfo;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.ShareUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 邀请好友
 */
public class TuiGuangActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Takes the handler and a request code; the handler reads the reply from msg.obj and the code
     * from msg.arg1.
     */
    private NetRequestUtil netInter=new NetRequestUtil();
    private ImageView back;
    private TextView txt;
    private TextView shareTextView;
    private WebView webView;
    private ProgressBar bar;
    /**
     * Filled only from a 1021 reply, to read the platform ids and keys.
     */
    private VersionInfo versionInfo;
    /**
     * The "user" file; the editor is created once in onCreate and reused by each 1021 reply.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tui_guang);
        preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
        editor=preferences.edit();
        initView();
    }
    private void initView(){
        back=(ImageView)findViewById(R.id.title_imageView_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar=(ProgressBar)findViewById(R.id.progressbar);
        txt=(TextView)findViewById(R.id.title_textView_center);
        txt.setText("邀请好友");
        shareTextView=(TextView)findViewById(R.id.txt_share_now);
        shareTextView.setOnClickListener(this);
        webView=(WebView)findViewById(R.id.webview_invite);
        WebSettings webSettings = webView.getSettings();
        // Zoom is supported but its on-screen controls are hidden, and the wide viewport lets the
        // page's own viewport settings set the scale.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        String webViewUrl=HttpUtil.root() + "public/share/invite";
        if (TextUtils.isEmpty(webViewUrl))
            return;
        Map<String,String> httpHeader=new HashMap<>();
        if (!TextUtils.isEmpty(ToolCookie.getCookie())){
            httpHeader.put("cookie", ToolCookie.getCookie());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("spread://copy?")){
                    String[] strings=url.split("\\?");
                    ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(strings[strings.length-1]);
                    Toast.makeText(TuiGuangActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden after the first finished page and is not shown again here.
                bar.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // Cookies are synced before loadUrl so the first request already carries the session
        // cookie.
        synCookies(this, webViewUrl);
        webView.loadUrl(webViewUrl);
    }
    /**
     * 0 until a share choice arrives; choices 1 to 4 map to ShareUtil target indexes 0 to 3 in the
     * 1038 reply.
     */
    private int shareInt=0;
    /**
     * Read from QcAppliction.uid when the activity is constructed, so later changes to uid are not
     * seen by this screen.
     */
    private String id=QcAppliction.uid;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_share_now:
                Intent intent=new Intent(this,InviteShareActivity.class);
                startActivityForResult(intent, 1034);
                break;
        }
    }
    /**
     * Stores the ToolCookie cookie for the given URL in the WebView cookie store; createInstance
     * must run before getInstance().sync() is used.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, ToolCookie.getCookie());
        CookieSyncManager.getInstance().sync();//同步cookie
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI first so the share SDK can finish its own
        // callbacks, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A null intent, such as when the chooser is closed, does nothing. A "share" value other
        // than the four known strings leaves shareInt unchanged and sends no request.
        if (requestCode==1034 && data!=null){
            if (!TextUtils.isEmpty(data.getStringExtra("share"))) {
                if (data.getStringExtra("share").equals("weixin")){//微信
                    shareInt=1;
                    netInter.shareUrl(handler, 1038, id);
                }else if (data.getStringExtra("share").equals("quan")){//朋友圈
                    shareInt=2;
                    netInter.shareUrl(handler, 1038, id);
                }else if (data.getStringExtra("share").equals("qq")){
                    shareInt=3;
                    netInter.shareUrl(handler, 1038, id);
                }else if (data.getStringExtra("share").equals("qz")){
                    shareInt=4;
                    netInter.shareUrl(handler, 1038, id);
                }
            }
        }
    }
    /**
     * A successful share shows a toast, a failed share requests the 1021 reply, and a cancel does
     * nothing.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(TuiGuangActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            netInter.updateVersion(handler, 1021,"1");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    } ;
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            JSONObject versionObject;
            int code = 0;
            switch (msg.arg1) {
                case 1021:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");
                            if (code == 1) {
                                QcAppliction.setTimeDelay();
                                versionObject = jsonObject.getJSONObject("data");
                                versionInfo = new VersionInfo();
                                if (versionInfo.fromJson(versionObject)) {
                                  // If the server's id or key for this platform is empty or the
                                  // text "null", the values already in QcAppliction are applied.
                                  // Otherwise the new pair is saved to preferences and to
                                  // QcAppliction before being applied.
                                  if (TextUtils.isEmpty(versionInfo.getWxid())||versionInfo.getWxid().equals("null")||TextUtils.isEmpty(versionInfo.getWxkey())||versionInfo.getWxkey().equals("null")){
                                      PlatformConfig.setWeixin(QcAppliction.wxappid,QcAppliction.wxappkey);
                                  }else {
                                      editor.putString("wxappid",versionInfo.getWxid());
                                      editor.putString("wxappkey",versionInfo.getWxkey());
                                      // size is written in both branches with the same value, so
                                      // whichever commits last gives the same result.
                                      editor.putInt("size",versionInfo.getSize());
                                      QcAppliction.wxappid=versionInfo.getWxid();
                                      QcAppliction.wxappkey=versionInfo.getWxkey();
                                      editor.commit();
                                      PlatformConfig.setWeixin(versionInfo.getWxid(),versionInfo.getWxkey());
                                  }
                                    // The second id and key pair is checked and applied on its
                                    // own, so one pair can fall back while the other is updated.
                                    if (TextUtils.isEmpty(versionInfo.getQqid())||versionInfo.getQqid().equals("null")||TextUtils.isEmpty(versionInfo.getQqkey())||versionInfo.getQqkey().equals("null")){
                                        PlatformConfig.setQQZone(QcAppliction.qqappid,QcAppliction.qqappkey);
                                    }else {
                                        editor.putString("qqappid",versionInfo.getQqid());
                                        editor.putString("qqappkey",versionInfo.getQqkey());
                                        editor.putInt("size",versionInfo.getSize());
                                        QcAppliction.qqappid=versionInfo.getQqid();
                                        QcAppliction.qqappkey=versionInfo.getQqkey();
                                        editor.commit();
                                        PlatformConfig.setQQZone(versionInfo.getQqid(),versionInfo.getQqkey());
                                    }
                                }
                            } else {
                                SysToastData.getInstance(TuiGuangActivity.this).toast(
                                        code);
                            }
                        } else {
                            Toast.makeText(TuiGuangActivity.this, "网络连接存在问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1038:
                    try {
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            jsonObject = new JSONObject((String) msg.obj);
                            code = jsonObject.getInt("code");
                            if (code == 1) {
                                // getJSONObject and getString throw JSONException when a key is
                                // missing; that is caught below and nothing is shared.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String icon=data.getString("icon");
                                String title=data.getString("title");
                                String subTitle=data.getString("subTitle");
                                String url=data.getString("url");
                                // The icon string is used as the image location for the shared
                                // card.
                                UMImage image=new UMImage(TuiGuangActivity.this,icon);//网络图片
                                // The shareInt set by the latest choice picks the target; if it is
                                // still 0, the content is fetched but nothing is shared.
                                if (shareInt==1){
                                    ShareUtil.setShare(TuiGuangActivity.this, 0,title,subTitle,url,image,umShareListener);
                                }else if (shareInt==2){
                                    ShareUtil.setShare(TuiGuangActivity.this, 1,title,subTitle,url,image,umShareListener);
                                }else if (shareInt==3){
                                    ShareUtil.setShare(TuiGuangActivity.this, 2,title,subTitle,url,image,umShareListener);
                                }else if (shareInt==4){
                                    ShareUtil.setShare(TuiGuangActivity.this, 3,title,subTitle,url,image,umShareListener);
                                }
                            } else {
                               SysToastData.getInstance(TuiGuangActivity.this).toast(
                                        code);
                            }
                        } else {
                            Toast.makeText(TuiGuangActivity.this, "网络连接存在问题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}

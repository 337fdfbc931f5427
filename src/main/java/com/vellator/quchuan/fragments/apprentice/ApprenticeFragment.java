/*
 * Shows an invite web page and runs the "收徒赚钱" share flow on top of it. onCreateView prepares the
 * "user" preferences editor and calls initView, which loads the invite page with the session
 * cookie and wires the share button. The button opens InviteShareActivity for request 1034;
 * onActivityResult turns the returned "share" string into shareInt and asks netInter for share
 * data under request code 1038, 1046 or 1051. The handler then parses the JSON reply and,
 * depending on the code and shareInt, shares to WeChat or QQ, copies a link, or opens the QR-code
 * screen. shareInt is set before each request and read when the reply arrives, so it carries the
 * user's choice across the asynchronous call.
 */
package com.vellator.quchuan.fragments.apprentice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.earnings.TwoDimensionCodeActivity;
import com.vellator.quchuan.activities.home.InviteShareActivity;
import com.vellator.quchuan.entities.VersionInfo;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;
import com.vellator.quchuan.utils.MyLog;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.ShareUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.qiniu.util.StringUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收徒赚钱,分享：
 * 1.分享的时候去服务器获取分享内容和相关链接
 * 2.加入分享微信和朋友圈
 */
public class ApprenticeFragment extends Fragment implements View.OnClickListener{
    private TextView txt,shareTextView;//标题,右上角分享按钮
    private ProgressBar bar;
    private WebView webView;
    private Toast toast;
    /**
     * Both are assigned in onCreateView, so the handler's 1021 branch, which writes through
     * editor, relies on the view having been created first.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read once when the fragment object is built; later changes to QcAppliction.uid are not seen
     * by the share requests that send this id.
     */
    private String id = QcAppliction.uid;
    /**
     * Filled only by a successful 1021 reply and read there for the WeChat and QQ keys.
     */
    private VersionInfo versionInfo;
    /**
     * Receives network replies on the main thread and switches on msg.arg1, whose cases use the
     * same numbers this fragment passes to its netInter calls.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment has left its activity; every branch below
            // needs getActivity() for toasts, clipboard or intents.
            if(getActivity() == null){
                return;
            }
            switch (msg.arg1){
                case 1021:
                    try{
                        // An empty reply body is treated as a network failure and only shows a
                        // toast.
                        if(!TextUtils.isEmpty((String)msg.obj)){
                            JSONObject jsonObject = new JSONObject((String)msg.obj);
                            int code = jsonObject.getInt("code");
                            // Code 1 means success; any other code is handed to SysToastData,
                            // which turns it into a message.
                            if(code == 1){
                                QcAppliction.setTimeDelay();
                                JSONObject data = jsonObject.getJSONObject("data");
                                versionInfo = new VersionInfo();
                                if(versionInfo.fromJson(data)){
                                    //给出分享的key和id
                                    if(TextUtils.isEmpty(versionInfo.getWxid()) || versionInfo.getWxid().equals("null") || TextUtils.isEmpty(versionInfo.getWxkey()) || versionInfo.getWxkey().equals("null")){
                                        PlatformConfig.setWeixin(QcAppliction.wxappid, QcAppliction.wxappkey);
                                    }else{
                                        // Server keys are saved in preferences, copied into the
                                        // static fields and committed before PlatformConfig is
                                        // updated, so later launches and other screens read the
                                        // same pair.
                                        editor.putString("wxappid",versionInfo.getWxid());
                                        editor.putString("wxappkey",versionInfo.getWxkey());
                                        editor.putInt("size",versionInfo.getSize());
                                        QcAppliction.wxappid = versionInfo.getWxid();
                                        QcAppliction.wxappkey = versionInfo.getWxkey();
                                        editor.commit();
                                        PlatformConfig.setWeixin(versionInfo.getWxid(), versionInfo.getWxkey());

                                    }
                                    // Same rule as for WeChat: an empty or "null" QQ id or key
                                    // keeps the stored QcAppliction.qqappid and qqappkey.
                                    if(TextUtils.isEmpty(versionInfo.getQqid()) || versionInfo.getQqid().equals("null") || TextUtils.isEmpty(versionInfo.getQqkey()) || versionInfo.getQqkey().equals("null")){
                                        PlatformConfig.setQQZone(QcAppliction.qqappid, QcAppliction.qqappkey);
                                    }else{
                                        editor.putString("qqappid",versionInfo.getQqid());
                                        editor.putString("qqappkey",versionInfo.getQqkey());
                                        editor.putInt("size",versionInfo.getSize());
                                        QcAppliction.qqappid = versionInfo.getQqid();
                                        QcAppliction.qqappkey = versionInfo.getQqkey();
                                        editor.commit();
                                        PlatformConfig.setQQZone(versionInfo.getQqid(), versionInfo.getQqkey());
                                    }
                                }
                            }else{
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        }else{
                            Toast.makeText(getActivity(),"网络连接存在问题",Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                // The 1038 reply carries icon, title, subTitle and url; getString throws
                // JSONException if any is absent, which skips the share and only prints the trace.
                case 1038://分享收徒赚钱
                    try{
                        if(!TextUtils.isEmpty((String)msg.obj)){
                            JSONObject jsonObject = new JSONObject((String)msg.obj);
                            int code = jsonObject.getInt("code");
                            if(code == 1){
                                JSONObject data = jsonObject.getJSONObject("data");
                                String icon = data.getString("icon");
                                String title = data.getString("title");
                                String subTitle = data.getString("subTitle");
                                // Keeps only the digits of the title, e.g. "收徒赚88元" gives "88"; a
                                // title with no digits gives "" and the uid is taken instead.
                                String regEx = "[^0-9]";
                                Pattern p = Pattern.compile(regEx);
                                Matcher m = p.matcher(title);
                                String subInviteId = m.replaceAll("").trim();//只保留标题中的数字
                                if(StringUtils.isNullOrEmpty(subInviteId)){//没有数字时使用自己的uid
                                    subInviteId = QcAppliction.uid;
                                }
                                if(StringUtils.isNullOrEmpty(subInviteId)){
                                }
                                String url = data.getString("url");
                                MyLog.i("info","分享的内容==>"+data);
                                // Built from the icon URL and used by the QQ and Qzone branches
                                // below.
                                UMImage image = new UMImage(getActivity(), icon);
                                // shareInt was set in onActivityResult just before the request, so
                                // it decides which platform gets this reply; 5 and 6 never reach
                                // this case because they use other request codes.
                                if(shareInt == 1){//微信
                                    Platform.ShareParams sp = new Platform.ShareParams();
                                    // WeChat friends receive plain text made of the title, a space
                                    // and the url.
                                    sp.setText(title+" "+ url);
                                    sp.setShareType(Platform.SHARE_TEXT);
                                    Platform weixin = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                                    // The ShareSDK listeners are empty, so no success or failure
                                    // message is shown for WeChat shares.
                                    weixin.setPlatformActionListener(new PlatformActionListener() {
                                        @Override
                                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        }

                                        @Override
                                        public void onError(Platform platform, int i, Throwable throwable) {
                                        }

                                        @Override
                                        public void onCancel(Platform platform, int i) {
                                        }
                                    });
                                    weixin.share(sp);
                                }else if(shareInt == 2){//朋友圈
                                    Platform.ShareParams sp = new Platform.ShareParams();
                                    // Moments gets the same "title url" string as both title and
                                    // text, plus the icon as image URL.
                                    sp.setTitle(title+" "+ url);
                                    sp.setText(title+" "+ url);
                                    sp.setShareType(2);
                                    sp.setImageUrl(icon);
                                    Platform weixin = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
                                    weixin.setPlatformActionListener(new PlatformActionListener() {
                                        @Override
                                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        }

                                        @Override
                                        public void onError(Platform platform, int i, Throwable throwable) {
                                        }

                                        @Override
                                        public void onCancel(Platform platform, int i) {
                                        }
                                    });
                                    weixin.share(sp);
                                }else if(shareInt == 3){//qq
                                    // QQ and Qzone go through ShareUtil with the Umeng listener
                                    // mShareListener, which reports success or reacts to errors;
                                    // the 2 and 3 passed to setShare are ShareUtil's own
                                    // selectors.
                                    MyLog.i("info","进入qq分享"+title);
                                    MyLog.i("info","进入qq分享"+subTitle);
                                    MyLog.i("info","进入qq分享"+url);
                                    MyLog.i("info","进入qq分享"+image);
                                    ShareUtil.setShare(getActivity(), 2, title, subTitle, url, image, mShareListener);
                                }else if(shareInt == 4){//qq -空间
                                    MyLog.i("info","进入qqz分享"+title);
                                    MyLog.i("info","进入qqz分享"+subTitle);
                                    MyLog.i("info","进入qqz分享"+url);
                                    MyLog.i("info","进入qqz分享"+image);
                                    ShareUtil.setShare(getActivity(), 3, title, subTitle, url, image, mShareListener);
                                }
                            }else{
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        }else{
                            Toast.makeText(getActivity(),"网络连接存在问题",Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                // Copies "title url" to the clipboard; unlike the share case, an empty reply shows
                // nothing, and any Exception, not only JSONException, is caught.
                case 1046://复制分享链接
                    try{
                        if(!TextUtils.isEmpty((String)msg.obj)){
                            JSONObject jsonObject = new JSONObject((String)msg.obj);
                            int code = jsonObject.getInt("code");
                            if(code == 1){
                                JSONObject data = jsonObject.getJSONObject("data");
                                String title = data.getString("title");
                                String url = data.getString("url");
                                String copy = title+" "+url;
                                copy(copy);
                            }else{
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Opens the QR-code screen with the reply's url, nickname and id.
                case 1051://二维码
                    try{
                        if(!TextUtils.isEmpty((String)msg.obj)){
                            JSONObject jsonObject = new JSONObject((String)msg.obj);
                            int code = jsonObject.getInt("code");
                            if(code == 1){
                                JSONObject data = jsonObject.getJSONObject("data");
                                String url =data.getString("url");
                                String nickName = data.getString("nickName");
                                String inviteCode = data.getString("id");
                                // An empty nickname is replaced by the placeholder "未设置昵称" before
                                // it is passed on; a missing nickName key throws and is caught
                                // below.
                                if(nickName.equals("")){
                                    nickName = "未设置昵称";
                                }
                                Intent twoDimensinCodeIntent = new Intent(getActivity(), TwoDimensionCodeActivity.class);
                                twoDimensinCodeIntent.putExtra("url",url);
                                twoDimensinCodeIntent.putExtra("nickname",nickName);
                                twoDimensinCodeIntent.putExtra("invitecode",inviteCode);
                                // Started for request 1051; onActivityResult only reacts to 1034,
                                // so this screen's result reaches just the UMShareAPI forwarding.
                                startActivityForResult(twoDimensinCodeIntent, 1051);
                            }else{
                                SysToastData.getInstance(getActivity()).toast(code);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private ImageView back;
    /**
     * Callback for Umeng-based shares, the QQ and Qzone branches.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA arg0) {
            Toast.makeText(getActivity(),"分享成功",Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA arg0, Throwable arg1) {
            // On a share error it requests version data with code 1021, so the handler's 1021
            // branch reloads the WeChat and QQ keys from the server and applies them to
            // PlatformConfig.
            netInter.updateVersion(handler,1021,"1");
        }
        @Override
        public void onCancel(SHARE_MEDIA arg0) {
        }
    };
    /**
     * Written only in onActivityResult and read when the 1038 reply arrives; 0 means nothing has
     * been chosen yet.
     */
    private int shareInt = 0;//当前选中的分享平台:1:微信好友 2：微信朋友圈 3：qq好友 4:qq空间 5:复制 6:二维码
    private NetRequestUtil netInter = new NetRequestUtil();
    /**
     * Needs an attached activity for the clipboard service; the toast is kept in the toast field
     * and shown centred on screen.
     */
    private void copy(String text){
        ClipboardManager cbm = (ClipboardManager)getActivity().
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("copy url of ddf", text);
        cbm.setPrimaryClip(clipData);
        toast = Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The "user" preferences file is private to the app; the editor opened here is what the
        // handler commits WeChat and QQ keys through.
        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        View view = inflater.inflate(R.layout.fragment_apprentice, container,false);
        initView(view);
        return view;
    }
    /**
     * Finds the title, share button, progress bar and web view, then configures and loads the
     * invite page.
     */
    private void initView(View view) {
        bar = (ProgressBar) view.findViewById(R.id.progressbar);
        txt = (TextView) view.findViewById(R.id.title_textView_center);
        txt.setText("收徒赚钱");
        shareTextView = (TextView) view.findViewById(R.id.txt_share_now);
        shareTextView.setOnClickListener(this);
        webView = (WebView)view.findViewById(R.id.webview_invite);
        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setAllowFileAccess(true);
        // JavaScript is on so the invite page's scripts run inside the WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        //设置支持缩放
        // 若上面是false，则该WebView不可缩放，这个不管设置什么都不能缩放。
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        //支持内容重新布局,一共有四种方式 默认的是NARROW_COLUMNS
        //NARROW_COLUMNS     可能的话使所有列的宽度不超过屏幕宽度
//        SINGLE_COLUMN     把所有内容放到一个列中
//        NORMAL     正常显示不做改变
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);

        // The page address is HttpUtil.root() followed by the fixed path "public/share/invite".
        String webViewUrl =HttpUtil.root() + "public/share/invite";
        if(!TextUtils.isEmpty(webViewUrl)){
            Map<String, String> httpHeader = new HashMap<>();
            if(!TextUtils.isEmpty(ToolCookie.getCookie())){
                httpHeader.put("cookie",ToolCookie.getCookie());
            }

            // Keeps navigation inside this WebView and intercepts the page's copy links.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //  重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                    //点击复制的动作
                    if(url.contains("spread://copy?")){
                        String[] copyStrings = url.split("\\?");
                        android.text.ClipboardManager copy = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setText(copyStrings[copyStrings.length-1]);
                        Toast.makeText(getActivity(),"已复制到剪切板",Toast.LENGTH_SHORT).show();
                    }else{
                        // Other links load in this same view, and returning true stops the system
                        // from opening a browser.
                        view.loadUrl(url);
                    }
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the progress bar once any page finishes loading.
                    bar.setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            // The cookie is placed in the WebView cookie store before loadUrl so the first request
            // already carries the session.
            synCookies(getActivity(), webViewUrl);
            webView.loadUrl(webViewUrl);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the platform picker; its choice comes back as the "share" extra under request
            // code 1034.
            case R.id.txt_share_now:
                Intent inviteShareIntent = new Intent(getActivity(), InviteShareActivity.class);
                startActivityForResult(inviteShareIntent, 1034);
                break;
        }
    }

    /**
     * Enables cookies and stores ToolCookie's value for the given url, then syncs so the WebView
     * sees it; CookieSyncManager is the legacy sync API of older Android versions.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, ToolCookie.getCookie());
        CookieSyncManager.getInstance().sync();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI, which the Umeng share flow uses to deliver its
        // callbacks, including results from requests this fragment did not start.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's result with a non-empty "share" extra; a cancelled picker with
        // no data changes nothing.
        if (requestCode == 1034 && data != null && !TextUtils.isEmpty(data.getStringExtra("share"))) {
            // Maps the picker's value to shareInt and a request code: "weixin", "quan", "qq" and
            // "qz" become 1 to 4 with request 1038, "copy" becomes 5 with 1046 and "erweima"
            // becomes 6 with 1051; any other value leaves shareInt unchanged and sends no request.
            if(data.getStringExtra("share").equals("weixin")){
                shareInt = 1;//微信好友
                netInter.shareUrl(handler, 1038, id);
            }else if(data.getStringExtra("share").equals("quan")){//朋友圈
                shareInt = 2;
                netInter.shareUrl(handler, 1038, id);
            }else if(data.getStringExtra("share").equals("qq")){//qq好友
                shareInt = 3;
                netInter.shareUrl(handler, 1038, id);
            }else if(data.getStringExtra("share").equals("qz")){//qq空间
                shareInt = 4;
                netInter.shareUrl(handler, 1038, id);
            }else if(data.getStringExtra("share").equals("copy")){//复制
                shareInt = 5;
                netInter.shareUrl(handler, 1046, id);
            }else if(data.getStringExtra("share").equals("erweima")){//二维码
                shareInt = 6;
                netInter.shareUrl(handler, 1051, id);
            }
        }
    }
}

/*
 * Shows the about page in a WebView, loaded from HttpUtil.root() plus "public/system/about", after
 * copying the stored cookie into the WebView cookie store. A tel: link is not followed. It opens
 * CallPhoneActivity with request code 7, and once that screen returns anything other than
 * "cancle", the saved tel URL is dialed. Both the title back arrow and the hardware back key step
 * back through web history before closing the activity.
 */
package com.vellator.quchuan.activities.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AboutQuChuanActivity extends BaseActivity{

	private ImageView back;
	private TextView txt;
	private ProgressBar bar;
	private WebView webView;
	/**
	 * Last tel: URL tapped, kept so that onActivityResult can dial it after the confirm screen
	 * returns.
	 */
	private String telUrlString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_quchuan);
		initView();
	}

	private void initView() {
		bar = (ProgressBar) findViewById(R.id.progressbar);
		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
				
			}
		});
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("关于趣传");
		webView = (WebView) this.findViewById(R.id.webview_about);
		WebSettings settings = webView.getSettings();
		// JavaScript must stay enabled for the page's scripts to run. Wide viewport lets the page
		// scale to its own viewport width.
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		String webViewUrl = HttpUtil.root() + "public/system/about";
		if (!TextUtils.isEmpty(webViewUrl)) {
			Map<String, String> httpHeader = new HashMap<String, String>();
			if (!TextUtils.isEmpty(ToolCookie.getCookie())) {
				httpHeader.put("cookie", ToolCookie.getCookie());
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("tel:")) {
						telUrlString = url;
						// The number is the text after the last colon. For example, "tel:12345"
						// splits into ["tel", "12345"] and "12345" is sent.
						String[] copyStrings = url.split("\\:");
						Intent intent = new Intent(AboutQuChuanActivity.this, CallPhoneActivity.class);
						intent.putExtra("number", copyStrings[copyStrings.length - 1]);
						startActivityForResult(intent, 7);
					} else {
						// Returning true with an explicit loadUrl keeps every non-tel link inside
						// this WebView.
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					bar.setVisibility(View.INVISIBLE);
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});
			// The cookie must be set before loadUrl so that the first request already carries it.
			synCookies(this, webViewUrl);
			webView.loadUrl(webViewUrl);
		}
		
	}

	public void synCookies(Context context, String url) {
		// cookie同步
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, ToolCookie.getCookie());
		// Flushes the cookie just set so that the WebView load sees it.
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. It only leaves the activity when there is no web
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 7 && data != null) {
			if (!TextUtils.isEmpty(data.getStringExtra("return"))) {
				// Anything other than the literal "cancle" counts as confirmation, and it dials
				// the URL saved in telUrlString.
				if (!data.getStringExtra("return").equals("cancle")) { // 没按取消
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse(telUrlString));
					startActivity(intent);
				}
			}
		}
	}
	
}

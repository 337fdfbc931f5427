/*
 * Shows a red-packet bonus web page in a WebView, built from HttpUtil.root() plus the user's
 * hashId as a query parameter. Before the first load, the app's cookie string from ToolCookie is
 * copied into the WebView cookie store. JavaScript is enabled and a WebAppInterface object is
 * exposed to the page under the name "Android". The hardware back key walks back through the page
 * history before it leaves the activity, and the title back image finishes the activity at once.
 */
package com.vellator.quchuan.activities.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;

public class CanNotHBActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private String webViewUrl;
	private boolean doTask = false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_can_not_hb);

		ImageView ivBack = (ImageView) findViewById(R.id.title_imageView_back);
		ivBack.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.wv_HBao);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(true);
		String hashId = QcAppliction.hashId;
		webView.addJavascriptInterface(new WebAppInterface(this),
				"Android");
		// With hashId "abc" this gives root() followed by "public/packet/bonus?hashId=abc"; the
		// same string is used as the cookie URL and as the page to load, so the cookie is scoped
		// to that page.
		webViewUrl = HttpUtil.root() + "public/packet/bonus?hashId=" + hashId;
		webView.setWebChromeClient(new WebChromeClient() {      
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is loaded into this same WebView, and returning true
				// tells the WebView the navigation was handled here, so the user stays inside the
				// activity.
				view.loadUrl(url);
				return true;
			}
		});
		// This must run before loadUrl so that the very first page request already carries the
		// cookie.
		synCookies(this, webViewUrl);
		webView.loadUrl(webViewUrl);
	}

	/** 同步一下cookie */
	public void synCookies(Context context, String url) {
		// CookieSyncManager.getInstance throws unless createInstance was called first, so this
		// line has to come before the sync below.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, ToolCookie.getCookie());
		CookieSyncManager.getInstance().sync();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is history to go back to; on the first page it
		// falls through to the default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			if (webView.canGoBack()) {  
				webView.goBack();  
				return true;  
			} 
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imageView_back:
			CanNotHBActivity.this.finish();
			break;
		default:
			break;
		}

	}

}

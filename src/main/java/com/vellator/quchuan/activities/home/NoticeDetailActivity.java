/*
 * Shows the web page named by the "url" extra in a WebView with JavaScript enabled. Before
 * loading, it copies the cookie from ToolCookie into the WebView cookie store, but only for URLs
 * under HttpUtil.root(). The title back button and the back key both step back through the WebView
 * history, and close the screen only when there is no page to return to. The progress bar is
 * hidden once a page finishes loading.
 */
package com.vellator.quchuan.activities.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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

public class NoticeDetailActivity extends BaseActivity {
	private String telUrlString;
	private TextView txt;
	private ImageView back;
	private WebView webView;
	private ProgressBar bar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_quchuan);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					NoticeDetailActivity.this.finish();
				}
			}
		});

		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("通知详情");
		bar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview_about);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		String webViewUrl = getIntent().getStringExtra("url");
		// With an empty or missing url nothing is loaded and no WebViewClient is set; the screen
		// stays blank with its progress bar showing.
		if (!TextUtils.isEmpty(webViewUrl)) {
			Map<String, String> httpHeader = new HashMap<String, String>();
			if(!TextUtils.isEmpty(ToolCookie.getCookie())){
				httpHeader.put("cookie", ToolCookie.getCookie());
			}
			
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					// 如果不需要其他对点击链接事件的处理返回true，否则返回false
					return true;
				}
			});
			// Cookies are synced before loadUrl, so the first request already carries the cookie.
			synCookies(this, webViewUrl);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// The bar is only ever hidden here and is never shown again, so later
					// navigations show no progress.
					bar.setVisibility(View.INVISIBLE);
					super.onPageFinished(view, url);
				}
			});
			webView.loadUrl(webViewUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, either to go back in history or to finish. All other
		// keys go to super.
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				handled = true;
			} else {
				finish();
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void synCookies(Context context, String url) {
		// createInstance must be called before CookieSyncManager.getInstance, which is used for
		// the sync below.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The prefix check keeps the stored cookie to URLs on the app's own server root. Other
		// URLs get no cookie set, but the store still accepts cookies.
		if (url.startsWith(HttpUtil.root())) {// 只给本应用的服务器
			cookieManager.setCookie(url, ToolCookie.getCookie());
		}
		CookieSyncManager.getInstance().sync();
	}
}

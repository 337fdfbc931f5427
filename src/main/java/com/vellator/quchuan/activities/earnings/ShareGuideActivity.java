/*
 * Shows a server-hosted sharing guide in a WebView with a title bar. onCreate fixes the address
 * and title, then initView configures the WebView and installs a client. The client handles copy
 * links itself and loads every other link inside the view; initView then syncs the stored session
 * cookie and loads the page. The back image and the back key both go back through the WebView
 * history first, and close the screen only when there is no history left.
 */
package com.vellator.quchuan.activities.earnings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareGuideActivity extends BaseActivity {
	private ImageView back;
	private TextView txt;
	private ProgressBar bar;
	private WebView webView;
	private String webViewUrl;
	private int type;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_share);
		getIntent();
		// Fixed address: the server root from HttpUtil plus the guide path, with type=0.
		webViewUrl = HttpUtil.root() + "public/share/guide?type=0";
		title = "教你如何分享";
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					// The current page is replaced by a blank one before the screen closes.
					webView.loadUrl("about:blank");
					finish();
				}
			}
		});

		bar = (ProgressBar) findViewById(R.id.progressbar);
		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText(title);

		webView = (WebView) findViewById(R.id.webview_home_share);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);

		if (!TextUtils.isEmpty(webViewUrl)) {
			Map<String, String> httpHeader = new HashMap<String, String>();
			if (!TextUtils.isEmpty(ToolCookie.getCookie())) {
				httpHeader.put("cookie", ToolCookie.getCookie());
			}
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// copy links carry the text to copy after the last '?'
					if (url.contains("spread://copy?")) {
						String[] copyStrings = url.split("\\?");
						// This is the older android.text.ClipboardManager, whose setText puts
						// plain text on the clipboard.
						ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(copyStrings[copyStrings.length - 1]);
						Toast.makeText(ShareGuideActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
					} else {
						view.loadUrl(url);
					}
					// Returning true in both branches tells the WebView the link is handled here;
					// other links are reloaded into this same view instead of leaving the app.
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

			// The cookie is synced before loadUrl so that the first request for the guide carries
			// the session cookie.
			synCookies(this, webViewUrl);
			webView.loadUrl(webViewUrl);
		}

	}

	/**
	 * Stores ToolCookie's cookie string for url in the shared WebView CookieManager and forces a
	 * sync. createInstance must come before CookieSyncManager.getInstance.
	 */
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, ToolCookie.getCookie());
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed by returning true, so the default back handling never runs.
			// The screen closes only through the explicit finish in the else branch.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.loadUrl("about:blank");
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

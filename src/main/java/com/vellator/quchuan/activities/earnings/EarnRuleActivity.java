/*
 * Shows a fixed earnings-rules page from the server in a WebView, under a title bar whose back
 * image closes the screen. onCreate inflates the layout and calls initView. initView configures
 * the WebView and copies the stored session cookie into the WebView cookie store through
 * synCookies. It then starts the load and hides the progress bar once a page finishes.
 */
package com.vellator.quchuan.activities.earnings;

import android.content.Context;
import android.os.Bundle;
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

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class EarnRuleActivity extends BaseActivity {
	private ImageView back;
	private TextView txt;
	private ProgressBar bar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_quchuan);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		back = (ImageView) findViewById(R.id.title_imageView_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt = (TextView) findViewById(R.id.title_textView_center);
		txt.setText("收益规则");

		bar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview_about);

		// JavaScript and file access are switched on, and pinch zoom is allowed without on-screen
		// controls. Wide viewport lets the page lay out at its own viewport width.
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);

		// The address is the HttpUtil root plus a fixed path, so only the root can change it.
		String webViewUrl = HttpUtil.root() + "public/order/question";
		if (!TextUtils.isEmpty(webViewUrl)) {
			Map<String, String> httpHeader = new HashMap<String, String>();
			if (!TextUtils.isEmpty(ToolCookie.getCookie())) {
				httpHeader.put("cookie", ToolCookie.getCookie());
			}
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			// The cookie is written before loadUrl so that the first request for this address
			// already carries the session cookie.
			synCookies(this, webViewUrl);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					bar.setVisibility(View.INVISIBLE);
					super.onPageFinished(view, url);
				}

			});
			webView.loadUrl(webViewUrl);
		}

	}

	/**
	 * Writes ToolCookie's cookie string for the given url into the shared WebView CookieManager
	 * and forces a sync. createInstance has to be called before CookieSyncManager.getInstance,
	 * which throws otherwise.
	 */
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, ToolCookie.getCookie());
		CookieSyncManager.getInstance().sync();
	}

}

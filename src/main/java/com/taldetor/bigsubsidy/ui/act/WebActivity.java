/*
 * Loads the link passed in the intent into a JavaScript-enabled web view and keeps navigation
 * inside it. The back key walks the page history before closing. The title falls back to the
 * page's own title when none was passed.
 */
package com.taldetor.bigsubsidy.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.view.ProgressWebView;

/**
 * 网页浏览：extra "link" 为地址，"title" 可选，缺省时标题取网页标题
 */
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);

		// final so the client callback can read it; an empty or missing title makes every finished
		// page set the bar.
		final String title = getIntent().getStringExtra("title");
		setTitleText(title);

		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen instead of an outside browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (TextUtils.isEmpty(title)) {
					setTitleText(view.getTitle());
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the web view is released together with the screen.
		webView.destroy();
		super.onDestroy();
	}
}

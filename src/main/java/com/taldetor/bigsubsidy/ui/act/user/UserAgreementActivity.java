/*
 * Shows the user agreement page, loaded from the server's base URL, inside a web view with a
 * progress display.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.view.ProgressWebView;

/**
 * 用户协议，页面来自服务器 mb/agreement.jsp
 */
public class UserAgreementActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		setTitleText("用户协议");
		ViewUtils.inject(this);

		// A plain WebViewClient keeps link navigation inside this view instead of handing the URL
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ApiUrls.baseUrl + "mb/agreement.jsp");
	}

	@Override
	protected void onDestroy() {
		// Destroying the web view when the screen closes releases the page it holds.
		webView.destroy();
		super.onDestroy();
	}
}

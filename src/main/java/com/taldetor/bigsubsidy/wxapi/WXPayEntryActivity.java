/*
 * Receives WeChat Pay's reply: each incoming intent is handed to the WeChat API, which calls
 * onResp, and the outcome is left in the static payStatus for other screens to read later. An
 * intent the API does not handle closes the activity.
 */
package com.taldetor.bigsubsidy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调。WeChat opens this activity with the result; payStatus becomes 1 on success
 * and 0 otherwise, and GoodBuyActivity / MyDistriOrderDetailActivity read it in onResume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static int payStatus;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from the logged-in user's info; the API must exist before either entry
		// point calls handleIntent.
		api = WXAPIFactory.createWXAPI(this, LazyguestApplication.getInstance().getUserInfo().getWxappid(), false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the latest intent when the running activity is reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 counts as paid; every other code, cancel included, gives 0.
		payStatus = resp.errCode == 0 ? 1 : 0;
		finish();
	}
}

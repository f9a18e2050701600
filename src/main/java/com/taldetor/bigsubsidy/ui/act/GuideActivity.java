package com.taldetor.bigsubsidy.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;

/**
 * 新版本首次启动的引导页。SplashActivity has already recorded "session_version" before starting
 * it; the boolean extra "loginSucc" tells where to go next.
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		if (v.getId() == R.id.btn_start) {
			enterApp();
		}
	}

	/**
	 * Same targets as SplashActivity.enterApp.
	 */
	private void enterApp() {
		if (getIntent().getBooleanExtra("loginSucc", false)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("action", "main");
			startActivity(intent);
		}
		finish();
	}
}

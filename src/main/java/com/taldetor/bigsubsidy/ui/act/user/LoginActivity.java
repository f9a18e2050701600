/*
 * Validates the typed username and password, posts them to the login URL with the password hashed
 * and the push client id added, and on the response saves the credentials and user info in the
 * application object before closing with RESULT_OK. login() fills the username and password
 * fields, and onRequestFinished later saves those same fields, so the handler stores what was sent
 * rather than what is in the boxes by then. The username box is prefilled from the username the
 * application has saved.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录。Success returns RESULT_OK; leaving without logging in returns RESULT_CANCELED, on which
 * BaseActivity closes every activity. With extra "action"="main" MainActivity is opened after login.
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.username)
	private EditText usernameEdit;
	@ViewInject(R.id.password)
	private EditText passwordEdit;

	/**
	 * Kept between login() and onRequestFinished so the saved credentials are those of the
	 * request, not whatever the user typed while waiting for the response.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleText("登录");
		// Injection has to follow setContentView, since the annotated fields are looked up in the
		// inflated layout and stay null before it.
		ViewUtils.inject(this);

		usernameEdit.setText(LazyguestApplication.getInstance().getUsername());
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.btn_register:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
		}
	}

	private void login() {
		// Only the username is trimmed; the password is taken exactly as typed, so leading or
		// trailing spaces are part of it.
		username = usernameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showToast("请输入用户名");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
		} else {
			// The same request as SplashActivity.login.
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "60");
			map.put("username", username);
			map.put("password", Md5Utils.md5(password));
			map.put("platform", "1");
			map.put("cid", PushManager.getInstance().getClientid(this));
			// Request code 60 is the value onRequestFinished checks to recognise this response.
			postData(ApiUrls.loginUrl, map, 60);
		}
	}

	@Override
	protected void onRequestFinished(int requestCode, String json) {
		super.onRequestFinished(requestCode, json);
		if (requestCode == 60) {
			LazyguestApplication application = LazyguestApplication.getInstance();
			// The plain password is stored, as SplashActivity logs in again with it.
			application.saveCredentials(username, password);
			RespObjectData<UserInfo> resp = JSON.parseObject(json, new TypeReference<RespObjectData<UserInfo>>() {
			});
			// Credentials are saved and RESULT_OK is set even when the response has no user
			// object; only the user info and user id are skipped then.
			if (resp.getObj() != null) {
				application.setUserInfo(resp.getObj());
				application.saveUserId(resp.getObj().getId());
			}
			setResult(RESULT_OK);
			// With action "main" the main screen is started before this one finishes, so the user
			// lands there instead of returning to the launching screen.
			if ("main".equals(getIntent().getStringExtra("action"))) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		}
	}
}

/*
 * Shows a splash screen with a 3-second fade-in while it checks for an app update and, if allowed,
 * logs in with saved credentials, then opens the guide, main or login screen. The animation's end
 * and the update-and-login chain race through animationFinished: whichever finishes first only
 * sets the flag, and the second calls enterApp. loginSucceeded, set by the login reply or error,
 * chooses between the main and login screens. An update reply may show an update dialog whose
 * decline either closes every activity or carries on to tryAutoLogin.
 */
package com.taldetor.bigsubsidy.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Update;
import com.taldetor.bigsubsidy.common.ActivityStack;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.AppUpdater;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.util.Md5Utils;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

	@ViewInject(R.id.layout_root)
	private LinearLayout layoutRoot;
	@ViewInject(R.id.version)
	private TextView versionText;

	/**
	 * Despite its name, this flag means that one of the two branches (the animation or the network
	 * chain) has finished.
	 */
	private boolean animationFinished = false;
	private boolean loginSucceeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		ViewUtils.inject(this);

		LogUtils.debug("GetuiSdkDemo", "initializing sdk...");
		// The push SDK starts before any login because login sends its client id as cid.
		PushManager.getInstance().initialize(this.getApplicationContext());

		try {
			// If the package info cannot be read, the version label keeps its layout text.
			PackageManager packageManager = ActivityStack.getInstance().top().getPackageManager();
			String packageName = ActivityStack.getInstance().top().getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			versionText.setText("版本V" + packageInfo.versionName);
		} catch (Exception e) {
		}
		// Fades from 0.3 to full opacity over 3000 ms; its end counts as one of the two branches.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(3000L);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animationFinished) {
					enterApp();
				} else {
					animationFinished = true;
				}
			}
		});
		layoutRoot.setAnimation(animation);

		// The update check runs while the animation plays.
		requestUpdate();
	}

	public void requestUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "9010");
		map.put("name", "android");
		postData(ApiUrls.loginUrl, map, 9010, false);
	}

	private void login() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "60");
		map.put("username", LazyguestApplication.getInstance().getUsername());
		// The password is sent as its MD5 hash, not as plain text.
		map.put("password", Md5Utils.md5(LazyguestApplication.getInstance().getPassword()));
		map.put("platform", "1");
		map.put("cid", PushManager.getInstance().getClientid(this));
		postData(ApiUrls.loginUrl, map, 60, false);
	}

	@Override
	protected void onRequestFinished(int requestCode, String response) {
		super.onRequestFinished(requestCode, response);
		if (requestCode == 60) {
			loginSucceeded = true;
			if (animationFinished) {
				enterApp();
			} else {
				animationFinished = true;
			}
		} else if (requestCode == 9010) {
			// A reply that parses to null skips the update check and goes straight to auto-login.
			Update update = JSON.parseObject(response, Update.class);
			if (update != null) {
				checkUpdate(update);
			} else {
				tryAutoLogin();
			}
		}
	}

	@Override
	protected void handleRequestError(int requestCode, String errorMsg) {
		super.handleRequestError(requestCode, errorMsg);
		// A failed update check still goes on to auto-login; any other error, such as a failed
		// login, ends the network branch with loginSucceeded false.
		if (requestCode == 9010) {
			tryAutoLogin();
		} else {
			loginSucceeded = false;
			if (animationFinished) {
				enterApp();
			} else {
				animationFinished = true;
			}
		}
	}

	@Override
	protected void showMessageDialog(int requestCode, String info) {
		super.showMessageDialog(requestCode, info);
		// The dialog's only button closes every activity through ActivityStack.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info);
		builder.setTitle("提示");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityStack.getInstance().finishAllWithContext(SplashActivity.this);
			}
		});
		builder.create().show();
	}

	private void tryAutoLogin() {
		// Auto-login needs a non-empty username and password and the auto_login preference
		// (default true, toggled in the settings screen); otherwise the network branch ends
		// without a login.
		if (!TextUtils.isEmpty(LazyguestApplication.getInstance().getUsername()) && !TextUtils.isEmpty(LazyguestApplication.getInstance().getPassword())
				&& PrefsHelper.getInstance(this).getBoolean("auto_login", true)) {
			login();
		} else {
			if (animationFinished) {
				enterApp();
			} else {
				animationFinished = true;
			}
		}
	}

	private void enterApp() {
		int versionCode = 0;
		try {
			PackageManager packageManager = ActivityStack.getInstance().top().getPackageManager();
			String packageName = ActivityStack.getInstance().top().getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		int sessionVersion = PrefsHelper.getInstance(this).getInt("session_version", -1);
		// A first run (-1) or a higher installed versionCode shows the guide once and records the
		// code: stored 5 with installed 6 opens GuideActivity, and stored 6 opens main or login.
		if (sessionVersion == -1 || sessionVersion < versionCode) {
			PrefsHelper.getInstance(this).putInt("session_version", versionCode);
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("loginSucc", loginSucceeded);
			startActivity(intent);
			finish();
		} else {
			if (loginSucceeded) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("action", "main");
				startActivity(intent);
			}
			finish();
		}
	}

	private void checkUpdate(final Update update) {
		int versionCode = 0;
		try {
			PackageManager packageManager = ActivityStack.getInstance().top().getPackageManager();
			String packageName = ActivityStack.getInstance().top().getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		int serverCode;
		try {
			// A version string that is not a number skips the update offer and continues to
			// auto-login.
			serverCode = Integer.valueOf(update.getVerson());
		} catch (Exception e) {
			tryAutoLogin();
			return;
		}
		// An update is offered only when the server number is higher and a download URL is
		// present.
		if (versionCode < serverCode && !TextUtils.isEmpty(update.getDownloadurl())) {
			AppUpdater appUpdater = AppUpdater.getInstance();
			appUpdater.setListener(new AppUpdater.UpdateCallback() {
				@Override
				public void onDeclined() {
					// Type "1" makes declining close every activity; any other type continues to
					// auto-login.
					if ("1".equals(update.getType())) {
						ActivityStack.getInstance().finishAllWithContext(SplashActivity.this);
					} else {
						tryAutoLogin();
					}
				}
			});
			// The dialog is skipped if the activity is already finishing.
			if (!isFinishing()) {
				appUpdater.showUpdateDialog(this, update);
			}
		} else {
			tryAutoLogin();
		}
	}



}

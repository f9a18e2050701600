/*
 * Shows the about screen with the installed app's version name, read from the package manager.
 */
package com.taldetor.bigsubsidy.ui.act;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutLazzyActivity extends BaseActivity {

	@ViewInject(R.id.version)
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleText("关于我们");
		// Must follow setContentView so the injected version view exists.
		ViewUtils.inject(this);

		try {
			// Looks up this app's own package; if it throws, the text keeps whatever the layout
			// sets.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A versionName of 1.2 shows as 版本V1.2.
			versionText.setText("版本V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}

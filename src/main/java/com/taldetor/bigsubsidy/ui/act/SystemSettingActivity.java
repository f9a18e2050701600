/*
 * Binds three check boxes to the boolean preferences sound_tip, auto_login and auto_update, each
 * defaulting to true, and offers a clear-cache action. The boxes are filled from the preferences
 * before their listeners are attached, so loading the stored values writes nothing back, and after
 * that each toggle is saved at once. The splash screen reads auto_login to decide whether to log
 * in on its own.
 */
package com.taldetor.bigsubsidy.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.util.ImageCacheUtils;
import com.taldetor.bigsubsidy.util.PrefsHelper;

public class SystemSettingActivity extends BaseActivity {

	@ViewInject(R.id.sound_tip)
	private CheckBox soundTipCheckBox;
	@ViewInject(R.id.auto_login)
	private CheckBox autoLoginCheckBox;
	@ViewInject(R.id.auto_update)
	private CheckBox autoUpdateCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		setTitleText("系统设置");
		// Injection fills the check box fields, so it must come before the setChecked calls below.
		ViewUtils.inject(this);
		soundTipCheckBox.setChecked(PrefsHelper.getInstance(this).getBoolean("sound_tip", true));
		autoLoginCheckBox.setChecked(PrefsHelper.getInstance(this).getBoolean("auto_login", true));
		autoUpdateCheckBox.setChecked(PrefsHelper.getInstance(this).getBoolean("auto_update", true));

		bindCheckListeners();
	}

	private void bindCheckListeners() {
		soundTipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.getInstance(SystemSettingActivity.this).putBoolean("sound_tip", isChecked);
			}
		});
		autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.getInstance(SystemSettingActivity.this).putBoolean("auto_login", isChecked);
			}
		});
		autoUpdateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.getInstance(SystemSettingActivity.this).putBoolean("auto_update", isChecked);
			}
		});
	}

	@Override
	public void viewOnClick(View v){
		super.viewOnClick(v);
		// Clicks reach this through the base class's viewOnClick, which runs first.
		if(v.getId()==R.id.clear_cache){
			clearCache();
		}
	}

	private void clearCache(){
		// ImageCacheUtils reports progress through this handler: what 0 shows the progress dialog,
		// what 1 hides it and shows a toast, and other values are ignored; returning true marks
		// each message as handled.
		ImageCacheUtils.clearCache(this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==0){
					showProgressDialog();
				}else if(msg.what==1){
					hideProgressDialog();
					showToast("清除缓存成功");
				}
				return true;
			}
		}));
	}
}

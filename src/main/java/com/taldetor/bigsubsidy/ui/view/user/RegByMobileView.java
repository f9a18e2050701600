/*
 * Registration page that collects a mobile number and two codes and passes them to
 * RegisterActivity for the requests. The picture code is fetched when the page is created and
 * fetched again when it is tapped. onSmsCodeSent, called by the activity, disables the get-code
 * button and counts down 120 seconds on it before it can be used again.
 */
package com.taldetor.bigsubsidy.ui.view.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.ui.act.user.RegisterActivity;

/**
 * 手机号注册页：手机号 + 图片验证码取短信验证码，再校验短信验证码进入下一步。
 */
public class RegByMobileView extends LinearLayout implements View.OnClickListener {

	private RegisterActivity activity;

	private EditText mobileEdit;
	private EditText imgCodeEdit;
	private EditText smsCodeEdit;
	private ImageView imgCodeImage;
	private Button getCodeButton;

	// 再次获取短信验证码前的等待秒数
	private int countdown = 120;

	public RegByMobileView(RegisterActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater.from(activity).inflate(R.layout.view_reg_by_mobile, this);

		mobileEdit = (EditText) findViewById(R.id.reg_mobile);
		imgCodeEdit = (EditText) findViewById(R.id.reg_img_code);
		smsCodeEdit = (EditText) findViewById(R.id.reg_sms_code);
		imgCodeImage = (ImageView) findViewById(R.id.reg_img_code_image);
		getCodeButton = (Button) findViewById(R.id.reg_get_code);

		imgCodeImage.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.reg_next).setOnClickListener(this);
		findViewById(R.id.reg_agreement).setOnClickListener(this);

		loadImgCode();
	}

	/**
	 * 加载图片验证码；时间戳让每次都重新下载
	 */
	private void loadImgCode() {
		ImageLoader.loadImage(activity, imgCodeImage,
				ApiUrls.baseUrl + "imgcode?t=" + System.currentTimeMillis(), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reg_img_code_image:
				loadImgCode();
				break;
			case R.id.reg_get_code:
				activity.sendSmsCode(mobileEdit.getText().toString().trim(),
						imgCodeEdit.getText().toString().trim());
				break;
			case R.id.reg_next:
				activity.verifySmsCode(mobileEdit.getText().toString().trim(),
						smsCodeEdit.getText().toString().trim());
				break;
			case R.id.reg_agreement:
				activity.openUserAgreement();
				break;
		}
	}

	/**
	 * 短信已发出：按钮倒计时，结束前不能再次获取
	 */
	public void onSmsCodeSent() {
		getCodeButton.setEnabled(false);
		getCodeButton.setText(countdown + "秒");
		// The button already shows the full count, so the first tick comes one second later.
		getCodeButton.postDelayed(countdownTask, 1000);
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Example: starting from 120, the ticks show 119 down to 1; the tick after 1 resets
			// the count and enables the button, about 120 seconds after sending.
			if (countdown > 1) {
				countdown--;
				getCodeButton.setText(countdown + "秒");
				getCodeButton.postDelayed(this, 1000);
			} else {
				// The reset lets the next onSmsCodeSent start from 120 again.
				countdown = 120;
				getCodeButton.setText("重新获取");
				getCodeButton.setEnabled(true);
			}
		}
	};
}

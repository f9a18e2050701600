/*
 * Lets a signed-in user change the password. submitChangePassword checks the three fields in order
 * and posts request 32 only when all checks pass, sending the old and new passwords through
 * Md5Utils.md5. When that request succeeds, onRequestFinished saves the new password as typed in
 * the field, together with the current user name. It then shows a toast and closes the screen.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity {

	@ViewInject(R.id.et_password)
	private EditText newPasswordEdit;
	@ViewInject(R.id.et_repassword)
	private EditText confirmPasswordEdit;
	@ViewInject(R.id.old_password)
	private EditText oldPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		setTitleText("修改密码");
		// Injection has to run after setContentView, because the annotated fields are found by id
		// in the layout just set. Until it runs, all three EditText fields are null.
		ViewUtils.inject(ModifyPwdActivity.this);
		initData();
	}

	private void initData() {

	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
			case R.id.btn_submit:
				submitChangePassword();
				break;
		}
	}

	// 提交修改密码
	private void submitChangePassword() {
		String oldPwd = oldPasswordEdit.getText().toString();
		String password = newPasswordEdit.getText().toString();
		String rePassword = confirmPasswordEdit.getText().toString();

		// Only the first failed check is shown, one toast per tap. For example, an empty old
		// password with a five-character new one reports only the missing old password.
		if (TextUtils.isEmpty(oldPwd)) {
			showToast("请输入原密码");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入新密码");
		}else if(password.length()<6){
			showToast("新密码不得少于6位");
		} else if (!password.equals(rePassword)) {
			showToast("两次密码不一致");
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("m", "32");
			map.put("oldpassword", Md5Utils.md5(oldPwd));
			map.put("password", Md5Utils.md5(password));
			// The request id 32 equals the m field, and it is what onRequestFinished tests to
			// recognise this reply.
			postData(ApiUrls.plugUrl, map, 32);
		}
	}

	@Override
	protected void onRequestFinished(int method, String json) {
		super.onRequestFinished(method, json);
		// The new password is read from the field again here, not taken from what was posted. The
		// field is not cleared after posting, so it still holds the sent value unless it was
		// edited while the request ran.
		if (method == 32) {
			// The stored password is the one SplashActivity logs in with next time.
			LazyguestApplication.getInstance().saveCredentials(LazyguestApplication.getInstance().getUsername(), newPasswordEdit.getText().toString());
			showToast("修改密码成功");
			finish();
		}
	}

	@Override
	protected void handleRequestError(int method, String errorMsg) {
		super.handleRequestError(method, errorMsg);
	}

}

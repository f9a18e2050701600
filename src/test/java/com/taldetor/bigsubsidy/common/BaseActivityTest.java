package com.taldetor.bigsubsidy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;
import com.taldetor.bigsubsidy.ui.act.user.ModifyPwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BaseActivityTest extends AppTestBase {

	@Test
	public void sessionCarriesRequestsUntilDroppedThenCancelledLoginClosesAll() {
		String id = newLoggedInUser("0");
		final LazyguestApplication app = LazyguestApplication.getInstance();
		app.setUserInfo(null);
		// MainActivity asks PlugServlet for the profile (m=200), answered only within the login's session.
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> app.getUserInfo() != null);
		assertEquals(id, app.getUserInfo().getId());

		BaseActivity.releaseHttpUtils();
		ModifyPwdActivity modify = start(ModifyPwdActivity.class, null);
		setText(modify, R.id.old_password, "123456");
		setText(modify, R.id.et_password, "secret1");
		setText(modify, R.id.et_repassword, "secret1");
		click(modify, R.id.btn_submit);
		waitForToast("登录已失效，请重新登录");
		IntentForResult login = shadowOf(modify).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);

		shadowOf(modify).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(modify.isFinishing());
		assertTrue(main.isFinishing());
	}
}

package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.taldetor.bigsubsidy.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void firstStartWithoutCredentialsGoesThroughGuideToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForEnd(splash);
		Intent next = nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void savedCredentialsLogInAutomaticallyAndOpenMain() {
		newLoggedInUser("0");
		com.taldetor.bigsubsidy.util.PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt2("session_version", 1);
		com.taldetor.bigsubsidy.common.BaseActivity.releaseHttpUtils();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForEnd(splash);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}

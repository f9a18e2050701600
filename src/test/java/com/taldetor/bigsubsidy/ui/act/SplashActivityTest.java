package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void firstStartWithoutCredentialsGoesThroughGuideToLogin() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.isFinishing();
		});
		Intent next = nextStarted(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void savedCredentialsLogInAutomaticallyAndOpenMain() {
		newLoggedInUser("0");
		com.taldetor.bigsubsidy.util.PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt2("session_version", 1);
		com.taldetor.bigsubsidy.common.BaseActivity.releaseHttpUtils();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.isFinishing();
		});
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}

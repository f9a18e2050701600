/*
 * Checks WebActivity opened with only a "link" extra. It loads that link, takes the screen title
 * from the page after a link followed inside it, and on back goes back in the WebView's history
 * before closing.
 */
package com.taldetor.bigsubsidy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends AppTestBase {

	@Test
	public void pageWithoutTitleExtraTakesThePageTitleAndBackGoesBackFirst() {
		String link = server.baseUrl() + "mb/school.jsp";
		WebActivity web = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("link", link));
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(link, shadow.getLastLoadedUrl());
		// A link followed inside the page loads in this screen; its title becomes the screen's.
		shadow.performSuccessfulPageLoadClientCallbacks();
		view.loadUrl(server.baseUrl() + "mb/rule.jsp");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(view.getTitle(), text(web, R.id.title));
		// The WebView's first child is hidden once the page has loaded.
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());

		// setCanGoBack selects the branch: with history, back calls goBack once and keeps the
		// screen open; without it, back finishes the screen.
		shadow.setCanGoBack(true);
		web.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadow.setCanGoBack(false);
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}

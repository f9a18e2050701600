/*
 * Tests the home tab of the main screen: the goods rows and their prices, the first-start
 * overlays, paging by pull-up and reset by pull-down, banner taps, the share dialog and the newbie
 * guide. openHome() logs in a new user, starts MainActivity and fills the main, ptr and list
 * fields, which goods() and every test then read, so it must run first. A second openHome()
 * replaces all three fields with a fresh screen.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.Views;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.act.good.GoodDetailActivity;
import com.taldetor.bigsubsidy.ui.act.group.MyQrCodeActivity;

import org.junit.Test;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class IndexFragmentTest extends AppTestBase {

	private MainActivity main;
	private PullToRefreshListView ptr;
	private ListView list;

	/** Starts the home screen logged in and waits for the first goods page and the banner. */
	private void openHome() {
		newLoggedInUser("0");
		main = start(MainActivity.class, null);
		// The home tab is taken to be the first fragment the manager holds.
		ptr = (PullToRefreshListView) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		list = ptr.getRefreshableView();
		waitFor(() -> goods() > 0 && Views.withText(main.findViewById(R.id.slider_layout), "新手指南") != null);
	}

	private int goods() {
		// The banner header and any footer are items of the list's adapter too, so they are
		// subtracted to count goods only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void homeTabShowsBannerGoodsAndFirstStartOverlays() {
		openHome();
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("VIP礼包", text(row, R.id.name));
		assertEquals("￥99.00", text(row, R.id.price));
		TextView old = (TextView) row.findViewById(R.id.price_old);
		assertEquals("￥199.00", old.getText().toString());
		// The old price must be drawn struck through, not merely shown.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertTrue(text(row, R.id.sale_num).matches("已售\\d+件"));
		assertEquals("每天到账积分：1.00", text(row, R.id.unice_rmbToByauto));
		assertEquals("收到商品使用0天后您对本商城商品有任何的不满意可退款99.00元", text(row, R.id.buy_money));
		// Only the first row shows the refund line; the second row's is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.buy_money).getVisibility());

		// The first start of this version shows the invitation, then the buy page; a tap dismisses each.
		View invitation = main.findViewById(R.id.ll_invitation), buy = main.findViewById(R.id.ll_buy);
		assertEquals(View.VISIBLE, invitation.getVisibility());
		invitation.performClick();
		assertEquals(View.GONE, invitation.getVisibility());
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		assertEquals(View.GONE, buy.getVisibility());

		// A second start with another new user shows no invitation, so the first-start flag
		// outlives both the activity and the user.
		openHome();
		assertEquals(View.GONE, main.findViewById(R.id.ll_invitation).getVisibility());
	}

	@Test
	public void pullUpLoadsMorePagesWhileThereAreAndPullDownStartsOver() {
		openHome();
		assertEquals(10, goods());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		list.performItemClick(null, 1, 0); // the banner header
		// A tap in the header area must not be handled as a tap on a good.
		assertNull(nextStarted(main));
		pull(ptr, true);
		// Eleven goods in all: ten on the first page and one on the second, after which pull-up is
		// turned off.
		waitFor(() -> goods() == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		// The header count plus 10 is the eleventh good, the only one from the second page; its
		// detail intent carries goodid 13.
		list.performItemClick(null, list.getHeaderViewsCount() + 10, 0);
		Intent detail = nextStarted(main);
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13", detail.getStringExtra("goodid"));

		pull(ptr, false);
		// Pull-down reloads page one only, dropping back to ten goods and turning pull-up back on.
		waitFor(() -> goods() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
	}

	@Test
	public void bannerTapOpensLinkAdsOnly() {
		openHome();
		Views.tap(main.findViewById(R.id.slider_layout), "新手指南");
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The first ad links to the school page, and its intent carries that address in the link
		// extra.
		assertEquals(server.baseUrl() + "mb/school.jsp", web.getStringExtra("link"));

		// The second ad is of type 1, which opens nothing.
		waitFor(() -> Views.withText(main.findViewById(R.id.slider_layout), "升级VIP享更多红包") != null);
		Views.tap(main.findViewById(R.id.slider_layout), "升级VIP享更多红包");
		assertNull(nextStarted(main));
	}

	@Test
	public void shareInvitationSendsMyLinkAndOffersMyQrCode() {
		openHome();
		click(main, R.id.index_invitation);
		clickDialogButton("微信");
		// OnekeyShare.lastShared holds what the WeChat choice handed to the share library.
		assertEquals("一起来赚积分", OnekeyShare.lastShared.getTitle());
		assertEquals("注册填写我的邀请码，购物得红包", OnekeyShare.lastShared.getText());
		// The share URL ends with the logged-in user's id as introduceId.
		assertEquals(server.baseUrl() + "mb/school.jsp?introduceId=" + com.taldetor.bigsubsidy.LazyguestApplication.getInstance().getUserId(),
				OnekeyShare.lastShared.getUrl());
		assertEquals(server.imageUrl() + "logo.png", OnekeyShare.lastShared.getImageUrl());

		click(main, R.id.index_invitation);
		clickDialogButton("二维码");
		assertEquals(MyQrCodeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void newbieGuideOpensTheSchoolPageFromHomeAndMe() {
		openHome();
		click(main, R.id.index_school);
		Intent guide = nextStarted(main);
		assertEquals(server.baseUrl() + "mb/school.jsp", guide.getStringExtra("link"));
		WebActivity web = start(WebActivity.class, guide);
		assertEquals("新手指南", text(web, R.id.title));

		click(main, R.id.btn_setting);
		// Idling the main looper lets the tab switch finish, so the settings tab's help row exists
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.rl_help);
		Intent help = nextStarted(main);
		// Home and settings open the same guide link, and the settings row also passes the page
		// title.
		assertEquals(guide.getStringExtra("link"), help.getStringExtra("link"));
		assertEquals("新手指南", help.getStringExtra("title"));
	}
}

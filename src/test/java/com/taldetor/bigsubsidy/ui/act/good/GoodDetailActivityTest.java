/*
 * Checks the detail screen for goods. open starts the screen and waits until the good has loaded
 * or the screen has closed. Good 1 shows its name, price, stock, points, refund promise and intro
 * image, and links to the rules, the order record and the buy screen. Good 2 shows a freight
 * charge and hides the promise and the points. Good 999 closes with the server's message. Tapping
 * a slider image or an intro image opens ImagePagerActivity at that image. firstWithId finds views
 * that the slider builds at run time.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.ui.act.WebActivity;

import org.junit.Test;

public class GoodDetailActivityTest extends AppTestBase {

	private static GoodDetailActivity open(String goodId) {
		final GoodDetailActivity detail = start(GoodDetailActivity.class, new Intent().putExtra("goodid", goodId));
		// An unknown good closes the screen without filling in the name, so waiting only for the
		// name would never end.
		waitFor(() -> text(detail, R.id.good_name).startsWith("名称：") || detail.isFinishing());
		return detail;
	}

	@Test
	public void detailShowsTheGoodAndLeadsToRulesRecordAndBuying() {
		newLoggedInUser("0");
		GoodDetailActivity detail = open("1");
		assertEquals("名称：VIP礼包", text(detail, R.id.good_name));
		assertEquals(LazyguestApplication.getInstance().getUserInfo().getName(), text(detail, R.id.name));
		assertEquals("￥99.00", text(detail, R.id.price));
		// The stock can be any number of digits, because earlier tests in the run may have bought
		// some.
		assertTrue(text(detail, R.id.total_num).matches("库存量：\\d+"));
		assertEquals("运费：免运费", text(detail, R.id.deliver_fee));
		assertEquals("购买即升级VIP，有效期一年", text(detail, R.id.desc));
		assertEquals("每天到账积分：1.00", text(detail, R.id.unice_rmbToByauto));
		// The promise text puts the price, 99.00, and the good's day counts into a fixed sentence.
		assertEquals("收到商品使用0天后您对本商城商品有任何的不满意可退款99.00元(商品同时不需退回)，确认收货的30天后将超出退款期，不可退款。",
				text(detail, R.id.buy_money));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.good_imgs)).getChildCount());

		click(detail, R.id.btn_desc);
		Intent rule = nextStarted(detail);
		assertEquals(WebActivity.class.getName(), rule.getComponent().getClassName());
		// The rules page is on the same server as the API, under mb/rule.jsp.
		assertEquals(server.baseUrl() + "mb/rule.jsp", rule.getStringExtra("link"));
		assertEquals("规则", rule.getStringExtra("title"));
		click(detail, R.id.my_record);
		assertEquals(MyDistriOrderActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		click(detail, R.id.btn_buy);
		Intent buy = nextStarted(detail);
		assertEquals(GoodBuyActivity.class.getName(), buy.getComponent().getClassName());
		// The buy screen gets the whole Good as a serialized extra, not just its id.
		assertEquals("1", ((Good) buy.getSerializableExtra("good")).getId());
	}

	@Test
	public void freightShownAndPromiseAndPointsHiddenWhenTheGoodHasNone() {
		newLoggedInUser("0");
		GoodDetailActivity detail = open("2");
		assertEquals("运费：8.00", text(detail, R.id.deliver_fee));
		assertEquals(View.GONE, detail.findViewById(R.id.buy_money).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_send).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.unice_rmbToByauto).getVisibility());
		// Good 2 has no intro images, so nothing is added to good_imgs.
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.good_imgs)).getChildCount());
	}

	@Test
	public void unknownGoodClosesWithTheServerMessage() {
		newLoggedInUser("0");
		GoodDetailActivity detail = open("999");
		waitForToast("商品不存在");
		assertTrue(detail.isFinishing());
	}

	@Test
	public void tappingSliderOrIntroImageZoomsIntoItsList() {
		newLoggedInUser("0");
		final GoodDetailActivity detail = open("1");
		// The slider builds its image views after loading, so the test waits until one exists.
		waitFor(() -> firstWithId(detail.findViewById(R.id.slider_layout), R.id.daimajia_slider_image) != null);
		View slide = firstWithId(detail.findViewById(R.id.slider_layout), R.id.daimajia_slider_image);
		// The click listener can sit on a parent of the image view, so the search climbs until it
		// finds a view that has one.
		while (!slide.hasOnClickListeners()) {
			slide = (View) slide.getParent();
		}
		slide.performClick();
		Intent zoom = nextStarted(detail);
		// The slider's images are joined with ';'. The current slide is not fixed, so the test
		// reads image_index instead of assuming 0.
		assertEquals("goods/vip1.jpg;goods/vip2.jpg", zoom.getStringExtra("image_urls"));
		int index = zoom.getIntExtra("image_index", -1);
		ImagePagerActivity pager = start(ImagePagerActivity.class, zoom);
		assertEquals(index, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(((ViewGroup) pager.findViewById(R.id.pager)).getChildAt(0) instanceof ImageView);
		assertEquals((index + 1) + "/2", text(pager, R.id.indicator));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1 - index);
		// The indicator shows position + 1 over the count. With index 0, it reads 1/2, then 2/2
		// after moving to 1 - 0 = 1.
		assertEquals((2 - index) + "/2", text(pager, R.id.indicator));
		pager.findViewById(R.id.header_bar_photo_back).performClick();
		assertTrue(pager.isFinishing());

		((ViewGroup) detail.findViewById(R.id.good_imgs)).getChildAt(0).performClick();
		zoom = nextStarted(detail);
		assertEquals("goods/vip_intro.jpg", zoom.getStringExtra("image_urls"));
		// The intro images make a separate list, so the only intro image opens at index 0 and
		// reads 1/1.
		assertEquals(0, zoom.getIntExtra("image_index", -1));
		assertEquals("1/1", text(start(ImagePagerActivity.class, zoom), R.id.indicator));
	}

	/**
	 * A depth-first search that checks the view itself before its children and returns the first
	 * match, or null when there is none.
	 */
	private static View firstWithId(View root, int id) {
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = firstWithId(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

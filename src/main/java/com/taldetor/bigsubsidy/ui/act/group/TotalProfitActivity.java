/*
 * Hosts three swipeable pages, total profit, daily profit and red bags, under a three-tab header.
 * On start it asks for user info with request 200, which fills both profit views and is stored in
 * the application. Red bag pages come from request 1790, sent when the third tab shows with no
 * rows or when the red bag view asks for a page. currentPage, which is 1-based, follows the
 * selected tab and decides which profit view sees a click first. A result that is not canceled for
 * request code 115 resets the red bag view.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Redbag;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.view.ProfitView;
import com.taldetor.bigsubsidy.ui.view.RedBagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalProfitActivity extends BaseActivity {

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.ivTag1)
	private ImageView tagIcon1;
	@ViewInject(R.id.ivTag2)
	private ImageView tagIcon2;
	@ViewInject(R.id.ivTag3)
	private ImageView tagIcon3;
	@ViewInject(R.id.tvTag1)
	private TextView tagText1;
	@ViewInject(R.id.tvTag2)
	private TextView tagText2;
	@ViewInject(R.id.tvTag3)
	private TextView tagText3;

	private ProfitView totalProfitView;
	private ProfitView dailyProfitView;
	private RedBagView redBagView;

	/**
	 * Makes sure the adapter adds page 0 to the pager only once.
	 */
	private boolean firstLoad = true;
	/**
	 * 1-based tab number, one more than the ViewPager position.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_profit);

		setTitleText("积分统计");

		ViewUtils.inject(this);

		initPages();
	}

	private void initPages() {
		// The second argument is 0 for the total page and 1 for the daily page.
		totalProfitView = new ProfitView(this, 0);
		dailyProfitView = new ProfitView(this, 1);
		redBagView = new RedBagView(this);

		final List<View> views = new ArrayList<View>();
		views.add(totalProfitView);
		views.add(dailyProfitView);
		views.add(redBagView);

		// The red bag view reports the page it wants. Those loads show no progress dialog.
		redBagView.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				requestRedbagPage(pagenum, false);
			}
		});

		// Pages stay in list order, so position 0 is total, 1 is daily and 2 is red bags, matching
		// the three tags.
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		String flag = getIntent().getStringExtra("flag");
		// The "redbag" flag opens on the third tab. Otherwise the pager stays at position 0 and
		// currentPage at 1.
		if (!TextUtils.isEmpty(flag) && "redbag".equals(flag)) {
			currentPage = 3;
			viewPager.setCurrentItem(2);
		} else {
			currentPage = 1;
		}

		requestUserInfo();
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);

		// A click goes first to the visible profit view, then to the red bag view whatever the
		// tab. Only an unhandled click is checked against the tab buttons.
		boolean handled = false;
		if (currentPage == 1) {
			handled = totalProfitView.viewOnClick(v);
		} else if (currentPage == 2) {
			handled = dailyProfitView.viewOnClick(v);
		}
		if (!handled) {
			handled = redBagView.viewOnClick(v);
		}

		if (!handled) {
			switch (v.getId()) {
			case R.id.rlTag1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rlTag2:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rlTag3:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Results arrive as request 1790 in onRequestFinished.
	 */
	public void requestRedbagPage(int pagenum, boolean showProgress) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1790");
		map.put("curpage", "" + pagenum);
		postData(ApiUrls.plugUrl, map, 1790, showProgress);
	}

	public void requestUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "200");
		postData(ApiUrls.plugUrl, map, 200, false);
	}

	@Override
	protected void onRequestFinished(int requestId, String json) {
		super.onRequestFinished(requestId, json);
		// User info is saved to the application and given to both profit views only when the reply
		// carries an object.
		if (requestId == 200) {
			RespObjectData<UserInfo> respObjectData = JSON.parseObject(json,
					new TypeReference<RespObjectData<UserInfo>>() {
					});
			if (respObjectData.getObj() != null) {
				LazyguestApplication.getInstance().setUserInfo(
						respObjectData.getObj());
				LazyguestApplication.getInstance().saveUserId(
						respObjectData.getObj().getId());

				totalProfitView.setData(respObjectData.getObj());
				dailyProfitView.setData(respObjectData.getObj());
			}
		} else if (requestId == 1790) {
			RespListData<Redbag> respListData = JSON.parseObject(json,
					new TypeReference<RespListData<Redbag>>() {
					});
			// The parsed reply is passed to the red bag view as is.
			redBagView.updateList(respListData);
		}
	}

	@Override
	protected void handleRequestError(int requestId, String errorMsg) {
		super.handleRequestError(requestId, errorMsg);
		switch (requestId) {
		case 1790:
			// On a red bag error the view's refresh indicator is finished and a later page stepped back.
			redBagView.finishRefresh();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results are ignored. Only request code 115 resets the red bag page.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (requestCode == 115) {
			redBagView.reset();
		}

	}

	/**
	 * Adds and removes the shared views directly. isViewFromObject matches by identity because
	 * instantiateItem returns the view itself.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Page 0 is never removed, so it stays attached to the pager.
			if (position != 0)
				((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 第一页只添加一次，之后不再移除
			if (position == 0 && firstLoad) {
				((ViewPager) container).addView(views.get(position));
				firstLoad = false;
			}

			// Other pages are added again each time the pager builds them, balancing destroyItem's
			// removal.
			if (position != 0)
				((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Each case sets currentPage, shows only the matching tag icon, and colors that tag's
			// text green and the other two gray.
			switch (position) {
			case 0:
				currentPage = 1;
				tagIcon1.setVisibility(View.VISIBLE);
				tagIcon2.setVisibility(View.GONE);
				tagIcon3.setVisibility(View.GONE);
				tagText1.setTextColor(getResources().getColor(
						R.color.text_green));
				tagText2.setTextColor(getResources()
						.getColor(R.color.text_gray));
				tagText3.setTextColor(getResources()
						.getColor(R.color.text_gray));
				break;
			case 1:
				currentPage = 2;
				tagIcon1.setVisibility(View.GONE);
				tagIcon2.setVisibility(View.VISIBLE);
				tagIcon3.setVisibility(View.GONE);
				tagText1.setTextColor(getResources()
						.getColor(R.color.text_gray));
				tagText2.setTextColor(getResources().getColor(
						R.color.text_green));
				tagText3.setTextColor(getResources()
						.getColor(R.color.text_gray));
				break;
			case 2:
				currentPage = 3;
				tagIcon1.setVisibility(View.GONE);
				tagIcon2.setVisibility(View.GONE);
				tagIcon3.setVisibility(View.VISIBLE);
				tagText1.setTextColor(getResources()
						.getColor(R.color.text_gray));
				tagText2.setTextColor(getResources()
						.getColor(R.color.text_gray));
				tagText3.setTextColor(getResources().getColor(
						R.color.text_green));

				// Red bags load on showing the third tab only while no rows are held. The load
				// uses the page number the view tracks and shows a progress dialog.
				if (redBagView.getData() == null
						|| redBagView.getData().getList() == null
						|| redBagView.getData().getList().size() == 0)
					requestRedbagPage(redBagView.getPagenum(), true);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}

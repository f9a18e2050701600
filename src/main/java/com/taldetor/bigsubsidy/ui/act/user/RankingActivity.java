/*
 * Shows four ranking boards (profit, team, VIP and influence) as pages of a ViewPager, switched by
 * four tags. Every load goes through loadRanking, which posts m=210 with the board type and page
 * and tags the request with id 2100 plus the type. The reply handler splits that id back into the
 * type to fill the matching list and the user's own four ranks, and the error handler uses it to
 * end that list's refresh. Page 0 loads when the screen opens, each other page loads when first
 * selected while its list is empty, and each list calls back through its refresh listener with a
 * page number to load.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Ranking;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.view.RankingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜
 */
public class RankingActivity extends BaseActivity {

	/**
	 * One tag label per page, in page order; PageChangeListener colours the selected one green and
	 * the other three black.
	 */
	@ViewInject(R.id.tvTag1)
	private TextView tagText1;
	@ViewInject(R.id.tvTag2)
	private TextView tagText2;
	@ViewInject(R.id.tvTag3)
	private TextView tagText3;
	@ViewInject(R.id.tvTag4)
	private TextView tagText4;

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	/**
	 * The user's own rank on each board. Every ranking reply sets all four, whichever board it was
	 * loaded for.
	 */
	@ViewInject(R.id.my_profit_ranking)
	private TextView myProfitRankText;
	@ViewInject(R.id.my_group_ranking)
	private TextView myGroupRankText;
	@ViewInject(R.id.my_vip_ranking)
	private TextView myVipRankText;
	@ViewInject(R.id.my_influence_ranking)
	private TextView myInfluenceRankText;

	private RankingListView profitList;// 收益榜
	private RankingListView groupList;// 团队榜
	private RankingListView vipList;// VIP榜
	private RankingListView influenceList;// 影响力榜

	/**
	 * Read and cleared by RankingPagerAdapter.instantiateItem, so that page 0 is added to the
	 * pager only once.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		setTitleText("排行榜");
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		profitList = new RankingListView(this, 0);
		groupList = new RankingListView(this, 1);
		vipList = new RankingListView(this, 2);
		influenceList = new RankingListView(this, 3);

		// The pages follow the tags: profitList, groupList, vipList and influenceList.
		List<View> views = new ArrayList<>();

		views.add(profitList);
		views.add(groupList);
		views.add(vipList);
		views.add(influenceList);

		// Each refresh listener passes the page number it is given to the loader for its own
		// board, without a progress dialog.
		profitList.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				loadProfitRanking(pagenum, false);
			}
		});
		groupList.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				loadGroupRanking(pagenum, false);
			}
		});
		influenceList.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				loadInfluenceRanking(pagenum, false);
			}
		});
		vipList.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				loadVipRanking(pagenum, false);
			}
		});

		viewPager.setAdapter(new RankingPagerAdapter(views));
		// onPageSelected is not called for the page the pager starts on, so page 0 is loaded
		// directly below rather than through this listener.
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// 加载第一页面的数据
		loadRanking(0, profitList.getPagenum(), false);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
			// A tap only moves the pager; the recolouring and any first load happen in
			// PageChangeListener.onPageSelected.
			case R.id.rankingTag1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rankingTag2:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rankingTag3:
				viewPager.setCurrentItem(2);
				break;
			case R.id.rankingTag4:
				viewPager.setCurrentItem(3);
				break;
		}
	}

	/**
	 * 加载收益榜
	 *
	 * @param pagenum    页码
	 * @param needShowPd 是否需要弹出进度框
	 */
	private void loadProfitRanking(int pagenum, boolean needShowPd) {
		loadRanking(0, pagenum, needShowPd);
	}

	/**
	 * 加载团队榜
	 *
	 * @param pagenum    页码
	 * @param needShowPd 是否需要弹出进度框
	 */
	private void loadGroupRanking(int pagenum, boolean needShowPd) {
		loadRanking(1, pagenum, needShowPd);
	}

	/**
	 * 加载影响力榜
	 *
	 * @param pagenum    页码
	 * @param needShowPd 是否需要弹出进度框
	 */
	private void loadInfluenceRanking(int pagenum, boolean needShowPd) {
		loadRanking(3, pagenum, needShowPd);
	}

	/**
	 * 加载VIP榜
	 *
	 * @param pagenum    页码
	 * @param needShowPd 是否需要弹出进度框
	 */
	private void loadVipRanking(int pagenum, boolean needShowPd) {
		loadRanking(2, pagenum, needShowPd);
	}

	/**
	 * 加载排行榜
	 *
	 * @param type       0 收益, 1 团队, 2 vip, 3 影响力
	 * @param pagenum    页码
	 * @param needShowPd 是否需要弹出进度框
	 */
	private void loadRanking(int type, int pagenum, boolean needShowPd) {
		// Type and page are sent as decimal strings; for example, type 2 and page 1 become
		// type="2" and curpage="1".
		Map<String, String> map = new HashMap<>();
		map.put("m", "210");
		map.put("type", "" + type);
		map.put("curpage", "" + pagenum);
		// The reply carries no type of its own, so the request id is 210 (the "m" field) times 10
		// plus the type, and onRequestFinished and handleRequestError pick the list by it.
		postData(ApiUrls.loginUrl, map, 210 * 10 + type, needShowPd);
	}

	@Override
	protected void onRequestFinished(int method, String json) {
		super.onRequestFinished(method, json);
		// Any id from 2100 to 2109 matches. For example, a VIP load sent as 2102 gives 2102 / 10 =
		// 210 and 2102 % 10 = 2.
		if (method / 10 == 210) {
			// The anonymous TypeReference keeps the generic Ranking element type, so fastjson
			// builds a RespListData of Ranking entries.
			RespListData<Ranking> respListData = JSON.parseObject(json,
					new TypeReference<RespListData<Ranking>>() {
					});
			showRankingData(method % 10, respListData);
		}
	}

	@Override
	protected void handleRequestError(int method, String errorMsg) {
		super.handleRequestError(method, errorMsg);
		// Only ranking ids are handled here; the remainder picks which list ends its refresh, and
		// other ids are left to the base call above.
		switch (method / 10) {
			case 210:
				// 加载排行数据失败
				reloadRankingList(method % 10);
				break;
		}
	}

	/**
	 * 显示排行数据
	 *
	 * @param rankingType 0 收益, 1 团队, 2 vip, 3 影响力
	 */
	private void showRankingData(int rankingType, RespListData<Ranking> respListData) {
		// 设置自己的排名
		if ("-1".equals(respListData.getSelfrmbrank())) {
			// A rank of "-1" is shown as an empty label, and the same rule is applied to all four
			// ranks. Calling equals on the literal means a null rank does not throw here and goes
			// to the else branch.
			myProfitRankText.setText("");
		} else {
			myProfitRankText.setText(respListData.getSelfrmbrank());
		}
		if ("-1".equals(respListData.getSelfmanrank())) {
			myGroupRankText.setText("");
		} else {
			myGroupRankText.setText(respListData.getSelfmanrank());
		}
		if ("-1".equals(respListData.getSelflevelrank())) {
			myVipRankText.setText("");
		} else {
			myVipRankText.setText(respListData.getSelflevelrank());
		}
		if ("-1".equals(respListData.getSelfscorerank())) {
			myInfluenceRankText.setText("");
		} else {
			myInfluenceRankText.setText(respListData.getSelfscorerank());
		}

		// The type digit taken from the request id picks the list to update. A digit outside 0 to
		// 3 updates no list, but the four own ranks above are still set.
		if (rankingType == 0) {
			// 收益榜
			profitList.updateList(respListData);
		} else if (rankingType == 1) {
			// 团队榜
			groupList.updateList(respListData);
		} else if (rankingType == 3) {
			// 影响力榜
			influenceList.updateList(respListData);
		} else if (rankingType == 2) {
			// VIP榜
			vipList.updateList(respListData);
		}
	}

	/**
	 * 加载失败时结束对应列表的刷新
	 *
	 * @param rankingType 0 收益, 1 团队, 2 vip, 3 影响力
	 */
	private void reloadRankingList(int rankingType) {
		// Uses the same type-to-list mapping as showRankingData, but only ends the refresh of the
		// matching list.
		if (rankingType == 0) {
			// 收益榜
			profitList.finishRefresh();
		} else if (rankingType == 1) {
			// 团队榜
			groupList.finishRefresh();
		} else if (rankingType == 3) {
			// 影响力榜
			influenceList.finishRefresh();
		} else if (rankingType == 2) {
			// VIP榜
			vipList.finishRefresh();
		}
	}

	/**
	 * Recolours the tags for the newly selected page. If that page's list has no rows yet, it
	 * loads the list's current page with a progress dialog; a page that already has rows is not
	 * reloaded when shown again.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					tagText1.setTextColor(getResources().getColor(R.color.text_green));
					tagText2.setTextColor(getResources().getColor(R.color.text_black));
					tagText3.setTextColor(getResources().getColor(R.color.text_black));
					tagText4.setTextColor(getResources().getColor(R.color.text_black));
					// getData().getList() must be non-null here or this throws. An empty list
					// means the board has never loaded or its loads returned nothing, so it is
					// tried again on each visit.
					if (profitList.getData().getList().size() == 0) {
						loadProfitRanking(profitList.getPagenum(), true);
					}
					break;
				case 1:
					tagText1.setTextColor(getResources().getColor(R.color.text_black));
					tagText2.setTextColor(getResources().getColor(R.color.text_green));
					tagText3.setTextColor(getResources().getColor(R.color.text_black));
					tagText4.setTextColor(getResources().getColor(R.color.text_black));
					if (groupList.getData().getList().size() == 0) {
						loadGroupRanking(groupList.getPagenum(), true);
					}
					break;
				case 2:
					tagText1.setTextColor(getResources().getColor(R.color.text_black));
					tagText2.setTextColor(getResources().getColor(R.color.text_black));
					tagText3.setTextColor(getResources().getColor(R.color.text_green));
					tagText4.setTextColor(getResources().getColor(R.color.text_black));
					if (vipList.getData().getList().size() == 0) {
						loadVipRanking(vipList.getPagenum(), true);
					}
					break;
				case 3:
					tagText1.setTextColor(getResources().getColor(R.color.text_black));
					tagText2.setTextColor(getResources().getColor(R.color.text_black));
					tagText3.setTextColor(getResources().getColor(R.color.text_black));
					tagText4.setTextColor(getResources().getColor(R.color.text_green));
					if (influenceList.getData().getList().size() == 0) {
						loadInfluenceRanking(influenceList.getPagenum(), true);
					}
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

	/**
	 * Page 0 is attached once and never detached, while other pages are attached and detached each
	 * time. The count is the size of the list passed in, which is four here.
	 */
	private class RankingPagerAdapter extends PagerAdapter {

		private List<View> pageViews;

		public RankingPagerAdapter(List<View> views) {
			this.pageViews = views;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key object, since instantiateItem returns the view itself, so
			// an identity check is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position != 0) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adding page 0 again while it is still attached would throw, because a View can have
			// only one parent. firstLoad prevents that, and the same view is returned every time
			// so that isViewFromObject still matches it.
			if (position == 0 && firstLoad) {
				((ViewPager) container).addView(pageViews.get(position));
				firstLoad = false;
			}
			if (position != 0) {
				((ViewPager) container).addView(pageViews.get(position));
			}
			return pageViews.get(position);
		}

	}

}

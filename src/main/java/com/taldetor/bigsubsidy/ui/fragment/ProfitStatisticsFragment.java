/*
 * Shows four commission totals above a three-page ViewPager of commission lists, and routes list
 * data by a type code of 1, 2, 3 or 99. The selected page sets currentType (page 0 is type 1, page
 * 1 is type 2, page 2 is type 99). Every list's refresh callback reads currentType at call time.
 * onCreateView must run first: it injects the views, builds the lists and adapter, and sends the
 * first type 1 request.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Commission;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.group.TotalProfitActivity;
import com.taldetor.bigsubsidy.ui.act.user.WithdrawalsActivity;
import com.taldetor.bigsubsidy.ui.view.CommissionView;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows commission totals for each type and a ViewPager of commission lists. Data is requested
 * through MainActivity.requestCommissions. Responses arrive through updateStatistics and
 * refreshCurrentList, which act on the list of the type the request was sent for.
 */
public class ProfitStatisticsFragment extends BaseFragment {

	@ViewInject(R.id.title)
	private TextView titleText;

	@ViewInject(R.id.ib_back)
	private ImageView backButton;

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	@ViewInject(R.id.ivTag1)
	private ImageView tag1Icon;

	@ViewInject(R.id.ivTag2)
	private ImageView tag2Icon;

	@ViewInject(R.id.ivTag3)
	private ImageView tag3Icon;

	@ViewInject(R.id.ivTag4)
	private ImageView tag4Icon;

	@ViewInject(R.id.tvTag1)
	private TextView tag1Text;

	@ViewInject(R.id.tvTag2)
	private TextView tag2Text;

	@ViewInject(R.id.tvTag3)
	private TextView tag3Text;

	@ViewInject(R.id.tvTag4)
	private TextView tag4Text;

	// 佣金统计
	@ViewInject(R.id.tvTag11)
	private TextView tag1Value;

	@ViewInject(R.id.tvTag22)
	private TextView tag2Value;

	@ViewInject(R.id.tvTag33)
	private TextView tag3Value;

	@ViewInject(R.id.tvTag44)
	private TextView tag4Value;

	/**
	 * Created in initViews rather than injected. Only views 1, 2 and 4 become pager pages, while
	 * commissionView3 can still receive type 3 data in updateStatistics.
	 */
	private CommissionView commissionView1, commissionView2, commissionView3, commissionView4;

	@ViewInject(R.id.my_cur_profit)
	private TextView curProfitText;

	@ViewInject(R.id.my_total_profit)
	private TextView totalProfitText;

	/**
	 * Ensures the first page's view is added to the pager only once per created view; see
	 * CommissionPagerAdapter.instantiateItem.
	 */
	private boolean firstLoad = true;
	/**
	 * Set in onCreateView. All data requests go through it, so it must be non-null before any
	 * callback fires.
	 */
	private MainActivity mainActivity;
	// 当前列表类型：1、2、3 或 99
	private int currentType = 1;

	public void refresh() {
	}

	@Override
	public boolean viewOnClick(View v) {
		// Stays true for every handled id and becomes false only in the default branch, so the
		// return value reports whether this click was consumed.
		boolean valid = true;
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
		case R.id.rlTag4:
			// Page 2 is the last page and holds commissionView4, the type 99 list, so rlTag3 and
			// rlTag4 both land on it.
			viewPager.setCurrentItem(2);
			break;
		case R.id.rl_profit_detail: {
			Intent intent = new Intent(mainActivity, TotalProfitActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_withdrawals: {
			Intent intent = new Intent(mainActivity, WithdrawalsActivity.class);
			startActivity(intent);
			break;
		}
		default:
			valid = false;
			break;
		}
		return valid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes attachToRoot false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_my_profit_statistics,
				container, false);
		// Must run before initViews, which reads the injected fields at once.
		ViewUtils.inject(this, v);
		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		initViews();
		return v;
	}

	/**
	 * 初始化佣金列表
	 */
	private void initViews() {
		titleText.setText("积分统计");
		backButton.setVisibility(View.GONE);
		// 初始化底层布局的自定义View
		commissionView1 = new CommissionView(mainActivity);
		commissionView2 = new CommissionView(mainActivity);
		commissionView3 = new CommissionView(mainActivity);
		commissionView4 = new CommissionView(mainActivity);
		// Each onCreateView builds new views and a new adapter, so page 0 has to be added to the
		// new pager once more.
		firstLoad = true;

		// Page order defines the position-to-type mapping used in onPageSelected: position 0 holds
		// view1 (type 1), 1 holds view2 (type 2), and 2 holds view4 (type 99).
		List<View> views = new ArrayList<View>();
		views.add(commissionView1);
		views.add(commissionView2);
		views.add(commissionView4);
		// 设置刷新监听器
		commissionView1.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				// Uses the field at call time, not a type fixed to this view. A pull on the list
				// that is showing therefore requests the selected page's type.
				mainActivity.requestCommissions(currentType, pagenum, false);
			}
		});
		commissionView2.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				mainActivity.requestCommissions(currentType, pagenum, false);
			}
		});
		commissionView3.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				mainActivity.requestCommissions(currentType, pagenum, false);
			}
		});
		commissionView4.setRefreshListener(new ResultCallback() {
			@Override
			public void onResult(int pagenum) {
				mainActivity.requestCommissions(currentType, pagenum, false);
			}
		});
		viewPager.setAdapter(new CommissionPagerAdapter(views));
		// ViewPager does not call onPageSelected for the initial page 0, so the type 1 list is
		// requested directly below.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		currentType = 1;
		mainActivity.requestCommissions(currentType,
				commissionView1.getPagenum(), true);
	}

	/**
	 * 更新佣金统计
	 */
	public void updateStatistics(int type, RespListData<Commission> respData) {
		// Each response rewrites all four totals, whatever its type. The null checks cover a
		// response that arrives when no view is injected.
		if (tag1Value != null) {
			tag1Value.setText("￥" + DateUtils.formatMoney(Double.valueOf(respData.getRmb1())));
		}
		if (tag2Value != null) {
			tag2Value.setText("￥" + DateUtils.formatMoney(Double.valueOf(respData.getRmb2())));
		}
		if (tag3Value != null) {
			tag3Value.setText("￥" + DateUtils.formatMoney(Double.valueOf(respData.getRmb3())));
		}
		if (tag4Value != null) {
			tag4Value.setText("￥" + DateUtils.formatMoney(Double.valueOf(respData.getRmb99())));
		}
		// 更新积分统计列表数据
		if (type == 1) {
			// Picks the list by the request's type. For example, type 99 fills commissionView4.
			// Any other type value updates only the totals.
			if (commissionView1 != null) {
				commissionView1.updateList(respData);
			}
		} else if (type == 2) {
			if (commissionView2 != null) {
				commissionView2.updateList(respData);
			}
		} else if (type == 3) {
			if (commissionView3 != null) {
				commissionView3.updateList(respData);
			}
		} else if (type == 99) {
			if (commissionView4 != null) {
				commissionView4.updateList(respData);
			}
		}
	}

	/**
	 * Reads both amounts from the application's stored user info. Each text is set only when its
	 * view exists and user info is present.
	 */
	public void updateTotalProfit() {
		if (curProfitText != null
				&& LazyguestApplication.getInstance().getUserInfo() != null) {
			curProfitText.setText(DateUtils.formatMoney(Double.valueOf(LazyguestApplication
					.getInstance().getUserInfo().getNowtotalrmb())));
		}
		if (totalProfitText != null
				&& LazyguestApplication.getInstance().getUserInfo() != null) {
			totalProfitText.setText(DateUtils.formatMoney(Double.valueOf(LazyguestApplication
					.getInstance().getUserInfo().getTotalrmb())));
		}
	}

	/**
	 * Only ends the refreshing indicator of the list for the type whose request failed; no data is
	 * requested.
	 */
	public void refreshCurrentList(int type) {
		// The views are not null-checked here, so this must be called only after initViews has
		// run. Types other than 1, 2, 3 and 99 do nothing.
		if (type == 1) {
			commissionView1.stopRefreshing();
		} else if (type == 2) {
			commissionView2.stopRefreshing();
		} else if (type == 3) {
			commissionView3.stopRefreshing();
		} else if (type == 99) {
			commissionView4.stopRefreshing();
		}
	}

	private class CommissionPagerAdapter extends PagerAdapter {
		private List<View> views;

		public CommissionPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// Three pages, one for each view in the list built by initViews.
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Page 0 is never removed, so it stays attached to the pager. With the default
			// offscreen limit of one, selecting page 2 destroys page 0, yet its view remains a
			// child.
			if (position != 0)
				((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adds page 0 only on the first call for this adapter. When the user swipes back from
			// page 2, page 0 is already a child, and adding it again would throw
			// IllegalStateException.
			if (position == 0 && firstLoad) {
				((ViewPager) container).addView(views.get(position));
				firstLoad = false;
			}
			if (position != 0)
				((ViewPager) container).addView(views.get(position));

			// Returned for every position, even page 0 when it was not added here, so the key
			// matches isViewFromObject.
			return views.get(position);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Type 3 and its tag are never selected here: tag3 stays hidden and gray on every
			// page.
			switch (position) {
			case 0:
				// Set before the request below so that it, and any later refresh callback, use
				// this page's type.
				currentType = 1;
				tag1Icon.setVisibility(View.VISIBLE);
				tag2Icon.setVisibility(View.GONE);
				tag3Icon.setVisibility(View.GONE);
				tag4Icon.setVisibility(View.GONE);
				tag1Text.setTextColor(getResources().getColor(R.color.text_green));
				tag2Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag3Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag4Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag1Value.setTextColor(getResources().getColor(R.color.text_green));
				tag2Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag3Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag4Value.setTextColor(getResources().getColor(R.color.text_gray));

				// Requests only when the list has no data yet, so switching back keeps already
				// loaded entries. The true flag matches the initial load in initViews, unlike the
				// false passed by pull refreshes.
				if (commissionView1.getRespData() == null
						|| commissionView1.getRespData().getList() == null
						|| commissionView1.getRespData().getList().size() == 0) {
					mainActivity.requestCommissions(currentType, commissionView1.getPagenum(),
							true);
				}
				break;
			case 1:
				currentType = 2;
				tag1Icon.setVisibility(View.GONE);
				tag2Icon.setVisibility(View.VISIBLE);
				tag3Icon.setVisibility(View.GONE);
				tag4Icon.setVisibility(View.GONE);
				tag1Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag2Text.setTextColor(getResources().getColor(R.color.text_green));
				tag3Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag4Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag1Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag2Value.setTextColor(getResources().getColor(R.color.text_green));
				tag3Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag4Value.setTextColor(getResources().getColor(R.color.text_gray));

				if (commissionView2.getRespData() == null
						|| commissionView2.getRespData().getList() == null
						|| commissionView2.getRespData().getList().size() == 0) {
					mainActivity.requestCommissions(currentType, commissionView2.getPagenum(),
							true);
				}
				break;
			case 2:
				// Page 2 maps to type 99, not 3, because commissionView4 sits at this position.
				currentType = 99;
				tag1Icon.setVisibility(View.GONE);
				tag2Icon.setVisibility(View.GONE);
				tag3Icon.setVisibility(View.GONE);
				tag4Icon.setVisibility(View.VISIBLE);
				tag1Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag2Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag3Text.setTextColor(getResources().getColor(R.color.text_gray));
				tag4Text.setTextColor(getResources().getColor(R.color.text_green));
				tag1Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag2Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag3Value.setTextColor(getResources().getColor(R.color.text_gray));
				tag4Value.setTextColor(getResources().getColor(R.color.text_green));

				if (commissionView4.getRespData() == null
						|| commissionView4.getRespData().getList() == null
						|| commissionView4.getRespData().getList().size() == 0) {
					mainActivity.requestCommissions(currentType, commissionView4.getPagenum(),
							true);
				}
				break;
			default:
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

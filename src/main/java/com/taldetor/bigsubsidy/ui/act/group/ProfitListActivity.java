/*
 * Shows a paged list of profit records of one type, given by the "type" extra, filtered by a start
 * and end date the user picks. initView sets up the adapter and the default date range, then makes
 * the first request. Pull-down, pull-up and the search button all go through requestData, which
 * sends curPage, type and the range as epoch milliseconds under request id 1781. onRequestFinished
 * replaces the list for page 1 or appends for later pages, and sets the pull mode from the reply's
 * total. curPage and profitData are shared by these paths and must stay in step with the request
 * in flight.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Profit;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.adapter.ProfitAdapter;
import com.taldetor.bigsubsidy.ui.view.DateDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfitListActivity extends BaseActivity {

	@ViewInject(R.id.total_profit)
	private TextView totalProfitText;
	@ViewInject(R.id.et_start)
	private TextView startTimeText;
	@ViewInject(R.id.et_end)
	private TextView endTimeText;
	@ViewInject(R.id.bottom_rl)
	private RelativeLayout bottomLayout;

	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;

	private ProfitAdapter adapter;

	/**
	 * 1-based page number. It rises on pull-up only while below the reply's total and is lowered
	 * again by handleRequestError, so it names the page the next reply belongs to.
	 */
	private int curPage = 1;
	/**
	 * Holds every row loaded so far. The adapter is pointed at its list again after each reply,
	 * because page 1 swaps in a new object.
	 */
	private RespListData<Profit> profitData;

	/**
	 * Both dates are kept as yyyy-MM-dd strings. requestData turns them into the start of the
	 * first day and the last millisecond of the last day.
	 */
	private String startDate;
	private String endDate;

	private String profitType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit_list);

		ViewUtils.inject(this);

		profitType = getIntent().getStringExtra("type");
		// Without a type there is nothing to query, so the activity finishes and initView, with
		// its first request, never runs.
		if (TextUtils.isEmpty(profitType)) {
			finish();
		} else {
			String title = getIntent().getStringExtra("title");
			if (TextUtils.isEmpty(title))
				setTitleText("积分统计");
			else
				setTitleText(title);
			initView();
		}
	}

	private void initView() {
		profitData = new RespListData<Profit>();
		profitData.setList(new ArrayList<Profit>());
		adapter = new ProfitAdapter(this, profitData.getList());
		adapter.setCategory(profitType);
		listView.getRefreshableView().setAdapter(adapter);
		// OnRefreshListener2 gives separate callbacks for the two pull directions.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1. The fresh profitData is replaced in any case by
				// the page-1 reply.
				curPage = 1;
				profitData = new RespListData<Profit>();
				profitData.setList(new ArrayList<Profit>());
				requestData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up fetches one more page only while curPage is below the reply's total. On
				// the last page nothing is requested.
				if (curPage < profitData.getTotal()) {
					curPage++;
					requestData(false);
				}
			}
		});
		// Pull-up starts disabled. onRequestFinished switches to BOTH once a reply shows more
		// pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// With "isday" the start is today and the date bar is hidden. Otherwise the start is the
		// first day of January 2010. The end is today in both cases.
		Calendar calendar = Calendar.getInstance();
		boolean isDay = getIntent().getBooleanExtra("isday", false);
		if (isDay) {
			bottomLayout.setVisibility(View.GONE);
		}else{
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.YEAR, 2010);
		}
		startDate = DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
		startTimeText.setText(startDate);

		Calendar endCalendar = Calendar.getInstance();

		endDate = DateUtils.formatDate(endCalendar.getTimeInMillis(),
				"yyyy-MM-dd");
		endTimeText.setText(endDate);

		requestData(true);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);

		switch (v.getId()) {
		case R.id.btn_search:
			// A search starts again from page 1, so its reply replaces the list.
			curPage = 1;
			requestData(true);
			break;
		case R.id.et_start:
			// The picked start is accepted only if the current end date, taken at 23:59:59.999, is
			// not before its midnight, so equal days pass and picking the day after the end date
			// is refused.
			new DateDialog(this, startDate, new DateDialog.OnDateConfirmListener() {
				@Override
				public void onConfirm(String time) {
					LogUtils.info(getClass().getSimpleName(), "take time:"
							+ time);
					Date sd = DateUtils.parseDate(time, "yyyy-MM-dd");
					Calendar sc = Calendar.getInstance();
					sc.setTime(sd);
					sc.set(Calendar.HOUR_OF_DAY, 0);
					sc.set(Calendar.MINUTE, 0);
					sc.set(Calendar.SECOND, 0);
					sc.set(Calendar.MILLISECOND, 0);

					Date ed = DateUtils.parseDate(endDate, "yyyy-MM-dd");
					Calendar ec = Calendar.getInstance();
					ec.setTime(ed);
					ec.set(Calendar.HOUR_OF_DAY, 23);
					ec.set(Calendar.MINUTE, 59);
					ec.set(Calendar.SECOND, 59);
					ec.set(Calendar.MILLISECOND, 999);
					if (ec.before(sc)) {
						showToast("开始时间不得小于结束时间");
					} else {
						startDate = time;
						startTimeText.setText(startDate);
					}
				}
			}).show("选择时间");
			break;
		case R.id.et_end:
			// Mirror check for the end date: it is refused when its last millisecond falls before
			// the start date's midnight. A one-day range is allowed, and new dates take effect
			// only on the next search.
			new DateDialog(this, endDate, new DateDialog.OnDateConfirmListener() {
				@Override
				public void onConfirm(String time) {
					LogUtils.info(getClass().getSimpleName(), "take time:"
							+ time);
					Date sd = DateUtils.parseDate(startDate, "yyyy-MM-dd");
					Calendar sc = Calendar.getInstance();
					sc.setTime(sd);
					sc.set(Calendar.HOUR_OF_DAY, 0);
					sc.set(Calendar.MINUTE, 0);
					sc.set(Calendar.SECOND, 0);
					sc.set(Calendar.MILLISECOND, 0);

					Date ed = DateUtils.parseDate(time, "yyyy-MM-dd");
					Calendar ec = Calendar.getInstance();
					ec.setTime(ed);
					ec.set(Calendar.HOUR_OF_DAY, 23);
					ec.set(Calendar.MINUTE, 59);
					ec.set(Calendar.SECOND, 59);
					ec.set(Calendar.MILLISECOND, 999);
					if (ec.before(sc)) {
						showToast("开始时间不得小于结束时间");
					} else {
						endDate = time;
						endTimeText.setText(endDate);
					}
				}
			}).show("选择时间");
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the query for page curPage. The reply comes back in onRequestFinished under id 1781.
	 */
	private void requestData(boolean showProgress) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1781");
		map.put("curpage", "" + curPage);
		map.put("type", profitType);

		Date sd = DateUtils.parseDate(startDate, "yyyy-MM-dd");
		// A date that cannot be parsed is sent as "0" instead of a timestamp.
		if (sd == null) {
			map.put("starttime", "0");
		} else {
			// Start goes as local midnight and end as 23:59:59.999 of its day, so both whole days
			// are included. A same-day range spans 86,399,999 ms.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sd);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			map.put("starttime", "" + calendar.getTimeInMillis());
		}

		Date ed = DateUtils.parseDate(endDate, "yyyy-MM-dd");
		if (ed == null) {
			map.put("endtime", "0");
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(ed);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			map.put("endtime", "" + calendar.getTimeInMillis());
		}

		postData(ApiUrls.plugUrl, map, 1781, showProgress);
	}

	@Override
	protected void onRequestFinished(int requestId, String json) {
		super.onRequestFinished(requestId, json);
		if (requestId == 1781) {
			// The indicator is completed before parsing, so it stops for every reply with this id.
			listView.onRefreshComplete();
			RespListData<Profit> rld = JSON.parseObject(json,
					new TypeReference<RespListData<Profit>>() {
					});

			totalProfitText.setText(DateUtils.formatMoney(Double.valueOf(rld
					.getRmb1())));
			// With a total of 3, pages 1 and 2 leave pull-up on and page 3 turns it off.
			if (curPage < rld.getTotal()) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// Later pages append to the rows already held. An empty page adds nothing and leaves
			// the list as it was.
			if (curPage > 1) {
				if (rld.getList() != null && rld.getList().size() > 0) {
					profitData.getList().addAll(rld.getList());
					adapter.setProfits(profitData.getList());
				}
			} else {
				// Page 1 replaces profitData with the reply itself. The empty-list tip shows when
				// the reply has no rows.
				profitData = rld;
				if (profitData.getList() != null
						&& profitData.getList().size() > 0) {
					findViewById(R.id.list_tip).setVisibility(View.GONE);
					adapter.setProfits(profitData.getList());
				}else{
					findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
					adapter.setProfits(new ArrayList<Profit>());
				}
			}
		}
	}

	@Override
	protected void handleRequestError(int requestId, String errorMsg) {
		super.handleRequestError(requestId, errorMsg);
		switch (requestId) {
		case 1781:
			// On error the refresh indicator is stopped, and a failed later page is asked again
			// by the next pull-up.
			listView.onRefreshComplete();
			if (curPage > 1) {
				curPage--;
			}
			break;
		}
	}
}

/*
 * Shows a paged list of Commission rows in a pull-to-refresh list and leaves loading to the
 * caller. A pull sets pageNum and asks refreshListener.onResult(page). The caller answers with
 * updateList, which ends the refresh, enables pull-up only while pages remain, and replaces or
 * appends rows, or with stopRefreshing on failure. pageNum and commissionData are shared by the
 * listeners and these calls, so each answer must match the page last requested.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Commission;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.ui.adapter.CommissionAdapter;

import java.util.ArrayList;

public class CommissionView extends LinearLayout {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	private CommissionAdapter adapter;
	private int pageNum = 1;
	private ResultCallback refreshListener;
	private RespListData<Commission> commissionData;
	
	public RespListData<Commission> getRespData(){
		return commissionData;
	}
	
	public int getPagenum() {
		return pageNum;
	}

	public CommissionView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_ranking_list, this);
		ViewUtils.inject(this);

		initList(context);
	}

	private void initList(Context context) {
		commissionData = new RespListData<>();
		commissionData.setList(new ArrayList<Commission>());
		adapter = new CommissionAdapter(context, commissionData.getList());
		ListView subListView = listView.getRefreshableView();
		subListView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down drops the held data and asks for page 1, while the adapter keeps
				// showing its old list until updateList hands it the reply.
				pageNum = 1;
				// 清空原存储对象的时候，直接new新的对象
				commissionData = new RespListData<>();
				commissionData.setList(new ArrayList<Commission>());
				if(refreshListener!=null){
					refreshListener.onResult(pageNum);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// total is compared as a page count: with total 3, pageNum 2 becomes 3 and page 3
				// is requested, and at pageNum 3 nothing is sent.
				if (pageNum < commissionData.getTotal()) {
					pageNum++;
					if(refreshListener!=null){
						refreshListener.onResult(pageNum);
					}
				}
			}
		});
		listView.setMode(Mode.PULL_FROM_START);
	}
	
	public void setRefreshListener(ResultCallback refreshListener) {
		this.refreshListener = refreshListener;
	}
	public void updateList(RespListData<Commission> rld){
		listView.onRefreshComplete();
		
		// With pageNum 2 of total 3 both pulls are enabled, and at pageNum 3 only pull-down
		// remains.
		if (pageNum < rld.getTotal()) {
			listView.setMode(Mode.BOTH);
		} else {
			listView.setMode(Mode.PULL_FROM_START);
		}
		
		if(pageNum>1){
			// 加载数据
			if(rld.getList()!=null){
				// After page 1 the held list is the reply's own list object, so later pages grow
				// it in place before it goes back to the adapter.
				commissionData.getList().addAll(rld.getList());
				adapter.setCommissions(commissionData.getList());
			}
		}else{
			// Page 1 keeps the reply object itself, and an empty or missing list shows list_tip
			// and gives the adapter a fresh empty list.
			commissionData = rld;
			if(commissionData.getList()!=null && commissionData.getList().size()!=0){
				findViewById(R.id.list_tip).setVisibility(GONE);
				adapter.setCommissions(commissionData.getList());
			}else{
				findViewById(R.id.list_tip).setVisibility(VISIBLE);
				adapter.setCommissions(new ArrayList<Commission>());
			}
		}
	}
	
	/**
	 * Ends the spinner and leaves data and mode unchanged, for a failed request: a later page is
	 * stepped back so the next pull-up asks for it again.
	 */
	public void stopRefreshing(){
		listView.onRefreshComplete();
		if (pageNum > 1) {
			pageNum--;
		}
	}

	/**
	 * Starts the list again from page 1, for a new search whose reply replaces the rows; returns
	 * that page.
	 */
	public int restartPaging() {
		pageNum = 1;
		return pageNum;
	}
}

package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Ranking;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.ui.adapter.RankingAdapter;

import java.util.ArrayList;

public class RankingListView extends LinearLayout {  
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	private RespListData<Ranking> data;
	private ResultCallback refreshListener;
	private RankingAdapter adapter;
	/**
	 * 1-based number of the page last requested, stepped back when a later page fails; pull-down
	 * resets it to 1.
	 */
	private int pagenum = 1;
	
	/**
	 * 列表类型，交给适配器使用
	 */
	private int viewType;
	
	public RankingListView(Context context, int viewType) {  
		  super(context);  
		    
		  this.viewType = viewType;
		  LayoutInflater.from(context).inflate(R.layout.view_ranking_list, this);
		  com.lidroid.xutils.ViewUtils.inject(this); 
		  initView(context);
	}  

	public RespListData<Ranking> getData() {
		return data;
	}

	public int getPagenum() {
		return pagenum;
	}

    /**
     * 初始化界面
     */
	private void initView(Context context) {
	    data = new RespListData<Ranking>();
	    data.setList(new ArrayList<Ranking>());
	    // The adapter is handed this list now. Whenever data is replaced, setRankings must be
	    // called again or the adapter keeps the old list.
	    adapter = new RankingAdapter(context, data.getList(), viewType);
	    listView.getRefreshableView().setAdapter(adapter);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		    // 下拉刷新：从第一页重新加载
		    @Override
		    public void onPullDownToRefresh(
				    PullToRefreshBase<ListView> refreshView) {
			   pagenum=1;
			   data = new RespListData<Ranking>();
			   data.setList(new ArrayList<Ranking>());
			   if(refreshListener != null){
			       refreshListener.onResult(pagenum);
			   }
		    }

		    // 上拉加载下一页
		    @Override
		    public void onPullUpToRefresh(
				    PullToRefreshBase<ListView> refreshView) {
                // The total is compared with a page number, so it acts as a page count. With total
                // 3, pulling up on page 3 requests nothing.
                if(pagenum<data.getTotal()){
				    // Advanced before the callback, so updateList sees the page number just
				    // requested.
				    pagenum++;
				    if(refreshListener != null){
				        refreshListener.onResult(pagenum);
				    }
                } 
		    }

		    
	    });
	    // Pull-up starts off; updateList turns it on only while more pages remain.
	    listView.setMode(Mode.PULL_FROM_START);
	}

	public void setRefreshListener(ResultCallback refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public void updateList(RespListData<Ranking> respListDataNew){
		listView.onRefreshComplete();
	    // Page 2 of 3 gives BOTH; page 3 of 3 gives PULL_FROM_START.
	    if(pagenum<respListDataNew.getTotal()) {
	        listView.setMode(Mode.BOTH);
	    }else{
	    	listView.setMode(Mode.PULL_FROM_START);
	    }
	    // A null list leaves the current rows and data as they are.
	    if(respListDataNew.getList()==null){
	    }else if(pagenum>1){
		    data.getList().addAll(respListDataNew.getList());
		    adapter.setRankings(data.getList());
	    }else{
	    	// Page 1 replaces data, so later paging uses this response's total. An empty page 1
	    	// shows list_tip and clears the adapter's rows.
	    	data = respListDataNew;
	    	if(data.getList()==null || data.getList().size()==0){
	    		findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
	    		adapter.setRankings(data.getList());
	    	}else{
	    		findViewById(R.id.list_tip).setVisibility(View.GONE);
	    		adapter.setRankings(data.getList());
	    	}
	    }
	}
	
	/**
	 * For a failed request: makes the listView call that updateList starts with, and steps a later
	 * page back so the next pull-up asks for it again; data and mode are untouched.
	 */
	public void finishRefresh(){
		listView.onRefreshComplete();
		if(pagenum>1){
			pagenum--;
		}
	}
}

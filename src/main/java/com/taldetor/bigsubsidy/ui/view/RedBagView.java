/*
 * Lists red bags in a pull-to-refresh list inside TotalProfitActivity, one page at a time. It asks
 * the activity for page 1 as soon as it is built and asks for later pages through the refresh
 * listener. Replies come back through updateList, or through finishRefresh when a request fails.
 * pagenum and data are shared by the pull handlers, updateList and the item click handler, which
 * opens a red bag's detail screen unless the bag was already opened or has expired.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Redbag;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.ui.adapter.RedbagAdapter;
import com.taldetor.bigsubsidy.ui.act.group.RedbagDetailActivity;
import com.taldetor.bigsubsidy.ui.act.group.TotalProfitActivity;

import java.util.ArrayList;

public class RedBagView extends LinearLayout {  
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	private RespListData<Redbag> data;
	private ResultCallback refreshListener;
	private RedbagAdapter adapter;
	/**
	 * 1-based number of the page last requested, compared against the response total as a page
	 * count.
	 */
	private int pagenum = 1;
	
	private TotalProfitActivity activity;
	
	public RedBagView(TotalProfitActivity activity) {  
	   super(activity);  
	    
	   this.activity = activity;
	   LayoutInflater.from(activity).inflate(R.layout.view_red_bag, this);
	   com.lidroid.xutils.ViewUtils.inject(this); 
	   initView(activity);
	}  

	public RespListData<Redbag> getData() {
		return data;
	}

	public int getPagenum() {
		return pagenum;
	}

    /**
     * 初始化界面
     */
	private void initView(Context context) {
	    data = new RespListData<Redbag>();
	    data.setList(new ArrayList<Redbag>());
	    adapter = new RedbagAdapter(context, data.getList());
	    listView.getRefreshableView().setAdapter(adapter);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		    // 下拉刷新：从第一页重新加载
		    @Override
		    public void onPullDownToRefresh(
				    PullToRefreshBase<ListView> refreshView) {
			   // Until the reply reaches updateList, data is empty while the adapter still shows
			   // the old rows, so the size check makes item clicks in that gap do nothing.
			   pagenum=1;
			   data = new RespListData<Redbag>();
			   data.setList(new ArrayList<Redbag>());
			   if(refreshListener != null){
			       refreshListener.onResult(pagenum);
			   }
		    }

		    // 上拉加载下一页
		    @Override
		    public void onPullUpToRefresh(
				    PullToRefreshBase<ListView> refreshView) {
                // Example: with a total of 3, pagenum 2 steps to 3 and requests it; once pagenum
                // is 3, nothing is requested.
                if(pagenum<data.getTotal()){
				    pagenum++;
				    if(refreshListener != null){
				        refreshListener.onResult(pagenum);
				    }
                } 
		    }

		    
	    });
	    listView.setMode(Mode.PULL_FROM_START);
	    // Page 1 is requested from the activity directly, because no refresh listener can be set
	    // before the constructor returns.
	    activity.requestRedbagPage(pagenum, false);
	    
	    listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// position 含下拉刷新头部，因此减 1
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(data.getList()!=null && data.getList().size()>0){
					// position counts the list header, so position 1 is the first red bag. States
					// 1 and 2 only show a toast; any other state opens the detail screen with the
					// Redbag as an extra.
					if("1".equals(data.getList().get(position-1).getRedbagstate())){
						activity.showToast("该红包已经打开过了");
					}else if("2".equals(data.getList().get(position-1).getRedbagstate())){
						activity.showToast("该红包已经过期了");
					}else{
						Intent intent = new Intent(activity,RedbagDetailActivity.class);
						intent.putExtra("redbag", data.getList().get(position-1));
						activity.startActivityForResult(intent, 115);
					}
				}
			}
	    	
	    });
	}

	public void setRefreshListener(ResultCallback refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public void updateList(RespListData<Redbag> rld){
		listView.onRefreshComplete();
	    // With a total of 5 and pagenum 2, pull-up stays on (BOTH); once pagenum reaches 5, only
	    // pull-down remains.
	    if(pagenum<rld.getTotal()) {
	        listView.setMode(Mode.BOTH);
	    }else{
	    	listView.setMode(Mode.PULL_FROM_START);
	    }
	    // Later pages are appended to the current data, and a null list adds nothing. Page 1
	    // replaces data with the response, taking its total. An empty or null page 1 shows
	    // list_tip over an empty adapter.
	    if(pagenum>1){
	    	if(rld.getList()==null){
		    }else{
		    	data.getList().addAll(rld.getList());
		    	adapter.setRedbags(data.getList());
		    }
	    }else{
	    	data = rld;
	    	if(data.getList()==null||data.getList().size()==0){
	    		findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
	    		adapter.setRedbags(new ArrayList<Redbag>());
	    	}else{
	    		findViewById(R.id.list_tip).setVisibility(View.GONE);
	    		adapter.setRedbags(data.getList());
	    	}
	    }
	}
	
	/**
	 * For a failed request: ends the refresh, and steps a later page back so the next pull-up asks
	 * for it again.
	 */
	public void finishRefresh(){
		listView.onRefreshComplete();
		if(pagenum>1){
			pagenum--;
		}
	}
	
    /*********************************************************
     * 触发点击事件
     *******************************************************/
	public boolean viewOnClick(View view){ 
		// No id is handled here, so this always returns false.
		boolean isClick = true;
		switch(view.getId()) {
	         default:
	        	 isClick = false;
	        	 break;
		}
		return isClick;
	}
	
	/**
     * 重置列表
     */
    public void reset(){
    	// Same reset as a pull-down, but nothing is requested while no refresh listener is set.
    	pagenum = 1;
    	data = new RespListData<Redbag>();
 	    data.setList(new ArrayList<Redbag>());
 	    if(refreshListener != null){
 	        refreshListener.onResult(pagenum);
 	    }
    }
}

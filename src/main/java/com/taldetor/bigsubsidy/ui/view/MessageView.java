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
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.bean.SysMsg;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.ui.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list seeded from MessageDao. Pull-down and later pages are requested through
 * refreshListener.onResult(page), and the page comes back through updateList.
 */
public class MessageView extends LinearLayout {
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private int pageNum = 1;
	private ResultCallback refreshListener;
	private RespListData<SysMsg> messageData;
	
	public MessageView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_ranking_list, this);
		ViewUtils.inject(this);
		
		MessageDao messageHelper = new MessageDao(context);
		List<SysMsg> sysMsgs  = messageHelper.queryPage(0, 20);
		// Closed straight after the query, because only the returned list is used from then on.
		messageHelper.close();
		
		initList(context, sysMsgs);
	}

	private void initList(Context context, List<SysMsg> sysMsgs) {
		
		messageData = new RespListData<>();
		// Null or empty results become a fresh list, so the adapter never gets null.
		if(sysMsgs!=null && sysMsgs.size()!=0){
			messageData.setList(sysMsgs);
		}else{
			messageData.setList(new ArrayList<SysMsg>());
		}
		adapter = new MessageAdapter(context, messageData.getList());
		ListView subListView = listView.getRefreshableView();
		subListView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down drops the held data and asks for page 1. The adapter keeps the list it
				// was given until updateList hands it the new page.
				pageNum = 1;
				// 清空原存储对象的时候，直接new新的对象
				messageData = new RespListData<>();
				messageData.setList(new ArrayList<SysMsg>());
				if(refreshListener!=null){
					refreshListener.onResult(pageNum);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pageNum < messageData.getTotal()) {
					pageNum++;
					if(refreshListener!=null){
						refreshListener.onResult(pageNum);
					}
				}
			}
		});
		// Only pull-down is enabled. Nothing in this class changes the mode afterwards.
		listView.setMode(Mode.PULL_FROM_START);
	}
	
	public void setRefreshListener(ResultCallback refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Takes the page that refreshListener asked for and ends the refresh. Page 1 replaces the held
	 * data; a later page is appended. A null list leaves the rows as they are.
	 */
	public void updateList(RespListData<SysMsg> rld) {
		listView.onRefreshComplete();
		if (rld.getList() == null) {
		} else if (pageNum > 1) {
			messageData.getList().addAll(rld.getList());
			adapter.setMessages(messageData.getList());
		} else {
			messageData = rld;
			adapter.setMessages(messageData.getList());
		}
	}
}

/*
 * Lists the locally stored system messages in pages of 20 with pull-to-refresh. Opening the screen
 * zeroes the unread badge held in MainActivity's static views and loads page 1. Pulling down
 * reloads page 1, and pulling up loads the next page while currentPage is below totalPages. Each
 * load reads a page from MessageDao and marks its unread messages read in the store. After a 500
 * ms delay it replaces or extends the list and sets the pull modes. Tapping a type 1 or 2 message
 * opens its Android link in WebActivity.
 */
package com.taldetor.bigsubsidy.ui.act.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.bean.SysMsg;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.adapter.MessageAdapter;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * 
 *
 */
public class SysMsgActivity extends BaseActivity {
	
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	private List<SysMsg> messages;
	private MessageAdapter msgAdapter;
	
	/**
	 * currentPage is 1-based and only grows through the pull-up path while below totalPages, which
	 * initList counts once.
	 */
	private int currentPage = 1;
	private int totalPages = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setTitleText("系统消息");
		ViewUtils.inject(this);
		
		initList(); 
	}
	
	private void initList() {
		MessageDao messageDao = new MessageDao(this);
		// The page size 20 must match the one passed to queryPage, or the page count and the pages
		// loaded disagree.
		totalPages = messageDao.countPages(20);
		messageDao.close();
		
		// 先将未读消息数改为“0”
		if (MainActivity.messageCountText != null)
			MainActivity.messageCountText.setText("0");
		if(MainActivity.messageNumImage != null)
			MainActivity.messageNumImage.setVisibility(View.GONE);
		
		messages = new ArrayList<SysMsg>();
		// The adapter starts on an empty list; loadMessages later hands it the loaded pages.
		msgAdapter = new MessageAdapter(this, messages);
		listView.getRefreshableView().setAdapter(msgAdapter);
		
		// 设置结果回调监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				loadMessages();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (currentPage < totalPages) {
					currentPage = currentPage + 1;
					loadMessages();
				}
			}
		});
		
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of the messages indexes here, so position 1 reads
				// messages.get(0).
				SysMsg sysMsg = messages.get(position - 1);
				
				if (sysMsg.getType() == 1 || sysMsg.getType() == 2) {
					Intent intent = new Intent(SysMsgActivity.this, WebActivity.class);
					intent.putExtra("link", sysMsg.getAndroidurl());
					startActivity(intent);
				}
			}
		});
		
		loadMessages();
	}
	
	/**
	 * 加载消息
	 */
	private void loadMessages() {
		MessageDao messageDao = new MessageDao(this);
		final List<SysMsg> sysMsgs = messageDao.queryPage(currentPage, 20);
		for (SysMsg s : sysMsgs) {
			// Status 0 is unread. Each such message is set to 1 and written back, so showing a
			// page marks all of it read.
			if (s.getStatus() == 0) {
				s.setStatus(1); //状态改为已读
				messageDao.update(s);
			}
		}
		messageDao.close();
		
		// The page is already read synchronously; only the list update and the refresh-complete
		// call wait the 500 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				
				// With totalPages 3, for example, pages 1 and 2 allow both pulls, while page 3
				// allows only pull-down, so pull-up stops at the last page.
				if (currentPage < totalPages)
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				else
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				
				if (currentPage > 1) {
					if (sysMsgs.size() > 0) {
						messages.addAll(sysMsgs);
						msgAdapter.setMessages(messages);
					}
				} else { //当前页为第一页
					// Page 1 replaces the list reference with the fresh page, so later pages
					// append to this new list.
					messages = sysMsgs;
				
					// An empty first page shows the list_tip view instead of updating the adapter.
					if (messages.size() > 0) {
						msgAdapter.setMessages(messages);
						findViewById(R.id.list_tip).setVisibility(View.GONE);
					}
					else {
						findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
					}
				}
			}
		}, 500);
		
	}
	
}

/*
 * Shows the chat screen: it sets the layout and title, injects annotated views, and then calls
 * setupViews.
 */
package com.taldetor.bigsubsidy.ui.act.chat;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;

public class ChatIndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_index);
		setTitleText("聊天");
		ViewUtils.inject(this);
		
		
		setupViews();
	}
	
	private void setupViews() {
	}
	
}

/*
 * Shows the pay-type selection screen: it sets the layout and title, binds annotated views through
 * ViewUtils, then calls initData, whose body is empty.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.BaseActivity;

public class ChosePayTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_pay_type);
		setTitleText("选择支付方式");
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		
	}
	
}

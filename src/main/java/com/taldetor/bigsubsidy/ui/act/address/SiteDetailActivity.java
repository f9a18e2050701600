/*
 * Shows one site's details from a SiteInfo passed serialized under the "siteinfo" extra. If the
 * extra is absent, it shows a toast and finishes instead. ViewUtils.inject binds the annotated
 * views after setContentView and before showSiteInfo uses them.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.SiteInfo;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;

/**
 * 网点详情页
 * 
 *
 */
public class SiteDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.logo)
	private ImageView logoView;
	@ViewInject(R.id.site_name)
	private TextView nameView;
	@ViewInject(R.id.site_address)
	private TextView addressView;
	@ViewInject(R.id.site_tel)
	private TextView telView;
	
	@ViewInject(R.id.introduce)
	private TextView introView;
	@ViewInject(R.id.good)
	private TextView goodView;
	@ViewInject(R.id.bad)
	private TextView badView;
	
	private SiteInfo siteInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_detail);
		setTitleText("网点详情");
		ViewUtils.inject(this);
		
		siteInfo = (SiteInfo) getIntent().getSerializableExtra("siteinfo");
		if(siteInfo == null) {
			showToast("网点信息为空");
			// finish sits in the if branch and showSiteInfo in the else, so a missing extra never
			// reaches code that reads siteInfo.
			finish();
		} else {
			showSiteInfo();
		}
	}
	
	
	/**
	 * 显示网点信息
	 */
	private void showSiteInfo() {
		
		ImageLoader.loadImage(this, logoView, siteInfo.getLogo());
		nameView.setText(siteInfo.getName());
		
		// address以“_”分隔，第一段为地址，第三段为电话
		addressView.setText(siteInfo.getAddress().split("_")[0]);
		// For an address "A_B_C", addressView gets "A" and telView gets "C"; the middle part is
		// not shown, and the string must split into at least three parts.
		telView.setText(siteInfo.getAddress().split("_")[2]);
		introView.setText(siteInfo.getIntro());
		
		// getScore is shown as the good-review count and getScore2 as the bad one; for example, a
		// score of 12 gives 好评（12).
		goodView.setText("好评（" + siteInfo.getScore() + ")");
		badView.setText("差评（" + siteInfo.getScore2() + ")");
	}
	
}

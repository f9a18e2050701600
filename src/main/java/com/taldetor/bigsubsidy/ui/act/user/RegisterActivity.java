/*
 * Runs sign-up in two ways, chosen by two tags over a two-page ViewPager. By mobile, sendSmsCode
 * posts request 10 and verifySmsCode posts request 11; by user name, register posts request 5.
 * Each method checks its inputs in order and shows only the first failing one as a toast. A
 * verified code opens RegisterSecActivity with the saved phone and code under request 104, and any
 * non-cancelled result from it closes this screen too. A successful name sign-up closes the screen
 * directly.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.view.user.RegByMobileView;
import com.taldetor.bigsubsidy.ui.view.user.RegByNameView;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.ivTag1)
	private ImageView tagImage1;
	@ViewInject(R.id.ivTag2)
	private ImageView tagImage2;
	@ViewInject(R.id.tvTag1)
	private TextView tagText1;
	@ViewInject(R.id.tvTag2)
	private TextView tagText2;

	@ViewInject(R.id.view_pager)
	private ViewPager pager;

	private RegByMobileView mobileView;
	private RegByNameView nameView;

	/**
	 * Set by verifySmsCode just before it posts, and read when request 11 succeeds so they can be
	 * passed to the next screen. They hold the last values sent, even if that request then fails.
	 */
	private String phone;
	private String code;

	/**
	 * Lets RegisterPagerAdapter add page 0 only on its first instantiateItem call.
	 */
	private boolean firstPageShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		setTitleText("注册");
		initViews();
	}

	private void initViews() {
		mobileView = new RegByMobileView(this);
		nameView = new RegByNameView(this);

		// Page 0 registers by mobile, page 1 by user name (the tags switch between them).
		List<View> views = new ArrayList<>();
		views.add(mobileView);
		views.add(nameView);

		pager.setAdapter(new RegisterPagerAdapter(views));
		pager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
			case R.id.rlTag1:
				pager.setCurrentItem(0);
				break;
			case R.id.rlTag2:
				pager.setCurrentItem(1);
				break;
		}
	}

	/**
	 * 发送短信验证码
	 *
	 * @param mobile  手机号
	 * @param picCode 图片验证码
	 */
	public void sendSmsCode(String mobile, String picCode) {
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号");
		} else if (!DateUtils.isMobileNumber(mobile)) {
			showToast("您输入的手机号格式不正确");
		} else if (TextUtils.isEmpty(picCode)) {
			showToast("请输入图片验证码");
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("m", "10");
			map.put("mobile", mobile);
			map.put("imgcode", picCode);
			// The request ids here equal the m field sent (10, 11 and 5), and onRequestFinished
			// tells the replies apart by them.
			postData(ApiUrls.loginUrl, map, 10);
		}
	}

	/**
	 * 验证短信验证码
	 *
	 * @param mobile  手机号
	 * @param smsCode 短信验证码
	 */
	public void verifySmsCode(String mobile, String smsCode) {
		if (TextUtils.isEmpty(mobile)) {
			showToast("请输入手机号");
		} else if (!DateUtils.isMobileNumber(mobile)) {
			showToast("您输入的手机号格式不正确");
		} else if (TextUtils.isEmpty(smsCode)) {
			showToast("请输入短信验证码");
		} else {
			this.phone = mobile;
			this.code = smsCode;
			Map<String, String> map = new HashMap<>();
			map.put("m", "11");
			map.put("mobile", mobile);
			map.put("code", smsCode);
			postData(ApiUrls.loginUrl, map, 11);
		}
	}

	/**
	 * 通过用户名注册
	 */
	public void register(String account, String password, String repassword,
	                     String introduceId) {
		if (TextUtils.isEmpty(account)) {
			showToast("请输入账户");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
		} else if (password.length() < 6) {
			showToast("密码不能小于6位");
		} else if (!password.equals(repassword)) {
			showToast("两次密码不一致");
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("m", "5");
			map.put("username", account);
			map.put("password", Md5Utils.md5(password));
			// An empty introduceId is left out of the request rather than sent as an empty value.
			if (!TextUtils.isEmpty(introduceId)) {
				map.put("introduceId", introduceId);
			}
			postData(ApiUrls.loginUrl, map, 5);
		}
	}

	@Override
	protected void onRequestFinished(int method, String json) {
		super.onRequestFinished(method, json);
		if (method == 10) {// 验证码发送成功
			showToast("验证码发送成功");
			// mobileView is told only when the send succeeds; a failed send goes to
			// handleRequestError, which leaves it to the base class.
			mobileView.onSmsCodeSent();
		} else if (method == 11) {// 短信验证码验证成功
			Intent intent = new Intent(this, RegisterSecActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			// Request code 104 is matched in onActivityResult. RegisterSecActivity sets RESULT_OK
			// after its sign-up succeeds, which then closes this screen as well.
			startActivityForResult(intent, 104);
		} else if (method == 5) {
			showToast("注册成功，请登陆");
			finish();
		}
	}

	@Override
	protected void handleRequestError(int method, String errorMsg) {
		super.handleRequestError(method, errorMsg);
	}

	public void openUserAgreement() {
		startActivity(new Intent(this, UserAgreementActivity.class));
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					tagImage1.setVisibility(View.VISIBLE);
					tagImage2.setVisibility(View.GONE);
					tagText1.setTextColor(getResources().getColor(R.color.text_green));
					tagText2.setTextColor(getResources().getColor(R.color.text_gray));
					break;
				case 1:
					tagImage1.setVisibility(View.GONE);
					tagImage2.setVisibility(View.VISIBLE);
					tagText1.setTextColor(getResources().getColor(R.color.text_gray));
					tagText2.setTextColor(getResources().getColor(R.color.text_green));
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

	private class RegisterPagerAdapter extends PagerAdapter {

		private List<View> pageViews;

		public RegisterPagerAdapter(List<View> views) {
			this.pageViews = views;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position != 0) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Page 0 is added only once and is never removed in destroyItem, so it stays attached.
			// Adding it again while it still has a parent would throw.
			if (position == 0 && firstPageShown) {
				((ViewPager) container).addView(pageViews.get(position));
				firstPageShown = false;
			}
			if (position != 0) {
				((ViewPager) container).addView(pageViews.get(position));
			}
			return pageViews.get(position);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except RESULT_CANCELED counts. Leaving RegisterSecActivity with back, or
		// through its own early finish, gives RESULT_CANCELED and keeps this screen open.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 104:
					//注册成功
					finish();
					break;
				default:
					break;
			}
		}
	}
}

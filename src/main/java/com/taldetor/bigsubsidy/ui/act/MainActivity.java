/*
 * Hosts four tab pages in one fragment container and switches between them by hiding the current
 * page and showing the chosen one, adding a page the first time it is shown. Each request goes
 * through postData with an integer id. onRequestFinished and handleRequestError decode that same
 * id to parse the reply and hand it to the matching page, so the request methods and both handlers
 * must keep the same id scheme. Static view fields are cleared on destroy, and a push receiver
 * flag is set while this screen is started.
 */
package com.taldetor.bigsubsidy.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Advertisement;
import com.taldetor.bigsubsidy.bean.Commission;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.bean.Ranking;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.PrefsHelper;
import com.taldetor.bigsubsidy.common.ActivityStack;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.receiver.PushDemoReceiver;
import com.taldetor.bigsubsidy.ui.fragment.IndexFragment;
import com.taldetor.bigsubsidy.ui.fragment.MessageFragment;
import com.taldetor.bigsubsidy.ui.fragment.ProfitStatisticsFragment;
import com.taldetor.bigsubsidy.ui.fragment.SettingFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页（收益、商品、消息、我的）
 * */
public class MainActivity extends BaseActivity {
	
	/**消息数提示图标*/
	@ViewInject(R.id.iv_message_num)
	public static ImageView messageNumImage;
	/**消息数*/
	public static TextView messageCountText;
	
	/**标题*/
	public static TextView titleText;

	/**首页，主要显示商品*/
	private IndexFragment indexFragment;
	/**利润统计*/
	private ProfitStatisticsFragment profitFragment;
	/**消息*/
	private MessageFragment messageFragment;
	/**我的*/
	private SettingFragment settingFragment;
	/**底部Tab按钮*/
	private Button[] tabButtons;
	/**所有Fragment数组*/
	private Fragment[] fragments;
	/**当前显示页的序号*/
	private int currentTab;
	
	/**
	 * 邀请屏
	 */
	@ViewInject(R.id.ll_invitation)
	private LinearLayout invitationLayout;
	/**
	 * 无广告屏
	 */
	@ViewInject(R.id.ll_no_ad)
	private LinearLayout noAdLayout;
	/**
	 * 购买屏
	 */
	@ViewInject(R.id.ll_buy)
	private LinearLayout buyLayout;
	
	/**
	 * Makes the missing-address dialog appear at most once per activity instance, even though user
	 * info is requested again on every resume.
	 */
	private boolean orderAddressChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		orderAddressChecked = false;
		// initViews resizes noAdLayout, so it must run after ViewUtils.inject has filled the
		// injected fields.
		initViews();
		// Each page is created once here, and the order of the fragments array below must match
		// tabButtons and the indexes 0 to 3 used by onTabClicked and switchTab.
		indexFragment = new IndexFragment();
		profitFragment = new ProfitStatisticsFragment();
		messageFragment = new MessageFragment();
		settingFragment = new SettingFragment();
		// 所有的fragment
		fragments = new Fragment[] {indexFragment, profitFragment, messageFragment, settingFragment};
		// 添加首页和收益页，隐藏收益页并显示首页
		this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, indexFragment).add(R.id.fragment_container, profitFragment).hide(profitFragment).show(indexFragment).commit();
		// Ads are requested once per creation, while user info waits for a stored login in
		// onResume.
		requestAdvertisement();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//标记主页已启动
		PushDemoReceiver.messageCenterMode = 1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 只有登录才会请求数据
		if (!TextUtils.isEmpty(LazyguestApplication.getInstance().getUsername()) && !TextUtils.isEmpty(LazyguestApplication.getInstance().getPassword())) {
			// This runs on every resume, so returning to this screen refreshes the settings, goods
			// and profit pages and the unread count through the reply with id 200.
			requestUserInfo();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Static fields outlive this instance, so they are cleared here to drop references to
		// views of a destroyed activity.
		messageCountText = null;
		titleText = null;
		messageNumImage = null;
		if (httpUtils != null && httpUtils.getHttpClient() != null) {
			httpUtils.getHttpClient().getConnectionManager().closeExpiredConnections();
			httpUtils = null;
		}
		//退出时恢复标记
		PushDemoReceiver.messageCenterMode = 0;
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 * */
	private void initViews() {
		// Button indexes match the fragments array, and button 0 starts selected because onCreate
		// shows the index page first.
		tabButtons = new Button[4];
		tabButtons[0] = (Button) findViewById(R.id.btn_index);
		tabButtons[1] = (Button) findViewById(R.id.btn_profit);
		tabButtons[2] = (Button) findViewById(R.id.btn_message);
		tabButtons[3] = (Button) findViewById(R.id.btn_setting);
		tabButtons[0].setSelected(true);
		
		// The no-ad area is 50dp plus half the screen width; for example, a 1080 px wide display
		// gives 540 px plus 50dp.
		WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		final int width = wm.getDefaultDisplay().getWidth();
		final int height = width / 2;
		noAdLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DateUtils.dpToPx(this, 50.0F) + height));
	}
	
	/**
	 * tabs点击事件
	 * */
	public void onTabClicked(View view) {
		// An unknown id keeps index 0 and switches to the index page. Every other tab refreshes
		// its page before it is shown.
		int index = 0;
		switch (view.getId()) {
		case R.id.btn_index:
			index = 0;
			break;
		case R.id.btn_profit:
			profitFragment.refresh();
			index = 1;
			break;
		case R.id.btn_message:
			messageFragment.onRefresh();
			index = 2;
			break;
		case R.id.btn_setting:
			settingFragment.refreshIfLoaded();
			index = 3;
			break;
		default:
			break;
		}

		switchTab(index);
	}
	
	/**
	 * Index must be 0 to 3. Going from 0 to 2 hides the index page, adds the message page if
	 * onCreate did not add it, shows it, and moves the button selection. When index equals
	 * currentTab, no transaction runs but the button states are still set.
	 */
	public void switchTab(int index) {
		if (currentTab != index) {
			FragmentTransaction trx = this.getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTab]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}

		// The old button is cleared before the new one is set, so when both indexes are the same
		// the button ends up selected.
		tabButtons[currentTab].setSelected(false);
		tabButtons[index].setSelected(true);

		currentTab = index;
	}
	
	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		// Each page reports whether it consumed the click, and the chain stops at the first page
		// that does, in the order index, profit, message, setting.
		boolean handled = indexFragment.viewOnClick(v);
		if (!handled) {
			handled = profitFragment.viewOnClick(v);
		}
		if (!handled) {
			handled = this.messageFragment.viewOnClick(v);
		}
		if (!handled) {
			handled = this.settingFragment.viewOnClick(v);
		}
		if (!handled) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// 如果当前 现实的fragment不是indexFragment 则切换的indexFragment并return
		if (this.currentTab != 0) {
			// Back on any other tab returns to the index page; only on the index page does it ask
			// whether to exit.
			switchTab(0);
			return;
		} else {
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您确定要退出程序吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//退出应用时退出所有堆栈Activity
					ActivityStack.getInstance().finishAllWithContext(MainActivity.this);
				}
			}).setNeutralButton("取消", null)
			.create().show();
		}
	}
	
	/**
	 * 请求用户信息
	 * */
	public void requestUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		// Id 200 makes onRequestFinished parse the reply as user info.
		map.put("m", "200");
		postData(ApiUrls.plugUrl, map, 200, false);
	}
	
	/**
	 * 请求广告
	 * */
	public void requestAdvertisement() {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike user info, this goes to loginUrl, and its reply with id 220 also drives the
		// first-run intro screens.
		map.put("m", "220");
		map.put("pos", "2");
		postData(ApiUrls.loginUrl, map, 220, false);
	}
	
	/**
	 * 请求佣金收益
	 * */
	public void requestCommissions(int level, int pagenum, boolean needShowPd) {
		// The level must stay within 0 to 99 for m % 100 to recover it; for example, level 2 gives
		// id 178002, which divides by 100 to 1780 with a remainder of 2.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1780");
		map.put("curpage", pagenum + "");
		map.put("level", level + "");
		map.put("starttime", "0");
		map.put("endtime", "0");
		// The reply carries no level of its own, so the request id is 1780 (the "m" field) times 100
		// plus the level, and onRequestFinished and handleRequestError pick the list by it.
		postData(ApiUrls.plugUrl, map, 1780 * 100 + level, needShowPd);
	}
	
	/**
	 * 请求商品
	 * */
	public void requestGoods(int type, int pagenum, boolean needShowPd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1510");
		map.put("type", type + "");
		map.put("curpage", pagenum + "");
		postData(ApiUrls.loginUrl, map, 1510, needShowPd);
	}
	
	/**
	 * 邀请排名
	 * */
	public void requestRanking(int type, int pagenum, boolean needShowPd) {
		// The type must stay within 0 to 9; for example, type 3 gives id 2103, which divides by 10
		// to 210 with a remainder of 3, and this range cannot collide with 200, 220, 1510 or the
		// 1780 ids.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "210");
		map.put("type", type + "");
		map.put("curpage", pagenum + "");
		// The reply carries no type of its own, so the request id is 210 (the "m" field) times 10
		// plus the type, and onRequestFinished and handleRequestError pick the board by it.
		postData(ApiUrls.loginUrl, map, 210 * 10 + type, needShowPd);
	}

	@Override
	protected void onRequestFinished(int m, String json) {
		super.onRequestFinished(m, json);
		if (m == 200) {
			// When the reply has no object, nothing on the screen changes.
			RespObjectData<UserInfo> respObjectData = JSON.parseObject(json, new TypeReference<RespObjectData<UserInfo>>() {});
			if (respObjectData.getObj() != null) {
				LazyguestApplication.getInstance().setUserInfo(respObjectData.getObj());
				LazyguestApplication.getInstance().saveUserId(respObjectData.getObj().getId());
				
				// Once the user info is stored, the pages that show it reload before the unread
				// count is read.
				settingFragment.refreshIfLoaded();
				indexFragment.refresh();
				profitFragment.updateTotalProfit();
				MessageDao messageDao = new MessageDao(this);
				// The count comes from the local message store, which is closed right after. Both
				// static views are checked because they may be null, and the badge shows only when
				// the count is above zero.
				int num = messageDao.countUnread();
				messageDao.close();
				if (messageCountText != null) {
					messageCountText.setText(num + "");
				}
				if (messageNumImage != null) {
					if (num > 0) {
						messageNumImage.setVisibility(View.VISIBLE);
					} else {
						messageNumImage.setVisibility(View.GONE);
					}
				}
				/**
				 * 如有未填写收货地址的订单，提示用户补填（只提示一次）
				 * */
				if (!orderAddressChecked) {
					// The flag is set before the count is checked, so a missing or zero count also
					// uses up this instance's single check.
					orderAddressChecked = true;
					if (LazyguestApplication.getInstance().getUserInfo().getOrdernoaddress() != null) {
						int orderNoAddressNum = Integer.valueOf(LazyguestApplication.getInstance().getUserInfo().getOrdernoaddress());
						if (orderNoAddressNum > 0) {
							//弹出提示框
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("您有【" + orderNoAddressNum + "】个订单未填写收货地址，无法发货。请在【我的订单】中补填收货地址。");
							builder.setTitle("提示");
							builder.setPositiveButton("知道了", new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}
			}
		} else if (m / 100 == 1780) {
			RespListData<Commission> respListData = JSON.parseObject(json, new TypeReference<RespListData<Commission>>(){});
			// m % 100 gives back the level that requestCommissions encoded.
			profitFragment.updateStatistics(m % 100, respListData);
		} else if (m == 1510) {
			RespListData<Good> respListData = JSON.parseObject(json, new TypeReference<RespListData<Good>>(){});
			indexFragment.showGoods(respListData);
		} else if (m == 220) {
				RespListData<Advertisement> respListData = JSON.parseObject(json, new TypeReference<RespListData<Advertisement>>(){});
				indexFragment.showAdvertisements(respListData);
				// versionCode stays 0 if the lookup through the top activity fails, and then the
				// intro shows only when no version is saved yet.
				int versionCode = 0;
				try {
					PackageManager packageManager = ActivityStack.getInstance().top().getPackageManager();
					String packageName = ActivityStack.getInstance().top().getPackageName();
					versionCode = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
				}catch (Exception e) {}
				// The saved version makes the intro run once per app version; for example, saved 5
				// and current 6 shows it and stores 6, while saved 6 and current 6 skips it.
				int sessionVersion = PrefsHelper.getInstance(this).getInt("session_first_index", -1);
				//尚未保存版本或保存的版本低于当前版本
				if (sessionVersion == -1 || sessionVersion < versionCode) {
					PrefsHelper.getInstance(this).putInt("session_first_index", versionCode);
					// With no ads, the no-ad area shrinks to 50dp and drops the half-width space
					// set in initViews.
					if (respListData.getList() == null || respListData.getList().size() == 0) {
						noAdLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DateUtils.dpToPx(this, 50.0F)));
					}
					// The intro runs as a sequence: the invitation screen shows first, a tap
					// replaces it with the buy screen, and a tap on that hides it.
					invitationLayout.setVisibility(View.VISIBLE);
					invitationLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invitationLayout.setVisibility(View.GONE);
							buyLayout.setVisibility(View.VISIBLE);
						}
					});
					buyLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buyLayout.setVisibility(View.GONE);
						}
					});
				}
		} else if (m / 10 == 210) {
			RespListData<Ranking> respListData = JSON.parseObject(json, new TypeReference<RespListData<Ranking>>(){});
			// m % 10 gives back the type that requestRanking encoded.
			messageFragment.showRankingData(m % 10, respListData);
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	@Override
	protected void handleRequestError(int m, String errorMsg) {
		super.handleRequestError(m, errorMsg);
		// Only the paged list requests stop their refresh state here. Errors for 200 and 220 leave
		// the screen as it is. The ids of 1780 and 210 carry the level or type in their last digits.
		switch (m / 100 == 1780 ? 1780 : m / 10 == 210 ? 210 : m) {
		case 1780:
			profitFragment.refreshCurrentList(m % 100);
			break;
		case 1510:
			indexFragment.finishRefresh();
			break;
		case 210:
			messageFragment.finishRefresh(m % 10);
			break;
		}
	}
	
}

/*
 * Shows one red bag's details and lets the user open it once through a prize wheel. initView fills
 * the texts from the serialized "redbag" extra and fills the wheel labels from its prize list. A
 * tap on the overlay view starts the spin and sends request 1792. A valid reply is matched to a
 * prize index, and five seconds later wheelHandler stops the wheel on that slot; when it halts,
 * the result dialog shows and RESULT_OK is set. isLocked and isStarted are shared by the tap
 * handler and the reply and error paths, which clear them on failure.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Prize;
import com.taldetor.bigsubsidy.bean.Redbag;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.view.Circleview;
import com.taldetor.bigsubsidy.ui.view.LuckyPanView;

import java.util.HashMap;
import java.util.Map;

public class RedbagDetailActivity extends BaseActivity {

	@ViewInject(R.id.good_name)
	private TextView goodsNameText;
	@ViewInject(R.id.user_level)
	private TextView levelText;
	@ViewInject(R.id.create_time)
	private TextView createTimeText;
	@ViewInject(R.id.end_time)
	private TextView endTimeText;

	@ViewInject(R.id.lucky_pan_view)
	private LuckyPanView luckyPanView;
	private Circleview circleView;

	private Redbag redbag;

	private boolean isLocked = false;
	private boolean isStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_detail);

		setTitleText("积分统计");

		ViewUtils.inject(this);

		// The extra is required, since initView reads it with no null check.
		redbag = (Redbag) getIntent().getSerializableExtra("redbag");

		initView();
	}

	private void initView() {
		goodsNameText.setText(redbag.getGoodsname());
		createTimeText.setText("获得时间:"
				+ DateUtils.formatDate(
						Long.valueOf(redbag.getCreatetime()),
						"yyyy-MM-dd HH:mm:ss"));
		// State "1" shows the open time and any other state shows the deadline. Each time string
		// is parsed as epoch milliseconds before formatting.
		if ("1".equals(redbag.getRedbagstate())) {
			endTimeText.setText("打开时间:"
					+ DateUtils.formatDate(
							Long.valueOf(redbag.getOpentime()),
							"yyyy-MM-dd HH:mm:ss"));
		} else {
			endTimeText.setText("截止时间:"
					+ DateUtils.formatDate(
							Long.valueOf(redbag.getEndtime()),
							"yyyy-MM-dd HH:mm:ss"));
		}
		// Levels 0 to 3 map to fixed labels. Any other value, null included, gets the unknown
		// label.
		if ("1".equals(redbag.getLevel())) {
			levelText.setText("A类用户");
		} else if ("2".equals(redbag.getLevel())) {
			levelText.setText("B类用户");
		} else if ("3".equals(redbag.getLevel())) {
			levelText.setText("C类用户");
		} else if ("0".equals(redbag.getLevel())) {
			levelText.setText("本人");
		} else {
			levelText.setText("未知");
		}

		// The wheel has eight labels. Prizes fill them in list order and slots past the list keep
		// the zero label, so three prizes set slots 0 to 2 and slots 3 to 7 stay unchanged.
		String[] mStrs = new String[] { "0积分", "0积分", "0积分", "0积分", "0积分",
				"0积分", "0积分", "0积分" };
		for (int i = 0; i < redbag.getPrizelist().size(); i++) {
			String rmb = redbag.getPrizelist().get(i).getRmb();
			mStrs[i] = DateUtils.formatMoney(Double.valueOf(rmb));
		}
		luckyPanView.setmStrs(mStrs);

		FrameLayout layout = (FrameLayout) findViewById(R.id.Lottery);
		// The overlay is sized from the screen width, is 300 dp high, and sits in the Lottery
		// frame over the wheel.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		circleView = new Circleview(this, screenWidth);
		layout.addView(circleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DateUtils.dpToPx(this, 300)));
		circleView.setClickable(true);
		circleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isLocked blocks taps while the open request is in flight. isStarted keeps the
				// wheel from being spun again on this screen unless the open fails.
				if (isLocked || isStarted) {
					return;
				}

				isStarted = true;
				isLocked = true;
				circleView.setStart(true);

				requestOpenRedbag();
			}
		});

	}

	/**
	 * Sent with showProgress false. The reply is handled under id 1792.
	 */
	public void requestOpenRedbag() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1792");
		map.put("id", redbag.getId());

		postData(ApiUrls.plugUrl, map, 1792, false);
	}

	@Override
	protected void onRequestFinished(int requestId, String json) {
		super.onRequestFinished(requestId, json);
		if (requestId == 1792) {
			final JSONObject jsonObject = JSON.parseObject(json);
			// A missing reply, or one with no id, undoes the tap: both flags clear and the wheel
			// stops, so the user can try again.
			if (jsonObject == null
					|| TextUtils.isEmpty(jsonObject.getString("id"))) {
				isLocked = false;
				isStarted = false;
				circleView.setStart(false);
				showToast("打开红包失败，请重试！");
				return;
			}

			String id = jsonObject.getString("id");
			int index = -1;
			// The returned id must match one of the bag's prizes. Otherwise the open is treated as
			// failed, the wheel stops and taps are unlocked.
			for (int i = 0; i < redbag.getPrizelist().size(); i++) {
				Prize prize = redbag.getPrizelist().get(i);
				if (id.equals(prize.getId())) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				isLocked = false;
				isStarted = false;
				circleView.setStart(false);
				showToast("打开红包失败，请重试！");
				return;
			}
			// The stop is posted 5000 ms later with the prize index in arg1 and the reply's rmb in
			// obj, so the wheel spins for at least that long.
			wheelHandler.sendMessageDelayed(
					wheelHandler.obtainMessage(2, index, 0,
							jsonObject.getString("rmb")), 5000);
		}
	}

	@Override
	protected void handleRequestError(int requestId, String errorMsg) {
		// Both flags clear for any failed request, so a failed open can be tapped again.
		super.handleRequestError(requestId, errorMsg);
		isLocked = false;
		isStarted = false;
		circleView.setStart(false);
	}

	private void showResultDialog(String money) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_redbag);

		ImageView btnCancel = (ImageView) dialog.findViewById(R.id.close);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView rmb = (TextView) dialog.findViewById(R.id.rmb);
		rmb.setText(DateUtils.formatMoney(Double.valueOf(money)) + "积分");

		dialog.show();

		// RESULT_OK is set as the dialog appears, which tells the caller a bag was opened.
		setResult(RESULT_OK);
	}

	/**
	 * Message 2 stops the wheel on a prize and message 1 shows the amount dialog. Message 1 is
	 * posted only from the wheel's stop listener, so the dialog waits until the wheel halts.
	 */
	private Handler wheelHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				showResultDialog(msg.obj.toString());
			} else if (msg.what == 2) {
				// Stop places are 1-based, so prize index 0 stops at place 1.
				circleView.setStopPlace(msg.arg1 + 1);

				circleView.setStopRoter(false);
				circleView.setStart(false);

				final String rmb = msg.obj.toString();
				circleView.setStopListener(new Circleview.CircleStopListener() {

					@Override
					public void onStop() {
						wheelHandler.sendMessage(wheelHandler.obtainMessage(1, rmb));
					}
				});
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the wheel view when the screen is destroyed.
		if (circleView != null) {
			circleView.stop();
		}
	}

}

/*
 * Shows one good fetched by id: onCreate sizes the image slider and posts request 1520. The
 * response fills the name, price, stock, shipping, promise text and points, a slider of images and
 * a column of intro images. Tapping a slide or an intro image opens ImagePagerActivity with the
 * whole semicolon-joined URL list and the tapped index. The buy button hands the loaded Good to
 * GoodBuyActivity. An empty id, an empty response or any request error finishes the activity, and
 * the slider auto-cycles between onResume and onStop.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.util.BitmapUtil;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.ui.view.ImageSliderView;
import com.taldetor.bigsubsidy.ui.act.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class GoodDetailActivity extends BaseActivity implements
		BaseSliderView.OnSliderClickListener {

	@ViewInject(R.id.slider_layout)
	private SliderLayout sliderLayout;
	@ViewInject(R.id.user_head)
	private ImageView userHeadView;
	@ViewInject(R.id.name)
	private TextView userNameView;
	private String goodId;
	@ViewInject(R.id.good_name)
	private TextView goodNameView;
	@ViewInject(R.id.price)
	private TextView priceView;
	@ViewInject(R.id.total_num)
	private TextView totalNumView;
	@ViewInject(R.id.deliver_fee)
	private TextView deliverFeeView;
	@ViewInject(R.id.desc)
	private TextView descView;
	@ViewInject(R.id.good_imgs)
	private LinearLayout goodImgsLayout;
	/**
	 * Set from the 1520 response; click handlers read image lists and the Good from it later, so
	 * it must outlive bindGoodDetail.
	 */
	private RespObjectData<Good> goodResp;
	@ViewInject(R.id.buy_money)
	private TextView buyMoneyView;
	@ViewInject(R.id.tv_send)
	private TextView sendView;
	@ViewInject(R.id.unice_rmbToByauto)
	private TextView pointsView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);
		setTitleText("商品详情");
		ViewUtils.inject(this);
		goodId = getIntent().getStringExtra("goodid");
		if (TextUtils.isEmpty(goodId)) {
			showToast("商品ID不能为空");
			finish();
		} else {
			// Slider width is the display width less dpToPx(20), and the height is half of that;
			// if dpToPx gives 60 on a 1080-pixel display, the slider is 1020 by 510.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth()
					- DateUtils.dpToPx(this, 20.0F);
			int height = width / 2;
			sliderLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
					height));
			requestGoodDetail();
		}
	}

	private void bindGoodDetail() {
		// The header shows the logged-in user's avatar, cropped round, and name; it is skipped
		// when no user info is stored.
		if (LazyguestApplication.getInstance().getUserInfo() != null) {
			ImageLoader.loadImageWithCallback(this, userHeadView, LazyguestApplication.getInstance()
					.getUserInfo().getAvatar(), new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container,
						String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					container.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
				}

				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {
					// On failure the supplied drawable's bitmap is rounded the same way.
					container.setImageBitmap(BitmapUtil
							.toRoundBitmap(((BitmapDrawable) drawable).getBitmap()));
				}
			});
			userNameView.setText(LazyguestApplication.getInstance()
					.getUserInfo().getName());
		}
		Good good = goodResp.getObj();
		goodNameView.setText("名称：" + good.getName());
		priceView.setText("￥" + good.getNowprice());
		totalNumView.setText("库存量：" + good.getNownum());
		// A fee that is empty or "0" shows free shipping; any other text is shown as given.
		if(!TextUtils.isEmpty(good.getFresh()) && !good.getFresh().equals("0")) {
			deliverFeeView.setText("运费：" + good.getFresh());
		} else {
			deliverFeeView.setText("运费：免运费");
		}
		descView.setText(good.getIntro());
		if (!TextUtils.isEmpty(good.getImage())) {
			// A non-empty string can still split to an empty array, e.g. ";", which initSlider
			// handles by hiding the slider.
			String[] imgs = good.getImage().split(";");
			initSlider(imgs);
		}
		String introImage = good.getIntroimage();
		if (!TextUtils.isEmpty(introImage)) {
			// The regex \; matches a plain semicolon, as in the slider list; each piece keeps its
			// index for the pager.
			String[] imgs = introImage.split("\\;");
			for (int i = 0; i < imgs.length; i++) {
				addIntroImage(imgs[i], i);
			}
		}
		// Only ispromise 1 shows the refund promise, built from day, the refund amount and
		// expireday.
		if (good.getIspromise() == 1) {
			buyMoneyView.setVisibility(View.VISIBLE);
			sendView.setVisibility(View.VISIBLE);
			buyMoneyView
					.setText("收到商品使用" + good.getDay()
							+ "天后您对本商城商品有任何的不满意可退款"
							+ good.getIce_rmbTo0()
							+ "元(商品同时不需退回)，确认收货的"
							+ good.getExpireday() + "天后将超出退款期，不可退款。");
		} else {
			buyMoneyView.setVisibility(View.GONE);
			sendView.setVisibility(View.GONE);
		}
		// Daily points show only when the value is non-empty and does not parse to 0.
		if(TextUtils.isEmpty(good.getUnice_rmbToByauto())) {
			pointsView.setVisibility(View.GONE);
		} else {
			if(Double.valueOf(good.getUnice_rmbToByauto()) == 0) {
				pointsView.setVisibility(View.GONE);
			} else {
				pointsView.setVisibility(View.VISIBLE);
				pointsView.setText("每天到账积分：" + good.getUnice_rmbToByauto());
			}
		}
	}

	private void addIntroImage(String url, final int index) {
		// Full width with adjusted bounds, so each image keeps its aspect ratio in the vertical
		// column.
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setAdjustViewBounds(true);
		ImageLoader.loadImage(this, imageView, url);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodDetailActivity.this,
						ImagePagerActivity.class);
				// Passes the unsplit introimage string, with this image's index within that list.
				intent.putExtra("image_urls", goodResp.getObj().getIntroimage());
				intent.putExtra("image_index", index);
				startActivity(intent);
			}
		});
		goodImgsLayout.addView(imageView);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_desc:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("link", ApiUrls.baseUrl + "mb/rule.jsp");
			intent.putExtra("title", "规则");
			startActivity(intent);
			break;
		case R.id.my_record:
			Intent recordIntent = new Intent(this, MyDistriOrderActivity.class);
			startActivity(recordIntent);
			break;
		case R.id.btn_buy:
			// Buying is possible only after the detail response has set goodResp.
			if (goodResp != null && goodResp.getObj() != null) {
				Intent buyIntent = new Intent(this, GoodBuyActivity.class);
				buyIntent.putExtra("good", goodResp.getObj());
				startActivity(buyIntent);
			}
			break;
		default:
			break;
		}
	}

	private void initSlider(String[] ads) {
		// A null or empty list hides the slider.
		if (null != ads && ads.length != 0) {
			sliderLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < ads.length; i++) {
				String url = ads[i];
				ImageSliderView imageSliderView = new ImageSliderView(this);
				imageSliderView.description("").image(url)
						.setOnSliderClickListener(this);
				// The index is stored in the slide's bundle so onSliderClick can open the pager at
				// it.
				imageSliderView.getBundle().putInt("position", i);
				imageSliderView.empty(R.drawable.default_img);
				imageSliderView.error(R.drawable.default_img);
				sliderLayout.addSlider(imageSliderView);
			}
			sliderLayout
					.setPresetTransformer(SliderLayout.Transformer.Default);
			SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
			// The indicator is found by the preset's resource id among this activity's views, then
			// restyled with the selected and normal drawables.
			PagerIndicator defaultIndicator = (PagerIndicator) findViewById(presetIndicator
					.getResourceId());
			defaultIndicator.setIndicatorStyleResource(
					R.drawable.pager_indicator_sel,
					R.drawable.pager_indicator_nor);
			sliderLayout.setCustomIndicator(defaultIndicator);
			sliderLayout.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
		} else {
			sliderLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		int position = slider.getBundle().getInt("position");
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", goodResp.getObj().getImage());
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private void requestGoodDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "1520");
		map.put("id", goodId);
		// Both m and the request code are 1520, the code onRequestFinished matches; this request
		// goes to loginUrl, not plugUrl.
		postData(ApiUrls.loginUrl, map, 1520);
	}

	@Override
	protected void onRequestFinished(int requestCode, String json) {
		super.onRequestFinished(requestCode, json);
		if (requestCode == 1520) {
			// A response that parses to null or has no obj ends the screen with a toast instead of
			// binding.
			goodResp = com.alibaba.fastjson.JSON.parseObject(json,new TypeReference<RespObjectData<Good>>() {});
			if (goodResp != null && goodResp.getObj() != null) {
				bindGoodDetail();
			} else {
				showToast("请求商品详情失败，请重试");
				finish();
			}
		}
	}

	@Override
	protected void handleRequestError(int requestCode, String errorMsg) {
		super.handleRequestError(requestCode, errorMsg);
		// Any request failure closes the screen, since nothing can be shown without the good.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-cycling runs only while the screen is visible; onStop stops it before calling the
		// superclass.
		sliderLayout.startAutoCycle();
	}

	@Override
	public void onStop() {
		sliderLayout.stopAutoCycle();
		super.onStop();
	}
}

/*
 * Shows a paged goods list under a header that holds an advertisement slider, and opens a good's
 * detail screen on tap. The "type" extra picks the mode and with it the title, the type sent with
 * each goods request and the ad position. initView starts two independent requests, 1510 for goods
 * pages and 220 for ads. onRequestFinished tells them apart by id: it replaces or appends goods
 * like a paged list and fills the slider. mPage and mRespData are the paging state shared by the
 * refresh callbacks, the response and error handlers and the click handler. The slider auto-cycles
 * between onResume and onStop.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Advertisement;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.adapter.GoodAdapter;
import com.taldetor.bigsubsidy.ui.view.TextSliderView;
import com.taldetor.bigsubsidy.util.AdClickHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP
 *
 * @FileName: com.taldetor.bigsubsidy.ui.act.good.UpgradeVipActivity.java
 */
public class UpgradeVipActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener {
    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;

    private int mPage = 1;
    private GoodAdapter mAdapter;
    private RespListData<Good> mRespData;
    /**
     * A value of 0 selects the upgrade title and ad position 2. Any other value selects the zone
     * title and position 3. It is also sent as "type" with each goods request.
     */
    private int mType;

    private SliderLayout mSlider;
    /**
     * The ads last shown, indexed by the position stored in each slide's bundle. onSliderClick
     * reads them back.
     */
    private List<Advertisement> mAdvertisements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_vip);
        ViewUtils.inject(this);
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 0) {
            setTitleText("升级VIP");
        } else {
            setTitleText("VIP专区");
        }
        initView();
    }

    private void initView() {

        // Inflated with no parent. It is added to the list as a header further down.
        View listHeader = LayoutInflater.from(this)
                .inflate(R.layout.header_upgrade_vip, null);

        mSlider = (SliderLayout) listHeader.findViewById(R.id.slider_layout);
        // Stays hidden until ads arrive.
        mSlider.setVisibility(View.GONE);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The slider is as wide as the screen and half as high. For example, a width of 1080 gives
        // a height of 540.
        int height = width / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mSlider.setLayoutParams(params);

        mRespData = new RespListData<>();
        mRespData.setList(new ArrayList<Good>());
        mAdapter = new GoodAdapter(this, mRespData.getList());
        mListView.getRefreshableView().setAdapter(mAdapter);
        // 设置下拉刷新监听器
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                mPage = 1;
                mRespData = new RespListData<>();
                mRespData.setList(new ArrayList<Good>());
                mAdapter.setGoods(mRespData.getList());
                loadGoods(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // total counts pages. For example, with a total of 2, pull-up asks for page 2 once
                // and then does nothing.
                if (mPage < mRespData.getTotal()) {
                    mPage++;
                    loadGoods(false);
                }
            }
        });
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UpgradeVipActivity.this, GoodDetailActivity.class);
                // position - 2 maps the first good, which sits at position 2 after the header
                // rows, to index 0 of mRespData's list.
                intent.putExtra("goodid", mRespData.getList().get(position - 2).getId());
                startActivity(intent);
            }
        });
        mListView.getRefreshableView().addHeaderView(listHeader);

        // Goods and ads are requested together and may answer in either order, since each response
        // is handled by its own id.
        loadGoods(true);
        loadAdvertisements();
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_desc:
                Intent intent = new Intent(this, WebActivity.class);
                // The rule page is served under the API base URL.
                intent.putExtra("link", ApiUrls.baseUrl + "mb/rule.jsp");
                intent.putExtra("title", "规则");
                startActivity(intent);
                break;
        }
    }

    private void showAdvertisements(List<Advertisement> ads) {
        mAdvertisements = ads;
        // Null or empty ads hide the slider. onRequestFinished passes null when the ad list is
        // empty.
        if (ads == null || ads.size() == 0) {
            mSlider.setVisibility(View.GONE);
            return;
        }

        mSlider.setVisibility(View.VISIBLE);
        // Each slide keeps its index in its bundle, so a click can find the matching ad in
        // mAdvertisements.
        for (int i = 0; i < ads.size(); i++) {
            String url = ads.get(i)
                    .getImgurl();
            String name = ads.get(i).getTxt();
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.description(name).image(url)
                    .setOnSliderClickListener(this);
            // add your extra information
            textSliderView.getBundle().putInt("position", i);
            textSliderView.empty(R.drawable.default_img);
            textSliderView.error(R.drawable.default_img);
            // Slides are added to any already in the slider. Nothing here removes old ones.
            mSlider.addSlider(textSliderView);
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        SliderLayout.PresetIndicators presetIndicator = SliderLayout
                .PresetIndicators.Center_Bottom;
        // Looks up the library's center-bottom indicator view in this activity's layout by its
        // resource id, then restyles its selected and unselected dots.
        PagerIndicator pagerIndicator = (PagerIndicator) findViewById(presetIndicator.getResourceId());
        pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel,
                R.drawable.pager_indicator_nor);
        mSlider.setCustomIndicator(pagerIndicator);
        mSlider.setCustomAnimation(new DescriptionAnimation());
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        int position = slider.getBundle()
                .getInt("position");
        // position is the index stored when the slide was built, so it addresses the same list
        // that was shown.
        AdClickHandler.open(this, mAdvertisements.get(position));
    }

    private void loadGoods(boolean showProgress) {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1510");
        // type and curpage carry mType and the 1-based mPage as text.
        map.put("type", "" + mType);
        map.put("curpage", "" + mPage);
        postData(ApiUrls.loginUrl, map, 1510, showProgress);
    }

    public void loadAdvertisements() {
        Map<String, String> map = new HashMap<>();
        map.put("m", "220");
        if (mType == 0) {
            // The ad slot depends on the mode: 2 for the upgrade screen, 3 otherwise.
            map.put("pos", "2");
        } else {
            map.put("pos", "3");
        }
        // No progress indicator here. The goods request sent at the same time shows one on first
        // load.
        postData(ApiUrls.loginUrl, map, 220, false);
    }

    @Override
    protected void onRequestFinished(int requestId, String response) {
        super.onRequestFinished(requestId, response);
        if (requestId == 1510) {
            mListView.onRefreshComplete();
            RespListData<Good> rld = JSON.parseObject(response, new TypeReference<RespListData<Good>>() {
            });
            // With a total of 3, pull-up is on after pages 1 and 2 and off after page 3.
            if (mPage < rld.getTotal()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Later pages are appended. mRespData keeps the total from page 1.
            if (mPage > 1) {
                if (rld.getList() != null && rld.getList().size() > 0) {
                    mRespData.getList().addAll(rld.getList());
                    mAdapter.setGoods(mRespData.getList());
                }
            } else {
                // Page 1 replaces the buffer, total included. An empty page shows the list_tip
                // view and leaves the adapter on its current list.
                mRespData = rld;
                if (mRespData.getList() != null && mRespData.getList().size() > 0) {
                    findViewById(R.id.list_tip).setVisibility(View.GONE);
                    mAdapter.setGoods(mRespData.getList());
                } else {
                    findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                }
            }
        } else if (requestId == 220) {
            RespListData<Advertisement> respListData = JSON.parseObject(response, new TypeReference<RespListData<Advertisement>>() {
            });
            if (respListData.getList() != null && respListData.getList().size() > 0) {
                showAdvertisements(respListData.getList());
            } else {
                showAdvertisements(null);
            }
        }
    }

    @Override
    protected void handleRequestError(int requestId, String errorMsg) {
        super.handleRequestError(requestId, errorMsg);
        switch (requestId) {
            case 1510:
                mListView.onRefreshComplete();
                // A failed page-1 load re-binds the adapter to mRespData's list. After a pull-down
                // reset, that is the new empty list. A failed later page is asked for again on the
                // next pull.
                if (mPage == 1) {
                    mAdapter.setGoods(mRespData.getList());
                } else {
                    mPage--;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-cycling runs only while the screen is visible. onStop halts it.
        mSlider.startAutoCycle();
    }

    @Override
    public void onStop() {
        mSlider.stopAutoCycle();
        super.onStop();
    }
}

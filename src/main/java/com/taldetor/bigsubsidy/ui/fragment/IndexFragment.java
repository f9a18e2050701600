/*
 * Shows a home screen with a paged goods list under an advertisement banner, and handles the
 * header actions passed to viewOnClick. The fragment never fetches data itself: initListView and
 * the pull listeners ask the hosting MainActivity through requestGoods, and the public showGoods,
 * showAdvertisements and finishRefresh methods take results in. pageNum and goodListData hold the
 * shared paging state. Page 1 replaces the held list, later pages append to it, and the total of
 * the held data decides whether pull-up loading is offered. The banner slider is built once per
 * created view, and onResume and onStop start and stop its auto cycling.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Advertisement;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.ui.adapter.GoodAdapter;
import com.taldetor.bigsubsidy.ui.view.TextSliderView;
import com.taldetor.bigsubsidy.util.AdClickHandler;
import com.taldetor.bigsubsidy.util.ShareUtils;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.act.good.GoodDetailActivity;
import com.taldetor.bigsubsidy.ui.act.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnSliderClickListener so that each banner slide reports taps back to onSliderClick.
 */
public class IndexFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    private MainActivity activity;
    private GoodAdapter goodAdapter;
    /**
     * Holds the goods and the paging total. It starts as an empty list in initListView, becomes
     * the page-1 response object in showGoods, and later pages are appended to it.
     */
    private RespListData<Good> goodListData;
    private SliderLayout slider;
    private List<Advertisement> advertisements;
    /**
     * One-based number of the page last requested. A pull-down resets it to 1 and each pull-up
     * raises it by one.
     */
    private int pageNum = 1;
    /**
     * Category sent with every goods request; no code here changes it from 0.
     */
    private int category = 0;

    /**
     * Returns true only for the three header ids handled below, so the caller can fall back to
     * other handling for any other view.
     */
    @Override
    public boolean viewOnClick(View view) {
        boolean isHandle = false;
        switch (view.getId()) {
            case R.id.user_head:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                isHandle = true;
                break;
            case R.id.index_invitation://分享邀请
                shareInvitation();
                isHandle = true;
                break;
            case R.id.index_school://新手教程
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The tutorial URL is the API base with mb/school.jsp appended, and it is passed
                // to WebActivity as the link extra.
                intent.putExtra("link", ApiUrls.baseUrl + "mb/school.jsp");
                intent.putExtra("title", "新手指南");
                startActivity(intent);
                isHandle = true;
                break;

        }
        return isHandle;
    }

    private void shareInvitation() {
        // Title, content and QR code URL are all read from the application's user info at the
        // moment of sharing.
        ShareUtils.share(getActivity(), false, null, LazyguestApplication.getInstance().getUserInfo().getWxsharetitel(), LazyguestApplication.getInstance().getUserInfo().getWxsharecontent(), "", LazyguestApplication.getInstance().getUserInfo().getQrcodeurl());
    }

    public void refresh() {
        checkActivityAttached();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        // Injection must run before initListView, which uses the injected listView.
        ViewUtils.inject(this, view);
        // The cast requires the host to be MainActivity, because every goods request is made
        // through it.
        activity = (MainActivity) getActivity(); // 得到父activity
        initListView();
        return view;

    }

    private void initListView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.header_upgrade_vip, null);
        slider = (SliderLayout) headerView.findViewById(R.id.slider_layout);
        // Stays hidden until showBanner receives at least one advertisement.
        slider.setVisibility(View.GONE);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The banner fills the screen width at a 2:1 ratio, so a 1080-pixel-wide display gives a
        // 540-pixel-tall slider.
        int bannerHeight = screenWidth / 2;

        slider.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, bannerHeight));

        // The adapter is built on an empty list so the list view has an adapter before any
        // response arrives.
        goodListData = new RespListData<>();
        goodListData.setList(new ArrayList<Good>());
        goodAdapter = new GoodAdapter(activity, goodListData.getList());
        listView.getRefreshableView().setAdapter(goodAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                pageNum = 1;
                // Empties the held data so that the next showGoods, called with pageNum 1,
                // replaces the list instead of appending to it.
                goodListData = new RespListData<>();
                goodListData.setList(new ArrayList<Good>());
                activity.requestGoods(category, pageNum, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (pageNum < goodListData.getTotal()) {
                    pageNum++;
                    activity.requestGoods(category, pageNum, false);
                }
            }
        });
        // Only pull-down is enabled until showGoods finds that more pages exist.
        listView.setMode(Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the two headers are ignored, and so are all clicks while no goods are
                // held.
                if (goodListData.getList() != null && position >= 2 && goodListData.getList().size() > 0) {
                    // Position 2 is the first good, so a position maps to goods index position -
                    // 2; position 5, for example, opens the fourth good.
                    Intent intent = new Intent(activity, GoodDetailActivity.class);
                    // 列表前有下拉刷新头和轮播头两个 header
                    intent.putExtra("goodid", goodListData.getList().get(position - 2).getId());
                    startActivity(intent);
                }
            }
        });

        listView.getRefreshableView().addHeaderView(headerView);
        // Requests the first page as soon as the list is set up.
        activity.requestGoods(category, pageNum, false);
    }


    private void checkActivityAttached() {
        if (activity == null) {
        }
    }

    /**
     * 商品列表
     *
     * @param respListData 商品列表数据
     */
    public void showGoods(RespListData<Good> respListData) {
        // Does nothing when listView has not been injected yet, and the response is then dropped.
        if (this.listView != null) {
            listView.onRefreshComplete();
            // Offers pull-up only while more pages remain. Page 1 of a total of 3 sets BOTH, and
            // page 3 of 3 sets PULL_FROM_START.
            if (pageNum < respListData.getTotal()) {
                listView.setMode(Mode.BOTH);
            } else {
                listView.setMode(Mode.PULL_FROM_START);
            }

            // Later pages append to the held list; a null or empty page list leaves it unchanged.
            if (pageNum > 1) {
                if (respListData.getList() != null && respListData.getList().size() > 0) {
                    goodListData.getList().addAll(respListData.getList());
                    goodAdapter.setGoods(goodListData.getList());
                }
            } else {
                // On page 1 the response object itself becomes the held data. Its total then
                // drives later pull-up checks, and later pages append to its list.
                goodListData = respListData;
                if (goodListData.getList() != null && goodListData.getList().size() > 0) {
                    // The list_tip view is shown only when page 1 has no goods.
                    if (getView() != null)
                        getView().findViewById(R.id.list_tip).setVisibility(View.GONE);
                    goodAdapter.setGoods(goodListData.getList());
                } else {
                    if (getView() != null)
                        getView().findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 广告位
     *
     * @param adActivities 广告数据
     */
    public void showAdvertisements(RespListData<Advertisement> adActivities) {
        // A null or empty list hides the banner by calling showBanner(null).
        if (adActivities.getList() != null && adActivities.getList().size() > 0) {
            showBanner(adActivities.getList());
        } else {
            showBanner(null);
        }
    }

    public void finishRefresh() {
        listView.onRefreshComplete();
        // On page 1 the adapter is pointed back at whatever list is currently held, such as the
        // emptied list set by a pull-down; later pages leave the adapter unchanged.
        if (pageNum == 1) {
            goodAdapter.setGoods(goodListData.getList());
        }
    }


    private void showBanner(List<Advertisement> advertisements) {
        // Keeps the list so onSliderClick can look up the tapped advertisement by index.
        this.advertisements = advertisements;
        if (advertisements == null || advertisements.size() == 0) {
            slider.setVisibility(View.GONE);
        } else {
            slider.setVisibility(View.VISIBLE);
            for (int i = 0; i < advertisements.size(); i++) {
                String imgurl = advertisements.get(i).getImgurl();
                String txt = advertisements.get(i).getTxt();
                TextSliderView textSliderView = new TextSliderView(activity);
                textSliderView.description(txt).image(imgurl).setOnSliderClickListener(this);
                // Each slide stores its index in its bundle, and onSliderClick reads it back to
                // pick the advertisement.
                textSliderView.getBundle().putInt("position", i);
                textSliderView.empty(R.drawable.default_img);
                textSliderView.error(R.drawable.default_img);
                slider.addSlider(textSliderView);
            }
            //设置动画切换效果
            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            //默认指示器样式
            PagerIndicator pagerIndicator = (PagerIndicator) activity.findViewById(SliderLayout.PresetIndicators.Center_Bottom.getResourceId());
            // Looks the indicator up in the activity's layout by the slider library's preset
            // center-bottom id; if none is found, the custom style is not applied.
            if (pagerIndicator != null) {
                pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel, R.drawable.pager_indicator_nor);
                slider.setCustomIndicator(pagerIndicator);
            }
            //设置自定义动画
            slider.setCustomAnimation(new DescriptionAnimation());
        }
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
        int position = slider.getBundle().getInt("position");
        // The stored position indexes the advertisements list, so this list must be the same one
        // the slides were built from.
        AdClickHandler.open(activity, advertisements.get(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // slider is created in onCreateView, so auto cycling relies on the view existing before
        // resume. onStop stops it again.
        slider.startAutoCycle();
    }

    @Override
    public void onStop() {
        slider.stopAutoCycle();
        super.onStop();
    }

}

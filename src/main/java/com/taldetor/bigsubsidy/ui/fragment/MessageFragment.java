/*
 * Shows four ranking lists in a swipeable pager, with a row of tags above it and the user's own
 * rank in each category. Pager position and request type match: 0 is profit, 1 group, 2 vip and 3
 * influence, both for the page views and for the type sent to MainActivity.requestRanking. Only
 * page 0 loads when the view is built. Any other page loads the first time it is selected while
 * its list is empty, and each list view's refresh listener requests further pages. Results come
 * back through showRankingData and finishRefresh, which use the same type number to pick the list
 * view.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Ranking;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.view.RankingListView;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.ib_back)
    private ImageView backButton;
    @ViewInject(R.id.my_profit_ranking)
    private TextView profitRankingText;
    @ViewInject(R.id.my_group_ranking)
    private TextView groupRankingText;
    @ViewInject(R.id.my_vip_ranking)
    private TextView vipRankingText;
    @ViewInject(R.id.my_influence_ranking)
    private TextView influenceRankingText;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.tvTag1)
    private TextView tagText1;
    @ViewInject(R.id.tvTag2)
    private TextView tagText2;
    @ViewInject(R.id.tvTag3)
    private TextView tagText3;
    @ViewInject(R.id.tvTag4)
    private TextView tagText4;
    /**
     * Host activity, cast in onCreateView; every ranking request goes through it.
     */
    private MainActivity activity;
    /**
     * One list view per ranking type, created again each time the view is created.
     */
    private RankingListView profitList;
    private RankingListView groupList;
    private RankingListView influenceList;
    private RankingListView vipList;

    /**
     * True until page 0 has been added to the pager once per created view. The adapter never
     * removes page 0, so it must not be added a second time.
     */
    private boolean firstPageAttached = true;

    public void onRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ranking, container, false);
        // Injection must run before initRankingPages, which writes to the injected views.
        ViewUtils.inject(this, view);
        activity = (MainActivity) getActivity(); // 得到父activity
        initRankingPages();
        return view;

    }

    private void initRankingPages() {
        title.setText("排行榜");
        backButton.setVisibility(View.GONE);
        // The second constructor argument is the ranking type, which matches both the list's pager
        // position and the type used in loadRanking.
        profitList = new RankingListView(activity, 0);
        groupList = new RankingListView(activity, 1);
        vipList = new RankingListView(activity, 2);
        influenceList = new RankingListView(activity, 3);
        // Reset because each created view gets a new adapter and new page views, so page 0 has to
        // be added again.
        firstPageAttached = true;
        // The order of this list fixes the pager positions: profit 0, group 1, vip 2, influence 3.
        List<View> data = new ArrayList<>();
        data.add(profitList);
        data.add(groupList);
        data.add(vipList);
        data.add(influenceList);

        // Each list's refresh listener reports the page number it wants, and the request is sent
        // with needShowPd set to false.
        profitList.setRefreshListener(new ResultCallback() {
            @Override
            public void onResult(int pagenum) {
                loadProfitRanking(pagenum, false);
            }
        });
        groupList.setRefreshListener(new ResultCallback() {
            @Override
            public void onResult(int pagenum) {
                loadGroupRanking(pagenum, false);
            }
        });
        influenceList.setRefreshListener(new ResultCallback() {
            @Override
            public void onResult(int pagenum) {
                loadInfluenceRanking(pagenum, false);
            }
        });
        vipList.setRefreshListener(new ResultCallback() {
            @Override
            public void onResult(int pagenum) {
                loadVipRanking(pagenum, false);
            }
        });

        viewPager.setAdapter(new RankingPagerAdapter(data));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Only page 0 is loaded up front. The other pages load from onPageSelected when they are
        // first shown while empty.
        loadRanking(0, profitList.getPagenum(), false);
    }

    private void loadProfitRanking(int pagenum, boolean needShowPd) {
        loadRanking(0, pagenum, needShowPd);
    }

    private void loadGroupRanking(int pagenum, boolean needShowPd) {
        loadRanking(1, pagenum, needShowPd);
    }

    private void loadInfluenceRanking(int pagenum, boolean needShowPd) {
        loadRanking(3, pagenum, needShowPd);
    }

    /**
     * Vip maps to type 2 and influence to type 3, matching their pager positions.
     */
    private void loadVipRanking(int pagenum, boolean needShowPd) {
        loadRanking(2, pagenum, needShowPd);
    }

    /**
     * Every ranking request goes through the host activity with the type, page number and
     * needShowPd flag passed on unchanged.
     */
    private void loadRanking(int type, int pagenum, boolean needShowPd) {
        activity.requestRanking(type, pagenum, needShowPd);
    }

    /**
     * Every response refreshes all four own-rank texts, whatever its type. A rank of "-1" is shown
     * as blank text, so "-1" gives "" and "12" gives "12".
     */
    public void showRankingData(int type, RespListData<Ranking> respListData) {
        if ("-1".equals(respListData.getSelfrmbrank())) {
            profitRankingText.setText("");
        } else {
            profitRankingText.setText(respListData.getSelfrmbrank());
        }
        if ("-1".equals(respListData.getSelfmanrank())) {
            groupRankingText.setText("");
        } else {
            groupRankingText.setText(respListData.getSelfmanrank());
        }
        if ("-1".equals(respListData.getSelflevelrank())) {
            vipRankingText.setText("");
        } else {
            vipRankingText.setText(respListData.getSelflevelrank());
        }
        if ("-1".equals(respListData.getSelfscorerank())) {
            influenceRankingText.setText("");
        } else {
            influenceRankingText.setText(respListData.getSelfscorerank());
        }
        // The list data goes only to the view for the given type; a type outside 0 to 3 updates no
        // list.
        if (type == 0) {
            profitList.updateList(respListData);
        } else if (type == 1) {
            groupList.updateList(respListData);
        } else if (type == 3) {
            influenceList.updateList(respListData);
        } else if (type == 2) {
            vipList.updateList(respListData);
        }
    }

    /**
     * Ends the refresh state of the list for the given type; any other type is ignored.
     */
    public void finishRefresh(int type) {
        if (type == 0) {
            profitList.finishRefresh();
        } else if (type == 1) {
            groupList.finishRefresh();
        } else if (type == 3) {
            influenceList.finishRefresh();
        } else if (type == 2) {
            vipList.finishRefresh();
        }
    }


    /**
     * Serves the four prebuilt views directly as pages, and each view is its own page key.
     */
    private class RankingPagerAdapter extends PagerAdapter {
        private List<View> views;

        public RankingPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The identity check works because instantiateItem returns the view itself as the key.
            return view == o;
        }

        /**
         * Removes a page by looking up its position in the held list, not by the object passed in.
         * Page 0 is never removed, which is why instantiateItem adds it only once.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            // 第一页始终保留在 ViewPager 中
            if (position != 0) {
                ((ViewPager) container).removeView(views.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Page 0 is added only on its first instantiation, guarded by firstPageAttached. The
            // other pages are added every time, to pair with destroyItem removing them.
            if (position == 0 && firstPageAttached) {
                ((ViewPager) container).addView(views.get(position));
                firstPageAttached = false;
            }
            if (position != 0) {
                ((ViewPager) container).addView(views.get(position));
            }
            // Returns the view in every case so the pager can match it through isViewFromObject.
            return views.get(position);
        }
    }

    @Override
    public boolean viewOnClick(View v) {
        // Starts true and is cleared only in the default branch, so any of the four tag ids counts
        // as handled.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.rankingTag1:
                // A page change fires onPageSelected, which recolors the tags and may load that
                // page's list.
                viewPager.setCurrentItem(0);
                break;
            case R.id.rankingTag2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rankingTag3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.rankingTag4:
                viewPager.setCurrentItem(3);
                break;
            default:
                handled = false;
                break;

        }
        return handled;
    }

    /**
     * Acts only on page selection; the scroll callbacks are empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each case colors the selected tag green and the others black. If that page's list
            // holds no rows, it then loads the list at its current page number with needShowPd set
            // to true. For example, first swiping to position 2 with an empty vip list calls
            // loadVipRanking.
            switch (position) {
                case 0:
                    tagText1.setTextColor(getResources().getColor(R.color.text_green));
                    tagText2.setTextColor(getResources().getColor(R.color.text_black));
                    tagText3.setTextColor(getResources().getColor(R.color.text_black));
                    tagText4.setTextColor(getResources().getColor(R.color.text_black));
                    if (profitList.getData().getList().size() == 0) {
                        loadProfitRanking(profitList.getPagenum(), true);
                    }
                    break;
                case 1:
                    tagText1.setTextColor(getResources().getColor(R.color.text_black));
                    tagText2.setTextColor(getResources().getColor(R.color.text_green));
                    tagText3.setTextColor(getResources().getColor(R.color.text_black));
                    tagText4.setTextColor(getResources().getColor(R.color.text_black));
                    if (groupList.getData().getList().size() == 0) {
                        loadGroupRanking(groupList.getPagenum(), true);
                    }
                    break;
                case 2:
                    tagText1.setTextColor(getResources().getColor(R.color.text_black));
                    tagText2.setTextColor(getResources().getColor(R.color.text_black));
                    tagText3.setTextColor(getResources().getColor(R.color.text_green));
                    tagText4.setTextColor(getResources().getColor(R.color.text_black));
                    if (vipList.getData().getList().size() == 0) {
                        loadVipRanking(vipList.getPagenum(), true);
                    }
                    break;
                case 3:
                    tagText1.setTextColor(getResources().getColor(R.color.text_black));
                    tagText2.setTextColor(getResources().getColor(R.color.text_black));
                    tagText3.setTextColor(getResources().getColor(R.color.text_black));
                    tagText4.setTextColor(getResources().getColor(R.color.text_green));
                    if (influenceList.getData().getList().size() == 0) {
                        loadInfluenceRanking(influenceList.getPagenum(), true);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

/*
 * Lists a user's commission records in four swipeable tabs, one for each server level 1, 2, 3 and
 * 99, filtered by a start and end date that default to the last ten days. Each tab is a
 * CommissionView in a ViewPager. Selecting a page sets the shared level field and, if that tab has
 * no items yet, asks for data. requestCommissions reads level and the two date strings when it
 * sends, and puts level into the request code so onRequestFinished and handleRequestError can hand
 * each reply or error to the right tab. Every successful reply also rewrites the four summary
 * amounts and the account total.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Commission;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.callback.ResultCallback;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.user.WithdrawalsActivity;
import com.taldetor.bigsubsidy.ui.view.CommissionView;
import com.taldetor.bigsubsidy.ui.view.DateDialog;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupProfitStatisticsActivity extends BaseActivity {

    /**
     * Pages in pager order 0 to 3; every switch below pairs them with levels 1, 2, 3 and 99.
     */
    private CommissionView commissionView1, commissionView2, commissionView3, commissionView4;

    @ViewInject(R.id.my_account)
    private TextView myAccount;
    @ViewInject(R.id.et_start)
    private TextView startTimeView;
    @ViewInject(R.id.et_end)
    private TextView endTimeView;
    /**
     * Kept as yyyy-MM-dd strings. They change only when a date dialog passes its range check, and
     * they are turned into millisecond bounds each time a request is built.
     */
    private String startDate;
    private String endDate;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.ivTag1)
    private ImageView tagIcon1;
    @ViewInject(R.id.ivTag2)
    private ImageView tagIcon2;
    @ViewInject(R.id.ivTag3)
    private ImageView tagIcon3;
    @ViewInject(R.id.ivTag4)
    private ImageView tagIcon4;

    @ViewInject(R.id.tvTag1)
    private TextView tagTitle1;
    @ViewInject(R.id.tvTag2)
    private TextView tagTitle2;
    @ViewInject(R.id.tvTag3)
    private TextView tagTitle3;
    @ViewInject(R.id.tvTag4)
    private TextView tagTitle4;

    @ViewInject(R.id.tvTag11)
    private TextView tagAmount1;
    @ViewInject(R.id.tvTag22)
    private TextView tagAmount2;
    @ViewInject(R.id.tvTag33)
    private TextView tagAmount3;
    @ViewInject(R.id.tvTag44)
    private TextView tagAmount4;

    /**
     * Read by the adapter so that page 0 is added to the pager only once; its destroyItem never
     * removes that page.
     */
    private boolean firstLoad = true;
    /**
     * This is the server level of the selected tab: pages 0, 1, 2, 3 map to 1, 2, 3, 99. Requests
     * read it when they are sent; each reply and error goes to the tab of the level it was
     * requested for, which the request id carries.
     */
    private int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_profit_statistics);
        setTitleText("积分统计");

        // Must come before initViews, which uses viewPager and the date fields injected here.
        ViewUtils.inject(this);

        initViews();
    }

    /**
     * Builds the four lists, wires their refresh callbacks, sets the default dates and loads the
     * first tab. The dates must be set before the first request because requestCommissions parses
     * them.
     */
    private void initViews() {
        commissionView1 = new CommissionView(this);
        commissionView2 = new CommissionView(this);
        commissionView3 = new CommissionView(this);
        commissionView4 = new CommissionView(this);

        List<View> views = new ArrayList<View>();
        views.add(commissionView1);
        views.add(commissionView2);
        views.add(commissionView3);
        views.add(commissionView4);

        // Each list's refresh callback asks for the page number it supplies, without a progress
        // dialog; the level sent is whichever tab is selected at that moment.
        commissionView1.setRefreshListener(new ResultCallback() {

            @Override
            public void onResult(int pagenum) {
                requestCommissions(pagenum, false);
            }
        });
        commissionView2.setRefreshListener(new ResultCallback() {

            @Override
            public void onResult(int pagenum) {
                requestCommissions(pagenum, false);
            }
        });
        commissionView3.setRefreshListener(new ResultCallback() {

            @Override
            public void onResult(int pagenum) {
                requestCommissions(pagenum, false);
            }
        });
        commissionView4.setRefreshListener(new ResultCallback() {

            @Override
            public void onResult(int pagenum) {
                requestCommissions(pagenum, false);
            }
        });

        // The pager holds the same four views for the whole life of the screen; the adapter only
        // adds and removes them.
        viewPager.setAdapter(new CommissionPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // The default start is ten days before now, crossing into the previous month when needed;
        // on the 15th the start is the 5th. The yyyy-MM-dd pattern keeps only the day.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.DAY_OF_MONTH, -10);
        startDate = DateUtils.formatDate(startCalendar.getTimeInMillis(), "yyyy-MM-dd");
        startTimeView.setText(startDate);

        Calendar endCalendar = Calendar.getInstance();
        endDate = DateUtils.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd");
        endTimeView.setText(endDate);

        // level is set before the first request so its code is 178001 and the reply fills the
        // first tab. This first load shows a progress dialog.
        level = 1;
        requestCommissions(commissionView1.getPagenum(), true);
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);

        switch (v.getId()) {
            case R.id.btn_withdrawals:
                // 提现
                startActivity(new Intent(this, WithdrawalsActivity.class));
                break;
            case R.id.btn_search:
                // 查询 (a search starts again from page 1, so its reply replaces the list)
                if (level == 1) {
                    // Only the selected tab is searched, using the current date strings; the other
                    // tabs keep their earlier lists until they are refreshed or searched
                    // themselves.
                    requestCommissions(commissionView1.restartPaging(), true);
                } else if (level == 2) {
                    requestCommissions(commissionView2.restartPaging(), true);
                } else if (level == 3) {
                    requestCommissions(commissionView3.restartPaging(), true);
                } else if (level == 99) {
                    requestCommissions(commissionView4.restartPaging(), true);
                }
                break;
            case R.id.et_start:
                // The dialog opens on the current start date and the check below runs only on
                // confirm. A new date only updates the field; data is fetched again only through
                // the search button.
                new DateDialog(this, startDate, new DateDialog.OnDateConfirmListener() {
                    @Override
                    public void onConfirm(String time) {
                        LogUtils.info(getClass().getSimpleName(), "take time:" + time);

                        // The chosen start is taken at 00:00:00.000 and the stored end at
                        // 23:59:59.999, so a one-day range passes. A start on the 10th with an end
                        // on the 9th puts the end before the start and is refused with a toast,
                        // while start and end both on the 9th are accepted.
                        Date sd = DateUtils.parseDate(time, "yyyy-MM-dd");
                        Calendar sc = Calendar.getInstance();
                        sc.setTime(sd);
                        sc.set(Calendar.HOUR_OF_DAY, 0);
                        sc.set(Calendar.MINUTE, 0);
                        sc.set(Calendar.SECOND, 0);
                        sc.set(Calendar.MILLISECOND, 0);

                        Date ed = DateUtils.parseDate(endDate, "yyyy-MM-dd");
                        Calendar ec = Calendar.getInstance();
                        ec.setTime(ed);
                        ec.set(Calendar.HOUR_OF_DAY, 23);
                        ec.set(Calendar.MINUTE, 59);
                        ec.set(Calendar.SECOND, 59);
                        ec.set(Calendar.MILLISECOND, 999);
                        if (ec.before(sc)) {
                            showToast("开始时间不得小于结束时间");
                        } else {
                            startDate = time;
                            startTimeView.setText(startDate);
                        }
                    }
                }).show("选择时间");
                break;
            case R.id.et_end:
                new DateDialog(this, endDate, new DateDialog.OnDateConfirmListener() {
                    @Override
                    public void onConfirm(String time) {
                        LogUtils.info(getClass().getSimpleName(), "take time:" + time);

                        // Same check as for the start date, here comparing the stored start date
                        // with the newly picked end date.
                        Date sd = DateUtils.parseDate(startDate, "yyyy-MM-dd");
                        Calendar sc = Calendar.getInstance();
                        sc.setTime(sd);
                        sc.set(Calendar.HOUR_OF_DAY, 0);
                        sc.set(Calendar.MINUTE, 0);
                        sc.set(Calendar.SECOND, 0);
                        sc.set(Calendar.MILLISECOND, 0);

                        Date ed = DateUtils.parseDate(time, "yyyy-MM-dd");
                        Calendar ec = Calendar.getInstance();
                        ec.setTime(ed);
                        ec.set(Calendar.HOUR_OF_DAY, 23);
                        ec.set(Calendar.MINUTE, 59);
                        ec.set(Calendar.SECOND, 59);
                        ec.set(Calendar.MILLISECOND, 999);
                        if (ec.before(sc)) {
                            showToast("开始时间不得小于结束时间");
                        } else {
                            endDate = time;
                            endTimeView.setText(endDate);
                        }
                    }
                }).show("选择时间");
                break;
            // The headers only move the pager; level, highlighting and any loading happen in
            // onPageSelected when the page actually changes.
            case R.id.rlTag1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rlTag2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.rlTag3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.rlTag4:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Serves the fixed list of views, using each view itself as the page key.
     */
    private class CommissionPagerAdapter extends PagerAdapter {

        private List<View> views;

        public CommissionPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Holds because instantiateItem returns the shown view itself as the key.
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // the first page is added only once and never removed
            if (position != 0) {
                ((ViewPager) container).removeView(views.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Page 0 is added only on the first call. destroyItem keeps it in the pager, and
            // Android refuses to add a view that already has a parent, so adding it again would
            // fail.
            if (position == 0 && firstLoad) {
                ((ViewPager) container).addView(views.get(position));
                firstLoad = false;
            }
            if (position != 0) {
                ((ViewPager) container).addView(views.get(position));
            }

            // The view is returned as the key for every position, including page 0 when it is
            // already in the pager.
            return views.get(position);
        }
    }

    /**
     * Only page selection is used; the scroll callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Each case sets the level for its page and shows only that tab's marker. It colours that
         * tab's title and amount green and the rest gray, then loads the tab if it holds nothing
         * yet.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    level = 1;
                    tagIcon1.setVisibility(View.VISIBLE);
                    tagIcon2.setVisibility(View.GONE);
                    tagIcon3.setVisibility(View.GONE);
                    tagIcon4.setVisibility(View.GONE);
                    tagTitle1.setTextColor(getResources().getColor(R.color.text_green));
                    tagTitle2.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle3.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle4.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount1.setTextColor(getResources().getColor(R.color.text_green));
                    tagAmount2.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount3.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount4.setTextColor(getResources().getColor(R.color.text_gray));
                    // A tab is fetched only when it has no reply, no list or an empty list.
                    // Switching back to a filled tab keeps its items, while a tab whose last reply
                    // was empty asks again each time it is selected.
                    if (commissionView1.getRespData() == null || commissionView1.getRespData().getList() == null
                            || commissionView1.getRespData().getList().size() == 0) {
                        requestCommissions(commissionView1.getPagenum(), true);
                    }
                    break;
                case 1:
                    level = 2;
                    tagIcon1.setVisibility(View.GONE);
                    tagIcon2.setVisibility(View.VISIBLE);
                    tagIcon3.setVisibility(View.GONE);
                    tagIcon4.setVisibility(View.GONE);
                    tagTitle1.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle2.setTextColor(getResources().getColor(R.color.text_green));
                    tagTitle3.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle4.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount1.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount2.setTextColor(getResources().getColor(R.color.text_green));
                    tagAmount3.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount4.setTextColor(getResources().getColor(R.color.text_gray));
                    if (commissionView2.getRespData() == null || commissionView2.getRespData().getList() == null
                            || commissionView2.getRespData().getList().size() == 0) {
                        requestCommissions(commissionView2.getPagenum(), true);
                    }
                    break;
                case 2:
                    level = 3;
                    tagIcon1.setVisibility(View.GONE);
                    tagIcon2.setVisibility(View.GONE);
                    tagIcon3.setVisibility(View.VISIBLE);
                    tagIcon4.setVisibility(View.GONE);
                    tagTitle1.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle2.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle3.setTextColor(getResources().getColor(R.color.text_green));
                    tagTitle4.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount1.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount2.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount3.setTextColor(getResources().getColor(R.color.text_green));
                    tagAmount4.setTextColor(getResources().getColor(R.color.text_gray));
                    if (commissionView3.getRespData() == null || commissionView3.getRespData().getList() == null
                            || commissionView3.getRespData().getList().size() == 0) {
                        requestCommissions(commissionView3.getPagenum(), true);
                    }
                    break;
                case 3:
                    level = 99;
                    tagIcon1.setVisibility(View.GONE);
                    tagIcon2.setVisibility(View.GONE);
                    tagIcon3.setVisibility(View.GONE);
                    tagIcon4.setVisibility(View.VISIBLE);
                    tagTitle1.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle2.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle3.setTextColor(getResources().getColor(R.color.text_gray));
                    tagTitle4.setTextColor(getResources().getColor(R.color.text_green));
                    tagAmount1.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount2.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount3.setTextColor(getResources().getColor(R.color.text_gray));
                    tagAmount4.setTextColor(getResources().getColor(R.color.text_green));
                    if (commissionView4.getRespData() == null || commissionView4.getRespData().getList() == null
                            || commissionView4.getRespData().getList().size() == 0) {
                        requestCommissions(commissionView4.getPagenum(), true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 请求个人佣金
     */
    private void requestCommissions(int pagenum, boolean showProgress) {
        // "m" names the server operation. level and the two time bounds are read from the fields
        // as they are now, not from the view that asked.
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "1780");
        // The page number comes from the CommissionView that asked, either its refresh callback, its
        // getPagenum or, for a search, its restartPaging.
        map.put("curpage", pagenum + "");
        map.put("level", level + "");
        // A start date that does not parse is sent as "0"; otherwise it is sent as milliseconds at
        // the first instant of that day.
        Date sd = DateUtils.parseDate(startDate, "yyyy-MM-dd");
        if (sd == null) {
            map.put("starttime", "0");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sd);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            map.put("starttime", calendar.getTimeInMillis() + "");
        }
        // The end bound is the last millisecond of the end day, so records from that whole day
        // fall inside the range. An end date that does not parse is sent as "0".
        Date ed = DateUtils.parseDate(endDate, "yyyy-MM-dd");
        if (ed == null) {
            map.put("endtime", "0");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(ed);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            map.put("endtime", calendar.getTimeInMillis() + "");
        }

        // The request id is 1780 (the "m" operation) times 100 plus the level, so onRequestFinished
        // and handleRequestError route the reply by the level it was requested for.
        postData(ApiUrls.plugUrl, map, 1780 * 100 + level, showProgress);
    }

    @Override
    protected void onRequestFinished(int requestCode, String json) {
        // The base class sees the reply first; only codes whose hundreds part is 1780 are handled
        // here.
        super.onRequestFinished(requestCode, json);

        // Integer division recovers the operation and the remainder the level. For 178099, 178099
        // / 100 is 1780 and 178099 % 100 is 99, the level of the fourth tab.
        if (requestCode / 100 == 1780) {
            int replyLevel = requestCode % 100;
            RespListData<Commission> respListData = JSON.parseObject(json,
                    new TypeReference<RespListData<Commission>>() {
                    });
            // The account total adds only rmb1, rmb2 and rmb3; rmb99 is shown on the fourth tab
            // but not counted. With 1.5, 2 and 0.5, and rmb99 at 3, the total is 4.
            myAccount.setText(DateUtils.formatMoney(Double.valueOf(respListData.getRmb1())
                    + Double.valueOf(respListData.getRmb2()) + Double.valueOf(respListData.getRmb3())));

            tagAmount1.setText("￥" + DateUtils.formatMoney(Double.valueOf(respListData.getRmb1())));
            tagAmount2.setText("￥" + DateUtils.formatMoney(Double.valueOf(respListData.getRmb2())));
            tagAmount3.setText("￥" + DateUtils.formatMoney(Double.valueOf(respListData.getRmb3())));
            tagAmount4.setText("￥" + DateUtils.formatMoney(Double.valueOf(respListData.getRmb99())));

            // The reply goes to the list of the level it was requested for, even if another tab is
            // selected by now; the amounts above are updated either way.
            if (replyLevel == 1) {
                commissionView1.updateList(respListData);
            } else if (replyLevel == 2) {
                commissionView2.updateList(respListData);
            } else if (replyLevel == 3) {
                commissionView3.updateList(respListData);
            } else if (replyLevel == 99) {
                commissionView4.updateList(respListData);
            }
        }
    }

    @Override
    protected void handleRequestError(int requestCode, String errorMsg) {
        super.handleRequestError(requestCode, errorMsg);

        // Errors with any other request code are handled by the base class alone.
        switch (requestCode / 100) {
            case 1780:
                // Only the refresh indicator of the tab whose request failed is stopped.
                if (requestCode % 100 == 1) {
                    commissionView1.stopRefreshing();
                } else if (requestCode % 100 == 2) {
                    commissionView2.stopRefreshing();
                } else if (requestCode % 100 == 3) {
                    commissionView3.stopRefreshing();
                } else if (requestCode % 100 == 99) {
                    commissionView4.stopRefreshing();
                }
                break;
            default:
                break;
        }
    }
}

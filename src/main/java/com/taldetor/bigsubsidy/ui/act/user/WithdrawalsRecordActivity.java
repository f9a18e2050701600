/*
 * Shows the user's withdrawal records in a paged pull-to-refresh list. setupList binds an adapter
 * to recordData's list and posts request 216 for page 1. Pull-down resets to page 1, and pull-up
 * asks for the next page while pageIndex is below the last reply's total. onRequestFinished
 * replaces the data for page 1 and appends later pages, offering pull-up only while more pages
 * remain. handleRequestError steps pageIndex back after a later page fails.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.bean.WithdrawalsRecord;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.adapter.WithdrawalsRecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WithdrawalsRecordActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private PullToRefreshListView recordList;

    private RespListData<WithdrawalsRecord> recordData;

    private WithdrawalsRecordAdapter recordAdapter;

    /**
     * A 1-based page number sent as curpage and compared with getTotal as a page count.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_record);

        setTitleText("兑换记录");

        ViewUtils.inject(this);

        setupList();
    }

    private void setupList() {
        // The adapter starts on an empty list, so the screen shows no rows until the first reply
        // arrives.
        recordData = new RespListData<WithdrawalsRecord>();
        recordData.setList(new ArrayList<WithdrawalsRecord>());
        recordAdapter = new WithdrawalsRecordAdapter(this, recordData.getList());
        this.recordList.getRefreshableView().setAdapter(recordAdapter);

        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                recordData = new RespListData<WithdrawalsRecord>();
                recordData.setList(new ArrayList<WithdrawalsRecord>());
                requestRecords(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without more pages, a pull-up sends no request and pageIndex stays the same.
                if (pageIndex < recordData.getTotal()) {
                    pageIndex += 1;
                    requestRecords(false);
                }

            }
        });
        // Only pull-down is allowed until a reply shows that more pages exist.
        this.recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        this.recordList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The first load shows progress, while pull-driven loads pass false.
        requestRecords(true);
    }

    private void requestRecords(boolean needShowProgress) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "216");
        map.put("curpage", "" + pageIndex);

        this.postData(ApiUrls.plugUrl, map, 216, needShowProgress);
    }

    @Override
    protected void onRequestFinished(int requestCode, String json) {
        super.onRequestFinished(requestCode, json);

        if (requestCode == 216) {
            // Ends the refresh indicator before parsing, so the pull gesture is released for every
            // reply.
            this.recordList.onRefreshComplete();

            RespListData<WithdrawalsRecord> rld = JSON.parseObject(json, new TypeReference<RespListData<WithdrawalsRecord>>() {
            });

            // For example, with total 3, the mode is BOTH after pages 1 and 2 and drops back to
            // pull-down only after page 3.
            if (pageIndex < rld.getTotal()) {
                this.recordList.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                this.recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            // Later pages are appended to recordData's list, and an empty later page changes
            // nothing.
            if (pageIndex > 1) {
                if (rld.getList() != null && rld.getList().size() > 0) {
                    recordData.getList().addAll(rld.getList());
                    recordAdapter.setRecords(recordData.getList());
                }
            } else {
                // Page 1 replaces recordData outright, and the list_tip view is shown when it has
                // no rows.
                recordData = rld;
                if (recordData.getList() != null && recordData.getList().size() > 0) {
                    this.findViewById(R.id.list_tip).setVisibility(View.GONE);
                    recordAdapter.setRecords(recordData.getList());
                } else {
                    this.findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                    recordAdapter.setRecords(new ArrayList<WithdrawalsRecord>());
                }
            }

        }
    }

    @Override
    protected void handleRequestError(int requestCode, String errorMsg) {
        super.handleRequestError(requestCode, errorMsg);

        switch (requestCode) {
            case 216:
                this.recordList.onRefreshComplete();
                // A failed page 1 redisplays whatever recordData holds.
                if (pageIndex == 1) {
                    recordAdapter.setRecords(recordData.getList());
                } else {
                    // the failed page is asked again by the next pull-up
                    pageIndex--;
                }

                break;
            default:
                break;
        }
    }
}

/*
 * Lists the user's distribution orders page by page from the server and opens an order's detail
 * screen on tap. Pull-down resets to page 1 and pull-up asks for the next page. Both go through
 * loadOrders, which posts request 1750, and onRequestFinished either replaces the shown data with
 * page 1 or appends later pages. mPage and mRespData are the shared paging state:
 * handleRequestError rolls mPage back when a later page fails, and a non-cancelled return from the
 * detail screen reloads from page 1.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.content.Intent;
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
import com.taldetor.bigsubsidy.bean.Order;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的分销订单
 */

public class MyDistriOrderActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;

    /**
     * 1-based number of the page last requested. It is raised before the request is sent, so it
     * already names the page in flight.
     */
    private int mPage = 1;
    private OrderAdapter mAdapter;
    /**
     * Holds the page-1 response with later pages appended. Its total is the page count from page
     * 1, and its list backs both the adapter and the click lookup.
     */
    private RespListData<Order> mRespData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_distribution_order);
        setTitleText("我的购买订单");
        ViewUtils.inject(this);
        setupListView();
    }

    private void setupListView() {
        mRespData = new RespListData<>();
        mRespData.setList(new ArrayList<Order>());
        mAdapter = new OrderAdapter(this, mRespData.getList());
        mListView.getRefreshableView().setAdapter(mAdapter);
        // 设置下拉刷新监听器
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // When page 1 arrives it replaces mRespData wholesale, so this empty buffer only
                // holds until then. The adapter shows it too, so a tap meanwhile finds no row.
                mPage = 1;
                mRespData = new RespListData<>();
                mRespData.setList(new ArrayList<Order>());
                mAdapter.setOrders(mRespData.getList());
                loadOrders(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // total counts pages, so with a total of 3 pull-up asks for pages 2 and 3, then
                // does nothing once mPage reaches 3.
                if (mPage < mRespData.getTotal()) {
                    mPage++;
                    loadOrders(false);
                }
            }
        });
        // Pull-up stays off until a response shows that more pages exist.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyDistriOrderActivity.this,
                        MyDistriOrderDetailActivity.class);
                // position - 1 maps the first order row, at position 1, to index 0 of mRespData's
                // list.
                intent.putExtra("orderid", mRespData.getList().get(position - 1).getId());
                // Request code 106 is matched in onActivityResult to reload the list.
                startActivityForResult(intent, 106);
            }
        });
        loadOrders(true);
    }

    private void loadOrders(boolean showProgress) {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1750");
        // curpage carries mPage as text, starting at 1.
        map.put("curpage", "" + mPage);
        postData(ApiUrls.plugUrl, map, 1750, showProgress);
    }

    @Override
    protected void onRequestFinished(int requestId, String response) {
        super.onRequestFinished(requestId, response);
        if (requestId == 1750) {
            mListView.onRefreshComplete();
            RespListData<Order> rld = JSON.parseObject(response, new TypeReference<RespListData<Order>>() {
            });
            // Example: with a total of 3, pull-up stays on after pages 1 and 2 arrive and is
            // turned off after page 3.
            if (mPage < rld.getTotal()) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Later pages are appended to the existing list. The total from page 1 is kept because
            // mRespData is not replaced here.
            if (mPage > 1) {
                if (rld.getList() != null && rld.getList().size() > 0) {
                    mRespData.getList().addAll(rld.getList());
                    mAdapter.setOrders(mRespData.getList());
                }
            } else {
                // Page 1 replaces the whole buffer, total included. An empty page shows the
                // list_tip view instead of updating the adapter.
                mRespData = rld;
                if (mRespData.getList() != null && mRespData.getList().size() > 0) {
                    findViewById(R.id.list_tip).setVisibility(View.GONE);
                    mAdapter.setOrders(mRespData.getList());
                } else {
                    findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void handleRequestError(int requestId, String errorMsg) {
        super.handleRequestError(requestId, errorMsg);
        switch (requestId) {
            case 1750:
                mListView.onRefreshComplete();
                // A failed later page is asked for again on the next pull.
                if (mPage > 1) {
                    mPage--;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED from the detail screen clears the list and reloads
        // page 1 with the progress indicator shown.
        if (resultCode != RESULT_CANCELED && requestCode == 106) {
            mPage = 1;
            mRespData = new RespListData<>();
            mRespData.setList(new ArrayList<Order>());
            mAdapter.setOrders(mRespData.getList());
            loadOrders(true);
        }
    }
}

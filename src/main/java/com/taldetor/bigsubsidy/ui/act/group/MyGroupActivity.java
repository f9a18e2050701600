/*
 * Lists the user's team members page by page, with a keyword search and pull-to-refresh.
 * loadGroups posts m=1785 with the current page and keyword. onRequestFinished replaces the groups
 * list for page 1 and appends to it for later pages. It also switches the list between
 * pull-down-only and both directions, depending on whether more pages remain. The page, keyword
 * and groups fields are shared by the pull handlers, the search button and the reply handler, so
 * page must already hold the requested page when the reply arrives.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Group;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.adapter.GroupAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyGroupActivity extends BaseActivity {
    @ViewInject(R.id.et_search)
    private EditText searchInput;// 搜索框
    @ViewInject(R.id.my_group_num)
    private TextView groupCount;// 我的团队人数
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    /**
     * After page 1 loads, this holds the parsed reply itself, and the pull-up handler reads its
     * total as the page count.
     */
    private RespListData<Group> groups;
    private GroupAdapter adapter;

    private int page = 1;
    /**
     * Starts empty and is sent on every request, including pull refreshes, so a search stays in
     * effect until another keyword is entered.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        setTitleText("我的团队");
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        groups = new RespListData<>();
        groups.setList(new ArrayList<Group>());
        adapter = new GroupAdapter(this, groups.getList());
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to page 1 and an empty list before the request, so the reply takes the
                // replace path.
                page = 1;
                groups = new RespListData<>();
                groups.setList(new ArrayList<Group>());
                loadGroups(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up only sends a request while pages remain. For example, on page 3 with a
                // total of 3 nothing is sent.
                if (page < groups.getTotal()) {
                    page++;
                    loadGroups(false);
                }
            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        loadGroups(true);
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_search:// 搜索
                String kw = searchInput.getText().toString();
                if (TextUtils.isEmpty(kw)) {
                    showToast("请输入关键字");
                } else if (!kw.equals(keyword)) {
                    keyword = kw;
                    page = 1;
                    loadGroups(true);
                }
                break;
        }
    }

    private void loadGroups(boolean showProgress) {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1785");
        map.put("curpage", "" + page);
        map.put("level", "0");
        map.put("keyword", keyword);
        postData(ApiUrls.plugUrl, map, 1785, showProgress);
    }

    @Override
    protected void onRequestFinished(int m, String json) {
        super.onRequestFinished(m, json);
        switch (m) {
            case 1785:
                listView.onRefreshComplete();
                RespListData<Group> rld = JSON.parseObject(json, new TypeReference<RespListData<Group>>() {});
                // With a total of 3, page 1 sets BOTH so that a pull-up can fetch page 2. On page
                // 3 the mode drops back to pull-down only.
                if (page < rld.getTotal()) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Later pages append to the existing list, and an empty later page leaves the list
                // unchanged.
                if (page > 1) {
                    if (rld.getList() != null && rld.getList().size() > 0) {
                        groups.getList().addAll(rld.getList());
                        adapter.setGroups(groups.getList());
                    }
                } else {
                    groups = rld;
                    if (groups.getList() != null && groups.getList().size() > 0) {
                        findViewById(R.id.list_tip).setVisibility(View.GONE);
                        adapter.setGroups(groups.getList());
                        // The team count is only refreshed by a non-empty first page.
                        groupCount.setText(groups.getTotalman());
                    } else {
                        findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                        adapter.setGroups(new ArrayList<Group>());
                    }
                }
                break;
        }
    }

    @Override
    protected void handleRequestError(int m, String errorMsg) {
        super.handleRequestError(m, errorMsg);
        switch (m) {
            case 1785:
                // Ends the refresh header when the request fails; a failed later page is asked
                // again by the next pull-up.
                listView.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
                break;
        }
    }
}

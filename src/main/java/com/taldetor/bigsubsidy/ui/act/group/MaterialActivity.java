/*
 * Shows the signed-in user's materials in a pull-to-refresh grid and opens one in
 * MaterialDetailActivity when it is tapped. initViews binds an adapter to an empty list, then
 * requests the list with m=155 through BaseActivity.postData. The reply comes back in
 * onRequestFinished under the same code 155, which replaces the materials field and pushes its
 * list into the adapter. The materials field and the adapter's list must stay in step, because
 * item clicks index into materials by grid position.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Material;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.adapter.MaterialAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的素材
 */
public class MaterialActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private PullToRefreshGridView listView;
    /**
     * Holds the last parsed reply and is replaced whole on each successful load, so item clicks
     * always read from the newest list.
     */
    private RespListData<Material> materials;
    private MaterialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        setTitleText("我的素材");
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        materials = new RespListData<>();
        materials.setList(new ArrayList<Material>());
        adapter = new MaterialAdapter(this, materials.getList());
        listView.getRefreshableView().setAdapter(adapter);
        // Pull-down reloads the whole list without a progress dialog. The pull-up handler is
        // empty, and the mode set below only allows pulling from the start, so it is not offered.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadMaterials(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MaterialActivity.this, MaterialDetailActivity.class);
                // Passes the tapped Material as a Serializable extra under "material", the key
                // MaterialDetailActivity reads back.
                intent.putExtra("material", materials.getList().get(position));
                startActivity(intent);
            }
        });
        loadMaterials(true);
    }

    private void loadMaterials(boolean showProgress) {
        Map<String, String> map = new HashMap<>();
        map.put("m", "155");
        // 155 is sent both as the "m" field and as the request code, which is how
        // onRequestFinished and handleRequestError tell this reply apart.
        postData(ApiUrls.plugUrl, map, 155, showProgress);
    }

    @Override
    protected void onRequestFinished(int m, String json) {
        super.onRequestFinished(m, json);
        switch (m) {
            case 155:// 我的素材
                // Ends the pull-down header whether or not any items came back.
                listView.onRefreshComplete();
                materials = JSON.parseObject(json, new TypeReference<RespListData<Material>>() {});
                // A missing or empty list clears the grid and shows the list_tip view in its
                // place.
                if (materials.getList() != null && materials.getList().size() > 0) {
                    findViewById(R.id.list_tip).setVisibility(View.GONE);
                    adapter.setMaterials(materials.getList());
                } else {
                    adapter.setMaterials(new ArrayList<Material>());
                    findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void handleRequestError(int m, String errorMsg) {
        super.handleRequestError(m, errorMsg);
        switch (m) {
            case 155:
                // Only stops the refresh header, so the grid keeps showing what it last loaded.
                listView.onRefreshComplete();
                break;
        }
    }
}

/*
 * Lists the user's saved addresses with pull-to-refresh (request 147) and deletes one through
 * request 148, then reloads. It opens AddAddressActivity to add (105) or edit (106) an address,
 * and reloads when either returns a non-cancelled result. Tapping a row returns that Address to
 * the caller as the "address" extra and closes the screen. Like the add screen, it fills the
 * static city table on GoodBuyActivity from the city.json asset when that table is empty.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Address;
import com.taldetor.bigsubsidy.bean.ProvinceCity;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.good.GoodBuyActivity;
import com.taldetor.bigsubsidy.ui.adapter.AddressAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class AddressListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private AddressAdapter addressAdapter;
    /**
     * Replaced by every parsed list response; row taps index into it.
     */
    private RespListData<Address> addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        setTitleText("我的收货地址");
        ViewUtils.inject(this);
        // If the asset read fails, res stays empty and the shared table stays null.
        if (GoodBuyActivity.cityData == null) {
            String res = "";
            InputStream in = null;
            try {
                //得到资源中的asset数据流
                in = getResources().getAssets().open("city.json");
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                res = EncodingUtils.getString(buffer, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(in);
            }
            if (!TextUtils.isEmpty(res)) {
                GoodBuyActivity.cityData = JSON.parseObject(res, ProvinceCity.class);
            }
        }

        initView();
        loadAddresses(true);
    }

    private void initView() {
        // The adapter starts on an empty list; later responses are handed to it through
        // setAddresses.
        addressList = new RespListData<>();
        addressList.setList(new ArrayList<Address>());
        addressAdapter = new AddressAdapter(this, addressList.getList());
        listView.getRefreshableView().setAdapter(addressAdapter);
        // Pulling works from the top only, and a pull reloads without the progress dialog.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAddresses(false);
            }
        });
        addressAdapter.setListener(new AddressAdapter.OnAddressActionListener() {
            @Override
            public void onDelete(String addrId) {
                deleteAddress(addrId);
            }

            @Override
            public void onEdit(String addrId) {
                Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
                intent.putExtra("addressid", addrId);
                // Only the address id is passed, so AddAddressActivity loads the record itself
                // with request 145. Having no order id, it saves the record with request 150.
                startActivityForResult(intent, 106);
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Row positions run one ahead of the list index, so position 1 returns the first
                // address.
                data.putExtra("address", addressList.getList().get(position - 1));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_add:
                startActivityForResult(new Intent(this, AddAddressActivity.class), 105);
                break;
        }
    }


    /**
     * showProgress is true only for the first load; reloads after a pull, a delete or a returning
     * editor skip the dialog.
     */
    private void loadAddresses(boolean showProgress) {
        Map<String, String> param = new HashMap<>();
        param.put("m", "147");
        postData(ApiUrls.plugUrl, param, 147, showProgress);
    }


    private void deleteAddress(String addrId) {
        Map<String, String> param = new HashMap<>();
        param.put("m", "148");
        // The idlist field here carries a single id.
        param.put("idlist", addrId);
        postData(ApiUrls.plugUrl, param, 148);
    }


    @Override
    protected void onRequestFinished(int requestId, String response) {
        super.onRequestFinished(requestId, response);
        if (requestId == 147) {
            // The refresh indicator is stopped before parsing, so it ends whether or not the list
            // is empty.
            listView.onRefreshComplete();
            addressList = JSON.parseObject(response, new TypeReference<RespListData<Address>>() {
            });
            // A null, listless or empty response shows the list_tip view and clears the adapter.
            if (addressList != null && addressList.getList() != null && addressList.getList().size() != 0) {
                findViewById(R.id.list_tip).setVisibility(View.GONE);
                addressAdapter.setAddresses(addressList.getList());
            } else {
                findViewById(R.id.list_tip).setVisibility(View.VISIBLE);
                addressAdapter.setAddresses(new ArrayList<Address>());
            }
        } else if (requestId == 148) {
            showToast("删除成功");
            // A successful delete reloads the whole list instead of removing the row locally.
            loadAddresses(false);
        }
    }

    @Override
    protected void handleRequestError(int requestId, String errorInfo) {
        super.handleRequestError(requestId, errorInfo);
        // A failed load must still end the pull-to-refresh animation; other errors need nothing
        // extra here.
        if (requestId == 147) {
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list untouched.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 105) {
                loadAddresses(false);
            } else if (requestCode == 106) {
                loadAddresses(false);
            }
        }
    }
}

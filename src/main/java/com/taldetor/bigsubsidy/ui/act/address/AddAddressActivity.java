/*
 * Collects a receiving address and sends it to one plug endpoint, choosing the request from the
 * order id and the receive mode. Request 145 loads an existing address into the form, 150 saves
 * the address record, and 1723 attaches delivery or self-pickup to the order. Each request id is
 * also sent as the "m" parameter, and onRequestFinished branches on that id. Province and city
 * come from a static table on GoodBuyActivity, shared with the address list. Coordinates from the
 * loaded record or the map picker (1702) wait in fields until submit.
 */
package com.taldetor.bigsubsidy.ui.act.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Address;
import com.taldetor.bigsubsidy.bean.City;
import com.taldetor.bigsubsidy.bean.Province;
import com.taldetor.bigsubsidy.bean.ProvinceCity;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.common.ActivityStack;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.ui.act.good.GoodBuyActivity;
import com.taldetor.bigsubsidy.ui.view.CityPickerDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Screen for choosing how an order is received: delivery to an entered address with a province and
 * city, or self-pickup. It needs an "orderid" extra. An optional "addressid" extra prefills the
 * form from the server. Started for a result without "orderid" (the address book), it saves the
 * address itself with request 150.
 */
public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.address)
    private EditText addressEdit;

    @ViewInject(R.id.mobile)
    private EditText mobileEdit;

    @ViewInject(R.id.name)
    private EditText nameEdit;

    @ViewInject(R.id.cb_set_default)
    private CheckBox defaultCheckBox;

    @ViewInject(R.id.province_city)
    private EditText provinceCityEdit;

    @ViewInject(R.id.rg_take)
    private RadioGroup takeRadioGroup;

    @ViewInject(R.id.ll_self_take)
    private LinearLayout selfTakeLayout;

    @ViewInject(R.id.rb_self)
    private RadioButton selfRadioButton;

    /**
     * Set together, either by the city picker or by fillAddress; submitAddress refuses delivery
     * while either is null.
     */
    private Province province;
    private City city;
    private String addressId;
    /**
     * Coordinates as text from the loaded address or the map picker; sent only with request 150,
     * and null if neither has set them.
     */
    private String latitude;
    private String longitude;
    private String orderId;
    /**
     * Read from extra "goodsselftake" with default 0; 0 hides the self-pickup option in onCreate.
     */
    private int selfTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        setTitleText("收货地址");
        ViewUtils.inject(this);

        addressId = getIntent().getStringExtra("addressid");
        orderId = getIntent().getStringExtra("orderid");
        selfTake = getIntent().getIntExtra("goodsselftake",0);
        // Without an order id there is nothing to attach the address to, so the screen closes at
        // once. The toast still shows because finish() only schedules the close. The address book
        // (AddressListActivity) waits for a result and sends no order id: it edits the address itself.
        if (TextUtils.isEmpty(orderId) && getCallingActivity() == null) {
            finish();
            showToast("订单ID不能为空");
        } else {
            // The city table is a static cache, read from the city.json asset only when no screen
            // has loaded it yet. If reading fails, res stays empty and the cache stays null.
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

            // Only an edit passes an address id; the form is filled later, when response 145
            // arrives.
            if (!TextUtils.isEmpty(addressId)) {
                loadAddress();
            }
            // submitAddress treats any selection other than rb_deliver as self-pickup.
            if(selfTake==0)
            {
                selfRadioButton.setVisibility(View.GONE);
                selfTakeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the saved province id and then the city id in the cached table. Province, city and
     * the label change only when both match, so an unknown pair leaves the picker unset and submit
     * will ask for a choice. The text fields, default flag and coordinates are copied whether or
     * not a match is found.
     */
    private void fillAddress(Address address) {
        if (GoodBuyActivity.cityData != null) {
            for (Province provinceItem : GoodBuyActivity.cityData.getList()) {
                if (provinceItem.getId().equals(address.getShengid()) && provinceItem.getList() != null && provinceItem.getList().size() > 0) {
                    for (City cityItem : provinceItem.getList()) {
                        if (cityItem.getId().equals(address.getCityid())) {
                            province = provinceItem;
                            city = cityItem;
                            provinceCityEdit.setText(provinceItem.getCityname() + cityItem.getCityname());
                        }
                    }
                }
            }
        }
        addressEdit.setText(address.getAddress());
        nameEdit.setText(address.getPerson_name());
        mobileEdit.setText(address.getTel());
        // Only the string "1" marks the default address; any other value unchecks the box.
        if (address.getIsdef().equals("1")) {
            defaultCheckBox.setChecked(true);
        } else {
            defaultCheckBox.setChecked(false);
        }
        latitude = address.getLat();
        longitude = address.getLon();
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);

        switch (v.getId()) {
            case R.id.btn_confirm:
                submitAddress();
                break;
            case R.id.btn_chose_map:
                // The picked location comes back in onActivityResult under request code 1702.
                startActivityForResult(new Intent(this, GetLocationByAmapActivity.class), 1702);
                break;
            case R.id.province_city:
                showCityPicker();
                break;

        }
    }

    /**
     * The dialog reports list positions, not ids: provinceId 0 and cityId 2 select the third city
     * of the first province in the cached table. The ids sent to the server are then read from
     * those entries.
     */
    private void showCityPicker() {
        new CityPickerDialog(this, GoodBuyActivity.cityData, new CityPickerDialog.OnCityConfirmListener() {

            @Override
            public void onConfirm(int provinceId, int cityId) {
                LogUtils.info("chosecity", GoodBuyActivity.cityData.getList().get(provinceId).getCityname() + "--" + GoodBuyActivity.cityData.getList().get(provinceId).getList().get(cityId).getCityname());
                province = GoodBuyActivity.cityData.getList().get(provinceId);
                city = GoodBuyActivity.cityData.getList().get(provinceId).getList().get(cityId);
                provinceCityEdit.setText(province.getCityname() + city.getCityname());
            }
        }).show("选择省市");
    }


    private void loadAddress() {
        Map<String, String> param = new HashMap<>();
        param.put("m", "145");
        param.put("id", addressId);
        postData(ApiUrls.plugUrl, param, 145);
    }

    /**
     * Delivery checks the inputs in order (province and city, address, phone, name) and stops at
     * the first missing one with a toast. Without an order id, the full record is saved as request
     * 150; with one, request 1723 posts the address to the order. Any selection other than
     * rb_deliver sends self-pickup, which carries no address fields.
     */
    private void submitAddress() {

        Map<String, String> param = new HashMap<>();
        if(takeRadioGroup.getCheckedRadioButtonId()==R.id.rb_deliver)
        {
            String address = addressEdit.getText().toString();
            String mobile = mobileEdit.getText().toString();
            String name = nameEdit.getText().toString();
            if (province == null || city == null) {
                showToast("请选择省市");
                return;
            }
            if (TextUtils.isEmpty(address)) {
                showToast("请输入详细收货地址");
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                showToast("请输入联系电话");
                return;
            }

            if (TextUtils.isEmpty(name)) {
                showToast("请输入姓名");
                return;
            }
            // With no order id the record goes to the address book. addressId is null when adding,
            // and the same emptiness picks the success toast in onRequestFinished.
            if (TextUtils.isEmpty(orderId)) {
                param.put("m", "150");
                param.put("id", addressId);
                param.put("person_name", name);
                param.put("tel", mobile);
                param.put("address", address);
                param.put("shengid", province.getId());
                param.put("cityid", city.getId());
                param.put("isdef", defaultCheckBox.isChecked() ? "1" : "0");
                param.put("lat", latitude);
                param.put("lon", longitude);
                postData(ApiUrls.plugUrl, param, 150);
                return;
            }
            param.put("m", "1723");
            param.put("orderid", orderId);
            // Address, name and phone are packed into one field joined by underscores: "Road 5",
            // "Kim" and "12345" become "Road 5_Kim_12345".
            param.put("address", address + "_" + name + "_" + mobile);
            param.put("shengid", province.getId());
            param.put("cityid", city.getId());
            param.put("selftake", "0");
        }
        else {
            param.put("m", "1723");
            param.put("orderid", orderId);
            param.put("selftake", "1");
        }

        postData(ApiUrls.plugUrl, param, 1723);
    }


    @Override
    protected void onRequestFinished(int requestId, String response) {
        super.onRequestFinished(requestId, response);
        if (requestId == 150) {
            if (TextUtils.isEmpty(addressId)) {
                showToast("增加地址成功");
            } else {
                showToast("修改地址成功");
            }
            // RESULT_OK makes the address list reload, because it refreshes on any non-cancelled
            // result.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestId == 145) {
            RespObjectData<Address> address = JSON.parseObject(response, new TypeReference<RespObjectData<Address>>() {
            });
            if (address != null && address.getObj() != null) {
                fillAddress(address.getObj());
            }
        }
        else if(requestId==1723)
        {
            showToast("增加收货地址成功");
            // Closes every screen except the main one, not just this one.
            ActivityStack.getInstance().finishAllExceptMain();
        }
    }

    @Override
    protected void handleRequestError(int requestId, String errorInfo) {
        super.handleRequestError(requestId, errorInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the map picker was backed out of, the current fields are kept.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1702) {
            // latlng has the form "lat,lon": "1.5,2.5" gives latitude "1.5" and longitude "2.5".
            String latlng = data.getStringExtra("latlng");
            if (!TextUtils.isEmpty(latlng)) {
                latitude = latlng.split(",")[0];
                longitude = latlng.split(",")[1];
            }
            // A non-empty address from the map replaces whatever was typed.
            String address = data.getStringExtra("address");
            if (!TextUtils.isEmpty(address)) {
                addressEdit.setText(address);
            }

        }
    }

    /**
     * With an order id, back does not return to the previous screen. It closes everything but the
     * main screen, as a successful 1723 does.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(orderId)) {
            super.onBackPressed();
            return;
        }
        showToast("可在订单详情中增加收货地址成功");
        ActivityStack.getInstance().finishAllExceptMain();
    }
}

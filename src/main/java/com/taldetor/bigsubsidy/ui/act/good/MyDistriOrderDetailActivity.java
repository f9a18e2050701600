/*
 * Shows one distribution order fetched by id and offers the actions that fit its state: pay,
 * cancel, request a refund, confirm receipt, submit a delivery address, view logistics or show a
 * pickup QR code. onCreate reads the order id, sets up the WeChat API and the shared province/city
 * data, then calls requestOrderDetail. Each request goes through postData with a request code
 * equal to its "m" value, and onRequestFinished dispatches on that code. The detail response fills
 * the order field through fillOrderView, and the click handlers and later requests read that
 * field. Alipay results return through payHandler on the main thread, while WeChat results are
 * read from WXPayEntryActivity.payStatus in onResume.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Address;
import com.taldetor.bigsubsidy.bean.City;
import com.taldetor.bigsubsidy.bean.Order;
import com.taldetor.bigsubsidy.bean.Province;
import com.taldetor.bigsubsidy.bean.ProvinceCity;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.util.PayResult;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.MyAlertDialog;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.view.CityPickerDialog;
import com.taldetor.bigsubsidy.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 我的订单（分销）详情界面
 */
public class MyDistriOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.pic)
    private ImageView goodsImage;
    @ViewInject(R.id.good_name)
    private TextView goodName;
    @ViewInject(R.id.order_no)
    private TextView orderNo;
    @ViewInject(R.id.spec)
    private TextView spec;
    @ViewInject(R.id.price_num)
    private TextView priceNum;
    @ViewInject(R.id.time)
    private TextView createTime;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.btn_shop)
    private Button shopButton;
    @ViewInject(R.id.order_time)
    private TextView orderTime;
    @ViewInject(R.id.order_pay_type)
    private TextView payType;
    @ViewInject(R.id.order_pay_time)
    private TextView payTime;
    @ViewInject(R.id.order_deliver_time)
    private TextView deliverTime;
    @ViewInject(R.id.order_receipt_time)
    private TextView receiptTime;
    @ViewInject(R.id.btn_confirm)
    private Button confirmButton;
    @ViewInject(R.id.btn_cancel)
    private Button cancelButton;
    @ViewInject(R.id.btn_logistics)
    private Button logisticsButton;
    @ViewInject(R.id.btn_delay)
    private Button delayButton;
    @ViewInject(R.id.address)
    private EditText addressEdit;
    @ViewInject(R.id.mobile)
    private EditText mobileEdit;
    @ViewInject(R.id.name)
    private EditText nameEdit;
    @ViewInject(R.id.province_city)
    private EditText provinceCityEdit;
    @ViewInject(R.id.llAddress)
    private LinearLayout addressLayout;
    /**
     * Holds the self-pickup and delivery options; the listener set in onCreate shows one panel and
     * hides the other to match the checked option.
     */
    @ViewInject(R.id.rg_take)
    private RadioGroup takeGroup;
    @ViewInject(R.id.rb_self)
    private RadioButton selfTakeRadio;
    @ViewInject(R.id.rb_deliver)
    private RadioButton deliverRadio;
    @ViewInject(R.id.ll_self_take)
    private LinearLayout selfTakeLayout;
    @ViewInject(R.id.ll_deliver)
    private LinearLayout deliverLayout;
    @ViewInject(R.id.ll_supplier)
    private LinearLayout supplierLayout;
    @ViewInject(R.id.suppliercompany)
    private TextView supplierCompany;
    @ViewInject(R.id.suppliertel)
    private TextView supplierTel;

    /**
     * The refund widgets are shown only for orders with a purchase promise (getIspromise() == 1);
     * fillOrderView decides which of them are visible.
     */
    @ViewInject(R.id.refunds_status)
    private TextView refundsStatus;
    @ViewInject(R.id.buy_promise)
    private TextView buyPromise;
    @ViewInject(R.id.refunds_money)
    private TextView refundsMoney;
    @ViewInject(R.id.ll_refunds)
    private LinearLayout refundsLayout;
    @ViewInject(R.id.refunds_time)
    private TextView refundsTime;


    /**
     * Chosen province and city, set either by the picker or by matching the default address in
     * fillAddress. submitAddress refuses to send until both are non-null.
     */
    private Province selectedProvince;
    private City selectedCity;

    /**
     * Order id from the "orderid" intent extra. It is sent as "id" or "orderid", depending on the
     * request, in every order request.
     */
    private String orderId;
    /**
     * Raw detail response for request 1755; fillOrderView copies its obj into order.
     */
    private RespObjectData<Order> orderResp;
    /**
     * Null until the detail response arrives. viewOnClick and the request methods read it, and
     * only the confirm branch checks it for null.
     */
    private Order order;

    /**
     * WeChat API created and registered with the app id from the current user's info;
     * payWithWechat uses it to check the install and to send the PayReq.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitleText("购买详情");
        // Binding must run after setContentView so the @ViewInject fields resolve against this
        // layout.
        ViewUtils.inject(this);
        orderId = getIntent().getStringExtra("orderid");

        // Without an id no request can be built, so the screen closes at once; the return keeps
        // the rest of onCreate from running on a finishing activity.
        if (TextUtils.isEmpty(orderId)) {
            showToast("订单ID不能为空");
            finish();
            return;
        }

        // The same app id is used for creation and registration here and for PayReq.appId in
        // sendWxPayRequest, so all three must agree.
        wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, LazyguestApplication.getInstance().getUserInfo().getWxappid(),false);

        wxApi.registerApp(LazyguestApplication.getInstance().getUserInfo().getWxappid());

        // Reset the shared static flag so that a success left over from an earlier payment does
        // not open the success dialog in onResume.
        WXPayEntryActivity.payStatus = 0;

        // City data is cached in a static field on GoodBuyActivity. It is read from the city.json
        // asset only if no screen has loaded it yet, so the file is parsed at most once while that
        // static holds a value.
        if (GoodBuyActivity.cityData == null) {
            String city = "";
            InputStream inputStream = null;
            try {
                inputStream = getResources().getAssets().open("city.json");
                // available() is taken as the full asset length, and a single read fills the
                // buffer. Any exception is printed and leaves city empty, so nothing is parsed.
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                city = EncodingUtils.getString(buffer, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the asset stream on both the success path and the failure path;
                // closeQuietly accepts the null left when open fails.
                IOUtils.closeQuietly(inputStream);
            }
            // When the asset could not be read, cityData stays null and fillAddress skips the
            // province/city match.
            if (!TextUtils.isEmpty(city)) {
                GoodBuyActivity.cityData = JSON.parseObject(city, ProvinceCity.class);
            }
        }

        // Only the two known option ids change the panels; any other id leaves both panels as they
        // are.
        takeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_deliver) {
                    selfTakeLayout.setVisibility(View.GONE);
                    deliverLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rb_self) {
                    selfTakeLayout.setVisibility(View.VISIBLE);
                    deliverLayout.setVisibility(View.GONE);
                }

            }
        });

        // The detail is requested last, after the views and listeners exist; the answer arrives in
        // onRequestFinished with code 1755.
        requestOrderDetail();
    }

    @Override
    protected void onResume() {
        // The check runs on every resume, including the first one right after onCreate, where the
        // flag has just been reset to 0.
        super.onResume();
        // WXPayEntryActivity sets payStatus; a value of 1 shows the success dialog when this
        // screen comes back to the front.
        if (WXPayEntryActivity.payStatus == 1) {
            showPaySuccessDialog();
        }
    }

    private void fillOrderView() {
        // Runs once for each successful detail response; every branch below reads this order
        // object.
        order = orderResp.getObj();
        String imgurl;
        // goods_image may hold several URLs joined by ';', and only the first is loaded. For
        // example, "a.jpg;b.jpg" loads a.jpg. An empty value or one without ';' is passed to the
        // loader unchanged.
        if (TextUtils.isEmpty(order.getGoods_image()) || !order.getGoods_image().contains(";")) {
            imgurl = order.getGoods_image();
        } else {
            imgurl = order.getGoods_image().split(";")[0];
        }
        ImageLoader.loadImage(this, goodsImage, imgurl);
        goodName.setText(order.getGoods_name());
        spec.setText("规格：" + order.getSelectextra());
        priceNum.setText(order.getPrice() + "*" + order.getNum() + "件");
        // createtime is a numeric string parsed with Long.valueOf and then formatted by DateUtils.
        createTime.setText(DateUtils.formatDate(Long.valueOf(order.getCreatetime()), "yyyy-MM-dd HH:mm:ss"));
        price.setText(order.getTotal() + "元");

        //0：取消，1：待付款，2：待发货，3：待收货，4：已完成
        if ("0".equals(order.getState())) {
            // Cancelled: confirm and delay are hidden, the address fields are locked and hidden,
            // and the shop button text is cleared.
            status.setText("已取消");
            confirmButton.setVisibility(View.GONE);
            delayButton.setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            provinceCityEdit.setEnabled(false);
            addressLayout.setVisibility(View.GONE);
            shopButton.setText("");
        } else if ("1".equals(order.getState())) {
            // Awaiting payment: confirm becomes the pay button and cancel is shown. viewOnClick
            // treats both buttons by state "1".
            status.setText("待付款");
            confirmButton.setText("立即付款");
            cancelButton.setVisibility(View.VISIBLE);
            nameEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            provinceCityEdit.setEnabled(false);
            addressLayout.setVisibility(View.GONE);
            shopButton.setText("");
        } else if ("2".equals(order.getState())) {
            // State "2" splits three ways: a self-pickup order gets the QR button, a delivery
            // order without an address gets the address form, and a delivery order with an address
            // only waits with confirm disabled.
            if (order.getOrderselftake() == 1) {
                status.setText("待自取货");
                confirmButton.setEnabled(true);
                confirmButton.setText("取货二维码");
                showReceiverInfo();
            } else {
                if (TextUtils.isEmpty(order.getAddress())) {
                    // The address form is editable only in this branch; showReceiverInfo locks the
                    // same fields in every other state that shows an address.
                    status.setText("待增地址");
                    nameEdit.setEnabled(true);
                    addressEdit.setEnabled(true);
                    mobileEdit.setEnabled(true);
                    provinceCityEdit.setEnabled(true);
                    addressLayout.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(true);
                    confirmButton.setText("提交收货地址");
                    // When the goods do not allow self-pickup (goodsselftake 0), the self-take
                    // option and panel are hidden, which leaves delivery as the only choice.
                    if (order.getGoodsselftake() == 0) {
                        selfTakeRadio.setVisibility(View.GONE);
                        selfTakeLayout.setVisibility(View.GONE);
                    }
                    // Prefills the form from the user's default address; response code 146 passes
                    // it to fillAddress.
                    requestDefaultAddress();
                } else {
                    status.setText("待发货");
                    confirmButton.setEnabled(false);
                    showReceiverInfo();
                }

            }
            // Supplier name and phone are shown for states 2, 3 and 4. Tapping the phone number is
            // handled by the suppliertel case in viewOnClick.
            supplierLayout.setVisibility(View.VISIBLE);
            shopButton.setText("卖家");
            supplierCompany.setText("名称：" + order.getSuppliercompany());
            supplierTel.setText(order.getSuppliertel());
        } else if ("3".equals(order.getState())) {
            status.setText("待收货");
            // Awaiting receipt: logistics is offered, and confirm opens the receipt and evaluation
            // dialog.
            logisticsButton.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
            confirmButton.setText("确认收货");
            showReceiverInfo();

            supplierLayout.setVisibility(View.VISIBLE);
            shopButton.setText("卖家");
            supplierCompany.setText("名称：" + order.getSuppliercompany());
            supplierTel.setText(order.getSuppliertel());
        } else if ("4".equals(order.getState())) {
            status.setText("已完成");
            confirmButton.setVisibility(View.GONE);
            delayButton.setVisibility(View.GONE);
            // Self-pickup orders have no shipment, so the logistics button is hidden for them and
            // shown for delivered orders.
            if (order.getOrderselftake() == 1) {
                logisticsButton.setVisibility(View.GONE);
            } else {
                logisticsButton.setVisibility(View.VISIBLE);
            }
            showReceiverInfo();
            supplierLayout.setVisibility(View.VISIBLE);
            shopButton.setText("卖家");
            supplierCompany.setText("名称：" + order.getSuppliercompany());
            supplierTel.setText(order.getSuppliertel());
        }

        orderNo.setText("订单编号：" + order.getOrder_sn());
        orderTime.setText("订购时间：" + DateUtils.formatDate(Long.valueOf(order.getCreatetime()), "yyyy-MM-dd HH:mm:ss"));

        // paytype "3", "1" and "2" get their own labels. Any other value, including "0" and null,
        // falls to the last label, which matches startPay sending "0" to Alipay.
        if ("3".equals(order.getPaytype())) {
            payType.setText("付款方式：余额");
        } else if ("1".equals(order.getPaytype())) {
            payType.setText("付款方式：微信");
        } else if ("2".equals(order.getPaytype())) {
            payType.setText("付款方式：银行卡");
        } else {
            payType.setText("付款方式：支付宝");
        }
        // A time that is null, empty or "0" means that step has not happened, and the field keeps
        // the text from the layout.
        if (!TextUtils.isEmpty(order.getStarttime()) && !"0".equals(order.getStarttime())) {
            payTime.setText("付款时间：" + DateUtils.formatDate(Long.valueOf(order.getStarttime()), "yyyy-MM-dd HH:mm:ss"));
        }
        if (!TextUtils.isEmpty(order.getCouriertime()) && !"0".equals(order.getCouriertime())) {
            deliverTime.setText("发货时间：" + DateUtils.formatDate(Long.valueOf(order.getCouriertime()), "yyyy-MM-dd HH:mm:ss"));
        }
        if (!TextUtils.isEmpty(order.getArrivetime()) && !"0".equals(order.getArrivetime())) {
            receiptTime.setText("收货时间：" + DateUtils.formatDate(Long.valueOf(order.getArrivetime()), "yyyy-MM-dd HH:mm:ss"));
        }

        //有购买承诺
        if (order.getIspromise() == 1) {
            // With a promise, the refund section shows the refund amount and the promise text
            // whatever the refund state is.
            refundsLayout.setVisibility(View.VISIBLE);
            buyPromise.setVisibility(View.VISIBLE);
            // Refundable orders reuse cancelButton as the refund button. viewOnClick checks state
            // "1" first, so a refundable order that is still unpaid would cancel instead.
            if (order.getCanrefunds() == 1) {//1可退款 3已退款
                refundsStatus.setVisibility(View.VISIBLE);
                refundsStatus.setBackgroundColor(Color.parseColor("#b9cc4f"));
                refundsStatus.setText("可退款");
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("退款");
            } else if (order.getCanrefunds() == 3) {
                refundsStatus.setVisibility(View.VISIBLE);
                refundsStatus.setBackgroundColor(Color.parseColor("#d2d2cd"));
                refundsStatus.setText("已退款");
                refundsTime.setVisibility(View.VISIBLE);
                // refundstime is parsed with Long.parseLong, so a refunded order needs a numeric
                // refund time here.
                refundsTime.setText("退款时间：" + DateUtils.formatDate(Long.parseLong(order.getRefundstime()), "yyyy-MM-dd HH:mm:ss"));
            } else {
                refundsStatus.setVisibility(View.GONE);
            }
            refundsMoney.setText(order.getRefundsrmb() + "元");
            buyPromise.setVisibility(View.VISIBLE);
            // The message uses goods_day as the number of days after receipt before a refund is
            // allowed, and expireday as the number of days after receipt when the refund period
            // ends.
            buyPromise.setText("若对商品不满意，可在确认收货的" + order.getGoods_day() + "天后可退款" + order.getRefundsrmb() + "元(商品同时不需退回)，确认收货的" + order.getExpireday() + "天后将超出退款期，不可退款。");
        } else {
            refundsLayout.setVisibility(View.GONE);
            buyPromise.setVisibility(View.GONE);
            refundsStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Shows who receives the goods in states 2 to 4. A self-pickup order gets only the pickup
     * panel with its option checked, while a delivery order shows the stored address read-only.
     */
    private void showReceiverInfo() {
        if (order.getOrderselftake() == 1) {
            deliverRadio.setVisibility(View.GONE);
            deliverLayout.setVisibility(View.GONE);
            selfTakeLayout.setVisibility(View.VISIBLE);
            selfTakeRadio.setChecked(true);
        } else {
            selfTakeRadio.setVisibility(View.GONE);
            selfTakeLayout.setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            provinceCityEdit.setEnabled(false);
            addressLayout.setVisibility(View.VISIBLE);
            // The stored address has the form address_name_mobile, the same layout submitAddress
            // sends. For example, "X Road_Name_123" gives address "X Road", name "Name" and mobile
            // "123". Fewer than three parts fills each field with 未知.
            if (!TextUtils.isEmpty(order.getAddress()) && order.getAddress().split("_").length >= 3) {
                // These labelled texts are overwritten by the plain values set on the next lines,
                // so only the raw parts remain on screen.
                nameEdit.setText("收货人：" + order.getAddress().split("_")[1] + " " + order.getAddress().split("_")[2]);
                addressEdit.setText("收货地址：" + order.getAddress().split("_")[0]);
                nameEdit.setText(order.getAddress().split("_")[1]);
                addressEdit.setText(order.getAddress().split("_")[0]);
                mobileEdit.setText(order.getAddress().split("_")[2]);
                // The stored string carries no province or city, so that field is hidden whenever
                // a stored address is shown.
                provinceCityEdit.setVisibility(View.GONE);
            } else {
                nameEdit.setText("未知");
                addressEdit.setText("未知");
                mobileEdit.setText("未知");
                provinceCityEdit.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Matches the default address's shengid and cityid against the cached city data to set
     * selectedProvince and selectedCity, which submitAddress needs. With no match or no data those
     * fields keep their earlier values, and the user must use the picker.
     */
    private void fillAddress(Address addr) {
        //设置省市
        if (GoodBuyActivity.cityData != null) {
            for (Province province : GoodBuyActivity.cityData.getList()) {
                // Province and city ids are compared with equals, so both lists need ids that are
                // non-null.
                if (province.getId().equals(addr.getShengid())) {
                    if (province.getList() != null && province.getList().size() > 0) {
                        for (City city : province.getList()) {
                            if (city.getId().equals(addr.getCityid())) {
                                selectedProvince = province;
                                selectedCity = city;
                                provinceCityEdit.setText(province.getCityname() + city.getCityname());
                            }
                        }
                    }
                }
            }
        }
        // The text fields are filled even when no province/city match was found.
        addressEdit.setText(addr.getAddress());
        nameEdit.setText(addr.getPerson_name());
        mobileEdit.setText(addr.getTel());
    }

    /**
     * The confirm and cancel buttons change meaning with the order state, following the labels
     * that fillOrderView set. Only the confirm case guards against a null order.
     */
    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                // order is null until the detail request returns.
                if (order == null) {
                    break;
                }
                if ("1".equals(order.getState())) {//立即付款
                    requestPayParams();
                } else if ("3".equals(order.getState())) {//确认收货
                    showReceiptDialog();
                } else if ("2".equals(order.getState())) {//自取货取货二维码或者提交地址
                    // Self-pickup takes priority over address submission. In state "2" with an
                    // address already stored, confirm does nothing, and fillOrderView has already
                    // disabled it.
                    if (order.getOrderselftake() == 1) {
                        showPickupQrCode();
                    } else if (TextUtils.isEmpty(order.getAddress())) {
                        submitAddress();
                    }
                }
                break;
            case R.id.province_city:
                showCityPicker();
                break;
            case R.id.btn_cancel:
                // State "1" means cancel. Otherwise the button acts as refund only when both the
                // promise flag and the refundable flag are 1.
                if ("1".equals(order.getState())) {//取消订单
                    showCancelDialog();
                } else if (order.getIspromise() == 1 && order.getCanrefunds() == 1) {//有购买承诺并可退款，申请退款
                    showRefundDialog();
                }

                break;
            case R.id.btn_logistics:
                // courier_sn holds the company and the tracking number joined by '_'. For example,
                // "X_123" shows company X and number 123. A value without '_' opens no dialog.
                if (!TextUtils.isEmpty(order.getCourier_sn()) && order.getCourier_sn().contains("_")) {
                    final MyAlertDialog dialog = new MyAlertDialog(this);
                    dialog.setTitle("物流信息");
                    dialog.setMessage("快递公司：" + order.getCourier_sn().split("_")[0] + "\n快递单号：" + order.getCourier_sn().split("_")[1]);
                    dialog.setMessageGravity(Gravity.LEFT);
                    dialog.addCancelButton("关闭", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addConfirmButton("查看物流", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The web page opens only when a courier URL exists; either way the
                            // dialog is dismissed first.
                            if (!TextUtils.isEmpty(order.getCourier_url())) {
                                Intent intent = new Intent(MyDistriOrderDetailActivity.this, WebActivity.class);
                                intent.putExtra("link", order.getCourier_url());
                                intent.putExtra("title", "查看物流");
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;
            case R.id.btn_delay:
                showToast("功能未上线");
                break;
            case R.id.suppliertel:
                if (!TextUtils.isEmpty(order.getSuppliertel())) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getSuppliertel()));
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    private void showPickupQrCode() {
        // The QR content is the order id and order_sn joined by a comma; for example, id 5 and sn
        // ABC give "5,ABC". It is drawn at 800 px.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_qrcode);
        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView qrImg = (ImageView) dialog.findViewById(R.id.qr_code);
        Bitmap bitmap = createQrBitmap(order.getId() + "," + order.getOrder_sn(), 800);
        qrImg.setImageBitmap(bitmap);
        dialog.show();
        // The dialog width, set after show(), is the display width minus 60dp, and the dialog is
        // centred; the refund and receipt dialogs use the same sizing.
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - DateUtils.dpToPx(this, 60.0F);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 生成二维码
     */
    public static Bitmap createQrBitmap(String contents, int widthAndHeight) {

        // 配置参数
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // The UTF-8 hint lets contents with non-ASCII characters encode.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        // 生成二维码
        BitMatrix matrix = null;
        try {
            // Encodes a square QR matrix of the requested size. A WriterException is only printed.
            matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // 二维码转为一维数组,也就是最终生成的二维码图片
        int[] pixels = new int[width * height];

        // Tracks the first set module found in a row-by-row scan; its x and y give the width of
        // the blank border that the writer left around the code.
        boolean isFirstBlackPoint = false;
        int startX = 0;
        int startY = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    if (isFirstBlackPoint == false) {
                        isFirstBlackPoint = true;
                        startX = x;
                        startY = y;
                        LogUtils.debug("createQRCode", "x y = " + x + " " + y);
                    }

                    // Pixels that are not set stay 0, which in ARGB is fully transparent rather
                    // than white.
                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
            Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap bitmapQR = bitmap;
        int margin = 20;//边框宽度
        // Cuts the blank border down to 20 px. For example, an 800 px matrix whose first black
        // module is at (60,60) gives newX = newY = 40 and a 720 px square crop starting at
        // (40,40). When startX is 20 or less, the uncropped bitmap is returned.
        if (startX > margin) {
            int newX = startX - margin;
            int newY = startY - margin;

            if (newX >= 0 && newY >= 0) {
                int newWidth = width - newX * 2;
                int newHeight = height - newY * 2;
                bitmapQR = Bitmap.createBitmap(bitmap, newX, newY, newWidth, newHeight);
            }
        }

        return bitmapQR;
    }

    /**
     * 显示选择省市的对话框
     */
    private void showCityPicker() {
        // The picker reports indexes into cityData's province list and into that province's city
        // list; they are resolved back into objects here.
        CityPickerDialog dialog = new CityPickerDialog(this, GoodBuyActivity.cityData, new CityPickerDialog.OnCityConfirmListener() {
            @Override
            public void onConfirm(int province, int city) {
                LogUtils.info("chosecity", GoodBuyActivity.cityData.getList().get(province).getCityname() +
                    "--" + GoodBuyActivity.cityData.getList().get(province).getList().get(city).getCityname());
                // Setting both fields here is what lets submitAddress pass its province/city
                // check.
                selectedProvince = GoodBuyActivity.cityData.getList().get(province);
                selectedCity = selectedProvince.getList().get(city);
                provinceCityEdit.setText(selectedProvince.getCityname()
                        + selectedCity.getCityname());
            }
        });
        dialog.show("选择省市");
    }

    //申请退款
    private void showRefundDialog() {
        // The reason is required. An empty reason keeps the dialog open with a toast; otherwise
        // the dialog closes and request 1724 is sent.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_refunds);
        final EditText etReason = (EditText) dialog.findViewById(R.id.et_reason);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_discuss);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = etReason.getText().toString();
                if (TextUtils.isEmpty(reason)) {
                    showToast("请输入原因！");
                } else {
                    dialog.dismiss();
                    requestRefund(reason);
                }
            }
        });
        dialog.show();
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - DateUtils.dpToPx(this, 60.0F);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The window animation is set after show(), together with the size, for this dialog and
        // the receipt dialog.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }


    /**
     * 取消订单
     */
    private void showCancelDialog() {
        // Confirm dismisses the dialog and then sends request 1721, whose success finishes the
        // screen with RESULT_OK.
        final MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setMessage("您将取消该订单！");
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.addDefaultCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addDefaultConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestCancelOrder();
            }
        });
    }

    /**
     * 收货评价
     */
    private void showReceiptDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_discuss);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final RadioGroup rgDiscuss = (RadioGroup) dialog.findViewById(R.id.rg_discuss);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the R.id.good choice sends type "1"; any other choice, or no choice at all,
                // sends "0".
                if (rgDiscuss.getCheckedRadioButtonId() == R.id.good) {
                    confirmReceipt("1");
                } else {
                    confirmReceipt("0");
                }
            }
        });

        dialog.show();
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - DateUtils.dpToPx(this, 60.0F);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

    }

    private void startPay(String param) {
        // paytype "0" goes to Alipay, and every other value, including null, goes to WeChat. param
        // is the "params" string from the 1722 response.
        if ("0".equals(order.getPaytype())) {
            payWithAlipay(param);
        } else {//微信支付
            payWithWechat(param);
        }
    }


    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // PayResult parses the raw result string from PayTask into a status code and a
            // message.
            PayResult payResult = new PayResult((String) msg.obj);

            String resultInfo = payResult.getResult();
            //resultStatus 支付结果码
            String resultStatus = payResult.getResultStatus();

            switch (msg.what) {
                case 1:
                    // "9000" shows the success dialog, "8000" shows a pending-confirmation toast,
                    // and any other status shows the returned message.
                    if (resultStatus.equals("9000")) {
                        showPaySuccessDialog();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MyDistriOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyDistriOrderDetailActivity.this, resultInfo, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The dialog is not cancelable, so the only way out is its button, which returns RESULT_OK and
     * closes this screen.
     */
    private void showPaySuccessDialog(){
        final MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setMessage("支付成功，请查看[我的订单]或[消息通]");
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelable(false);
        dialog.addConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    /**
     * 支付宝支付
     */
    private void payWithAlipay(final String params) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and posts
        // its result to payHandler as what = 1.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyDistriOrderDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(params);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        payThread.start();
    }

    private void payWithWechat(String params) {
        // Without the WeChat app nothing is sent, and only a toast is shown.
        if (!wxApi.isWXAppInstalled()) {
            showToast("请先安装微信客户端");
        } else {
            // params must be a JSON object string that holds the prepay fields read in
            // sendWxPayRequest.
            final JSONObject wxObject = JSON.parseObject(params);
            sendWxPayRequest(wxObject);
        }

    }

    private void sendWxPayRequest(JSONObject wxObject) {
        com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();
        // appId comes from the user info, while the other fields come from the server object. A
        // sendReq failure is only logged, and the payment result arrives later through
        // WXPayEntryActivity.payStatus.
        req.appId = LazyguestApplication.getInstance().getUserInfo().getWxappid();
        req.partnerId = wxObject.getString("partnerid");
        req.prepayId = wxObject.getString("prepayid");
        req.nonceStr = wxObject.getString("noncestr");
        req.timeStamp = wxObject.getString("timestamp");
        req.packageValue = wxObject.getString("package");
        req.sign = wxObject.getString("sign");
        try {
            wxApi.sendReq(req);
        } catch (Exception e) {
            LogUtils.error("WeixinPay", e.toString());
        }
    }

    //加载默认地址
    private void requestDefaultAddress() {
        // Each request posts to ApiUrls.plugUrl with its method number in "m" and passes the same
        // number as the request code that onRequestFinished switches on.
        Map<String, String> map = new HashMap<>();
        map.put("m", "146");
        postData(ApiUrls.plugUrl, map, 146);
    }

    //请求订单详情
    private void requestOrderDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1755");
        // The detail, refund, cancel and pay requests send the order id under "id", while
        // confirmReceipt and submitAddress send it under "orderid".
        map.put("id", orderId);
        postData(ApiUrls.plugUrl, map, 1755);
    }

    //申请退款
    private void requestRefund(String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1724");
        map.put("id", orderId);
        map.put("reason", reason);
        postData(ApiUrls.plugUrl, map, 1724);
    }

    //取消订单
    private void requestCancelOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1721");
        map.put("id", orderId);
        postData(ApiUrls.plugUrl, map, 1721);
    }

    //立即付款
    private void requestPayParams() {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1722");
        map.put("id", orderId);
        // The pay request adds apptype "1" to the id; the server reply carries the "params" string
        // used by startPay.
        map.put("apptype", "1");
        postData(ApiUrls.plugUrl, map, 1722);
    }

    //收货评价
    private void confirmReceipt(String discuss) {
        Map<String, String> map = new HashMap<>();
        map.put("m", "1617");
        map.put("orderid", orderId);
        map.put("type", discuss);
        postData(ApiUrls.plugUrl, map, 1617);
    }

    //提交快递地址
    private void submitAddress() {
        // Checks province/city first, then address, mobile and name. The first missing value shows
        // its toast, and nothing is sent.
        String address = addressEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        String name = nameEdit.getText().toString();

        if (selectedProvince == null || selectedCity == null) {
            showToast("请选择省市");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请输入详细收货地址");
        } else if (TextUtils.isEmpty(mobile)) {
            showToast("请输入联系电话");
        } else if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("m", "1723");
            map.put("orderid", orderId);
            // Joined as address_name_mobile, the layout that showReceiverInfo splits on '_'. The
            // province and city ids are sent separately.
            map.put("address", address + "_" + name + "_" + mobile);
            map.put("shengid", selectedProvince.getId());
            map.put("cityid", selectedCity.getId());
            postData(ApiUrls.plugUrl, map, 1723);
        }
    }

    @Override
    protected void onRequestFinished(int requestCode, String json) {
        // Only the success path is handled here, and each branch is chosen by the code given to
        // postData.
        super.onRequestFinished(requestCode, json);
        if (requestCode == 1755) {
            orderResp = JSON.parseObject(json, new TypeReference<RespObjectData<Order>>() {
            });
            // A response without obj closes the screen, so fillOrderView never runs with a null
            // order.
            if (orderResp == null || orderResp.getObj() == null) {
                showToast("请求订单详情失败，请重试");
                finish();
            } else {
                fillOrderView();
            }
        } else if (requestCode == 1721) {
            // Cancel, refund, receipt and address submission all end the same way: a toast,
            // RESULT_OK and finish, so the calling screen can refresh.
            showToast("取消订单成功");
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1724) {
            showToast("退款成功");
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1617) {
            showToast("收货成功");
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1722) {
            // The pay response carries a "params" string that is passed to startPay unchanged.
            JSONObject jsonObject = JSON.parseObject(json);
            String params = jsonObject.getString("params");
            startPay(params);
        } else if (requestCode == 1723) {
            showToast("增加收货地址成功");
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 146) {//默认地址
            RespObjectData<Address> respObjectData = JSON.parseObject(json, new TypeReference<RespObjectData<Address>>() {
            });
            // An address with an empty id counts as no default, and the form stays blank.
            if (respObjectData != null && respObjectData.getObj() != null && !TextUtils.isEmpty(respObjectData.getObj().getId())) {
                fillAddress(respObjectData.getObj());
            }
        }
    }

    @Override
    protected void handleRequestError(int requestCode, String errorMsg) {
        super.handleRequestError(requestCode, errorMsg);
    }


}

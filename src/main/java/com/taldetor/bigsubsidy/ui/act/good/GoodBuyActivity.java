/*
 * Lets the user buy the Good passed in the intent: it shows the price, a quantity limited by
 * stock, optional specs from the good's extra field and a pay-type choice, and keeps a running
 * total. On create it requests the saved address (request 146) and, while the static cityData is
 * null, reads the city list from assets into it, shared by all instances. Submitting posts order
 * request 1720, whose response gives an order id and pay params. The params go to Alipay on a
 * worker thread or to WeChat; for balance the app goes straight to the address screen. Alipay
 * success arrives through payHandler and WeChat success through WXPayEntryActivity.payStatus
 * checked in onResume; both open AddAddressActivity with the order id.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Address;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.bean.ProvinceCity;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.util.PayResult;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.MyAlertDialog;
import com.taldetor.bigsubsidy.ui.act.address.AddAddressActivity;
import com.taldetor.bigsubsidy.ui.view.FlowRadioGroup;
import com.taldetor.bigsubsidy.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class GoodBuyActivity extends BaseActivity {

	@ViewInject(R.id.good_name)
	private TextView goodNameView;
	@ViewInject(R.id.price)
	private TextView priceView;
	@ViewInject(R.id.desc)
	private TextView descView;
	private Good good;
	@ViewInject(R.id.layout_extra)
	private LinearLayout extraLayout;
	@ViewInject(R.id.spec_ll)
	private LinearLayout specLayout;
	@ViewInject(R.id.et_num)
	private EditText numEdit;
	@ViewInject(R.id.total_price)
	private TextView totalPriceView;
	private Address address;
	@ViewInject(R.id.paytype)
	private RadioGroup payTypeGroup;
	/**
	 * Value sent as paytype: 0 Alipay, 1 WeChat, 3 balance, set by the radio group listener in
	 * bindGoodInfo.
	 */
	private int payType = 0;
	/**
	 * Quantity sent with the order; 0 is the value set when the field is emptied, and submitOrder
	 * refuses it.
	 */
	private int buyNum = 1;
	/**
	 * Chosen spec text, empty when the good has no specs; it is sent as selectextra only when
	 * non-empty.
	 */
	private String selectedSpec;
	private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
	/**
	 * Id from the 1720 response, passed to the address screen; it stays null until an order
	 * response arrives.
	 */
	private String orderId;
	private double price;
	/**
	 * City list parsed from assets/city.json; it is static and is read only while still null, so
	 * later instances reuse it.
	 */
	public static ProvinceCity cityData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_buy);
		setTitleText("商品详情");
		// Injection must follow setContentView so the annotated fields find their views in this
		// layout.
		ViewUtils.inject(this);
		good = (Good) getIntent().getSerializableExtra("good");
		if (good == null) {
			showToast("商品内容为空");
			finish();
		} else {
			wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, LazyguestApplication
					.getInstance().getUserInfo().getWxappid(), false);
			wxApi.registerApp(LazyguestApplication.getInstance().getUserInfo()
					.getWxappid());
			// Cleared on entry so a success flag left by an earlier purchase does not make
			// onResume open the address screen.
			WXPayEntryActivity.payStatus = 0;
			if (cityData == null) {
				String result = "";
				InputStream in = null;
				// Reads the asset in one read sized by available() and decodes it as UTF-8; any
				// exception leaves result empty and cityData unset.
				try {
					in = getResources().getAssets().open("city.json");
					int length = in.available();
					byte[] buffer = new byte[length];
					in.read(buffer);
					result = EncodingUtils.getString(buffer, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(in);
				}
				if (!TextUtils.isEmpty(result)) {
					cityData = JSON.parseObject(result,ProvinceCity.class);
				}
			}
			bindGoodInfo();
			loadAddress();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When payStatus reads 1 on return, the WeChat flow is treated as paid and the address
		// screen opens, as after Alipay success.
		if (WXPayEntryActivity.payStatus == 1) {
			openAddAddress();
		}
	}

	private void bindGoodInfo() {
		goodNameView.setText("名称：" + good.getName());
		priceView.setText("￥" + good.getNowprice());
		// Parsed once; every total uses it. Example: nowprice "12.5" with 3 items shows ￥37.50.
		price = Double.parseDouble(good.getNowprice());
		totalPriceView.setText("￥" + DateUtils.formatMoney(price * buyNum));
		descView.setText(good.getIntro());
		if (!TextUtils.isEmpty(good.getExtra())) {
			specLayout.setVisibility(View.VISIBLE);
			buildSpecs();
		} else {
			specLayout.setVisibility(View.GONE);
		}
		// With no stock the quantity field is disabled and shows 0; this runs before the watcher
		// is added, so it does not trigger it.
		if (Integer.valueOf(good.getNownum()) <= 0) {
			numEdit.setEnabled(false);
			numEdit.setText("0");
		} else {
			numEdit.setEnabled(true);
		}
		numEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// While stock is not positive, all edits are ignored and the total is left
				// unchanged.
				if (Integer.valueOf(good.getNownum()) > 0) {
					if (s != null && !s.toString().equals("")) {
						// The setText calls below re-enter this watcher. Example with stock 5:
						// typing 8 clamps buyNum to 5 and rewrites the text, and the nested call
						// sees 5 and only moves the cursor.
						buyNum = Integer.parseInt(s.toString());
						// 0 or less is rewritten to 1, and the nested call then sets buyNum to 1;
						// the minus button relies on this when it steps below 1.
						if (buyNum <= 0) {
							numEdit.setText("1");
							numEdit.setSelection(1);
						} else {
							if (buyNum > Integer.valueOf(good.getNownum())) {
								buyNum = Integer.valueOf(good.getNownum());
								numEdit.setText(buyNum + "");
							}
							numEdit.setSelection((buyNum + "").length());
						}
						totalPriceView.setText("￥" + DateUtils.formatMoney(price * buyNum));
					} else {
						// An empty field gives quantity 0 and a total of 0, which submitOrder then
						// rejects.
						buyNum = 0;
						totalPriceView.setText("￥" + DateUtils.formatMoney(price * buyNum));
					}
				}
			}
		});
		payTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than balance or WeChat counts as Alipay (0).
				if (checkedId == R.id.balance) {
					payType = 3;
				} else if (checkedId == R.id.weixin) {
					payType = 1;
				} else {
					payType = 0;
				}
			}
		});
		// Checking Alipay fires the listener above, so payType starts at 0.
		payTypeGroup.check(R.id.alipay);
	}

	private void buildSpecs() {
		// Each RadioButton id is its index in this array, so the checked id maps straight back to
		// extra. Example: "a;;b" makes buttons with ids 0 and 2, and the empty entry gets no
		// button.
		final String[] extra = good.getExtra().split(";");
		selectedSpec = "";
		FlowRadioGroup flowRadioGroup = new FlowRadioGroup(this);
		LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flowRadioGroup.setLayoutParams(groupParams);
		flowRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		extraLayout.addView(flowRadioGroup);
		for (int i = 0; i < extra.length; i++) {
			String spec = extra[i];
			if (!TextUtils.isEmpty(spec)) {
				RadioButton rb = new RadioButton(this);
				rb.setId(i);
				rb.setTextColor(getResources().getColorStateList(R.color.spec_tb_text));
				Bitmap bitmap = null;
				rb.setButtonDrawable(new BitmapDrawable(bitmap));
				rb.setText(spec);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						DateUtils.dpToPx(this, 40.0F));
				params.setMargins(0, 10, DateUtils.dpToPx(this, 10.0F), 0);
				rb.setLayoutParams(params);
				rb.setBackgroundResource(R.drawable.spec_rb_bg);
				rb.setButtonDrawable(null);
				int padding = DateUtils.dpToPx(this, 10.0F);
				rb.setPadding(padding, padding, padding, padding);
				// Only index 0 is preselected; if the first entry is empty, nothing is checked and
				// selectedSpec stays empty.
				if (i == 0) {
					rb.setChecked(true);
					selectedSpec = spec;
				}
				flowRadioGroup.addView(rb);
			}
		}
		flowRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtils.info("GoodBuyActivity", checkedId + "");
				// Ids at or past the array length are ignored and the previous spec is kept.
				if(checkedId < extra.length) {
					selectedSpec = extra[checkedId];
				}
			}
		});
	}

	@Override
	protected void onRequestFinished(int requestCode, String json) {
		super.onRequestFinished(requestCode, json);
		// 146 answers loadAddress; the address is kept only when it has a non-empty id.
		if (requestCode == 146) {
			RespObjectData<Address> respObjectData = JSON
					.parseObject(json,
							new TypeReference<RespObjectData<Address>>() {});
			if (respObjectData != null && respObjectData.getObj() != null) {
				if (!TextUtils.isEmpty(respObjectData.getObj().getId())) {
					address = respObjectData.getObj();
				}
			}
		} else if (requestCode == 1720) {
			// 1720 answers submitOrder: "params" holds the payment payload and obj.id the order
			// id, which is stored before paying so openAddAddress can send it.
			JSONObject jsonObject = JSON
					.parseObject(json);
			String params = jsonObject.getString("params");
			orderId = jsonObject.getJSONObject("obj").getString("id");
			payByType(params);
		}
	}
	
	private void payByType(String params) {
		// Balance needs no payment SDK: the order response itself leads to the address screen.
		if (payType == 3) {
			openAddAddress();
		} else if (payType == 1) {
			payByWeixin(params);
		} else {
			payByAlipay(params);
		}
	}

	@Override
	protected void handleRequestError(int requestCode, String errorMsg) {
		super.handleRequestError(requestCode, errorMsg);
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			// For balance, submitOrder is called only from the dialog's confirm button, which
			// first dismisses it; the other pay types submit at once.
			if (payType == 3) {
				final MyAlertDialog dialog = new MyAlertDialog(GoodBuyActivity.this);
				dialog.setMessage("确定购买？");
				dialog.setMessageGravity(Gravity.LEFT);
				dialog.setCancelable(false);
				dialog.addCancelButton("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.addConfirmButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						submitOrder();
					}
				});
			} else {
				submitOrder();
			}
			break;
		// Minus from 1 writes 0, which the watcher turns back into 1; plus writes buyNum+1, which
		// the watcher clamps to the stock.
		case R.id.minus:
			if(Integer.valueOf(good.getNownum()) > 0) {
				buyNum--;
				numEdit.setText(buyNum + "");
			}
			break;
		case R.id.add:
			if(Integer.valueOf(good.getNownum()) > 0) {
				buyNum++;
				numEdit.setText(buyNum + "");
			}
			break;
		default:
			break;
		}
	}

	private void submitOrder() {
		if(buyNum == 0) {
			showToast("请输入购买数量");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// m names the server method and matches the request code that onRequestFinished checks;
		// the same holds for 146 in loadAddress.
		map.put("m", "1720");
		map.put("goods_id", good.getId());
		if(!TextUtils.isEmpty(selectedSpec)) {
			map.put("selectextra", selectedSpec);
		}
		map.put("num", buyNum + "");
		map.put("paytype", payType + "");
		map.put("apptype", "1");
		postData(ApiUrls.plugUrl, map, 1720);
	}

	private void loadAddress() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "146");
		postData(ApiUrls.plugUrl, map, 146);
	}

	private void openAddAddress() {
		Intent intent = new Intent(this, AddAddressActivity.class);
		// addressid is sent only after the 146 response has supplied an address; orderid can be
		// null when this runs before any order response.
		if(address != null) {
			intent.putExtra("addressid", address.getId());
		}
		intent.putExtra("orderid", orderId);
		intent.putExtra("goodsselftake", good.getGoodsselftake());
		startActivity(intent);
	}

	/**
	 * Built during construction with no looper argument, so messages are handled on the thread
	 * that created the activity, where the toasts and the screen launch run.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PayResult payResult = new PayResult((String) msg.obj);
			String resultInfo = payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			switch (msg.what) {
			// what 1 is the Alipay result posted by payByAlipay; other values are ignored.
			case 1:
				if (resultStatus.equals("9000")) {
					openAddAddress();
				} else {
					// “8000”代表支付结果还在确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(GoodBuyActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GoodBuyActivity.this, resultInfo,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	private void payByAlipay(final String params) {
		// PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and hands
		// the raw result string to payHandler.
		Thread payThread = new Thread() {
			public void run() {
				PayTask alipay = new PayTask(GoodBuyActivity.this);
				String result = alipay.pay(params);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		payThread.start();
	}
	
	private void payByWeixin(String params) {
		// Without the WeChat app installed, only a toast is shown and no request is sent.
		boolean isPaySupported = wxApi.isWXAppInstalled();
		if (!isPaySupported) {
			showToast("请先安装微信客户端");
		} else {
			// params is parsed as a JSON object whose signed fields are copied into PayReq.
			JSONObject wxObject = JSON.parseObject(params);
			sendWxPayRequest(wxObject);
		}
	}
	
	private void sendWxPayRequest(JSONObject wxObject) {
		com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();
		// Uses the same app id that onCreate registered wxApi with.
		req.appId = LazyguestApplication.getInstance().getUserInfo()
				.getWxappid();
		req.partnerId = wxObject.getString("partnerid");
		req.prepayId = wxObject.getString("prepayid");
		req.nonceStr = wxObject.getString("noncestr");
		req.timeStamp = wxObject.getString("timestamp");
		req.packageValue = wxObject.getString("package");
		req.sign = wxObject.getString("sign");
		// A failure to send is only logged; no toast or state change follows.
		try {
			wxApi.sendReq(req);
		} catch (Exception e) {
			LogUtils.error("WeixinPay", e.toString());
		}
	}
	
	
}

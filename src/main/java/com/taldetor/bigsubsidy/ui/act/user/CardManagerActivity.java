package com.taldetor.bigsubsidy.ui.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 收款账号管理。The account is saved on the server with P m=217 (cardtype, cardno, cardname,
 * cardbank; a request code of this screen only, which the server answers); after the
 * reply the cached user is updated and RESULT_OK returned with an empty Intent. WithdrawalsActivity
 * (request 107) then reloads the user with m=200 and fills its form from it.
 */
public class CardManagerActivity extends BaseActivity {

	@ViewInject(R.id.card_type)
	private RadioGroup typeGroup;
	@ViewInject(R.id.card_no)
	private EditText cardNoEdit;
	@ViewInject(R.id.card_name)
	private EditText cardNameEdit;
	@ViewInject(R.id.card_bank)
	private EditText cardBankEdit;
	@ViewInject(R.id.bank_ll)
	private LinearLayout bankLayout;

	private UserInfo userInfo;
	private String cardType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_manager);
		setTitleText("收款账号");
		ViewUtils.inject(this);

		// Without cached user info there is no account to edit, as in UserBindInfoActivity.
		userInfo = LazyguestApplication.getInstance().getUserInfo();
		if (userInfo == null) {
			finish();
		} else {
			showCard();
		}
	}

	private void showCard() {
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_card) {
					cardType = "0";
				} else if (checkedId == R.id.rb_alipay) {
					cardType = "1";
				} else {
					cardType = "2";
				}
				bankLayout.setVisibility("0".equals(cardType) ? View.VISIBLE : View.GONE);
				// The saved account fills the fields only under its own type.
				if (cardType.equals(userInfo.getCardtype())) {
					cardNoEdit.setText(userInfo.getCardno());
					cardNameEdit.setText(userInfo.getCardname());
					cardBankEdit.setText(userInfo.getCardbank());
				} else {
					cardNoEdit.setText("");
					cardNameEdit.setText("");
					cardBankEdit.setText("");
				}
			}
		});
		if ("1".equals(userInfo.getCardtype())) {
			typeGroup.check(R.id.rb_alipay);
		} else if ("2".equals(userInfo.getCardtype())) {
			typeGroup.check(R.id.rb_weixin);
		} else {
			typeGroup.check(R.id.rb_card);
		}
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		if (v.getId() == R.id.btn_confirm) {
			saveCard();
		}
	}

	private void saveCard() {
		String cardNo = cardNoEdit.getText().toString().trim();
		String cardName = cardNameEdit.getText().toString().trim();
		String cardBank = "0".equals(cardType) ? cardBankEdit.getText().toString().trim() : "";

		if (TextUtils.isEmpty(cardNo)) {
			showToast("请输入账户");
		} else if (TextUtils.isEmpty(cardName)) {
			showToast("请输入真实姓名");
		} else if ("0".equals(cardType) && TextUtils.isEmpty(cardBank)) {
			showToast("请输入开户行");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "217");
			params.put("cardtype", cardType);
			params.put("cardno", cardNo);
			params.put("cardname", cardName);
			params.put("cardbank", cardBank);

			postData(ApiUrls.plugUrl, params, 217);
		}
	}

	@Override
	protected void onRequestFinished(int requestId, String responseInfo) {
		super.onRequestFinished(requestId, responseInfo);
		if (requestId == 217) {
			// The fields still hold what was sent.
			userInfo.setCardtype(cardType);
			userInfo.setCardno(cardNoEdit.getText().toString().trim());
			userInfo.setCardname(cardNameEdit.getText().toString().trim());
			userInfo.setCardbank("0".equals(cardType) ? cardBankEdit.getText().toString().trim() : "");
			LazyguestApplication.getInstance().setUserInfo(userInfo);

			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}

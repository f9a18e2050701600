/*
 * Lets the user withdraw their balance to a bank card, alipay or weixin account by posting the
 * account details, the amount and a hashed password. onCreate sends three posts through
 * BaseActivity.postData, and onRequestFinished routes each reply by its request code. Code 200
 * caches the UserInfo on the application and refills the form, 90 stores the amount list and
 * builds the grid, and 91 fills the tip text. The user either picks a preset Money from the grid
 * or, when the list allows it, types an amount. viewOnClick then validates the form and asks for
 * confirmation, and submitWithdrawal posts request 215. amountMode, selectedMoney, cardType and
 * moneyData hold the state that these steps share.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Money;
import com.taldetor.bigsubsidy.bean.RespListData;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.MyAlertDialog;
import com.taldetor.bigsubsidy.ui.adapter.MoneyAdapter;
import com.taldetor.bigsubsidy.ui.view.MyGridView;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalsActivity extends BaseActivity {

    @ViewInject(R.id.bank_name)
    private EditText bankNameInput;
    @ViewInject(R.id.name)
    private EditText nameInput;
    @ViewInject(R.id.account)
    private EditText accountInput;
    @ViewInject(R.id.other_amt)
    private EditText otherAmountInput;
    @ViewInject(R.id.password)
    private EditText passwordInput;

    @ViewInject(R.id.my_profit)
    private TextView myProfitView;
    @ViewInject(R.id.profit_tip)
    private TextView profitTipView;
    @ViewInject(R.id.tip_layout)
    private LinearLayout tipLayout;

    @ViewInject(R.id.bank_ll)
    private LinearLayout bankLayout;

    @ViewInject(R.id.withdrawals_type)
    private RadioGroup typeGroup;

    @ViewInject(R.id.gv_money)
    private MyGridView moneyGrid;
    @ViewInject(R.id.tv_taxrate)
    private TextView taxRateView;

    @ViewInject(R.id.btn_other_amt)
    private Button otherAmountButton;
    @ViewInject(R.id.ll_other_amt)
    private LinearLayout otherAmountLayout;
    /**
     * Set only by the reply to request 90; showMoneyOptions returns early while it is null or its
     * list is empty.
     */
    private RespListData<Money> moneyData;
    /**
     * The preset chosen in the grid: it starts as the first list entry and the adapter callback
     * replaces it.
     */
    private Money selectedMoney;

    /**
     * Sent as cardtype: the radio listener sets "0" for the card button, "1" for alipay and "2"
     * for weixin.
     */
    private String cardType = "1";

    MoneyAdapter moneyAdapter;

    // 填写具体金额模式 -- 0 选择金额框  1 填写具体金额
    private int amountMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);

        setTitleText("兑换");

        // Runs after setContentView because injection looks up the annotated ids in the inflated
        // layout; until it runs, every @ViewInject field is null.
        ViewUtils.inject(this);

        // Each reply is handled by its request code in onRequestFinished; the amount list and the
        // tip are fetched with progress turned off.
        requestUserInfo(true);
        requestProfitTip();
        requestMoneyList();
    }

    /**
     * Reads the UserInfo cached on the application, so it is called only after the reply to
     * request 200 has stored one.
     */
    private void refreshUserInfo() {

        UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
        this.myProfitView.setText(userInfo.getNowtotalrmb());

        // The tip layout stays visible while no account number is saved.
        if( TextUtils.isEmpty(userInfo.getCardno()) ){
            tipLayout.setVisibility(View.VISIBLE);
        }else{
            tipLayout.setVisibility(View.GONE);
        }

        // The listener is registered before the check calls below, so any check that changes the
        // selection also fills or clears the fields for that type.
        this.typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.card) {
                    bankLayout.setVisibility(View.VISIBLE);
                    cardType = "0";
                } else if (checkedId == R.id.alipay) {
                    bankLayout.setVisibility(View.GONE);
                    cardType = "1";
                } else if (checkedId == R.id.weixin) {
                    bankLayout.setVisibility(View.GONE);
                    cardType = "2";
                }
                // Saved details are copied only when the chosen type equals the saved cardtype.
                // For example, with a saved "1", tapping weixin gives "2", so all three fields are
                // cleared.
                if(cardType.equals(LazyguestApplication.getInstance().getUserInfo().getCardtype())){
                    accountInput.setText(LazyguestApplication.getInstance().getUserInfo().getCardno());
                    nameInput.setText(LazyguestApplication.getInstance().getUserInfo().getCardname());
                    if(cardType.equals("0")){
                        bankNameInput.setText(LazyguestApplication.getInstance().getUserInfo().getCardbank());
                    }
                }else{
                    bankNameInput.setText("");
                    accountInput.setText("");
                    nameInput.setText("");
                }
            }
        });

        // An empty or unknown saved type falls back to the card button.
        if ("0".equals(userInfo.getCardtype())) {
            this.typeGroup.check(R.id.card);
            this.bankNameInput.setText(LazyguestApplication.getInstance().getUserInfo().getCardbank());
        } else if ("1".equals(userInfo.getCardtype())) {
            this.typeGroup.check(R.id.alipay);
        } else if ("2".equals(userInfo.getCardtype())) {
            this.typeGroup.check(R.id.weixin);
        } else {
            this.typeGroup.check(R.id.card);
        }

        // These run after the check, so the saved number and name end up in the fields whichever
        // type is selected.
        accountInput.setText(LazyguestApplication.getInstance().getUserInfo().getCardno());
        nameInput.setText(LazyguestApplication.getInstance().getUserInfo().getCardname());
    }

    /**
     * Builds the preset grid and the net-amount preview from moneyData; it runs each time a reply
     * to request 90 arrives.
     */
    private void showMoneyOptions() {
        if (moneyData == null || moneyData.getList() == null || moneyData.getList().size() == 0) {
            return;
        }

        // An isfreedom of "0" hides the button that switches to typed amounts; in both branches
        // the screen starts in grid mode.
        if ("0".equals(moneyData.getIsfreedom())) {
            otherAmountButton.setVisibility(View.GONE);
            amountMode = 0;
        } else {
            otherAmountButton.setVisibility(View.VISIBLE);
            amountMode = 0;
        }

        // The first entry is marked checked for the adapter and kept as selectedMoney, so a
        // non-empty list always starts with a selection.
        moneyData.getList().get(0).setIsCheck(true);
        selectedMoney = moneyData.getList().get(0);

        // getRmb must parse as a number here, while an empty or unparsable taxrate falls back to
        // 0.0.
        double rmb = Double.valueOf(selectedMoney.getRmb());
        double taxrate;
        if( TextUtils.isEmpty(selectedMoney.getTaxrate()) ){
            taxrate = 0.0;
        }else{
            taxrate = 0.0;
            try {
                taxrate = Double.valueOf(selectedMoney.getTaxrate());
            } catch (Exception e) {
            }
        }

        // A zero rate hides the preview. Otherwise net = rmb - rmb * rate / 100; for example, rmb
        // 100 at rate 5 gives 100 - 5 = 95, which DateUtils.formatMoney formats.
        if (taxrate == 0.0) {
            taxRateView.setVisibility(View.GONE);
        } else {
            taxRateView.setVisibility(View.VISIBLE);
            taxRateView.setText("费率：" + selectedMoney.getTaxrate() + "%" + "　实到金额：" + DateUtils.formatMoney(rmb - rmb * (taxrate / 100.0)));
        }

        moneyAdapter = new MoneyAdapter(this, moneyData.getList());

        // Repeats the same rate and net-amount calculation each time the user picks another
        // preset.
        moneyAdapter.setListener(new MoneyAdapter.OnMoneySelectedListener() {

            @Override
            public void onMoneySelected(Money money) {
                selectedMoney = money;

                double rmb = Double.valueOf(selectedMoney.getRmb());
                double taxrate;
                if( TextUtils.isEmpty(selectedMoney.getTaxrate()) ){
                    taxrate = 0.0;
                }else{
                    taxrate = 0.0;
                    try {
                        taxrate = Double.valueOf(selectedMoney.getTaxrate());
                    } catch (Exception e) {
                    }
                }

                if (taxrate == 0.0) {
                    taxRateView.setVisibility(View.GONE);
                } else {
                    taxRateView.setVisibility(View.VISIBLE);
                    taxRateView.setText("费率：" + selectedMoney.getTaxrate() + "%" + "　实到金额：" + DateUtils.formatMoney(rmb - rmb * (taxrate / 100.0)));
                }
            }
        });

        moneyGrid.setAdapter(moneyAdapter);

        // The preview for typed amounts uses moneyData's freedomrate rather than a per-item rate.
        otherAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double taxrate;
                if( TextUtils.isEmpty(moneyData.getFreedomrate()) ){
                    taxrate = 0.0;
                }else{
                    taxrate = 0.0;
                    try {
                        taxrate = Double.valueOf(moneyData.getFreedomrate());
                    } catch (Exception e) {
                    }
                }
                // With no usable custom rate, the preview is left as it was.
                if (taxrate == 0.0) {
                    return;
                }
                String rmbStr = s.toString();

                double rmb;
                // Empty text counts as 0, so the preview shows a net amount of 0.
                if( TextUtils.isEmpty(rmbStr) ){
                    rmb = 0.0;
                }else{
                    try {
                        rmb = Double.valueOf(rmbStr);
                    } catch (NumberFormatException e) {
                        // a lone "." is not a number yet
                        rmb = 0.0;
                    }
                }

                taxRateView.setVisibility(View.VISIBLE);
                taxRateView.setText("费率：" + moneyData.getFreedomrate() + "%" + "　实到金额：" + DateUtils.formatMoney(rmb - rmb * (taxrate / 100.0)));
            }
        });
    }

    /**
     * BaseActivity.viewOnClick runs first; this method then handles the ib_right, btn_other_amt
     * and btn_confirm ids.
     */
    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);

        switch (v.getId()) {
            case R.id.ib_right:
                // onActivityResult matches request code 107 and reloads user info when the card
                // screen returns data.
                startActivityForResult(new Intent(WithdrawalsActivity.this, CardManagerActivity.class),
                        107);
                break;
            case R.id.btn_other_amt:
                // Toggles between grid mode 0 and typed mode 1. Each switch swaps which input is
                // visible, the button label, and where the preview gets its rate.
                if (amountMode == 0) {
                    amountMode = 1;
                    otherAmountLayout.setVisibility(View.VISIBLE);
                    moneyGrid.setVisibility(View.GONE);
                    otherAmountButton.setText("选择金额");
                    double taxrate;
                    if( TextUtils.isEmpty(moneyData.getFreedomrate()) ){
                        taxrate = 0.0;
                    }else{
                        taxrate = 0.0;
                        try {
                            taxrate = Double.valueOf(moneyData.getFreedomrate());
                        } catch (Exception e) {
                        }
                    }
                    if (taxrate == 0.0) {
                        taxRateView.setVisibility(View.GONE);
                    } else {
                        String rmbStr = otherAmountInput.getText().toString();

                        double rmb;
                        if( TextUtils.isEmpty(rmbStr) ){
                            rmb = 0.0;
                        }else{
                            try {
                                rmb = Double.valueOf(rmbStr);
                            } catch (NumberFormatException e) {
                                // a lone "." is not a number yet
                                rmb = 0.0;
                            }
                        }

                        taxRateView.setVisibility(View.VISIBLE);
                        taxRateView.setText("费率：" + moneyData.getFreedomrate() + "%" + "　实到金额：" + DateUtils.formatMoney(rmb - rmb * (taxrate / 100.0)));
                    }
                } else {
                    // Back in grid mode, the preview is recomputed from selectedMoney's own
                    // taxrate.
                    amountMode = 0;
                    otherAmountLayout.setVisibility(View.GONE);
                    moneyGrid.setVisibility(View.VISIBLE);
                    otherAmountButton.setText("其他金额");
                    double rmb = Double.valueOf(selectedMoney.getRmb());
                    double taxrate;
                    if( TextUtils.isEmpty(selectedMoney.getTaxrate()) ){
                        taxrate = 0.0;
                    }else{
                        taxrate = 0.0;
                        try {
                            taxrate = Double.valueOf(selectedMoney.getTaxrate());
                        } catch (Exception e) {
                        }
                    }
                    if (taxrate == 0.0) {
                        taxRateView.setVisibility(View.GONE);
                    } else {
                        taxRateView.setVisibility(View.VISIBLE);
                        taxRateView.setText("费率：" + selectedMoney.getTaxrate() + "%" + "　实到金额：" + DateUtils.formatMoney(rmb - rmb * (taxrate / 100.0)));
                    }
                }
                break;

            case R.id.btn_confirm:
                // Captured as finals because the confirm dialog's listener reads them later.
                final String bankName = bankNameInput.getText().toString();
                final String name = nameInput.getText().toString();
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();

                final String rmb;
                // In grid mode the amount is the preset's rmb; in typed mode it is the raw input
                // text, which is parsed further down.
                if (amountMode == 0) {
                    if (selectedMoney == null) {
                        showToast("请选择金额");
                        return;
                    }
                    rmb = selectedMoney.getRmb();
                } else {
                    rmb = otherAmountInput.getText().toString();
                }

                // The checks run in order and stop at the first failure with a toast; a bank name
                // is required only for the card type.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("请输入账户");
                    return;
                }
                // A bank card number is neither, so only Alipay and WeChat accounts are checked.
                if (typeGroup.getCheckedRadioButtonId() != R.id.card
                        && !DateUtils.isMobileNumber(account) && !DateUtils.isEmail(account)) {
                    showToast("账户格式不正确,一般为手机号或邮箱");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                    return;
                }

                if (typeGroup.getCheckedRadioButtonId() == R.id.card) {
                    if (TextUtils.isEmpty(bankName)) {
                        showToast("请输入开户行");
                        return;
                    }
                }

                if (TextUtils.isEmpty(rmb)) {
                    showToast("请输入金额");
                    return;
                }
                // A custom amount such as "." is not a number.
                final double amount;
                try {
                    amount = Double.valueOf(rmb);
                } catch (NumberFormatException e) {
                    showToast("请输入金额");
                    return;
                }

                // The amount may not exceed the cached nowtotalrmb; for example, 50 against a
                // balance of 30 stops here.
                if (amount > Double.valueOf(LazyguestApplication.getInstance().getUserInfo().getNowtotalrmb())) {
                    showToast("金额不足");
                    return;
                }

                // Typed amounts must also lie between freedommin and freedommax inclusive, while
                // presets skip this range check.
                if (amountMode == 1) {
                    if (amount < Double.valueOf(moneyData.getFreedommin())) {
                        showToast("输入金额不能小于" + moneyData.getFreedommin());
                        return;
                    }
                    if (amount > Double.valueOf(moneyData.getFreedommax())) {
                        showToast("输入金额不能大于" + moneyData.getFreedommax());
                        return;
                    }
                }

                // Nothing is posted until the user confirms in this dialog; cancel only dismisses
                // it.
                final MyAlertDialog dialog = new MyAlertDialog(this);
                dialog.setMessage("请仔细确认！账号输错将会兑换不成功或者兑换至别人的账户！");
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

                        submitWithdrawal(bankName, name, account, password, rmb);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Posts the withdrawal as request 215 and sends the password as its MD5 hash. In grid mode it
     * sends the preset's id, and in typed mode it sends id "0" with the typed rmb.
     */
    private void submitWithdrawal(String bankName, String name, String account, String password, String rmb) {
        if (selectedMoney == null) {
            showToast("请选择兑换金额");
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "215");
        map.put("cardtype", cardType);
        map.put("cardno", account);
        map.put("cardname", name);
        map.put("cardbank", bankName);
        if (amountMode == 0) {
            map.put("id", selectedMoney.getId());
            map.put("rmb", rmb);
        } else {
            map.put("id", "0");
            map.put("rmb", rmb);
        }
        map.put("password", Md5Utils.md5(password));

        this.postData(ApiUrls.plugUrl, map, 215);
    }

    /**
     * Request 200: onRequestFinished caches the returned user and refills the form.
     */
    public void requestUserInfo(boolean needShowProgress) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "200");

        this.postData(ApiUrls.plugUrl, map, 200, needShowProgress);
    }

    /**
     * Requests 90 and 91 go to loginUrl rather than plugUrl.
     */
    public void requestMoneyList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "90");
        this.postData(ApiUrls.loginUrl, map, 90, false);
    }

    public void requestProfitTip() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "91");
        this.postData(ApiUrls.loginUrl, map, 91, false);
    }

    /**
     * Routes each reply by the request code that was passed to postData.
     */
    @Override
    protected void onRequestFinished(int requestCode, String json) {
        super.onRequestFinished(requestCode, json);

        if (requestCode == 200) {
            RespObjectData<UserInfo> respObjectData = JSON.parseObject(json, new TypeReference<RespObjectData<UserInfo>>() {
            });

            // A reply without obj leaves the cached user and the form unchanged.
            if (respObjectData.getObj() != null) {
                LazyguestApplication.getInstance().setUserInfo(respObjectData.getObj());
                refreshUserInfo();
            }

        } else if (requestCode == 215) {

            // After a reply to request 215, the dialog's confirm button closes this screen, and
            // user info is reloaded without progress so the shown balance is refreshed.
            final MyAlertDialog dialog = new MyAlertDialog(this);
            dialog.setMessage("兑换成功，请检查您所绑定的[兑换账户]！");
            dialog.addDefaultConfirmButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            requestUserInfo(false);
        } else if (requestCode == 90) {
            moneyData = JSON.parseObject(json, new TypeReference<RespListData<Money>>() {
            });
            showMoneyOptions();
        } else if (requestCode == 91) {
            JSONObject jsonObject = JSON.parseObject(json);
            // Only the msg field of the reply to request 91 is used, placed inside fixed text.
            this.profitTipView.setText("当前积分：(兑换申请工作人员在1－3工作日内处理，" + jsonObject.getString("msg") + ")");
        }
    }

    @Override
    protected void handleRequestError(int requestCode, String errorMsg) {
        super.handleRequestError(requestCode, errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled card screen changes nothing; any other result reloads user info only when it
        // carries data.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 107:
                if (data != null) {
                    requestUserInfo(true);
                }
                break;
            default:
                break;
        }
    }
}

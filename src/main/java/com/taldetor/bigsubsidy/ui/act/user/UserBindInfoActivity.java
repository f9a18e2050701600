/*
 * Shows the signed-in user's phone, payout account number and account type, read from the
 * application's UserInfo, and opens the screens that edit them. The data is read in onResume, so
 * it is shown on first open and again after each return. When there is no UserInfo, the screen
 * closes.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.BaseActivity;

public class UserBindInfoActivity extends BaseActivity {

    @ViewInject(R.id.bind_phone)
    private TextView phoneText;
    @ViewInject(R.id.bind_no)
    private TextView cardNoText;
    @ViewInject(R.id.bind_type)
    private TextView cardTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_info);
        setTitleText("绑定信息");
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, since both screens opened below edit what is shown here.
        showBindInfo();
    }

    private void showBindInfo() {
        UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
        // Because this runs in onResume, the screen also closes if the user info is gone when the
        // user returns to it.
        if (userInfo == null) {
            finish();
        } else {
            phoneText.setText(userInfo.getMobile());
            // Card type codes "0" to "2" map to the three labels below. Any other value, null
            // included, leaves the label unchanged, so after a return it can still show an earlier
            // type.
            if("0".equals(userInfo.getCardtype())){
                cardTypeText.setText("银行卡");
            }else if("1".equals(userInfo.getCardtype())){
                cardTypeText.setText("支付宝");
            }else if("2".equals(userInfo.getCardtype())){
                cardTypeText.setText("微信");
            }
            cardNoText.setText(userInfo.getCardno());
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            // Both screens edit data shown here; onResume shows it again on return.
            case R.id.btn_modify://修改用户信息
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.btn_modify_1://修改收款账号
                startActivity(new Intent(this, CardManagerActivity.class));
                break;
        }
    }
}

/*
 * Second step of mobile sign-up. It takes the phone and verified SMS code from the starting
 * intent, checks the password fields, and posts request 12 with the phone, the code, the password
 * through Md5Utils.md5 and any introduceId. On success it returns RESULT_OK and closes, which
 * RegisterActivity reads as its cue to close too.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterSecActivity extends BaseActivity{

    @ViewInject(R.id.password)
    private EditText passwordEdit;
    @ViewInject(R.id.repassword)
    private EditText repasswordEdit;
    @ViewInject(R.id.introduceId)
    private EditText introduceIdEdit;

    private String phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_sec);
        ViewUtils.inject(this);

        setTitleText("注册");

        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        // Without both extras there is nothing to sign up with, so the screen closes with the
        // default RESULT_CANCELED and the calling screen stays open.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            finish();
        }else{
            initData();
        }
    }

    private void initData(){

    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
                submitRegister();
                break;
        }
    }

    public void submitRegister() {
        String password = passwordEdit.getText().toString();
        String repassword = repasswordEdit.getText().toString();
        String introduceId = introduceIdEdit.getText().toString();

        // Checks stop at the first failure; for example, a five-character password is rejected
        // before the two fields are compared.
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (password.length() < 6) {
            showToast("密码不能小于6位");
        } else if (!password.equals(repassword)) {
            showToast("两次密码不一致");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("m", "12");
            map.put("mobile", phone);
            map.put("code", code);
            map.put("password", Md5Utils.md5(password));
            // Left out when empty, as in the user-name sign-up.
            if (!TextUtils.isEmpty(introduceId)) {
                map.put("introduceId", introduceId);
            }
            postData(ApiUrls.loginUrl, map, 12);
        }
    }

    @Override
    protected void onRequestFinished(int method, String json) {
        super.onRequestFinished(method, json);
        // The result has to be set before finish so that RegisterActivity sees RESULT_OK for
        // request 104.
        if(method == 12){
            showToast("注册成功");
            setResult(RESULT_OK);
            finish();
        }
    }
}

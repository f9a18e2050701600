/*
 * Registration page with account, password, repeat-password and optional inviter ID fields; its
 * submit button passes all four values to RegisterActivity.register.
 */
package com.taldetor.bigsubsidy.ui.view.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.act.user.RegisterActivity;

/**
 * 用户名注册页：账户、密码、确认密码和选填的邀请人 ID。
 */
public class RegByNameView extends LinearLayout {

	private EditText accountEdit;
	private EditText pwdEdit;
	private EditText repwdEdit;
	private EditText introduceEdit;

	public RegByNameView(final RegisterActivity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.view_reg_by_name, this);

		accountEdit = (EditText) findViewById(R.id.reg_name_account);
		pwdEdit = (EditText) findViewById(R.id.reg_name_pwd);
		repwdEdit = (EditText) findViewById(R.id.reg_name_repwd);
		introduceEdit = (EditText) findViewById(R.id.reg_name_introduce);

		findViewById(R.id.reg_name_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account and inviter ID are trimmed, but both passwords are passed as typed,
				// so spaces in them are kept.
				activity.register(accountEdit.getText().toString().trim(),
						pwdEdit.getText().toString(), repwdEdit.getText().toString(),
						introduceEdit.getText().toString().trim());
			}
		});
	}
}

/*
 * Application subclass that keeps one process-wide instance and caches the signed-in user's name,
 * id and password from PrefsHelper preferences, loading them in onCreate. The save methods write
 * preferences first and then update the fields, so later getters see the new values without a
 * reload. getUserInfo builds the user profile from the JSON that NetDataDao keeps under key "200".
 */
package com.taldetor.bigsubsidy;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taldetor.bigsubsidy.data.NetDataDao;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.util.PrefsHelper;

public class LazyguestApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static LazyguestApplication instance = null;
	private UserInfo userInfo;

	public static LazyguestApplication getInstance() {
		return instance;
	}

	private String username;
	private String userId;
	private String password;
	@Override
	public void onCreate() {
		try {
			// Loads AsyncTask here, on the thread running onCreate, so its static setup happens on
			// that thread; a missing class is silently ignored.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {

		}
		super.onCreate();
		instance = this;

		reload();
	}

	public String getUsername() {
		return username;
	}
	public String getUserId() {
		// Re-reads preferences when the field is null or empty, so an id saved to preferences
		// after startup is still found.
		if(TextUtils.isEmpty(userId)) {
			userId = PrefsHelper.getInstance(this).getString("USERID", "");
		}
		return userId;
	}
	public String getPassword() {
		return password;
	}


	/**
	 * 获取用户信息
	 * @return  用户信息 实体类
	 */
	public UserInfo getUserInfo(){
		// The parsed result is returned but not stored in userInfo, so until setUserInfo is called
		// each call reads and parses the cached row again; with no cached row it returns null.
		if(userInfo == null ) {
			String jsonData = new NetDataDao(this).getData("200");
			if(!TextUtils.isEmpty(jsonData)) {
				RespObjectData<UserInfo> respObjData = JSON.parseObject(
						jsonData,  new TypeReference<RespObjectData<UserInfo>>() {}
				);
				return respObjData.getObj();
			}
		}
		return userInfo;
	}


	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void reload() {
		loadCredentials();
	}
	
	public void loadCredentials() {
		username = PrefsHelper.getInstance(this).getString("username", "");
		userId = PrefsHelper.getInstance(this).getString("USERID", "");
		password = PrefsHelper.getInstance(this).getString("password", "");
	}

	public void saveCredentials(String username, String password) {
		PrefsHelper.getInstance(this).putString("username", username);
		PrefsHelper.getInstance(this).putString("password", password);
		this.username = username;
		this.password = password;
	}
	public void saveUserId(String userid) {
		PrefsHelper.getInstance(this).putString("USERID", userid);
		this.userId = userid;
	}

}

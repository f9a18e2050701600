/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone number, balance, score,
 * VIP state and payout binding. On create it fills the views from the user object cached in the
 * application, then asks the server for fresh data (request 200) and fills them again whether that
 * request succeeds or fails. Each edit posts a request whose numeric id routes the reply to a case
 * in onRequestFinished, which then updates the userInfo field. An avatar change is a chain: the
 * pick dialog, then onActivityResult copies and crops the image into headerFile, then the upload
 * (id 1), then the returned URL is saved (id 115). A sent verification code starts a 120-second
 * countdown driven by a Handler that re-posts to itself every second.
 */
package com.taldetor.bigsubsidy.ui.act.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.util.ImageCacheUtils;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.util.PhotoPickDialog;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
	@ViewInject(R.id.user_head)
	private ImageView userHeadImage;
	@ViewInject(R.id.name)
	private EditText nameEdit;
	@ViewInject(R.id.money)
	private TextView moneyText;
	@ViewInject(R.id.user_type)
	private TextView userTypeText;
	@ViewInject(R.id.vip_end_date)
	private TextView vipEndDateText;
	@ViewInject(R.id.user_level)
	private TextView levelText;
	@ViewInject(R.id.value)
	private TextView scoreText;
	@ViewInject(R.id.phone)
	private EditText phoneEdit;
	@ViewInject(R.id.code)
	private EditText codeEdit;
	@ViewInject(R.id.btn_code)
	private Button sendCodeButton;
	@ViewInject(R.id.bind_type)
	private TextView bindTypeText;
	@ViewInject(R.id.bind_no)
	private TextView bindNoText;
	@ViewInject(R.id.yaoyueren)
	private TextView inviterText;
	@ViewInject(R.id.introduceId)
	private TextView introduceIdText;
	@ViewInject(R.id.bind_info)
	private LinearLayout bindInfoLayout;
	/**
	 * Holds the URL sent with request 115, so the success case can store it on userInfo without
	 * reading it from the reply.
	 */
	private String pendingAvatar;
	/**
	 * Assigned only in refreshUserInfo and only when external storage is mounted; the pick dialog
	 * writes to this file, the crop reads it and the upload sends it.
	 */
	private File headerFile;
	/**
	 * Created anew on each avatar tap; onActivityResult uses this instance to crop and dismiss, so
	 * those results depend on a tap having created it.
	 */
	private PhotoPickDialog pictureHelper;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);
		setTitleText("基本信息");
		// The cached user is shown first so the screen is filled while request 200 is still
		// running.
		refreshUserInfo();
		requestUserInfo();
	}

	/**
	 * If the application holds no user object, the views keep their layout defaults; only
	 * headerFile is set.
	 */
	private void refreshUserInfo() {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			headerFile = new File(ImageCacheUtils.getImageCacheDir(this), "header_crop.jpg");
		}
		userInfo = LazyguestApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			ImageLoader.loadImage(this, userHeadImage, userInfo.getAvatar());
			if (TextUtils.isEmpty(userInfo.getInvitename())) {
				inviterText.setText("无");
			} else {
				inviterText.setText(userInfo.getInvitename() + "(" + userInfo.getInviteuserid() + ")");
			}
			introduceIdText.setText("邀请码：" + userInfo.getId());
			nameEdit.setText(userInfo.getName());
			// The balance arrives as a string and is parsed with Double.valueOf, so it must hold a
			// number.
			moneyText.setText(DateUtils.formatMoney(Double
					.valueOf(userInfo.getNowtotalrmb())));
			// Only the exact string "1" counts as VIP; any other value, including null, shows an
			// ordinary user with no end date.
			if("1".equals(userInfo.getVip())){
				userTypeText.setText("VIP");
				vipEndDateText.setText("VIP到期："+userInfo.getVip_date());
			} else{
				userTypeText.setText("普通用户");
				vipEndDateText.setText("VIP到期："+"无");
			}
			levelText.setText("用户等级："+userInfo.getLevel());
			// Shows the current score in money format, a slash, then the raw total score.
			scoreText.setText(DateUtils.formatMoney(Double
					.valueOf(userInfo.getNowscore()))
					+ "/" + userInfo.getScore());
			phoneEdit.setText(userInfo.getMobile());
			// An empty card number hides the whole binding block, and a card number shows it
			// again. A card type other than "0", "1" or "2" leaves the type label unchanged.
			if(!TextUtils.isEmpty(userInfo.getCardno())){
				if("0".equals(userInfo.getCardtype())){
					bindTypeText.setText("绑定类型：银行卡");
				} else if( "1".equals(userInfo.getCardtype()) ){
					bindTypeText.setText("绑定类型：支付宝");
				} else if(  "2".equals(userInfo.getCardtype())){
					bindTypeText.setText("绑定类型：微信");
				}
				bindNoText.setText("绑定账号："+userInfo.getCardno());
				bindInfoLayout.setVisibility(View.VISIBLE);
			} else{
				bindInfoLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			submitPhoneChange();
			break;
		case R.id.btn_code:
			sendVerificationCode();
			break;
		case R.id.user_head:
			pictureHelper = new PhotoPickDialog(UserInfoActivity.this,
					headerFile);
			pictureHelper.show();
			break;
		case R.id.modify_nickname:
			submitNickname();
			break;
		case R.id.bind_info:
			startActivity(new Intent(this, UserBindInfoActivity.class));
			break;
		default:
			break;
		}
	}

	public void requestUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// The "m" value names the server operation and matches the request id passed to postData,
		// which is how onRequestFinished knows which reply it is handling.
		params.put("m", "200");

		postData(ApiUrls.plugUrl, params, 200);
	}

	private void submitNickname() {
		// An empty name shows a toast, and a name equal to the cached one sends nothing at all.
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			showToast("请输入昵称");
		} else if (!nameEdit.getText().toString()
				.equals(userInfo.getName())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "114");
			params.put("name", nameEdit.getText().toString());

			postData(ApiUrls.plugUrl, params, 114);
		}
	}

	private void sendVerificationCode() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (!DateUtils.isMobileNumber(phone)) {
			showToast("您输入的手机号格式不正确");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "20");
			params.put("mobile", phone);

			// The code request goes to the login endpoint, not the plug endpoint used by the
			// profile edits.
			postData(ApiUrls.loginUrl, params, 20);
		}
	}

	private void submitPhoneChange() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (!DateUtils.isMobileNumber(phone)) {
			showToast("您输入的手机号格式不正确");
		} else if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "21");
			params.put("code", code);
			// The user id and the old mobile are read from the application's cache rather than
			// from the phone field, so the server gets the number before the change.
			params.put("userid", LazyguestApplication.getInstance().getUserInfo().getId());
			params.put("oldmobile", LazyguestApplication.getInstance().getUserInfo().getMobile());
			params.put("newmobile", phone);

			postData(ApiUrls.loginUrl, params, 21);
		}
	}

	private void uploadAvatar() {
		RequestParams params = new RequestParams();
		// The image goes out under the part name IMAGE0, and case 1 reads the uploaded URL back
		// under the same key inside URLList.
		params.addBodyParameter("IMAGE0", headerFile);

		postRequest(ApiUrls.uploadUrl, params, 1);
	}

	private void changeAvatar(String url) {
		pendingAvatar = url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "115");
		params.put("avatar", url);

		postData(ApiUrls.plugUrl, params, 115);
	}

	@Override
	protected void onRequestFinished(int requestId, String responseInfo) {
		super.onRequestFinished(requestId, responseInfo);
		switch (requestId) {
		case 1:
			// upload done: the returned image URL becomes the new avatar
			JSONObject urlRecord = JSON.parseObject(
					responseInfo).getJSONObject("URLList");
			// A reply without URLList, or with an empty one, ends the chain silently, and the
			// avatar is not changed on the server.
			if (urlRecord != null && urlRecord.size() > 0) {
				changeAvatar(urlRecord.getString("IMAGE0"));
			}
			break;
		case 20:
			showToast("验证码已发送,请注意收查短信");
			sendCodeButton.setEnabled(false);
			// The countdown starts only once the server has confirmed the send; the first tick
			// comes one second later.
			countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000);
			break;
		case 21:
			showToast("修改手机号成功");
			setResult(RESULT_OK);
			// The cached mobile changes only after the server has accepted it, and RESULT_OK tells
			// the calling screen that the profile changed.
			userInfo.setMobile(phoneEdit.getText().toString());
			break;
		case 114:
			showToast("修改昵称成功");
			setResult(RESULT_OK);
			userInfo.setName(nameEdit.getText().toString());
			break;
		case 115:
			showToast("更改头像成功");
			setResult(RESULT_OK);
			userInfo.setAvatar(pendingAvatar);
			break;
		case 200:
			// The TypeReference keeps the generic UserInfo type, so getObj returns a UserInfo; a
			// null object leaves the old cache in place, and the views are refreshed either way.
			RespObjectData<UserInfo> userObject = JSON.parseObject(
					responseInfo, new TypeReference<RespObjectData<UserInfo>>() {
					});
			if (userObject.getObj() != null) {
				LazyguestApplication
						.getInstance().setUserInfo(userObject.getObj());
			}
			refreshUserInfo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleRequestError(int requestId, String errorMsg) {
		super.handleRequestError(requestId, errorMsg);
		switch (requestId) {
		case 200:	
			// A failed fetch still refreshes, so the screen shows whatever the cache holds.
			refreshUserInfo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop returns RESULT_CANCELED and is ignored.
		if (resultCode != RESULT_CANCELED) {
			// Codes 1, 2 and 3 are the gallery, camera and crop results; each of the first two
			// leads to a crop, and the crop result leads to the upload.
			switch (requestCode) {
			case 1:
				// picked from gallery: copy into the crop file, then crop
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					inputStream = getContentResolver()
							.openInputStream(data.getData());
					fileOutputStream = new FileOutputStream(
							headerFile);
					PhotoPickDialog.copyStream(inputStream, fileOutputStream);
					// Both streams are closed before cropping so the file is complete when the
					// crop reads it; closeQuietly in finally closes them on the exception path.
					fileOutputStream.close();
					inputStream.close();
					pictureHelper.cropImage(80, 80);
				} catch (Exception e) {
					LogUtils.error("TakePictureUtils",
							"Error while creating temp file", e);
				} finally {
					IOUtils.closeQuietly(fileOutputStream);
					IOUtils.closeQuietly(inputStream);
				}
				break;
			case 2:
				// taken with the camera
				pictureHelper.cropImage(80, 80);
				break;
			case 3:
				// crop finished
				String path = data.getStringExtra("image-path");
				// The path extra only signals that the crop succeeded: the bitmap is decoded from
				// headerFile, and without the extra nothing is shown or uploaded.
				if (path != null) {
					pictureHelper.dismiss();
					Bitmap bitmap = BitmapFactory.decodeFile(headerFile
							.getPath());
					userHeadImage.setImageBitmap(bitmap);
					pictureSelected = true;
					uploadAvatar();
				}
				break;
			default:
				break;
			}
		}
	}

	// seconds left before the verification code can be requested again
	private int countdown = 120;
	/**
	 * The Handler binds to the looper of the thread that builds the activity, normally the main
	 * thread, so it can touch the button. Trace from 120: ticks 1 to 120 count down to 0 and each
	 * posts the next tick, and tick 121 resets the count and re-enables the button, about 121
	 * seconds after the send was confirmed.
	 */
	Handler countdownHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (countdown > 0) {
				countdown--;
				sendCodeButton.setText(countdown + "");
				countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000);
			} else {
				// The reset to 120 makes the next send start a full countdown again.
				countdown = 120;
				sendCodeButton.setText(countdown + "");
				sendCodeButton.setText("重试");
				sendCodeButton.setEnabled(true);
			}
			return false;
		}
	});
	private boolean pictureSelected = false;

	@Override
	protected void onDestroy() {
		// A countdown still running would keep posting to this screen's views after it is gone.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

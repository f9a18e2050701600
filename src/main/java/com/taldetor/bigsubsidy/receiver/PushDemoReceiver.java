/*
 * Handles broadcasts from the push SDK and switches on their int "action" extra. For a payload
 * broadcast it first sends a feedback receipt. It then decodes the payload with PayloadCodec and
 * parses it as JSON into a SysMsg, stamped with the receive time and status 0. The message is
 * stored through MessageDao and the unread count is read back. When the message is addressed to
 * everyone or to the logged-in user, it updates MainActivity's static badge and title views and
 * posts a notification. The client-id broadcast is only logged.
 */
package com.taldetor.bigsubsidy.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.SysMsg;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.SplashActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.act.chat.SysMsgActivity;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.util.PayloadCodec;
import com.taldetor.bigsubsidy.util.PrefsHelper;

import java.util.Calendar;

/**
 * 接收个推推送的广播: 透传消息与 clientid
 */
public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * Incremented before each notification and used as both the PendingIntent request code and the
	 * notification id, so notifications do not replace one another; the first one uses 11.
	 */
	private static int notificationCounter = 10;
	/**
	 * When 1, notifications for messages that are not links open SysMsgActivity; any other value
	 * opens SplashActivity.
	 */
	public static int messageCenterMode = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// A missing "action" extra reads as 0 and falls through to the default branch.
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执接口调用
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// The payload bytes become a String in the platform default charset before
				// decoding.
				String data = PayloadCodec.decode(new String(payload));
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				try {
					SysMsg sysMsg = JSON.parseObject(data, SysMsg.class);
					if (sysMsg != null) {
						sysMsg.setCreatetime(Calendar.getInstance().getTimeInMillis());
						sysMsg.setStatus(0);
						MessageDao messageDao = new MessageDao(context);
						messageDao.insert(sysMsg);
						// The unread count is taken after the insert, and the DAO is closed before
						// any UI work.
						int num = messageDao.countUnread();
						messageDao.close();
						
						String userid = LazyguestApplication.getInstance().getUserId();
						// A userid of "0" reaches everyone; any other userid must match the
						// logged-in user. With nobody logged in, only "0" messages update the UI
						// and notify, though every message is stored.
						if (sysMsg.getUserid().equals("0") || (!TextUtils.isEmpty(userid) && sysMsg.getUserid().equals(userid))) {
							// Each static view is null-checked because MainActivity's fields may
							// not be set.
							if (MainActivity.messageCountText != null) {
								MainActivity.messageCountText.setText(""+num);
							}
							if (MainActivity.titleText != null && !TextUtils.isEmpty(sysMsg.getTxt())) {
								MainActivity.titleText.setText(sysMsg.getTxt());
							}
							if (MainActivity.messageNumImage != null) {
								if (num > 0) {
									MainActivity.messageNumImage.setVisibility(View.VISIBLE);
								}
								else {
									MainActivity.messageNumImage.setVisibility(View.GONE);
								}
							}
							showNotification(context, sysMsg);
						}
					}
				}
				catch (Exception e) {
					LogUtils.error("PushDemoReceiver", "josn 解析出错:" + e.toString());
				}

			}

			break;

		case 10002:
			String cid = bundle.getString("clientid");
			LogUtils.info("PushDemoReceiver", "clientid:" + cid);
			break;

		default:
			break;
		}
	}

	private void showNotification(Context context, SysMsg sysMsg) {
		String title = sysMsg.getTitle();
		// An empty title falls back to the app name.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}
		
		Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The "sound_tip" preference defaults to true, so sound is on unless it was turned off.
		boolean soundOn = PrefsHelper.getInstance(context).getBoolean("sound_tip", true);
		if (soundOn)//有声音
			notification.defaults = Notification.DEFAULT_SOUND;
		else
			notification.sound = null;

		Intent intent;
		notificationCounter ++;
		// Types 1 and 2 both open WebActivity, with the message's androidurl passed as "link".
		if (sysMsg.getType() == 1) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("link", sysMsg.getAndroidurl());
		}
		else if (sysMsg.getType() == 2) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("link", sysMsg.getAndroidurl());
		}
		else if (messageCenterMode == 1) {
			intent = new Intent(context, SysMsgActivity.class);
		}
		else {
			intent = new Intent(context, SplashActivity.class);
		}
		// NEW_TASK is required when an activity is started from outside an activity context, as it
		// is here through the notification.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT, together with the unique request code, keeps each notification's
		// intent extras separate.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationCounter, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, sysMsg.getTxt(), contentIntent);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationCounter, notification);
	}
}

/*
 * Builds and shows a ShareSDK OnekeyShare dialog for a title, text, link and image, with two extra
 * buttons that open the contacts screen and the QR code screen. The image comes from a local path
 * when one is given; otherwise it comes from a URL completed against ApiUrls.imageUrl. For Wechat
 * and WechatMoments, a callback rewrites the parameters just before sending: an image-only share
 * when a local path exists, otherwise a webpage share.
 */
package com.taldetor.bigsubsidy.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.ui.act.group.MyQrCodeActivity;
import com.taldetor.bigsubsidy.ui.act.user.ContactsActivity;

public class ShareUtils {
	private static int mode = 1;
	
    public static void share(Context context, boolean silent, String platform, String title, String content, String imageUrl, String site){
    	// The short form passes no local image path, so the image always comes from a URL.
    	share(context, silent, platform, title, content, imageUrl, null, site);
    }
    
	public static void share(final Context context, boolean silent, String platform, final String title, final String content, String imageUrl, final String imagePath, String site) {
		
		final OnekeyShare oks = new OnekeyShare();
		
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = ApiUrls.imageUrl + "logo.png";
		} else if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
			imageUrl = ApiUrls.imageUrl + imageUrl;
		}
		// These values are copied into final locals so that the anonymous callback below can
		// capture them.
		final String imgUrl = imageUrl;
		final String linkurl = site;
		
		oks.setTitle(title);
		// The same site link serves as the title URL, the page URL and the site URL.
		oks.setTitleUrl(linkurl);
		oks.setText(content);
		oks.setUrl(linkurl);
		oks.setComment(content);
		// A local path takes precedence over the URL, so the URL computed above is unused whenever
		// imagePath is non-empty.
		if (!TextUtils.isEmpty(imagePath)) {
	    	oks.setImagePath(imagePath);
		} else {
	    	oks.setImageUrl(imageUrl);
		}
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(linkurl);

		oks.setVenueName("中国");
		oks.setVenueDescription(title);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		//设置自定义弹出框
		oks.setDialogMode();
		
		//设置自定义按钮图标
		oks.setCustomerLogo(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_shortmessage),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_shortmessage),
				"通讯录", new View.OnClickListener() {
					// 通讯录点击事件
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ContactsActivity.class));
					}
		});

		//设置自定义按钮图标
		oks.setCustomerLogo(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.share_qrcode),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.share_qrcode),
				"二维码", new View.OnClickListener() {
					// 二维码点击事件
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, MyQrCodeActivity.class));
					}
		});

		//控制是否直接分享成功或失败的提示等信息
		oks.setSilent(silent);
		
		//设置指定分享平台名字
		if (platform != null) {
			 oks.setPlatform(platform);
		}

		//分享图片路径，微信需要单独处理
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				//修改微信平台要分享的内容
				if(platform != null && platform.getName() != null && (platform.getName().equals("Wechat") || platform.getName().equals("WechatMoments"))) {
					if (!TextUtils.isEmpty(imagePath)) {
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						paramsToShare.setImagePath(imagePath);
					} else {
						paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
						paramsToShare.setImageUrl(imgUrl);
						paramsToShare.setTitleUrl(linkurl);
						paramsToShare.setUrl(linkurl);
					}
					
					// The title and text are set again in both Wechat cases.
					paramsToShare.setTitle(title);
					paramsToShare.setText(content);
				}
			}
		});
		
		
		// An exception here is caught and only shown as a toast, so the caller gets no sign that
		// the share failed.
		try {
			oks.show(context);
		} catch (Exception e) {
			Toast.makeText(context, "分享功能调用失败", Toast.LENGTH_LONG).show();
		}
	}
}

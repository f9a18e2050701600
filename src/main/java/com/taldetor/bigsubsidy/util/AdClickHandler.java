/*
 * Routes a tapped advertisement by its String type code. Type "0" with a non-empty web URL opens
 * WebActivity with the URL in the "link" extra. Types "1" and "2", and any other code, do nothing.
 */
package com.taldetor.bigsubsidy.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taldetor.bigsubsidy.bean.Advertisement;
import com.taldetor.bigsubsidy.ui.act.WebActivity;

public class AdClickHandler {
	public static void open(Context context, Advertisement ad) {
		if ("0".equals(ad.getType())) {//链接
			if (!TextUtils.isEmpty(ad.getWeburl())) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("link", ad.getWeburl());
				context.startActivity(intent);
			}
		} else if ("1".equals(ad.getType())) {
			
		} else if ("2".equals(ad.getType())) {
			
		}
	}
}

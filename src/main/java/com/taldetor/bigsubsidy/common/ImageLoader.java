/*
 * Wraps one lazily built BitmapUtils that displays images into views with memory and disk caching,
 * a placeholder while loading and on failure, RGB_565 bitmaps, and BitmapDownloader as the byte
 * source. Relative paths are resolved against ApiUrls.imageUrl before display.
 */
package com.taldetor.bigsubsidy.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.taldetor.bigsubsidy.R;

public class ImageLoader {
    private static BitmapUtils bitmapUtils;

    private static BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            // Built from the first context passed in; contexts given later are ignored.
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configDownloader(new BitmapDownloader());
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        return bitmapUtils;
    }


    public static <T extends View> void loadImage(Context context, T container, String uri) {
        loadImage(context, container, uri, true);
    }

    public static <T extends View> void loadImage(Context context, T container, String uri, boolean isCache) {
        // The cache switches are set on the shared instance, so they stay in effect for later
        // calls, including loadImageWithCallback, until they are changed again.
        getBitmapUtils(context).configMemoryCacheEnabled(isCache);
        getBitmapUtils(context).configDiskCacheEnabled(isCache);
        loadImageWithCallback(context, container, uri, null);
    }

    public static <T extends View> void loadImageWithCallback(Context context, T container, String uri, com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<T> callBack) {
        // Empty uris and absolute http or https urls pass unchanged, while upload/a.jpg becomes
        // ApiUrls.imageUrl + "upload/a.jpg".
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = ApiUrls.imageUrl + uri;
        }
        getBitmapUtils(context).display(container, uri, callBack);
    }

    public static <T extends View> void loadImageDirect(Context context, T container, String uri, boolean isCache) {
        getBitmapUtils(context).configMemoryCacheEnabled(isCache);
        getBitmapUtils(context).configDiskCacheEnabled(isCache);
        // Unlike loadImage, the uri is used as given, with no prefix.
        getBitmapUtils(context).display(container, uri);
    }


}

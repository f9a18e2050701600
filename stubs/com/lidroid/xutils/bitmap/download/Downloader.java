// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.download.Downloader: fetches a bitmap's bytes
// for BitmapUtils, which sets the context. A download is kept for a day; a connection waits 10 s.
package com.lidroid.xutils.bitmap.download;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

public abstract class Downloader {
    private Context context;

    /** Writes the bytes of uri to outputStream; returns the expiry time in ms, or -1 on failure. */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long getDefaultExpiry() {
        return 1000L * 60 * 60 * 24;
    }

    public int getDefaultConnectTimeout() {
        return 1000 * 10;
    }

    public int getDefaultReadTimeout() {
        return 1000 * 10;
    }
}

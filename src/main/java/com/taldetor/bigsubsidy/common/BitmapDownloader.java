/*
 * Supplies bitmap bytes to the image library from one of three sources chosen by the uri prefix:
 * an absolute file path, an asset path or a URL. It copies the stream into the given output in
 * 4096-byte chunks, reports progress to the task, and returns an expiry time in milliseconds, or
 * -1 when the task is cancelled, its target view is gone or reading fails.
 */
package com.taldetor.bigsubsidy.common;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapDownloader extends Downloader {
    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {

        if (task == null || task.isCancelled() || task.getTargetContainer() == null) return -1;

        long result = -1;
        BufferedInputStream bis = null;

        com.lidroid.xutils.util.OtherUtils.trustAllHttpsURLConnection();
        try {
            URLConnection urlConnection = null;
            long current = 0;
            long total;
            long expiry = 0;
            if (uri.startsWith("/")) {// 根据本地路径加载bitmap
                FileInputStream fileInputStream = new FileInputStream(uri);
                total = fileInputStream.available();
                expiry = System.currentTimeMillis() + getDefaultExpiry();
                bis = new BufferedInputStream(fileInputStream);
            } else if (uri.startsWith("assets/")) {
                // The 7-character assets/ prefix is stripped, so assets/img/a.png opens img/a.png
                // from the app assets.
                InputStream inputStream = getContext().getAssets().open(uri.substring(7, uri.length()));
                total = inputStream.available();
                // Asset bytes ship with the app, so they never expire, while local files get now
                // plus the default expiry.
                expiry = Long.MAX_VALUE;
                bis = new BufferedInputStream(inputStream);
            } else {
                urlConnection = new URL(uri).openConnection();
                urlConnection.setConnectTimeout(getDefaultConnectTimeout());
                urlConnection.setReadTimeout(getDefaultReadTimeout());
                bis = new BufferedInputStream(urlConnection.getInputStream());
                expiry = urlConnection.getExpiration();
                // getExpiration is 0 when the header is absent. Any value before now is replaced
                // with now plus getDefaultExpiry().
                expiry = (expiry < System.currentTimeMillis() ? System.currentTimeMillis() + getDefaultExpiry() : expiry);
                // URLConnection returns -1 here when the length is unknown, and that value is
                // passed on as the progress total.
                total = urlConnection.getContentLength();
            }

            // Checked again once the source is open and before any bytes are copied.
            if (task.isCancelled() || task.getTargetContainer() == null) return -1;

            result = expiry;

            byte[] buffer = new byte[4096];
            int len = 0;
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                current += len;
                // 这里控制默认的进度回调
                if (task.isCancelled() || task.getTargetContainer() == null) {
                    return -1;
                }
                task.updateProgress(total, current);
            }
            // The caller's output stream is only flushed and left open; the input is closed in
            // finally.
            bos.flush();
        } catch (Throwable e) {
            result = -1;
            com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
        } finally {
            com.lidroid.xutils.util.IOUtils.closeQuietly(bis);
        }
        return result;
    }
}

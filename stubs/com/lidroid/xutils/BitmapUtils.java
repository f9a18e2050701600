// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: shows the loading image, fetches the
// bytes in the background through the configured Downloader (or from the disk cache), decodes them
// no larger than needed for the screen, keeps them in a memory cache, and on the main thread shows
// the bitmap or the failure image, or hands either to the callback.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.OtherUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs one three-thread pool shared by every instance, and gives each instance its own memory
 * LruCache, sized at an eighth of the heap and counted in bitmap bytes. A display marks any
 * earlier task for the same view as cancelled through pendingTasks. run reads that flag only in
 * its main-thread post, so a load the Downloader does not stop is still decoded and cached, though
 * it is never shown.
 */
public class BitmapUtils {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };
    /** The running task of each view; touched on the main thread only. */
    private final Map<View, BitmapLoadTask<?>> pendingTasks = new WeakHashMap<View, BitmapLoadTask<?>>();
    private volatile boolean memoryCacheEnabled = true;
    private volatile boolean diskCacheEnabled = true;
    private Downloader downloader;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        diskCacheDir = new File(OtherUtils.getDiskCacheDir(this.context, "xBitmapCache"));
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public BitmapUtils configDownloader(Downloader downloader) {
        downloader.setContext(context);
        this.downloader = downloader;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /** A later display on the same view cancels the earlier one. */
    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        BitmapLoadTask<?> oldTask = pendingTasks.remove(container);
        if (oldTask != null) {
            oldTask.cancelled = true;
        }
        if (TextUtils.isEmpty(uri)) {
            showFailed(container, uri, callBack);
            return;
        }
        Bitmap bitmap = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (bitmap != null) {
            showBitmap(container, uri, bitmap, callBack);
            return;
        }
        setDrawable(container, defaultDisplayConfig.getLoadingDrawable());
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, callBack);
        pendingTasks.put(container, task);
        EXECUTOR.execute(task);
    }

    /** No caller asks where the bitmap came from, so the callback gets no BitmapLoadFrom. */
    private <T extends View> void showBitmap(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, defaultDisplayConfig, null);
        } else {
            setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void showFailed(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, defaultDisplayConfig.getLoadFailedDrawable());
        } else {
            setDrawable(container, defaultDisplayConfig.getLoadFailedDrawable());
        }
    }

    @SuppressWarnings("deprecation")
    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    /** Decodes with the configured Bitmap.Config, halving the size while it is twice the screen's or more. */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                || options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = defaultDisplayConfig.getBitmapConfig();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Loads one uri for one view; the Downloader checks isCancelled and getTargetContainer. */
    public class BitmapLoadTask<T extends View> implements Runnable {
        private final T container;
        private final String uri;
        private final BitmapLoadCallBack<T> callBack;
        private volatile boolean cancelled;

        BitmapLoadTask(T container, String uri, BitmapLoadCallBack<T> callBack) {
            this.container = container;
            this.uri = uri;
            this.callBack = callBack;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** The view to fill, or null once this load is cancelled. */
        public T getTargetContainer() {
            return cancelled ? null : container;
        }

        /** Nothing listens for progress, so it is not passed on. */
        public void updateProgress(long total, long current) {
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // Only remote images are kept on disk; local files and assets are read each time.
                boolean useDisk = diskCacheEnabled && uri.startsWith("http");
                File cacheFile = new File(diskCacheDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))).toString(16));
                byte[] data = null;
                // A cached file is fresh until its last write plus getDefaultExpiry (one day), and
                // the value downloadToStream returns is only checked for failure. xUtils instead
                // stores the expiry returned by downloadToStream with the disk-cache entry.
                if (useDisk && cacheFile.lastModified() + downloader.getDefaultExpiry() > System.currentTimeMillis()) {
                    data = new byte[(int) cacheFile.length()];
                    DataInputStream in = new DataInputStream(new FileInputStream(cacheFile));
                    try {
                        in.readFully(data);
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
                if (data == null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (downloader.downloadToStream(uri, out, this) >= 0) {
                        data = out.toByteArray();
                        if (useDisk) {
                            diskCacheDir.mkdirs();
                            // Nothing here limits the folder's total size; xUtils's LruDiskCache
                            // drops the least recently used entries once its configured size is
                            // passed.
                            FileOutputStream fileOut = new FileOutputStream(cacheFile);
                            try {
                                fileOut.write(data);
                            } finally {
                                IOUtils.closeQuietly(fileOut);
                            }
                        }
                    }
                }
                if (data != null) {
                    bitmap = decode(data);
                }
                if (bitmap != null && memoryCacheEnabled) {
                    memoryCache.put(uri, bitmap);
                }
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    pendingTasks.remove(container);
                    if (result != null) {
                        showBitmap(container, uri, result, callBack);
                    } else {
                        showFailed(container, uri, callBack);
                    }
                }
            });
        }
    }
}

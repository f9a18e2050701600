// Stand-in for xUtils 2's com.lidroid.xutils.util.OtherUtils: a folder in the app's cache folder and
// the trust-all switch for HttpsURLConnection.
package com.lidroid.xutils.util;

import android.content.Context;

import java.io.File;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Resolves the cache folder path and installs all-accepting HttpsURLConnection defaults.
 */
public class OtherUtils {
    private static SSLSocketFactory sslSocketFactory;

    /** The folder dirName in the app's cache folder. */
    public static String getDiskCacheDir(Context context, String dirName) {
        // This stub always uses the internal cache folder; xUtils uses the external cache folder
        // when external storage is mounted.
        return new File(context.getCacheDir(), dirName).getPath();
    }

    /** Makes every later HttpsURLConnection accept any certificate and any host name. */
    public static void trustAllHttpsURLConnection() {
        if (sslSocketFactory == null) {
            TrustManager[] trustAllCerts = {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
                return;
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}

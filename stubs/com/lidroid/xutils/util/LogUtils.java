// Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils: error logging under the tag "xUtils".
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg, Throwable tr) {
        Log.e("xUtils", msg, tr);
    }
}

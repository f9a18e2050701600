// Stand-in for xUtils 2's com.lidroid.xutils.util.IOUtils: closing a stream without throwing.
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}

// Stand-in for the capture helpers' com.mining.app.zxing.decoding.InactivityTimer: finishes the scan
// activity after two minutes without a scan.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

public final class InactivityTimer {

    private static final long IDLE_LIMIT_MS = 2 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, IDLE_LIMIT_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}

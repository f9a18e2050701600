// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (old pay(String) form). No Alipay app
// or server is reached, so every payment ends unpaid; only a test's own call to setTestResult can
// make the next pay() answer something else.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String testResult;

    public PayTask(Activity activity) {
    }

    /** Returns the result string that PayResult reads, as "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String result = testResult;
            testResult = null;
            if (result != null) {
                return result;
            }
        }
        return "resultStatus={0};memo={};result={未支付}";
    }

    /** Test hook: the next pay() returns this result string instead of the unpaid one. */
    public static synchronized void setTestResult(String result) {
        testResult = result;
    }
}

// Stand-in for the Alipay SDK's PayTask (billing, not rebuilt). No payment can be made here: every
// payment answers not paid (resultStatus 6001). Only a test may set the next answer, through
// setTestResult; the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String testResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next pay() answers, once. */
    public static synchronized void setTestResult(String resultStatus) {
        testResult = resultStatus;
    }

    private static synchronized String takeTestResult() {
        String status = testResult;
        testResult = null;
        return status;
    }

    /** Answers in the SDK's "resultStatus={…};memo={…};result={…}" form; blocking, so off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = takeTestResult();
        if (status == null) {
            return "resultStatus={6001};memo={not paid: there is no billing service in this build};result={}";
        }
        return "resultStatus={" + status + "};memo={set by a test};result={}";
    }
}

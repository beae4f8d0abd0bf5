// Billing stand-in for Alipay's PayTask: no payment service is reached, and it answers unpaid unless a test sets its answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";
    private static String sResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next payV2 answers. */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", UNPAID.equals(sResultStatus) ? "订单支付失败" : "");
        sResultStatus = UNPAID;
        return result;
    }
}

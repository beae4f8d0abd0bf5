/*
 * Keeps only the resultStatus entry of the payment SDK's raw result map; a null map gives a null
 * status.
 */
package lannelix.en.xmb.eight.down.bean;

import java.util.Map;

/** The payment SDK's answer. */
public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

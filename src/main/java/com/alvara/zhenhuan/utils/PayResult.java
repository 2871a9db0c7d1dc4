package com.alvara.zhenhuan.utils;

import java.util.Map;

/**
 * Result of an Alipay payment, read from the map PayTask.payV2 returns. resultStatus "9000" means
 * paid; result is the signed answer text.
 */
public class PayResult {

    private String resultStatus;

    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

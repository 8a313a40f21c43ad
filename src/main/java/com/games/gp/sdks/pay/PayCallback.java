/*
 * Reports a purchase's outcome: order id and extras, or a failure message.
 */
package com.games.gp.sdks.pay;

import org.json.JSONObject;

public interface PayCallback {
    void OnSuccess(String productId, String orderId, JSONObject ext);

    void OnFail(String productId, String failMessage);
}

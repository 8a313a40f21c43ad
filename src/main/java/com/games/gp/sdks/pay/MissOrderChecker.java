package com.games.gp.sdks.pay;

import com.games.gp.sdks.Action2;

import org.json.JSONObject;

/**
 * Checks a purchase that was paid but never consumed; answering true consumes it.
 */
public interface MissOrderChecker {
    /**
     * Answers through callback with a verdict and a message, the same shape as PayChecker.doCheck.
     */
    void check(JSONObject param, Action2<Boolean, String> callback);
}

/*
 * Mutable description of one product purchase and the callback that receives its outcome.
 */
package com.games.gp.sdks.pay;

public class BuyInfo {
    public String payType;
    public String chargeId;
    public String chargeName;
    public String chargePrice;
    public int chargeIndex;
    public boolean isMonth;
    public PayCallback callback;
}

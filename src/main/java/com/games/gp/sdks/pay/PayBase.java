/*
 * Abstract contract for one billing backend: it is set up with an activity, a flag forcing server
 * verification and a MissOrderChecker. It then serves buying, validation and upgrade of monthly
 * subscriptions, and price-detail requests, answering through the callbacks passed in and through
 * the boolean of onHandleActivityResult.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.Action;
import com.games.gp.sdks._Callback;

import java.util.List;

import org.json.JSONObject;

public abstract class PayBase {
    public abstract void InitPay(Activity activity, boolean forcePayCheck, MissOrderChecker checker);

    public abstract void Buy(boolean isMonth, BuyInfo info);

    public abstract void CheckMulMonthValidate(List<BuyInfo> infos, Action<String> callback);

    public abstract void doGetChargesDetail(List<BuyInfo> infos, _Callback callback);

    public abstract JSONObject getChargeDetailImmediate(int index, String productId);

    public abstract void upgradeMonthCharge(BuyInfo oldInfo, BuyInfo newInfo, PayCallback callback);

    public abstract boolean onHandleActivityResult(int requestCode, int resultCode, Intent data);
}
